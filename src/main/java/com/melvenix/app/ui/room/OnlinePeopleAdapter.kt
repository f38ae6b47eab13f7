/*
 * Shows the avatars of the people in a WsClientPerson list as round images of 30dp. Each holder
 * binds the avatar URL at its position through Picasso, resized to a 30dp square and decoded as
 * RGB_565. When the URL is missing or the load fails, ic_user_default is shown instead. The list
 * is read directly, so the adapter shows changes to it only after its owner notifies it.
 */
package com.melvenix.app.ui.room

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.websocket.chat.WsClientInfo
import com.melvenix.app.utils.ImageUtils

import de.hdodenhof.circleimageview.CircleImageView

class OnlinePeopleAdapter(private val infos: List<WsClientInfo.WsClientPerson>, private val context: Context)
    : RecyclerView.Adapter<OnlinePeopleAdapter.OnlinePeopleHolder>() {
    inner class OnlinePeopleHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var icon: CircleImageView = view.findViewById(R.id.user_icon)
    }

    override fun getItemCount(): Int {
        return infos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OnlinePeopleHolder {
        // Inflating from the parent's context gives the item the hosting RecyclerView's theme,
        // while image loads use the constructor context.
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_online_people, parent, false)
        return OnlinePeopleHolder(view)
    }

    override fun onBindViewHolder(holder: OnlinePeopleHolder?, position: Int) {
        if (holder == null) {
            return
        }
        // A null or empty avatar cancels a load still meant for a recycled holder and shows
        // ic_user_default, as a failed load does.
        if (infos[position].avatar != null
            && !TextUtils.isEmpty(infos[position].avatar)
        ) {
            Picasso.with(context)
                .load(infos[position].avatar)
                .resize(ImageUtils.dp2px(context, 30), ImageUtils.dp2px(context, 30))
                .error(R.drawable.ic_user_default)
                .config(Bitmap.Config.RGB_565)
                .into(holder.icon)
        } else {
            Picasso.with(context).cancelRequest(holder.icon)
            holder.icon.setImageResource(R.drawable.ic_user_default)
        }
    }
}
