/*
 * Draws a one-pixel horizontal divider under each visible RecyclerView child. getItemOffsets
 * reserves one pixel below every item, and onDraw paints a rectangle of that height into the gap,
 * spanning the parent's width between its left and right padding.
 */
package com.melvenix.app.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.melvenix.app.R

class SimpleItemDecoration(
        context: Context
) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    init {
        paint.color = context.resources.getColor(R.color.md_blue_grey_901)
    }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        outRect?.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        parent?.run {
            val left = paddingLeft
            val right = measuredWidth - paddingRight
            for (i in 0..childCount - 1) {
                val child = getChildAt(i)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                // Starts just past the child's bottom margin, so the line fills the reserved
                // pixel; for example, a child bottom of 200 with margin 0 gives a rectangle from
                // 200 to 201.
                val top = child.bottom + layoutParams.bottomMargin
                val bottom = top + 1
                c?.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
        }
    }
}
