package com.melvenix.app.ui.room

import com.melvenix.app.ui.base.BaseUiInterface

/**
 * Adds nothing to BaseUiInterface; it only gives RoomPresenter a room-specific UI type.
 */
interface RoomUiInterface : BaseUiInterface
