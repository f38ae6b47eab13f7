/*
 * Shows a countdown and three coin buttons; each press may vibrate and then reports "1", "2" or
 * "3" to pushButtonClickListener. Callers assign MAX_TIME_OUT to load the countdown and its label,
 * call startGame to tick it down once a second on the main thread, and call destory to stop the
 * timer. isCoinNotEnough enables only the buttons the given balance can pay for.
 */
package com.melvenix.app.ui.room.widget

import android.content.Context
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class PlayingLayout : FrameLayout {

    val TAG: String = javaClass.simpleName
    private lateinit var root: View
    internal lateinit var mTime: TextView
    private lateinit var mOneCoins: ImageButton
    private lateinit var mTwoCoins: ImageButton
    private lateinit var mThreeCoins: ImageButton
    private var mTimer: Disposable? = null
    private var vibrate: Vibrator?=null

    constructor(context: Context) : super(context) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_playing, this)
        mTime = root.findViewById(R.id.time)
        mOneCoins = root.findViewById(R.id.btn_one)
        mTwoCoins = root.findViewById(R.id.btn_two)
        mThreeCoins = root.findViewById(R.id.btn_three)
        // Every button follows one pattern: vibrate first, then pass the button's coin count as a
        // string; nothing is sent while no listener is set.
        mThreeCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("3")
        }
        mOneCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("1")
        }
        mTwoCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("2")
        }
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_playing, this)
        mTime = root.findViewById(R.id.time)
        mOneCoins = root.findViewById(R.id.btn_one)
        mTwoCoins = root.findViewById(R.id.btn_two)
        mThreeCoins = root.findViewById(R.id.btn_three)
        mThreeCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("3")
        }
        mOneCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("1")
        }
        mTwoCoins.setOnClickListener {
            tryVibrate()
            pushButtonClickListener?.invoke("2")
        }
    }

    var pushButtonClickListener: ((String) -> Unit)? = null

    /**
     * The callback runs on every assignment, even of the same value, and resets currentTime and
     * the label; the default 20 alone never triggers it, so without an assignment currentTime
     * stays 0 and the first tick ends the game.
     */
    var MAX_TIME_OUT: Long by Delegates.observable(20L) { _, _, newValue ->
        currentTime = newValue
        mTime.text = context.getString(R.string.activity_room_time, currentTime)
    }
    internal var currentTime: Long = 0

    fun isCoinNotEnough(money: Long) {
        // Example: money 2 enables the one- and two-coin buttons and disables the three-coin one;
        // money 0 or less disables all three.
        mOneCoins.isEnabled = money >= 1
        mTwoCoins.isEnabled = money >= 2
        mThreeCoins.isEnabled = money >= 3
    }

    // Counts down once a second; at zero, reports the end, resets the countdown and stops the timer.
    fun startGame(finished: () -> Unit) {
        // Ticks begin one second after subscribing. With MAX_TIME_OUT 3, the label reads 2, 1, 0
        // on the first three ticks and the fourth tick calls finished.
        mTimer = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (0L == currentTime) {
                        finished()
                        // Reloads currentTime before disposing so the next startGame counts down
                        // from the full value; the label keeps showing 0 until that next tick.
                        currentTime = MAX_TIME_OUT
                        mTimer?.dispose()
                    } else {
                        currentTime--
                        mTime.text = context.getString(R.string.activity_room_time, currentTime)
                    }
                }
    }

    internal fun tryVibrate() {
        if(SharePreferenceHelper.isGameVibrateOpen()) {
            // Fetches the vibrator service once and reuses it; the pattern waits 0 ms, vibrates
            // for 100 ms, and -1 means it does not repeat.
            if (vibrate == null)
                vibrate = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrate?.vibrate(longArrayOf(0, 100), -1)
        }
    }

    fun destory() {
        // Nulling the reference makes a second call do nothing.
        mTimer?.dispose()
        mTimer = null
    }
}
