package com.melvenix.app.start

import android.os.Environment
import com.melvenix.app.utils.Consts
import com.melvenix.launcher.DeviceHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScratchT8Test {
    private fun show(n: String) {
        DeviceHost.server
        println("T8DEBUG $n env=${Environment.getExternalStorageDirectory()} exists=${Environment.getExternalStorageDirectory().exists()} consts=${Consts.APP_CHANNEL_FILE_DIR} parentExists=${File(Consts.APP_CHANNEL_FILE_DIR).parentFile.exists()}")
    }
    @Test fun a() = show("a")
    @Test fun b() = show("b")
}
