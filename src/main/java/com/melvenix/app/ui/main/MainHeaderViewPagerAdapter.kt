/*
 * Supplies the banner pages for the main list's header pager, with one image per BannerBean sized
 * to the screen width. The width is read once at construction and used for every image load. Each
 * page inflates its own view, loads the banner image with Picasso and, on a throttled tap, routes
 * the banner url by prefix. The recharge prefix opens RechargeActivity, the invitation prefix
 * opens InviteFriendsActivity, and the web prefixes open SimpleWebViewActivity with the url.
 * instantiateItem returns the page view itself as the page key, and isViewFromObject and
 * destroyItem both rely on that.
 */
package com.melvenix.app.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.home_page.invite.InviteFriendsActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class MainHeaderViewPagerAdapter(val banners: List<BannerBean>, val context: Context) : PagerAdapter() {

    /**
     * Display width in pixels, set once in init and used as the target width for every banner
     * image.
     */
    private var width: Int = 0

    init {
        val manager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // Fills metrics from the default display, and widthPixels gives that display's current
        // width.
        manager.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are keyed by their own view, matching what instantiateItem returns.
        return view == `object`
    }

    override fun getCount(): Int {
        // With an empty banner list the pager has no pages.
        return banners.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_main_view_pager, container, false)
        var item = view.findViewById<ImageView>(R.id.iv_item)
        // An empty image leaves the ImageView as inflated; other images are resized to screen
        // width by 100dp and skip Picasso's memory cache.
        if (!TextUtils.isEmpty(banners[position].image))
            Picasso.with(context)
                    .load(banners[position].image)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(width,ImageUtils.dp2px(context,100))
                    .into(item)
        RxView.clicks(item).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Any> {
            override fun accept(it: Any) {
                if(!TextUtils.isEmpty(banners[position].url)){
                    if(banners[position].url.startsWith(BannerFilterType.FILTER_CHARGE.uri))
                        context.startActivity(RechargeActivity.createIntent(context))
                    else if(banners[position].url.startsWith(BannerFilterType.FILTER_INVIATION.uri))
                        context.startActivity(InviteFriendsActivity.createIntent(context))
                    else if(banners[position].url.startsWith(BannerFilterType.FILTER_WEB1.uri)||
                            banners[position].url.startsWith(BannerFilterType.FILTER_WEB2.uri)||banners[position].url.startsWith(BannerFilterType.FILTER_WEB3.uri)){
                        context.startActivity(SimpleWebViewActivity.createIntent(context,banners[position].url))
                    }

                }
            }
        })
        // The view is added and returned as the page key, so destroyItem can cast the key back to
        // View and remove it.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
