package com.melvenix.app.data.bean.main

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One coin-pusher machine; play_state "1" means free and is updated from the game socket.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class PushCoinManchine(
    val tuibi_id: String?,
    val title: String?,
    val photo: String?,
    var play_state: String?,
    val online_num: String?,
    val video_id: String?,
    val quality: String?
) : Parcelable
