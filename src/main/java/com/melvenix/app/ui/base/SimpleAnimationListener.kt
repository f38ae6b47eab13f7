/*
 * Animation listener that ignores repeats and logs start and end, so subclasses override only the
 * callbacks they need.
 */
package com.melvenix.app.ui.base

import android.util.Log
import android.view.animation.Animation

abstract class SimpleAnimationListener : Animation.AnimationListener {
    /**
     * Holds the runtime subclass name, not this base class name.
     */
    val TAG: String = this.javaClass.simpleName
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        Log.d(TAG, "anim end !")
    }

    override fun onAnimationStart(animation: Animation?) {
        Log.d(TAG, "anim start !")
    }
}
