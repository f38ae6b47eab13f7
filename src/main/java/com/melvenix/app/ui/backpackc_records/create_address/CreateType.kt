/*
 * Tells CreateAddressActivity whether to create an address or edit a given one.
 */
package com.melvenix.app.ui.backpackc_records.create_address

enum class CreateType {
    ADD,
    UPDATE
}
