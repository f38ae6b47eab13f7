/*
 * Maps four movement directions to int codes, ordered differently from Direction.
 */
package com.melvenix.app.ui.room

enum class BlackDirection(val direction: Int) {
    FRONT(2), BEHIND(3), LEFT(0), RIGHT(1);
}
