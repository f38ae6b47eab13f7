/*
 * Shows the URL given to createIntent in a WebView with zoom and JavaScript on and caching off;
 * init loads the url that parseIntentData read, so that must run first. Links to the start page's
 * host stay in the WebView and others go to an outside app. The page title fills the header, and
 * scripts can open BackPackRecordsActivity through the myapp bridge.
 */
package com.melvenix.app.ui.base

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvenix.app.R
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.backpackc_records.BackPackRecordsActivity
import kotlinx.android.synthetic.main.activity_simple_webview.*

class SimpleWebViewActivity : BaseActivity() {
    // The start URL from the intent, or null if the extra is absent.
    private var url: String? = null

    companion object {
        private var WEB_URL = "web_url"

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, SimpleWebViewActivity::class.java)
            intent.putExtra(WEB_URL, url)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_simple_webview
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        setStatusBarColor()
        lightStatusBar(this)
        web_view.settings.useWideViewPort=true
        web_view.settings.loadWithOverviewMode=true
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls=true
        web_view.settings.displayZoomControls=false
        web_view.settings.javaScriptEnabled = true
        web_view.webChromeClient = SimpleWebChromeClient()
        web_view.webViewClient = SimpleWebViewClient()
        web_view.settings.javaScriptEnabled = true
        web_view.settings.cacheMode=WebSettings.LOAD_NO_CACHE
        web_view.addJavascriptInterface(MyApp(this),"myapp")
        web_view.loadUrl(url)
        clickView(this.iv_back) { finishAndRightOut() }
    }

    override fun getRootView(): View {
        return this.root_view
    }

    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        intent?.run {
            url = getStringExtra(WEB_URL)
        }
    }

    inner class SimpleWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, u: String?): Boolean {
            // A null URL returns false, leaving the load to the WebView.
            val target = Uri.parse(u ?: return false)
            // A link whose host equals the start page's host returns false, so the WebView loads
            // it in place; with no start URL, every link goes outside.
            val home = url?.let { Uri.parse(it).host }
            if (home != null && target.host == home) {
                return false
            }
            // Other links open through ACTION_VIEW; if no app handles them the exception is
            // swallowed, and true still blocks the in-WebView load.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, target))
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
    }

    inner class SimpleWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The page title replaces the header text.
            tv_title.text=title
        }
    }

    // Exposed to page scripts as "myapp".
    class MyApp(private val context: Context){
        /**
         * Callable from page script as myapp.goPacket(); WebView runs it on its own thread, not
         * the UI thread.
         */
        @JavascriptInterface
        fun goPacket(){
            context.startActivity(BackPackRecordsActivity.createIntent(context))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through WebView history; only when no history is left does the activity
        // handle it.
        return if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
