/*
 * Opens the in-app web screen on the shop URL, carrying the user's token, and checks its title,
 * its script bridge and how it routes links. open() signs in, builds the URL, starts
 * SimpleWebViewActivity with it and asserts that the WebView loaded exactly that URL. Both tests
 * then drive the WebView's chrome client, view client and JavaScript interface through Robolectric
 * shadows instead of a real page.
 */
package com.melvenix.app.push

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.backpackc_records.BackPackRecordsActivity
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.utils.Consts
import com.melvenix.launcher.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web page screen, opened here on the shop page as the machine list's shop button opens it. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val app = DeviceHost.app

    private fun open(): Pair<Activity, WebView> {
        val user = DeviceHost.signedIn("web")
        // The token and lang parameters are appended here, so the loaded URL must equal this whole
        // string.
        val url = Consts.APP_SHOP_URL + "?token=${user.token}&lang=US"
        val screen = DeviceHost.start(SimpleWebViewActivity.createIntent(app, url))
        val web = screen.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        return screen to web
    }

    @Test
    fun showsThePageTitleAndOpensTheBackpackFromThePage() {
        val (screen, web) = open()
        // JavaScript must be on for the page's calls to the myapp interface to run.
        assertTrue(web.settings.javaScriptEnabled)
        // The web engine reports the loaded page's title.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Shop")
        // The title the web engine reports replaces the screen's title text.
        assertEquals("Shop", screen.findViewById<TextView>(R.id.tv_title).text.toString())

        // The page's script calls myapp.goPacket().
        (shadowOf(web).getJavascriptInterface("myapp") as SimpleWebViewActivity.MyApp).goPacket()
        // goPacket starts the backpack records screen, which shows up as the next activity the app
        // started.
        assertEquals(BackPackRecordsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun linksToOtherSitesOpenOutsideTheApp() {
        val (_, web) = open()
        val client = shadowOf(web).webViewClient
        // A link on the app's own main host returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, Consts.MAIN_HOST_URL + "/segashop/item.html"))
        // A link to another host returns true, so the WebView stays on its page and an ACTION_VIEW
        // intent hands the address to the system.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/page.html"))
        val outside = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(Uri.parse("http://example.com/page.html"), outside.data)
    }
}
