package com.melvenix.app.data.bean.backpack

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class BackPackInfo {

    /**
     * page is a string but page_cnt is an int.
     */
    data class BackPackDetails(
        val page: String?,
        val page_cnt: Int?,
        val list: MutableList<DollDetails>?
    )

    /**
     * isSelected, count and packpack_ids are kept on the client only, for the selection and the
     * merged order.
     */
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class DollDetails(
        val backpack_id: String?,
        val toy_id: String?,
        val title: String?,
        val cover: String?,
        val create_at: String?,
        val to_user_price: String?,
        var isSelected: Boolean = false,
        var count: Int = 0,
        var packpack_ids: ArrayList<String>? = null
    ) : Parcelable
}
