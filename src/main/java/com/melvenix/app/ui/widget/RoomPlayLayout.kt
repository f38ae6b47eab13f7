/*
 * Shows a room's play controls as one compound view: a play button, a spin button, a chat button
 * and a two-digit countdown drawn from digit images. Each constructor inflates layout_room_play
 * into this view, looks up the child views, disables play and binds play and chat clicks,
 * throttled to one per second, to the callbacks given through the set...Listener methods.
 * startPlay() swaps play for spin and binds spin clicks to the bet callback. startCountdown() runs
 * a timer on the main thread that redraws the digits each second until it calls finish. reset()
 * returns the view to its play state, and relase() drops the callbacks and the timer.
 */
package com.melvenix.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.app.R
import com.melvenix.app.utils.Consts
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class RoomPlayLayout : FrameLayout {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    val TAG = this.javaClass.simpleName

    private var mPlay : ImageButton
    private var mSpin : ImageButton
    private var mSendMsg : ImageButton
    private var mPlaying : ImageView
    private var mTimeTen : ImageView
    private var mTimeBit : ImageView
    /**
     * Length of the last countdown started, 10 until startCountdown() sets it; resetPlaying() and
     * reset() copy it back into currentTime.
     */
    private var mTime = 10
    /**
     * Next number the timer will draw; each tick draws it and then decrements it, and a value
     * below zero ends the countdown.
     */
    private var currentTime = 10
    /**
     * Set on every tick that draws a number and cleared when the countdown finishes or reset()
     * runs; spin clicks read it to decide whether to stop a running countdown.
     */
    private var isCountdowning = false

    private var mStartPlayListener : (() -> Unit)? = null
    private var mBetListener : ((String) -> Unit)? = null
    private var mChatListener: (() -> Unit)? = null

    /**
     * Running countdown subscription; startCountdown() disposes any earlier one before replacing
     * it, so only one timer drives the digits.
     */
    private var mTimer : Disposable? = null
    private var mSpinClicks : Disposable? = null
    private var root : View

    constructor(context: Context) : super(context) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_room_play, this )
        mPlay = root.findViewById(R.id.play)
        mSpin = root.findViewById(R.id.spin)
        mPlaying = root.findViewById(R.id.iv_playing)
        mTimeTen = root.findViewById(R.id.time_ten)
        mTimeBit = root.findViewById(R.id.time_bit)
        mSendMsg = root.findViewById(R.id.sendMessage)

        // Play stays disabled until a caller enables it through playEnable().
        mPlay.isEnabled = false

        // throttleFirst passes the first click and drops further clicks within one second, so a
        // double tap starts play once; with no listener set the click does nothing.
        RxView.clicks(mPlay).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                mStartPlayListener?.invoke()
            }
        })

        RxView.clicks(mSendMsg).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any>{
            override fun accept(t: Any) {
                mChatListener?.invoke()
            }
        })
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_room_play, this )
        mPlay = root.findViewById(R.id.play)
        mSpin = root.findViewById(R.id.spin)
        mPlaying = root.findViewById(R.id.iv_playing)
        mTimeTen = root.findViewById(R.id.time_ten)
        mTimeBit = root.findViewById(R.id.time_bit)
        mSendMsg = root.findViewById(R.id.sendMessage)

        mPlay.isEnabled = false

        RxView.clicks(mPlay).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                mStartPlayListener?.invoke()
            }
        })

        RxView.clicks(mSendMsg).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any>{
            override fun accept(t: Any) {
                mChatListener?.invoke()
            }
        })
    }

    /**
     * Same setup again, with a default style attribute passed to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_room_play, this )
        mPlay = root.findViewById(R.id.play)
        mSpin = root.findViewById(R.id.spin)
        mPlaying = root.findViewById(R.id.iv_playing)
        mTimeTen = root.findViewById(R.id.time_ten)
        mTimeBit = root.findViewById(R.id.time_bit)
        mSendMsg = root.findViewById(R.id.sendMessage)

        mPlay.isEnabled = false

        RxView.clicks(mPlay).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any> {
            override fun accept(t: Any) {
                mStartPlayListener?.invoke()
            }
        })

        RxView.clicks(mSendMsg).throttleFirst(1,TimeUnit.SECONDS).subscribe(object : Consumer<Any>{
            override fun accept(t: Any) {
                mChatListener?.invoke()
            }
        })
    }

    fun playEnable(status : Boolean){
        mPlay.isEnabled = status
    }

    /**
     * Hides play and shows the spin button and playing image, then binds spin clicks. Calling it
     * again for a new round replaces the earlier spin subscription instead of adding a second one.
     */
    fun startPlay() {
        mPlay.visibility =  View.GONE
        mSpin.visibility = View.VISIBLE
        mPlaying.visibility = View.VISIBLE

        // The previous round's click subscription is disposed before a new one is made.
        mSpinClicks?.dispose()
        mSpinClicks = RxView.clicks(mSpin).throttleFirst(Consts.TIME_VIEW_THROTTLE,TimeUnit.MILLISECONDS).subscribe(object : Consumer<Any>{
            override fun accept(t: Any) {
                // A spin during a running countdown stops the timer and rewinds currentTime before
                // the bet goes out; otherwise only the bet is sent.
                if(isCountdowning){
                   resetPlaying()
                }
                // The bet callback always receives the string "1".
                mBetListener?.invoke("1")
            }
        })
    }

    fun setStartPlayListener(listener : () -> Unit){
        mStartPlayListener = listener
    }

    fun setBetListener(listener: (String) -> Unit){
        mBetListener = listener
    }

    fun setChatListener(listener: () -> Unit){
        mChatListener = listener
    }

    /**
     * The playing image is always deselected and currentTime always rewound to mTime, while the
     * digits are hidden and the timer disposed only when isCountdowning is set. Unlike reset(), it
     * leaves the spin and play buttons as they are.
     */
    private fun resetPlaying(){
        mPlaying.isSelected = false
        if(isCountdowning){
            mTimeTen.visibility = View.INVISIBLE
            mTimeBit.visibility = View.INVISIBLE
            mTimer?.dispose()
        }

        currentTime = mTime
    }

    /**
     * Counts down from time. It is also kept in mTime, which reset() and a mid-countdown spin click
     * reload currentTime from.
     */
    fun startCountdown(time: Int, finish: () -> Unit){
        mTime = time
        currentTime = time

        Log.d(TAG, "start countdown")
        mPlaying.isSelected = true

        mTimer?.dispose()
        // interval(0, 1, SECONDS) fires its first tick at once and then every second, and
        // observeOn delivers each tick on the main thread, where the views may be changed. With
        // time = 3 the digits show 3, 2, 1 and 0 at 0 to 3 seconds, and finish runs on the fifth
        // tick, at 4 seconds.
        mTimer = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long) {
                Log.d(TAG, "current is " + currentTime)
                if(currentTime >= 0){
                    isCountdowning = true
                    if(currentTime >= 10){
                        // split the remaining time into tens and units digits
                        val ten = currentTime / 10
                        // Here ten is at least 1, so ten * 10 is the tens part: 25 gives ten = 2
                        // and bit = 25 % 20 = 5, and 10 gives 1 and 0.
                        val bit = currentTime % (ten * 10)

                        setTimeTenImg(ten)
                        setTimeBitImg(bit)
                    } else {
                        // Below ten only the units digit shows; the tens view is GONE here, while
                        // reset() and resetPlaying() make it INVISIBLE.
                        mTimeTen.visibility = View.GONE
                        setTimeBitImg(currentTime)
                    }

                    currentTime--
                } else {
                    // Reached on the tick after 0 was drawn; finish runs before the timer is
                    // disposed, and the last digit stays on screen.
                    isCountdowning = false
                    finish.invoke()
                    mTimer?.dispose()
                }

            }
        })
    }

    /**
     * Values outside 1 to 9 match no branch, so the view is made visible with whatever image it
     * already had.
     */
    private fun setTimeTenImg(num : Int){
        mTimeTen.visibility = View.VISIBLE
        when(num){
            1 -> mTimeTen.setImageResource(R.drawable.ic_num_1)
            2 -> mTimeTen.setImageResource(R.drawable.ic_num_2)
            3 -> mTimeTen.setImageResource(R.drawable.ic_num_3)
            4 -> mTimeTen.setImageResource(R.drawable.ic_num_4)
            5 -> mTimeTen.setImageResource(R.drawable.ic_num_5)
            6 -> mTimeTen.setImageResource(R.drawable.ic_num_6)
            7 -> mTimeTen.setImageResource(R.drawable.ic_num_7)
            8 -> mTimeTen.setImageResource(R.drawable.ic_num_8)
            9 -> mTimeTen.setImageResource(R.drawable.ic_num_9)
        }
    }

    /**
     * Same mapping for the units digit, which also accepts 0.
     */
    private fun setTimeBitImg(num: Int){
        mTimeBit.visibility = View.VISIBLE
        when(num){
            0 -> mTimeBit.setImageResource(R.drawable.ic_num_0)
            1 -> mTimeBit.setImageResource(R.drawable.ic_num_1)
            2 -> mTimeBit.setImageResource(R.drawable.ic_num_2)
            3 -> mTimeBit.setImageResource(R.drawable.ic_num_3)
            4 -> mTimeBit.setImageResource(R.drawable.ic_num_4)
            5 -> mTimeBit.setImageResource(R.drawable.ic_num_5)
            6 -> mTimeBit.setImageResource(R.drawable.ic_num_6)
            7 -> mTimeBit.setImageResource(R.drawable.ic_num_7)
            8 -> mTimeBit.setImageResource(R.drawable.ic_num_8)
            9 -> mTimeBit.setImageResource(R.drawable.ic_num_9)
        }
    }

    /**
     * Stops the countdown, hides spin, digits and the playing image, and shows play again, ready
     * for the next round.
     */
    fun reset(){
        isCountdowning = false
        mTimer?.dispose()
        currentTime = mTime

        mSpin.visibility = View.GONE
        mTimeTen.visibility = View.INVISIBLE
        mTimeBit.visibility = View.INVISIBLE
        mPlaying.visibility = View.INVISIBLE
        mPlaying.isSelected = false
        mPlay.visibility = View.VISIBLE
    }

    /**
     * Clears the three callbacks and disposes the timer; clicks that still arrive find null
     * listeners, so their ?.invoke calls do nothing.
     */
    fun relase(){
        mStartPlayListener = null
        mBetListener = null
        mChatListener = null

        mTimer?.dispose()
        mTimer = null
    }
}
