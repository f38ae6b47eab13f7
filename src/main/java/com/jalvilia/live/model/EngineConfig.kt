package com.jalvilia.live.model

/**
 * Engine settings kept across channels. mUid is the uid to join with, 0 letting the engine pick.
 */
class EngineConfig {

    var mUid: Int = 0
}
