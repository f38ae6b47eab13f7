package com.melvenix.app.room

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.launcher.DeviceHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScratchT9Test {
    fun dump(v: View, d: String) { println("T9 $d${v.javaClass.simpleName} ${v.visibility} ${v.isEnabled} ${(v as? TextView)?.text}"); if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$d  ") }
    @Test
    fun explore() {
        val user = DeviceHost.signedIn("t9-scratch")
        val main = DeviceHost.follow(DeviceHost.launch()) as MainActivity
        val list = (main.findViewById(R.id.recycle_view) as RecyclerView)
        DeviceHost.idleUntil { list.adapter != null && list.childCount > 1 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val room = DeviceHost.follow(main)
        DeviceHost.idle(1000)
        val play = room.findViewById<View>(R.id.play)
        println("T9 play enabled ${play.isEnabled}")
        play.performClick()
        DeviceHost.idle(2000)
        println("T9 after start: machine play ${DeviceHost.server.store.machines["1001"]!!.play} coin ${user.coin}")
        dump(room.findViewById<View>(R.id.root_view), "")
        room.findViewById<View>(R.id.spin).performClick()
        DeviceHost.idle(2000)
        println("T9 after bet: coin ${user.coin} bean ${user.bean}")
        dump(room.findViewById<View>(R.id.roomPlay), "")
        dump(room.findViewById<View>(R.id.result), "")
        dump(room.findViewById<View>(R.id.moneyAndIntegral), "")
        DeviceHost.server.sendToGameSockets("""{"cmd":"alert","code":"3","data":"x"}""")
        DeviceHost.idle(1000)
        println("T9 snackbar ${DeviceHost.snackbar(room)}")
        room.findViewById<View>(R.id.sendMessage).performClick()
        DeviceHost.idle(500)
        val dlg = ShadowDialog.getLatestDialog()
        println("T9 dialog $dlg ${dlg?.isShowing}")
        (dlg.findViewById<View>(R.id.et_msg) as TextView).text = "hello room"
        dlg.findViewById<View>(R.id.btn_send_msg).performClick()
        DeviceHost.idle(1500)
        dump(room.findViewById<View>(R.id.recycle_view_public_chat), "")
        DeviceHost.server.sendToChatSockets("""{"type":"game_result","content":"x won 5","user_img":"${DeviceHost.server.store.image("a")}"}""")
        DeviceHost.idle(3000)
        room.findViewById<View>(R.id.close).performClick()
        DeviceHost.idle(500)
        val d2 = ShadowDialog.getLatestDialog()
        println("T9 leave dialog $d2 ${d2?.isShowing} finishing ${room.isFinishing}")
    }
}
