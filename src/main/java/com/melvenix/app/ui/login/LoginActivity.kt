/*
 * Runs the login screen, which signs a user in through Google or Facebook and then exchanges that
 * identity for an app account. Each button starts its provider's flow. Results come back through
 * onActivityResult, which feeds the Facebook callback manager and, for REQUEST_SIGN_IN_GOOGLE,
 * handleGoogleSignIn. Both paths end in a LoginPresenter call, which answers through loginSuccess
 * or loginFailed. loginSuccess stores the user and hands navigation to the LoginInterceptor, and
 * onDestroy releases the Facebook callback, the profile tracker and the interceptor.
 */
package com.melvenix.app.ui.login

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.FacebookBean
import com.melvenix.app.data.bean.main.GoogleBean
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.transparentStatusBar
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.interceptor.LoginInterceptor
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.SpannableStringUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

/**
 *
 * 登录
 */
class LoginActivity : BaseActivity(), LoginUiInterface {

    val TAG: String = javaClass.simpleName

    private lateinit var presenter: LoginPresenter

    // Disposed in onDestroy if it has been set.
    private var timer: Disposable? = null

    private lateinit var interceptor: LoginInterceptor

    // Read from the launching intent. When it is already true as init runs, initGoogleConfig signs
    // the Google client out.
    private var isLogout: Boolean = false

    // onActivityResult matches this request code to route the result to handleGoogleSignIn.
    private val REQUEST_SIGN_IN_GOOGLE = 4
    private val EMAIL = "email"

    private lateinit var mGoogleClient: GoogleSignInClient  // google
    private var isFackbookLogined: Boolean = false
    private lateinit var mFackbookCallbackManager: CallbackManager // fackbook
    // Stopped in onDestroy. Here it only logs profile changes.
    private lateinit var mProfileTracker: ProfileTracker // fackbook 信息变化的监听

    companion object {
        private var KEY_IS_LOGOUT: String = "islogout"

        /**
         * For a logout, NEW_TASK plus CLEAR_TASK remove the activities already in the task, so
         * login becomes its root. The same flag also travels as an extra for parseIntentData.
         */
        fun createIntent(context: Context, isLogout: Boolean): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            if (isLogout) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            intent.putExtra(KEY_IS_LOGOUT, isLogout)
            return intent
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    // The presenter and interceptor are created before the provider setup, because the provider
    // callbacks call them.
    override fun init() {
        transparentStatusBar(this)
        lightStatusBar(this)
        presenter = LoginPresenter(this)
        interceptor = LoginInterceptor()

        // Shows the tips text underlined. Tapping it opens the web page built from the main host
        // plus the page path.
        tv_tips.text = SpannableStringUtils.addUnderline(getString(R.string.activity_login_tips))
        tv_tips.clickView { startActivity(SimpleWebViewActivity.createIntent(this, Consts.MAIN_HOST_URL + Consts.WEB_H5_YIN_SI)) }

        initGoogleConfig()
        initFacebookConifg()

    }

    // A null intent leaves isLogout unchanged, and a missing extra reads as false.
    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (null != intent) {
            isLogout = intent.getBooleanExtra(KEY_IS_LOGOUT, false)
        }

    }

    /**
     * 初始化Facebook登陆配置
     */
    private fun initFacebookConifg() {
        mFackbookCallbackManager = CallbackManager.Factory.create()
        mProfileTracker = object : ProfileTracker() {
            override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                Log.d(TAG, "the fackbook profile changed!")
            }
        }
        // This callback fires only after onActivityResult forwards results to
        // mFackbookCallbackManager.
        LoginManager.getInstance().registerCallback(mFackbookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // The current Facebook profile, not the LoginResult, supplies the id, the name and
                // a 200 by 200 picture URI. The loading dialog stays open until the presenter
                // reports back.
                val profile = Profile.getCurrentProfile()
                presenter.facebookLogin(FacebookBean(profile.id, profile.name, profile.getProfilePictureUri(200, 200).toString()))
            }

