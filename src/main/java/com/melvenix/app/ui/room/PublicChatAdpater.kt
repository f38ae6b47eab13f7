/*
 * Displays chat messages given as CharSequences, one TextView row each, so any styled spans in a
 * message are kept on screen. PublicChatDecoration adds 8px below every row to space the messages
 * apart.
 */
package com.melvenix.app.ui.room

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melvenix.app.R

class PublicChatAdpater(private val msgs: List<CharSequence>) :
    RecyclerView.Adapter<PublicChatAdpater.PublicChatHolder>() {
    inner class PublicChatHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var msg: TextView = view.findViewById(R.id.tv_msg)
    }

    class PublicChatDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // The value is in raw pixels, not dp, so the gap looks smaller on denser screens.
            outRect?.set(0, 0, 0, 8)
        }
    }

    override fun onBindViewHolder(holder: PublicChatHolder?, position: Int) {
        // The safe calls make a null holder a silent no-op.
        holder?.msg?.text = msgs[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PublicChatHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_chat_item, parent, false)
        return PublicChatHolder(view)
    }

    override fun getItemCount(): Int {
        return msgs.size
    }
}
