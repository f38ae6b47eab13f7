/*
 * Wires a text view to a RecyclerView's scroll events and wraps its click listener in a plain
 * lambda.
 */
package com.melvenix.app.ui.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * 首页的玩法提示，列表向下滚动时隐藏，向上滚动时显示
 */
class MainTipsView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun setupWithRecycleView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // dy 0, as sent after a layout pass, leaves visibility alone; INVISIBLE keeps the
                // view's space, so nothing shifts.
                if (dy != 0) visibility = if (dy > 0) View.INVISIBLE else View.VISIBLE
            }
        })
    }

    fun setOnMethodClickListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }
}
