/*
 * Shows non-negative numbers as digit images that play a one-off animation, using a fixed pool of
 * three overlapping result views that every constructor builds in the same way. addResult hands a
 * number to the first free pooled view through showResultWithPosition, or queues it when all are
 * playing. Each view's animation listener shows the view when the animation starts and hides it
 * when it ends. On a later handler pass, the listener either plays the next queued number in the
 * same slot or marks the slot free again. relase discards queued numbers and clears the views'
 * animations.
 */
package com.melvenix.app.ui.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.melvenix.app.R
import com.melvenix.app.ui.base.SimpleAnimationListener
import java.util.ArrayList
import java.util.LinkedList

class GameResultView: FrameLayout{

    val TAG = javaClass.simpleName
    private val MAX_VIEW_PLAY_COUNT = 3
    /**
     * Pool slot k holds the view built in loop pass k + 1, which is why the listeners index it as
     * i - 1.
     */
    private val mResultPool = ArrayList<ResultView>()
    /**
     * This is a first-in, first-out list of numbers waiting for a free slot. addResult offers to
     * it, and it is polled only after an animation ends.
     */
    private val mWaitQueue = LinkedList<Int>()
    /**
     * Created without a looper argument, so posted blocks run on the looper of the thread that
     * constructs this view.
     */
    private val mHandler = Handler()

    constructor(context: Context): super(context){
        // Each listener closure captures its own i, so every animation drives only its own slot.
        // Reading mResultPool[i - 1] works because the callbacks fire only when the animation
        // plays, after this loop has added the entry.
        for(i in 1..MAX_VIEW_PLAY_COUNT){
            val v = LayoutInflater.from(context).inflate(R.layout.layout_game_result, null)
            val anim = AnimationUtils.loadAnimation(context, R.anim.anim_game_result)
            anim.setAnimationListener(object: SimpleAnimationListener(){
                override fun onAnimationEnd(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.INVISIBLE
                    // The queue check is posted rather than run inline, so the next number starts
                    // on a later message-loop pass instead of from inside this end callback.
                    mHandler.post {
                        var value = mWaitQueue.poll()
                        if(value != null){
                            showResultWithPosition(i - 1, value)
                        }else{
                            mResultPool[i - 1].isUseful = true
                        }
                    }
                }
                override fun onAnimationStart(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.VISIBLE
                }
            })
            // Views start hidden, and only onAnimationStart makes them visible.
            v.visibility = View.INVISIBLE
            addView(v)
            mResultPool.add(ResultView(v,anim))
        }

    }

    /**
     * This is the same pool setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        for(i in 1..MAX_VIEW_PLAY_COUNT){
            val v = LayoutInflater.from(context).inflate(R.layout.layout_game_result, null)
            val anim = AnimationUtils.loadAnimation(context, R.anim.anim_game_result)
            anim.setAnimationListener(object: SimpleAnimationListener(){
                override fun onAnimationEnd(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.INVISIBLE
                    mHandler.post {
                        var value = mWaitQueue.poll()
                        if(value != null){
                            showResultWithPosition(i - 1, value)
                        }else{
                            mResultPool[i - 1].isUseful = true
                        }
                    }
                }
                override fun onAnimationStart(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.VISIBLE
                }
            })
            v.visibility = View.INVISIBLE
            addView(v)
            mResultPool.add(ResultView(v,anim))
        }
    }

    /**
     * This is the same pool setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet, def: Int): super(context, attrs, def){


        for(i in 1..MAX_VIEW_PLAY_COUNT){
            val v = LayoutInflater.from(context).inflate(R.layout.layout_game_result, null)
            val anim = AnimationUtils.loadAnimation(context, R.anim.anim_game_result)
            anim.setAnimationListener(object: SimpleAnimationListener(){
                override fun onAnimationEnd(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.INVISIBLE
                    mHandler.post {
                        var value = mWaitQueue.poll()
                        if(value != null){
                            showResultWithPosition(i - 1, value)
                        }else{
                            mResultPool[i - 1].isUseful = true
                        }
                    }
                }
                override fun onAnimationStart(animation: Animation?) {
                    mResultPool[i - 1].target.visibility = View.VISIBLE
                }
            })
            v.visibility = View.INVISIBLE
            addView(v)
            mResultPool.add(ResultView(v,anim))
        }
    }

    fun addResult(num: Int){
        // Negative numbers are dropped here, so the digit split below only ever sees zero or more.
        if(num < 0) return
        var postion = checkHasUserfulPlayer()
        if(postion != -1){
            showResultWithPosition(postion, num)
        }else{
            mWaitQueue.offer(num)
        }
    }

    internal fun showResultWithPosition(postion: Int, num: Int){
        Log.d(TAG, "show num is " + num)
        // Marking the slot busy first keeps a later addResult from picking it while this number
        // plays.
        mResultPool[postion].isUseful = false
        val v = mResultPool[postion]
        val target = v.target.findViewById<ImageView>(R.id.num_hundred)
        val target2 = v.target.findViewById<ImageView>(R.id.num_ten)
        val target3 = v.target.findViewById<ImageView>(R.id.num_piece)
        // For example, 105 shows 1, 0, 5; 42 hides the hundreds and shows 4, 2; and 7 shows only
        // the ones digit.
        if(num/100 == 0){
            target.visibility = View.GONE
        }else{
            target.visibility = View.VISIBLE
            setTargetNum(target, num/100)
        }
        // The tens image is forced visible whenever a hundreds digit is shown, so the middle zero
        // of 105 is still drawn.
        if(num/100 != 0){
            target2.visibility = View.VISIBLE
            setTargetNum(target2, num%100/10)
        }else{
            if(num%100/10 == 0){
                target2.visibility = View.GONE
            }else{
                target2.visibility = View.VISIBLE
                setTargetNum(target2, num%100/10)
            }
        }

        // The ones digit is always drawn, so 0 shows a single 0.
        setTargetNum(target3, num%10)
        v.target.startAnimation(v.targetAnim)
    }

    private fun setTargetNum(image: ImageView, num: Int){
        // A value outside 0..9 matches no branch and leaves the image as it was.
        when(num){
            0 -> image.setImageResource(R.drawable.ic_num_0)
            1 -> image.setImageResource(R.drawable.ic_num_1)
            2 -> image.setImageResource(R.drawable.ic_num_2)
            3 -> image.setImageResource(R.drawable.ic_num_3)
            4 -> image.setImageResource(R.drawable.ic_num_4)
            5 -> image.setImageResource(R.drawable.ic_num_5)
            6 -> image.setImageResource(R.drawable.ic_num_6)
            7 -> image.setImageResource(R.drawable.ic_num_7)
            8 -> image.setImageResource(R.drawable.ic_num_8)
            9 -> image.setImageResource(R.drawable.ic_num_9)
        }
    }

    // Index of the first result view that is free to play, or -1 if all are busy
    private fun checkHasUserfulPlayer(): Int{
        var postion = -1
        for(i in 0..mResultPool.size - 1){
            if(mResultPool[i].isUseful){
                postion = i
                break
            }
        }
        return postion
    }

    fun relase(){
        // Queued numbers are discarded, and the views already playing have their animations
        // cleared.
        mWaitQueue.clear()
        mResultPool.forEach {
            it.target.clearAnimation()
        }
    }

    /**
     * When isUseful is true, the slot is free. showResultWithPosition sets it false, and the end
     * listener sets it back only when no queued number is waiting.
     */
    data class ResultView(val target: View, val targetAnim: Animation, var isUseful: Boolean = true)
}