            // Cancel and error both close the dialog that was opened on click.
            override fun onCancel() {
                dismissLoadingDialog()
                toastshort(R.string.activity_login_user_cancel)
            }

            override fun onError(error: FacebookException?) {
                Log.w(TAG, error)
                dismissLoadingDialog()
                toastshort(R.string.activity_login_user_failed)
            }

        })
        // Shows the loading dialog, then requests only the public_profile permission.
        facebook.clickView {
            showLoadingDialog(getString(R.string.activity_login_logining))
            LoginManager.getInstance().logInWithReadPermissions(this, arrayListOf("public_profile"))
        }
    }

    // The presenter calls this for both providers. It re-enables the Google button that was
    // disabled when the Google flow started.
    override fun loginFailed() {
        google.isClickable = true
        dismissLoadingDialog()
        toastshort(R.string.activity_login_failed)
    }

    /**
     * 初始化 Google 登陆配置
     */
    private fun initGoogleConfig() {
        // configure sign-in to request the user data required by the app.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata")) // to read the APP folder
                .requestEmail()
                .build()


        // With isLogout true, the client is signed out, so the earlier Google account is not kept
        // as the signed-in one.
        mGoogleClient = GoogleSignIn.getClient(this, gso)
        if (isLogout) {
            mGoogleClient.signOut()
        }

        // Disabling the button stops repeated taps from launching a second sign-in. It is enabled
        // again on ApiException or in loginFailed.
        google.clickView {
            google.isClickable = false
            val signInIntent = mGoogleClient.signInIntent
            startActivityForResult(signInIntent, REQUEST_SIGN_IN_GOOGLE)
        }
    }


    // Every result goes to the Facebook callback manager, which is what drives the
    // FacebookCallback above. Only REQUEST_SIGN_IN_GOOGLE results reach the Google handling.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mFackbookCallbackManager.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)

        // google 的请求码 = 4
        if (requestCode == REQUEST_SIGN_IN_GOOGLE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignIn(task)
        }
    }

    // getResult throws ApiException on failure, so the success path only runs with an account. The
    // loading dialog is shown here, not at click time. Both failure branches re-enable the button,
    // and any code other than 16 shows the failure toast.
    private fun handleGoogleSignIn(task: Task<GoogleSignInAccount>) {
        try {
            val account = task.getResult(ApiException::class.java)
            toastshort(R.string.activity_login_user_success)
            showLoadingDialog(getString(R.string.tips_logining))
            // The id is asserted non-null. The photo URL is passed as a string.
            val googleInfo = GoogleBean(account.id!!, account.displayName,
                    account.email, "${account.photoUrl}")

            presenter.googleLogin(googleInfo)

        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            google.isClickable = true
            // 16: the sign-in was cancelled
            if (16 == e.statusCode) {
                toastshort(R.string.activity_login_user_cancel)
            } else {
                toastshort(R.string.activity_login_user_failed)
            }

            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    override fun getRootView(): View {
        return root_view
    }

    // User info is saved before the interceptor runs, so whatever it starts can read it. The block
    // that dismisses, toasts, finishes and opens MainActivity runs only when the interceptor
    // invokes it.
    override fun loginSuccess(userInfo: UserInfo) {
        LocalDateManager.getInstance().saveUserInfo(userInfo)

        // 登陆成功后，先走拦截器事件，有拦截器驱动跳转
        interceptor.loginInterceptor(userInfo, this) {
            dismissLoadingDialog()
            toastshort(R.string.activity_login_success)
            finish()
            startActivity(MainActivity.createIntent(this))
        }
    }

    // Releases the listeners set up in initFacebookConifg, along with the interceptor.
    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
        LoginManager.getInstance().unregisterCallback(mFackbookCallbackManager) //注销fackbook 监听
        mProfileTracker.stopTracking()
        interceptor.destoryInterceptor()
    }
}
