/*
 * Inflates a layout with two text fields into this frame and lets callers replace their text, one
 * setter for coins and one for the integral value. Each constructor path inflates exactly once:
 * the one-argument form does it directly, and the two-argument form goes through the
 * three-argument one.
 */
package com.melvenix.app.ui.room.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.melvenix.app.R

class MoneyAndIntegralLayout : FrameLayout {

    val TAG: String = javaClass.simpleName
    private lateinit var root:View
    private lateinit var mIntegral: TextView
    private lateinit var mCoins: TextView

    constructor(context: Context) : super(context){
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_money_and_integral,this)
        mIntegral = root.findViewById(R.id.jifen)
        mCoins = root.findViewById(R.id.coins)
    }

    /**
     * Passes 0 as the default style attribute, so inflation for this form happens only in the
     * three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context,attrs,0)

    constructor(context: Context, attrs: AttributeSet,def:Int) : super(context, attrs,def){
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_money_and_integral,this)
        mIntegral = root.findViewById(R.id.jifen)
        mCoins = root.findViewById(R.id.coins)
    }

    fun setCoins(value: String) {
        mCoins.text = value
    }

    fun setIntegral(value: String) {
        mIntegral.text = value
    }
}
