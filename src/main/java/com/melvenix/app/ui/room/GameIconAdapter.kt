/*
 * Shows a list of icon images that Picasso loads from an array of URLs. Each bound item loads its
 * URL resized to a square whose side is the screen width minus 30dp, with a random colour
 * placeholder, and tags the request with one shared object. When the adapter is attached, a scroll
 * listener pauses every request under that tag while the list moves and resumes them when it comes
 * to rest. This means loads queued during a scroll wait until the scroll stops.
 */
package com.melvenix.app.ui.room

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.utils.ImageUtils

import java.util.Random

class GameIconAdapter(private val context: Context, private val icons: Array<String>) :
    RecyclerView.Adapter<GameIconAdapter.GameIconHolder>() {
    inner class GameIconHolder(val view: View) : RecyclerView.ViewHolder(view)

    val TAG = javaClass.simpleName

    /**
     * One tag object groups all of this adapter's loads so that the scroll listener can pause and
     * resume them together.
     */
    private var tag: Any = Any()
    /**
     * mRandom.nextInt(4) picks one of these four placeholders, so the bound 4 must stay equal to
     * the array size.
     */
    private val colors = arrayOf(
        ColorDrawable(context.resources.getColor(R.color.md_pink_300))
        , ColorDrawable(context.resources.getColor(R.color.md_purple_300))
        , ColorDrawable(context.resources.getColor(R.color.md_blue_300))
        , ColorDrawable(context.resources.getColor(R.color.md_brown_300))
    )
    private val mRandom = Random()
    private var width: Int = 0

    init {
        val display = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(display)
        // Computed once at construction, so a later change in screen width keeps the old value.
        width = display.widthPixels - ImageUtils.dp2px(context, 30)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only load images while the list is at rest
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.with(context).resumeTag(tag)
                } else {
                    Picasso.with(context).pauseTag(tag)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GameIconHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gam_icon, parent, false)
        return GameIconHolder(view)
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onBindViewHolder(holder: GameIconHolder?, position: Int) {
        if (holder == null) {
            return
        }
        Log.d(TAG, "the image width is : " + width)
        val icon = holder.view.findViewById<ImageView>(R.id.iv_icon)
        // With an empty URL a load still meant for a recycled holder is cancelled and its image
        // cleared.
        if (!TextUtils.isEmpty(icons[position])) {
            // NO_CACHE skips the memory cache, and RGB_565 uses two bytes per pixel, which keeps
            // the large square bitmaps lighter.
            Picasso.with(context)
                .load(icons[position])
                .resize(width, width)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(colors[mRandom.nextInt(4)])
                .tag(tag)
                .into(icon)
        } else {
            Picasso.with(context).cancelRequest(icon)
            icon.setImageDrawable(null)
        }
    }
}
