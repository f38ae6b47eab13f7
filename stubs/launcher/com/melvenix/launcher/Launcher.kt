// The start of a run (not app code): Robolectric is the device. It starts the server stand-in,
// the application and the manifest's launcher activity, grants the storage permission as the
// user would, runs the main looper and prints each screen the app reaches.
// With -Dlaunch.signedIn=true a user signed in before: the server knows them and the app holds
// their token.
package com.melvenix.launcher

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun run() {
        if (java.lang.Boolean.getBoolean("launch.signedIn")) DeviceHost.signedIn("launcher")
        val splash = DeviceHost.launch()
        println("Screen reached: ${splash.javaClass.simpleName}")
        val screen = DeviceHost.follow(splash)
        println("Screen reached: ${screen.javaClass.simpleName}")
        println("Sockets open at the server: game ${DeviceHost.server.game.connections.size}, chat ${DeviceHost.server.chat.connections.size}")
    }
}
