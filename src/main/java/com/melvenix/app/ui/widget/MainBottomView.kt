/*
 * A bottom bar slides off screen when a linked RecyclerView scrolls with a positive dy and slides
 * back on any other scroll, by animating its own bottom margin between 0 and minus its measured
 * height. Each constructor inflates the layout into this view and measures it. It then wires the
 * two throttled buttons to the optional callbacks and builds the hide and show animators. The
 * scroll listener calls startHideAnim and startShowAnim, which share isShowing and isAnimFinished
 * so that a new slide starts only after the previous one has reached its end value.
 */
package com.melvenix.app.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.app.R
import com.melvenix.app.utils.Consts

import java.util.concurrent.TimeUnit

class MainBottomView : FrameLayout {
    val TAG = this::class.java.simpleName
    /**
     * Slide length in milliseconds for both animators; the three-argument constructor replaces it
     * with the duration attribute, whose default is also 500.
     */
    private var mDuration = 500L
    /**
     * True while the bar is on screen or sliding in; it is flipped before an animator starts, so a
     * repeated call in the same direction returns early.
     */
    private var isShowing = true
    /**
     * Written by the animators' update listeners: false during a slide, true once the value equals
     * that animator's end, which is -mHeight for hide and 0 for show.
     */
    internal var isAnimFinished = true
    /**
     * Called from the throttled click streams; while null, taps do nothing.
     */
    internal var mChangeClickListener: (() -> Unit)? = null
    internal var mChargeClickListener: (() -> Unit)? = null
    private val mScroolListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            // A positive dy hides the bar; zero or negative dy shows it.
            if (dy > 0) {
                startHideAnim()
            } else {
                startShowAnim()
            }
        }
    }
    internal lateinit var root: View
    private lateinit var mChangeButton: ImageButton
    private lateinit var mChareButton: ImageButton
    private lateinit var mHideAnim: ValueAnimator
    private lateinit var mShowAnim: ValueAnimator
    /**
     * Natural height from the unspecified measure pass; the hide animator runs from 0 to its
     * negative.
     */
    internal var mHeight = 0

    constructor(context: Context) : super(context) {
        // Inflating with a parent returns that parent, so root is this view itself and the
        // animators below move the whole bar.
        root = LayoutInflater.from(context)
                .inflate(R.layout.layout_main_bottom, this)
        // Measuring with UNSPECIFIED in both directions gives the content its natural height
        // before any layout pass; a 120 px bar, for example, hides by going from margin 0 to -120.
        root.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        mHeight = root.measuredHeight
        mChangeButton = root.findViewById(R.id.btn_change)
        mChareButton = root.findViewById(R.id.btn_charge)
        // throttleFirst drops any further taps within TIME_VIEW_THROTTLE ms of the first one.
        RxView.clicks(mChangeButton).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe {
            mChangeClickListener?.invoke()
        }
        RxView.clicks(mChareButton).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe {
            mChargeClickListener?.invoke()
        }
        mHideAnim = ValueAnimator.ofInt(0, -mHeight)
        mHideAnim.duration = mDuration
        mHideAnim.addUpdateListener {
            // The cast needs this view's parent to be a RelativeLayout, or it throws
            // ClassCastException on the first frame; assigning layoutParams back makes the new
            // margin take effect.
            val param = root.layoutParams as RelativeLayout.LayoutParams
            param.bottomMargin = it.animatedValue as Int
            root.layoutParams = param
            isAnimFinished = it.animatedValue as Int == -mHeight
        }

        mShowAnim = ValueAnimator.ofInt(-mHeight, 0)
        mShowAnim.duration = mDuration
        mShowAnim.addUpdateListener {
            val param = root.layoutParams as RelativeLayout.LayoutParams
            param.bottomMargin = it.animatedValue as Int
            root.layoutParams = param
            isAnimFinished = it.animatedValue as Int == 0
        }
    }

    /**
     * Delegates to the three-argument constructor, so XML inflation also reads the duration
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        root = LayoutInflater.from(context)
                .inflate(R.layout.layout_main_bottom, this)
        root.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        mHeight = root.measuredHeight
        mChangeButton = root.findViewById(R.id.btn_change)
        mChareButton = root.findViewById(R.id.btn_charge)
        RxView.clicks(mChangeButton).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe {
            mChangeClickListener?.invoke()
        }
        RxView.clicks(mChareButton).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe {
            mChargeClickListener?.invoke()
        }
        mHideAnim = ValueAnimator.ofInt(0, -mHeight)
        mHideAnim.duration = mDuration
        mHideAnim.addUpdateListener {
            val param = root.layoutParams as RelativeLayout.LayoutParams
            param.bottomMargin = it.animatedValue as Int
            root.layoutParams = param
            isAnimFinished = it.animatedValue as Int == -mHeight
        }

        mShowAnim = ValueAnimator.ofInt(-mHeight, 0)
        mShowAnim.duration = mDuration
        mShowAnim.addUpdateListener {
            val param = root.layoutParams as RelativeLayout.LayoutParams
            param.bottomMargin = it.animatedValue as Int
            root.layoutParams = param
            isAnimFinished = it.animatedValue as Int == 0
        }
        // The animators already exist with 500 ms, so both get the styled duration once it is
        // read.
        val typedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.MainBottomView, 0, 0)
        try {
            mDuration = typedArray.getInteger(R.styleable.MainBottomView_duration, 500).toLong()
            mHideAnim.duration = mDuration
            mShowAnim.duration = mDuration
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            typedArray.recycle()
        }
    }

    fun setMoney(value: String) {
        findViewById<TextView>(R.id.money).text = value
    }

    fun setIntegral(value: String) {
        findViewById<TextView>(R.id.integral).text = value
    }

    fun setChargeClickListener(listener: () -> Unit) {
        mChargeClickListener = listener
    }

    fun setChangeClickListener(listener: () -> Unit) {
        mChangeClickListener = listener
    }

    fun setupWithRecycleView(recyclerView: RecyclerView) {
        // Adds a listener rather than replacing one, so several lists can each drive the same bar.
        recyclerView.addOnScrollListener(mScroolListener)
    }

    internal fun startShowAnim() {
        // Skips when the bar is already shown or a slide has not ended; a hide still midway leaves
        // isAnimFinished false, so an upward scroll then does nothing.
        if (isShowing || !isAnimFinished) {
            return
        }
        Log.d(TAG, "start show ;")
        isShowing = true
        mShowAnim.start()
    }

    internal fun startHideAnim() {
        // Mirrors startShowAnim: it runs only when the bar is fully shown and the last slide has
        // finished.
        if (!isShowing || !isAnimFinished) {
            return
        }
        Log.d(TAG, "start hide")
        isShowing = false
        mHideAnim.start()
    }
}
