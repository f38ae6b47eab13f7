package com.melvenix.app.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class RecyclerImageView : ImageView {
    private var detachedDrawable: Drawable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context,attr)
    constructor(context: Context, attr: AttributeSet, def: Int) : super(context,attr,def)

    /**
     * Clears the image while the view is detached and keeps the drawable in detachedDrawable, then restores that
     * same drawable on reattach, unless an image was set meanwhile.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachedDrawable = drawable
        setImageDrawable(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (drawable == null) setImageDrawable(detachedDrawable)
    }
}
