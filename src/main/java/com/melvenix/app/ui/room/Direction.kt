/*
 * Maps four movement directions to int codes that differ from BlackDirection's.
 */
package com.melvenix.app.ui.room

enum class Direction(val direction: Int) {
    FRONT(1), BEHIND(0), LEFT(2), RIGHT(3);
}
