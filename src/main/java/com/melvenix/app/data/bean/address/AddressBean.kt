package com.melvenix.app.data.bean.address

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One delivery address; it travels between screens as a Parcelable extra.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AddressBean(
    val address_id: String?,
    val name: String?,
    val phone: String?,
    val region: String?,
    val address: String?
) : Parcelable
