/*
 * Shows a two-column grid of push-coin machines and keeps it live from two bound websocket
 * services: one pushes each machine's play state, the other pushes chat messages shown as danmu
 * with the sender's icon. init binds both services and their connection callbacks register the
 * message handlers; init also asks the presenter for banners. The banner reply triggers the
 * machine list request, and the adapter is built only once banners are stored. The danmu manager's
 * isBack flag, set in onPause and cleared in onResume, mutes danmu while the screen is not in
 * front. onDestroy clears the callbacks, unbinds and stops both services, and removes the money
 * listeners.
 */
package com.melvenix.app.ui.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.data.bean.main.ToyMachineBean
import com.melvenix.app.data.bean.websocket.catch_doll.WsUpdateList
import com.melvenix.app.data.bean.websocket.chat.WsDanmu
import com.melvenix.app.data.manager.MoneyObserver
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.data.websocket.IWsBinder
import com.melvenix.app.data.websocket.catch_doll.CatchDollConsts
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatConsts
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService
import com.melvenix.app.extends_.goCharge
import com.melvenix.app.extends_.goH5
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.backpackc_records.BackPackRecordsActivity
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.danmu.DanmuConst
import com.melvenix.app.ui.danmu.DanmuManager
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import master.flame.danmaku.controller.IDanmakuView

//机器列表(首页)
class MainActivity : BaseActivity(), MainUiInterface {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    val TAG: String = javaClass.simpleName

    private var adapter: MainAdapter? = null

    /**
     * True only during the window after a first back press; a second press inside it closes the
     * screen.
     */
    private var isCanExit = false

    private var exit_timer: Disposable? = null

    /**
     * Page number passed to every machine list request, both after banners load and on
     * pull-to-refresh.
     */
    private var currentPage: Int = 1

    var manager: DanmuManager? = null

    private var catch_binder: IWsBinder? = null

    private var chat_binder: IWsBinder? = null

    private val REQUST_PERMISSION_CODE = 5

    private var gridLayoutManager: GridLayoutManager? = null

    /**
     * Adapter positions are this list's index plus one, so index i is refreshed at position i + 1.
     */
    private var machines: List<PushCoinManchine>? = null

    private var banner: List<BannerBean>? = null

    // Picasso keeps a target only weakly, so each danmu icon's target is held here until it loads.
    private val danmuTargets = mutableSetOf<Target>()

    private lateinit var presenter: MainPresenter

