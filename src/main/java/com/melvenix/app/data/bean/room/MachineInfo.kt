/*
 * Nested data classes hold one machine's details: its state, its toy and its games, every field a
 * nullable String. Toy and Game get Parcelable code from @Parcelize, so they can go into a Bundle
 * or Intent; Machine and MachineDetails cannot.
 */
package com.melvenix.app.data.bean.room

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class MachineInfo {

    /**
     * Any of the three parts may be null, so callers must check each one.
     */
    data class MachineDetails(
        val machine: Machine?,
        val toy: Toy?,
        val games: ArrayList<Game>?
    )


    /**
     * Counts and flags are kept as Strings, so callers must parse them before using them as
     * numbers.
     */
    data class Machine(
        val toy_id: String?,
        val machine_id: String?,
        val state: String?,
        val online: String?,
        val play_num: String?,
        val hit_num: String?

    )


    @SuppressLint("ParcelCreator")
    @Parcelize
    data class Toy(
        val title: String?,
        val cover: String?,
        val price: String?,
        val expected_round: String?,
        val images: Array<String>?
    ) : Parcelable

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class Game(
        val game_id: String?,
        val end_time: String?,
        val video_url: String?,
        val nickname: String?,
        val user_id: String?,
        val avatar: String?,
        val time_format: String?

    ) : Parcelable

}
