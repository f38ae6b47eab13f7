/*
 * Lists game records as rows showing the nickname, the formatted time, a round avatar and a play
 * button that appears only when the game has a video URL. Binding reads each MachineInfo.Game by
 * position. Tapping a row opens HistoryActivity for that game's user_id, and rows without one do
 * nothing. The nested GameListItemDecoration reserves one pixel below every row and paints a grey
 * divider into that gap.
 */
package com.melvenix.app.ui.room

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.ui.room.history.HistoryActivity
import com.melvenix.app.utils.ImageUtils

import de.hdodenhof.circleimageview.CircleImageView

class GameListAdapter(private val context: Context, private val datas: List<MachineInfo.Game>)
    : RecyclerView.Adapter<GameListAdapter.GameListHolder>() {
    /**
     * Avatar side in pixels, converted from 40dp and used for both resize dimensions to fit the
     * round view.
     */
    private var width = ImageUtils.dp2px(context, 40)

    inner class GameListHolder(val view: View) : RecyclerView.ViewHolder(view) {
        // The !! makes a missing view id in item_game_list throw at once when the holder is
        // created.
        var name = view.findViewById<TextView>(R.id.tv_game_list_name)!!
        var time = view.findViewById<TextView>(R.id.tv_game_list_time)!!
        var icon = view.findViewById<CircleImageView>(R.id.iv_game_list_icon)!!
        var frame: RelativeLayout = view.findViewById(R.id.ll_game)
        var btn_play: ImageButton = view.findViewById(R.id.btn_play)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: GameListHolder?, position: Int) {
        if (holder == null) {
            return
        }
        holder.name.text = datas[position].nickname
        holder.time.text = datas[position].time_format
        // An empty avatar cancels a load still meant for a recycled row and shows the default
        // picture.
        if (!TextUtils.isEmpty(datas[position].avatar)) {
            Picasso.with(context)
                .load(datas[position].avatar)
                .resize(width, width)
                .config(Bitmap.Config.RGB_565)
                .into(holder.icon)
        } else {
            Picasso.with(context).cancelRequest(holder.icon)
            holder.icon.setImageResource(R.drawable.ic_user_default)
        }
        // Open the player's game history
        holder.frame.setOnClickListener {
            datas[position].user_id?.let { userId ->
                HistoryActivity.createIntent(context, userId).let {
                    context.startActivity(it)
                }
            }
        }
        // GONE rather than INVISIBLE lets the row layout reclaim the button's space when there is
        // no video.
        holder.btn_play.visibility = if (TextUtils.isEmpty(datas[position].video_url)) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GameListHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_game_list, parent, false)
        return GameListHolder(view)
    }

    class GameListItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val paint = Paint()

        init {
            paint.color = context.resources.getColor(R.color.md_grey_300)
        }

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // The 1px bottom offset leaves exactly the strip that onDraw paints, so a divider does
            // not cover the next row.
            outRect?.set(0, 0, 0, 1)
        }

        // Draws a 1px divider below each child
        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            parent?.let {
                val left = parent.paddingLeft
                // Dividers span the RecyclerView's inner width between its paddings, not each
                // child's own width.
                val right = parent.measuredWidth - parent.paddingRight
                // childCount covers only attached children, so only those rows get a divider; with
                // no children the range 0..-1 is empty.
                for (index in 0..(parent.childCount - 1)) {
                    val v = parent.getChildAt(index)
                    val param = v.layoutParams as RecyclerView.LayoutParams

                    // Starting below bottomMargin puts the line right under the child's margin
                    // box, so a child ending at y=200 with margin 10 gets a divider from 210 to
                    // 211.
                    val top = v.bottom + param.bottomMargin

                    val bottom = top + 1

                    c?.run {
                        drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
                    }
                }
            }
        }
    }
}