    /**
     * The binder exists only after the bind completes, so the chat handler is registered here
     * rather than in init.
     */
    private val chatConnect: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            chat_binder = service as IWsBinder
            registerChatServiceCallBack()
        }

    }

    private val catchConnect: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            catch_binder = service as IWsBinder
            registerCatchDollServiceCallBack()
        }

    }


    private fun registerCatchDollServiceCallBack() {
        // Looks up the machine by tuibi_id and stores the pushed data as text in play_state, then
        // redraws that row alone. A match at index 3 refreshes adapter position 4. Only the first
        // matching machine is updated. If the list has not loaded yet, the update is dropped.
        catch_binder?.registerStringCallback(CatchDollConsts.TYPE_GAME_MAIN_LIST) { msg: WsUpdateList ->
            machines?.let {
                for (i in 0 until it.size) {
                    if (msg.machine_id == it[i].tuibi_id) {
                        it[i].play_state = msg.data.toString()
                        adapter?.notifyItemChanged(i + 1)
                        Log.d(TAG, "update msg: $msg ; position :${i + 1} ; the data is :$machines")
                        return@registerStringCallback
                    }
                }
            }
        }
    }

    private fun registerChatServiceCallBack() {

        chat_binder?.registerStringCallback(LoginAndChatConsts.TYPE_MAIN_DANMU_MSG) { msg: WsDanmu ->
            manager?.let {
                // Drops the message while the screen is paused or the user has turned danmu off in
                // preferences.
                if (it.isBack || !SharePreferenceHelper.isGameDanmuOpen())
                    return@registerStringCallback
                // A message with an empty user_img never reaches addDanmu, because danmu are added
                // only once an icon bitmap has loaded.
                if (!TextUtils.isEmpty(msg.user_img))
                    // The icon is resized to a square, ICON_USER_HEIGHT dp on each side, converted
                    // to pixels.
                    Picasso.with(this)
                        .load(msg.user_img)
                        .resize(
                            ImageUtils.dp2px(this, DanmuConst.ICON_USER_HEIGHT),
                            ImageUtils.dp2px(this, DanmuConst.ICON_USER_HEIGHT)
                        )
                        .into(object : Target {
                            override fun onBitmapFailed(errorDrawable: Drawable?) {
                                // Releasing the target on failure keeps danmuTargets from growing;
                                // the message is then not shown.
                                danmuTargets.remove(this)
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                danmuTargets.remove(this)
                                // A null bitmap adds nothing; otherwise the icon and content go to
                                // the manager with 0 as the third argument.
                                bitmap?.let { icon ->
                                    manager!!.addDanmu(icon,  msg.content!!, 0)
                                }
                            }

                        }.also { target -> danmuTargets.add(target) })
            }
        }
    }

    override fun init() {
        setSwipeBackEnable(false)

        setStatusBarColor()
        lightStatusBar()

        // MoneyObserver is initialised here because initMoneyListener, at the end of init,
        // registers listeners on it.
        MoneyObserver.init(application)
        //init view
        refrash.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        manager = DanmuManager(danmu as IDanmakuView, this)

        //start service
        bindService(LoginAndChatService.createIntent(this),chatConnect, Context.BIND_AUTO_CREATE)
        // Binding is asynchronous; messages that arrive before onServiceConnected registers a
        // handler are not shown here.
        bindService(CatchDollService.createIntent(this),catchConnect, Context.BIND_AUTO_CREATE)

        //request
        presenter = MainPresenter(this)
        // Only banners are requested here; getBannerList requests the machine list once they
        // arrive.
        presenter.getBannerList()
        presenter.getInviteInfo()

        //bind recycleview
        gridLayoutManager = GridLayoutManager(this, 2)
        recycle_view.layoutManager = gridLayoutManager

        // Change animations are off so the frequent per-row notifyItemChanged calls from state
        // pushes redraw in place without a cross-fade.
        val animator = recycle_view.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        recycle_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Pull-to-refresh is enabled only while item 0 is fully visible, so pulling down
                // mid-list scrolls instead of refreshing.
                refrash.isEnabled =
                    gridLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0
            }
        })

        refrash.setOnRefreshListener { presenter.getToyMachineList(currentPage) }

        // The tips and bottom bars are both tied to the same list.
        tips.setupWithRecycleView(recycle_view)
        tips.setOnMethodClickListener {
            startActivity(
                SimpleWebViewActivity.createIntent(
                    this@MainActivity,
                    Consts.H5_GAME_METHOD
                )
            )
        }

        bottom.setupWithRecycleView(recycle_view)
        bottom.setChargeClickListener { goCharge() }
        bottom.setChangeClickListener {
            // The shop URL carries the user's token and the device country code; userInfo!! throws
            // if no user info is stored.
            goH5(
                Consts.APP_SHOP_URL + "?token=${LocalDateManager.getInstance().userInfo!!.token}&lang=${Locale.getDefault().country}"
            )
        }

        //listener
        RxView.clicks(iv_backpack_records)
            .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
            .subscribe {
                // throttleFirst ignores further taps for TIME_VIEW_THROTTLE ms, so a quick double
                // tap opens one screen.
                startActivity(BackPackRecordsActivity.createIntent(this))
            }

        RxView.clicks(iv_me)
            .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
            .subscribe {
                startActivity(HomePageActivity.createIntent(this))
            }

        initMoneyListener()
    }

    private fun initMoneyListener() {
        // Listeners are keyed by the class's simple name, the same key onDestroy uses to remove
        // them; only the formatted string is used.
        MoneyObserver.addIntegralListener(javaClass.simpleName){
            str,integral->
            Log.d(TAG,"integral : $str")
            bottom.setIntegral(str)
        }

        MoneyObserver.addMoneyListener(javaClass.simpleName){
            str,money->
            Log.d(TAG,"money : $str")
            bottom.setMoney(str)
        }
    }

    override fun getRootView(): View {
        return root_view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks are cleared and binders dropped before unbinding, so late socket messages
        // cannot reach views that are being destroyed.
        manager?.destory()
        chat_binder?.clearAllCallbacks()
        chat_binder = null
        catch_binder?.clearAllCallbacks()
        catch_binder = null
        exit_timer?.dispose()
        unbindService(chatConnect)
        unbindService(catchConnect)
        // Stopping the services as well as unbinding shuts the sockets down rather than leaving
        // them running.
        stopService(LoginAndChatService.createIntent(this))
        stopService(CatchDollService.createIntent(this))

        MoneyObserver.removeIntegralListener(javaClass.simpleName)
        MoneyObserver.removeMoneyListener(javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Lets the danmu handler show messages again once the screen is in front.
        manager?.isBack = false
    }

    override fun onPause() {
        super.onPause()
        manager?.isBack = true
    }

    override fun onBackPressed() {
        if (isCanExit) {
            super.onBackPressed()
        } else {
            // The first press arms exit and starts a timer of TIME_CAN_EXIT_APP seconds. The timer
            // fires on the main thread, resets the flag and releases itself, so a press after the
            // window starts over.
            isCanExit = true
            toastshort(R.string.tips_agagin_exit)
            exit_timer = Observable.timer(Consts.TIME_CAN_EXIT_APP, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    isCanExit = false
                    exit_timer?.dispose()
                    exit_timer = null
                }
        }
    }

    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        super.parseIntentData(intent, isFromNewIntent)

    }

    override fun getBannerList(banners: List<BannerBean>) {
        // Banners are stored before the machine request so getToyMachineList can pair them with
        // the list.
        this.banner = banners
        presenter.getToyMachineList(currentPage)
    }

    override fun getToyMachineList(lists: ToyMachineBean.ToyMachineBeanInfo) {

        Log.d(TAG, "get the toy machine list : $lists")
        machines = lists.list

        // Stops the refresh spinner whether the load came from a pull or from the banner reply.
        if (refrash.isRefreshing) refrash.isRefreshing = false

        // A new adapter is built on each load, so a refresh replaces the whole list. Without
        // stored banners, nothing is shown.
        banner?.let {
            val details = MainAdapter.MainListDetails(it,machines!!)
            adapter = MainAdapter(this, details)
            recycle_view.adapter = adapter
        }
    }

    companion object {
        /**
         * Builds an explicit intent for this screen without extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

    }


}
