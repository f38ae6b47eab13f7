/*
 * Shapes of a play-history reply: a page of HistoryDetails with the player's summary, and its
 * HistoryItem games, each parcelable so it can go to another screen.
 */
package com.melvenix.app.data.bean.history

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class HistoryInfo {

    /**
     * Here page and page_cnt are both ints, unlike BackPackDetails, whose page is a string.
     */
    data class HistoryDetails(
        val avatar: String?,
        val nickname: String?,
        val wincount: String?,
        val page: Int,
        val page_cnt: Int,
        val list: MutableList<HistoryItem>?
    )

    /**
     * result and state are strings, compared with ResultType and RepresentationStatus.
     */
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class HistoryItem(
        val game_id: String?,
        val title: String?,
        val cover: String?,
        val start_time: String?,
        val result: String?,
        var state: String?,
        val video_url: String?
    ) : Parcelable
}
