/*
 * Shows a player's round avatar and nickname, which stay hidden until showInfo is called. Each
 * constructor inflates the same layout into this view and hides both child views. showInfo makes
 * them visible, loads the avatar URL through Picasso when it is non-empty and sets the name.
 * hideInfo hides them again without clearing their content.
 */
package com.melvenix.app.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.extends_.dp2px

import de.hdodenhof.circleimageview.CircleImageView

class PlayerInfoLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_room_user, this)
        mIcon = root.findViewById(R.id.user_icon)
        mNickName = root.findViewById(R.id.tv_name)
        // INVISIBLE rather than GONE keeps their space reserved, so showing the info later does
        // not shift the surrounding layout.
        mIcon.visibility = View.INVISIBLE
        mNickName.visibility = View.INVISIBLE
    }

    val TAG = javaClass.simpleName
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_room_user, this)
        mIcon = root.findViewById(R.id.user_icon)
        mNickName = root.findViewById(R.id.tv_name)
        mIcon.visibility = View.INVISIBLE
        mNickName.visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_room_user, this)
        mIcon = root.findViewById(R.id.user_icon)
        mNickName = root.findViewById(R.id.tv_name)
        mIcon.visibility = View.INVISIBLE
        mNickName.visibility = View.INVISIBLE
    }

    private lateinit var mIcon: CircleImageView
    private lateinit var mNickName: TextView
    fun showInfo(icon: String, name: String) {
        Log.d(TAG, "show user info")
        mNickName.visibility = View.VISIBLE
        mIcon.visibility = View.VISIBLE
        // An empty icon skips the load, so the avatar keeps whatever image it held before, such as
        // a previous player's.
        if (!TextUtils.isEmpty(icon)) {
            // The image is resized to dp2px(65) pixels on each side, and ic_user_default is shown
            // if the load fails.
            Picasso.with(context).load(icon)
                    .resize(dp2px(65), dp2px(65))
                    .error(R.drawable.ic_user_default)
                    .into(mIcon)
        }
        mNickName.text = name
    }

    fun hideInfo() {
        // Only visibility changes; the text and image remain for the next showInfo.
        mNickName.visibility = View.INVISIBLE
        mIcon.visibility = View.INVISIBLE
    }
}
