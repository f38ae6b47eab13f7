package com.melvenix.app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout with a diagonal label band across its top-right corner, drawn over the children.
 * Nothing is drawn until a label text is set. The distance is how far the band's inner edge lies
 * from the corner, the height is the band's thickness; both in pixels.
 */
class LabelLinearLayout : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def)

    private var mLabelText: String? = null
    private var mLabelHeight = 0f
    private var mLabelDistance = 0f
    private val mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }
    private val mPath = Path()

    fun setLabelBackgroundColor(color: Int) {
        mBackgroundPaint.color = color
        invalidate()
    }

    fun setLabelTextColor(color: Int) {
        mTextPaint.color = color
        invalidate()
    }

    fun setLabelText(text: String) {
        mLabelText = text
        invalidate()
    }

    fun setLabelTextSize(size: Float) {
        mTextPaint.textSize = size
        invalidate()
    }

    fun setLabelHeight(height: Float) {
        mLabelHeight = height
        invalidate()
    }

    fun setLabelDistance(distance: Float) {
        mLabelDistance = distance
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val text = mLabelText
        if (text.isNullOrEmpty()) {
            return
        }
        val w = width.toFloat()
        // The band's middle line meets the top edge and the right edge this far from the corner.
        val middle = mLabelDistance + mLabelHeight / 2
        // The stroke runs past both edges so its square ends are clipped away.
        mPath.reset()
        mPath.moveTo(w - middle - mLabelHeight, -mLabelHeight)
        mPath.lineTo(w + mLabelHeight, middle + mLabelHeight)
        mBackgroundPaint.strokeWidth = mLabelHeight
        canvas.drawPath(mPath, mBackgroundPaint)

        mPath.reset()
        mPath.moveTo(w - middle, 0f)
        mPath.lineTo(w, middle)
        val textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2
        canvas.drawTextOnPath(text, mPath, 0f, textOffset, mTextPaint)
    }
}
