// Stand-in for the game's server, used by the tests and the launcher; it is not the real server.
// This file is its chat socket: the app sends JSON routed by "_method_" and reads JSON routed by
// "type". Each machine id is a chat room.
package com.melvenix.server.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

class ChatSocket(private val server: ServerStandIn) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    class Session(val clientId: String) {
        var uid: String? = null
        var room: String? = null
        var name = ""
        var avatar = ""
        var joined = 0L
        /** Every message the app sent on this socket, heartbeats included. */
        val received = CopyOnWriteArrayList<String>()
    }

    private val store = server.store
    private val gson = Gson()
    val started = CountDownLatch(1)

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        conn.setAttachment(Session(synchronized(store) { store.id() }))
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        synchronized(store) { leave(conn.getAttachment()) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    override fun onMessage(conn: WebSocket, message: String) {
        val session = conn.getAttachment<Session>()
        session.received.add(message)
        val msg = JsonParser.parseString(message) as? JsonObject ?: return
        synchronized(store) {
            when (msg.str("_method_")) {
                "BindUid" -> {
                    val user = store.users[msg.str("user_id")] ?: return
                    session.uid = user.uid
                    session.name = user.nickname
                    session.avatar = user.avatar
                    conn.send(json("type" to "login", "client_id" to session.clientId, "client_name" to user.nickname, "user_id" to user.uid))
                }
                "login" -> {
                    val user = store.users[msg.str("user_id")]
                    val room = msg.str("room_id")
                    if (user == null || user.token != msg.str("token") || room == null) return
                    leave(session)
                    session.uid = user.uid
                    session.room = room
                    session.name = msg.str("user_name") ?: user.nickname
                    session.avatar = msg.str("avatar") ?: user.avatar
                    session.joined = System.currentTimeMillis()
                    toRoom(room, json("type" to "login", "client_id" to session.clientId, "client_name" to session.name, "user_id" to user.uid))
                    sendOnline(room)
                }
                "logout" -> leave(session)
                "SendPubMsg" -> {
                    val room = session.room ?: return
                    toRoom(room, json("type" to "SendPubMsg", "avatar" to session.avatar, "content" to msg.str("content"),
                            "from_client_name" to (msg.str("client_name") ?: session.name), "from_user_id" to session.uid,
                            "time" to SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())))
                }
            }
        }
    }

    private fun leave(session: Session) {
        val room = session.room ?: return
        session.room = null
        sendOnline(room)
    }

    private fun members(room: String) = connections.map { it.getAttachment<Session>() }.filter { it != null && it.room == room }

    fun online(room: String) = members(room).size

    private fun sendOnline(room: String) {
        val list = members(room).map {
            mapOf("avatar" to it.avatar, "client_id" to it.clientId, "client_name" to it.name, "room_id" to room, "time" to it.joined, "user_id" to it.uid)
        }
        toRoom(room, json("type" to "onLineClient", "all_num" to list.size, "client_list" to list, "viewer_num" to list.size))
    }

    fun toRoom(room: String, msg: String) {
        connections.filter { it.isOpen && it.getAttachment<Session>()?.room == room }.forEach { it.send(msg) }
    }

    private fun json(vararg pairs: Pair<String, Any?>): String = gson.toJson(mapOf(*pairs))
}
