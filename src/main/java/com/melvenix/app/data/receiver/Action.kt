/*
 * Maps a push message's numeric action field to a notification kind.
 */
package com.melvenix.app.data.receiver

enum class Action(val status: Int) {
    ENTER_ROOM(1),
    ENTER_H5(2),
    ENTER_APP(3),
}
