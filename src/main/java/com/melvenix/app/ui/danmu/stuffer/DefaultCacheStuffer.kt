/*
 * Lays out Spanned danmaku text on one line and paints it over a rounded band that begins at the
 * avatar's centre. measure stores a StaticLayout in obj behind a SoftReference and sets the
 * entry's size. drawText reuses that layout, or rebuilds it when it was reclaimed or flagged.
 * drawBackground reads the same layout to size the band.
 */
package com.melvenix.app.ui.danmu.stuffer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log

import com.melvenix.app.R
import com.melvenix.app.ui.danmu.DanmuConst
import com.melvenix.app.utils.ImageUtils

import java.lang.ref.SoftReference

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer

class DefaultCacheStuffer(var context: Context): SpannedCacheStuffer() {


    private  var paint: Paint = Paint()
    val TAG = javaClass.simpleName

    override fun measure(danmaku: BaseDanmaku?, paint: TextPaint?, fromWorkerThread: Boolean) {
        danmaku?.let {
            if(it.text is Spanned){
                val text = it.text
                text ?: return@let
                // Width is the text's desired width rounded up, so the layout keeps all of the
                // text on one line.
                val staticLayout = StaticLayout(text, paint, Math.ceil(StaticLayout.getDesiredWidth(it.text, paint).toDouble()).toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
                it.paintWidth = staticLayout.width.toFloat() +  ImageUtils.dp2px(context, DanmuConst.ICON_FRAME_RIGHT_PADDING)
                it.paintHeight = ImageUtils.dp2px(context, DanmuConst.ICON_USER_HEIGHT).toFloat()
                Log.d(TAG, "measure the height: " + it.paintHeight)
                // A SoftReference lets the collector reclaim the layout, and drawText rebuilds it
                // when get() returns null.
                it.obj = SoftReference(staticLayout)
            }
        }
    }

    /**
     * Left empty so that no text outline is drawn.
     */
    override fun drawStroke(danmaku: BaseDanmaku?, lineText: String?, canvas: Canvas?, left: Float, top: Float, paint: Paint?) {

    }

    override fun drawText(danmaku: BaseDanmaku,
                          lineText: String?, canvas: Canvas, left: Float, top: Float, paint: TextPaint, fromWorkerThread: Boolean) {

        if (danmaku.obj == null) {
            super.drawText(danmaku, lineText, canvas, left, top, paint, fromWorkerThread)
            return
        }

        // obj must hold a SoftReference to a StaticLayout here, or the cast throws.
        var staticLayout: StaticLayout? = (danmaku.obj as SoftReference<StaticLayout>).get()
        val byWorker = danmaku.requestFlags and BaseDanmaku.FLAG_REQUEST_REMEASURE != 0
        val diffPaint = danmaku.requestFlags and BaseDanmaku.FLAG_REQUEST_INVALIDATE != 0

        if (diffPaint || staticLayout == null) {
            // 布局已被回收或需要重绘时重新创建
            if (diffPaint) {
                // The invalidate flag is cleared first, so each request triggers one rebuild.
                danmaku.requestFlags = danmaku.requestFlags and BaseDanmaku.FLAG_REQUEST_INVALIDATE.inv()
            }
            val text = danmaku.text ?: return
            // With the remeasure flag set, the layout and size are rebuilt as in measure and the
            // flag is cleared. Otherwise the layout is rebuilt at the current paintWidth, which
            // already includes the right padding.
            if (byWorker) {
                staticLayout = StaticLayout(text, paint,
                        Math.ceil(StaticLayout.getDesiredWidth(danmaku.text, paint).toDouble()).toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
                // The same right padding as in measure leaves room for the band's rounded end.
                danmaku.paintWidth = staticLayout.width.toFloat() + ImageUtils.dp2px(context, DanmuConst.ICON_FRAME_RIGHT_PADDING)
                danmaku.paintHeight = ImageUtils.dp2px(context, DanmuConst.ICON_USER_HEIGHT).toFloat()
                danmaku.requestFlags = danmaku.requestFlags and BaseDanmaku.FLAG_REQUEST_REMEASURE.inv()
            } else {
                staticLayout = StaticLayout(text, paint, danmaku.paintWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
            }
            danmaku.obj = SoftReference(staticLayout)
        }

        var needRestore = false
        // Translation by left, and by top plus the negative ascent, applies only when both are
        // nonzero. Otherwise the layout draws at the canvas origin.
        if (left != 0f && top != 0f) {
            canvas.save()
            canvas.translate(left, paint.ascent() + top)
            needRestore = true
        }

        staticLayout.draw(canvas)
        if (needRestore) {
            canvas.restore()
        }
    }

    /**
     * With the 40 dp avatar and 25 dp band constants, the band starts 20 dp right of left and runs
     * from 8 dp to 33 dp below top. It ends 20 dp past the layout's width, which is the space
     * measure added.
     */
    override fun drawBackground(danmaku: BaseDanmaku?, canvas: Canvas?, left: Float, top: Float) {
        if(canvas == null) return
        // obj holds the SoftReference stored by measure or drawText. A plain-text entry has none,
        // and gets no band.
        val safeRef = danmaku?.obj as? SoftReference<StaticLayout> ?: return
        val staticLayout = safeRef.get()
        staticLayout ?: return
        //设置弹幕的背景颜色
        paint.setColor(context.resources.getColor(R.color.colorAccent));
        val radius = ImageUtils.dp2px(context, DanmuConst.ICON_USER_HEIGHT/2)
        // 把弹幕的背景往下移动，使其与头像垂直居中
        val topMargin = ImageUtils.dp2px(context, DanmuConst.ICON_USER_HEIGHT/2 - DanmuConst.ICON_FRAME_HEIGHT/2)
        val leftMargin = ImageUtils.dp2px(context, DanmuConst.ICON_USER_WIDTH/2)
        // 画的时候需要左右都减去一个圆
        val bg_width = staticLayout.width - leftMargin

//画背景
        canvas.drawRoundRect(RectF( leftMargin + left, top + topMargin, bg_width + left + leftMargin + ImageUtils.dp2px(context, DanmuConst.ICON_FRAME_RIGHT_PADDING), top + topMargin + ImageUtils.dp2px(context, DanmuConst.ICON_FRAME_HEIGHT) ), radius.toFloat(), radius.toFloat(), paint); //圆角背景


    }

}
