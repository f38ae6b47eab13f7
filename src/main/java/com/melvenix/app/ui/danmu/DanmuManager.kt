/*
 * Sets up a danmaku view for right-to-left entries that show a round avatar followed by a message,
 * and feeds entries to it. Construction builds one shared DanmakuContext, registers the draw
 * callback, and then prepares the view. The view starts only in the prepared callback. addDanmu
 * builds each entry as spanned text, which DefaultCacheStuffer measures and draws. destory ends
 * use of the instance.
 */
package com.melvenix.app.ui.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.util.TypedValue

import com.melvenix.app.ui.danmu.stuffer.DefaultCacheStuffer
import com.melvenix.app.ui.widget.CenterImageSpan
import com.melvenix.app.utils.ImageUtils

import java.util.HashMap

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class DanmuManager(private var view: IDanmakuView?, private var context: Context?) {

    /**
     * While true, addDanmu drops every new entry.
     */
    var isBack = false
    val TAG = javaClass.simpleName
    private var mDanmuContext: DanmakuContext? = null
    init {

        // 设置滚动弹幕最大显示两行

        val maxLinesPair = HashMap<Int, Int>()
        // Scrolling entries in either direction are limited to two lines.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_LR, 2) // 滚动弹幕最大显示2行
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 2) // 滚动弹幕最大显示2行


        // 设置是否禁止重叠
        val overlappingEnablePair = HashMap<Int, Boolean>()
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true)
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true)

        // A null Context given to the constructor throws here at context!!.
        mDanmuContext = DanmakuContext.create()
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)// 速度
                .setScaleTextSize(1.2f) // 文字大小
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setCacheStuffer(DefaultCacheStuffer(context!!), object:BaseCacheStuffer.Proxy(){
                    override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {
                    }

                    // Replacing the text drops the span builder from addDanmu, and with it the
                    // avatar drawable it references.
                    override fun releaseResource(danmaku: BaseDanmaku?) {
                        // 清除缓存
                        if(danmaku != null){
                            danmaku.text = ""
                        }
                    }
                }).setDanmakuStyle(IDisplayer.DANMAKU_STYLE_SHADOW, 1.0f);

        // Registered before prepare below, because prepared() in this callback is what starts the
        // view.
        view?.setCallback(object: DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer?) {

            }

            override fun drawingFinished() {

                Log.d(TAG, "drawFinished" )
            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {
                Log.d(TAG, "danmakushow" )
            }

            override fun prepared() {
                this@DanmuManager.view?.start()
            }

        })

        // The parser yields an empty collection, so every entry shown comes from addDanmu.
        view?.prepare(object : BaseDanmakuParser(){
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }, mDanmuContext)
        view?.enableDanmakuDrawingCache(true)
    }

    /**
     * Queues one right-to-left entry of avatar plus message. It does nothing while isBack is true
     * or when the factory returns null, and it throws if called after destory.
     */
    fun addDanmu(bitmap: Bitmap, content:String, userId: Int){
        if(!isBack){
            Log.d(TAG, "add a danmu !" )
            val drawable = BitmapDrawable(makeRoundCorner(bitmap))
            // Both sides use ICON_USER_WIDTH, which matches ICON_USER_HEIGHT because the two
            // constants are equal.
            drawable.setBounds(0,0,ImageUtils.dp2px(context!!, DanmuConst.ICON_USER_WIDTH),ImageUtils.dp2px(context!!, DanmuConst.ICON_USER_WIDTH))

            val danmaku = mDanmuContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDanmuContext)
            if(danmaku != null){
                // The image span covers all five placeholder characters, so they show as the
                // avatar drawable, and the message follows after one space.
                val imageShower = "image"
                val mSpanBuilder = SpannableStringBuilder(imageShower)
                mSpanBuilder.setSpan(CenterImageSpan(drawable), 0, imageShower.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                mSpanBuilder.append(" " + content)
                // Spanned text is what sends this entry through DefaultCacheStuffer's avatar-band
                // measuring and drawing.
                danmaku.text = mSpanBuilder;
                danmaku.priority = 1
                // Scheduled 1200 past the view's current time rather than at it.
                danmaku.setTime(view!!.currentTime+1200)
                danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context!!.resources.displayMetrics);
                danmaku.textColor = Color.WHITE;
                danmaku.textShadowColor = Color.TRANSPARENT;
                danmaku.userId = userId
                view?.addDanmaku(danmaku)
            }

        }
    }

    fun setIsBack(isback: Boolean) {
        isBack = isback
    }

    fun getIsBack(): Boolean {
        return isBack
    }

    /**
     * The output keeps the input's size, and only the centred square, clipped to a circle, stays
     * opaque. A 100×60 input gives a square from x 20 to 80 with radius 30.
     */
    private fun makeRoundCorner(bitmap: Bitmap):  Bitmap{
        val width = bitmap.width
        val height = bitmap.height
        var left = 0
        var top = 0
        var right = width
        var bottom = height
        var roundPx = (height / 2).toFloat()
        // 取居中的正方形区域
        if (width > height) {
            left = (width - height) / 2
            top = 0
            right = left + height
            bottom = height
        } else if (height > width) {
            left = 0
            top = (height - width) / 2
            right = width
            bottom = top + width
            roundPx = (width / 2).toFloat()
        }
        val output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // With SRC_IN, the bitmap drawn later keeps its own colours wherever this shape was
        // painted, so only the shape's coverage matters.
        val color = 0xff424242.toInt()
        val paint = Paint()
        val rect = Rect(left, top, right, bottom)

        val rectF = RectF(rect)

        paint.setAntiAlias(true)// 设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0) // 填充整个Canvas

        paint.setColor(color)
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, rect, rect, paint) //以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        return output
    }

    /**
     * 销毁弹幕view和上下文
     */
    fun destory(){
        // Afterwards, a call to addDanmu with isBack false throws at its non-null assertions.
        if(view != null) view!!.release()
        view = null
        context = null
    }
}
