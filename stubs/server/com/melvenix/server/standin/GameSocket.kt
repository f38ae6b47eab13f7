// Stand-in for the game's server, used by the tests and the launcher; it is not the real server.
// This file is its game socket: messages both ways are JSON objects routed by "cmd".
package com.melvenix.server.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class GameSocket(private val server: ServerStandIn) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    class Session {
        var uid: String? = null
        var machine: String? = null
        /** Every message the app sent on this socket, heartbeats included. */
        val received = CopyOnWriteArrayList<String>()
    }

    private val store = server.store
    private val gson = Gson()
    val started = CountDownLatch(1)
    /** How many sockets have opened here since the start. */
    val opened = AtomicInteger()
    /** Seconds a player may go without betting before the round ends. */
    var roundSeconds = 30
    private val timer = Executors.newSingleThreadScheduledExecutor()
    private val timeouts = mutableMapOf<String, ScheduledFuture<*>>()

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        conn.setAttachment(Session())
        opened.incrementAndGet()
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        val session = conn.getAttachment<Session>()
        synchronized(store) {
            store.machines.values.filter { it.play != null && it.play!!.user.uid == session.uid }.forEach { endRound(it) }
        }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    override fun onMessage(conn: WebSocket, message: String) {
        val session = conn.getAttachment<Session>()
        session.received.add(message)
        val msg = JsonParser.parseString(message) as? JsonObject ?: return
        synchronized(store) {
            when (msg.str("cmd")) {
                "bind" -> {
                    val user = store.users[msg.str("uid")] ?: return
                    session.uid = user.uid
                    sendCoins(user)
                    store.machines.values.forEach { conn.send(json("cmd" to "list_game_state", "data" to state(it), "machine_id" to it.id)) }
                }
                "login" -> {
                    val machine = store.machines[msg.str("tuibi_id")]
                    if (machine == null) {
                        alert(conn, "1", "machine not found", msg.str("tuibi_id"))
                    } else if (msg.str("sign") != md5("login${msg.str("uid")}${machine.id}mlb") || store.users[msg.str("uid")] == null) {
                        alert(conn, "3", "bad sign", machine.id)
                    } else {
                        session.uid = msg.str("uid")
                        session.machine = machine.id
                        conn.send(gameState(machine))
                    }
                }
                "start_game" -> start(conn, session)
                "betin" -> bet(conn, session, msg.str("num")?.toLongOrNull() ?: 0)
            }
        }
    }

    private fun start(conn: WebSocket, session: Session) {
        val user = store.users[session.uid] ?: return
        val machine = store.machines[session.machine] ?: return alert(conn, "1", "log into a machine first", null)
        if (machine.play != null) return alert(conn, "3", "machine busy", machine.id)
        if (user.coin < machine.price) return alert(conn, "2", "not enough coins", machine.id)
        store.charge(user, -machine.price, "start_game", "Played ${machine.title}")
        val play = Play(store.id(), user, machine, store.now())
        machine.play = play
        machine.plays.add(0, play)
        user.plays.add(0, play)
        conn.send(json("cmd" to "start_game", "time_out" to roundSeconds))
        toRoom(machine, gameState(machine))
        broadcast(json("cmd" to "list_game_state", "data" to state(machine), "machine_id" to machine.id))
        sendCoins(user)
        conn.send(json("cmd" to "logout_time", "data" to roundSeconds))
        server.chat.toRoom(machine.id, json("type" to "sysmsg", "content" to "${user.nickname} started playing"))
        restartTimeout(machine)
    }

    private fun bet(conn: WebSocket, session: Session, num: Long) {
        val machine = store.machines[session.machine] ?: return
        val play = machine.play
        if (play == null || play.user.uid != session.uid || num <= 0) return
        val user = play.user
        if (user.coin < num) return alert(conn, "2", "not enough coins", machine.id)
        store.charge(user, -num, "bet", "Bet on ${machine.title}")
        user.bean += num
        machine.pot += num
        machine.bets++
        val drop = machine.pot / 4
        machine.pot -= drop
        if (drop > 0) {
            store.charge(user, drop, "win", "Won on ${machine.title}")
            play.won += drop
            conn.send(json("cmd" to "add_coin", "data" to drop))
        }
        if (machine.bets % machine.round == 0) {
            user.backpack.add(0, Prize(store.id(), user, machine, store.now()))
            play.prizes++
            play.state = "1"
            store.message(user, "Prize won", "${machine.title} is in your backpack.")
        }
        sendCoins(user)
        conn.send(json("cmd" to "logout_time", "data" to roundSeconds))
        restartTimeout(machine)
    }

    /** Ends the machine's running round, if any. Callers hold the store lock. */
    fun endRound(machine: Machine) {
        val play = machine.play ?: return
        machine.play = null
        timeouts.remove(machine.id)?.cancel(false)
        play.end = store.now()
        toRoom(machine, gameState(machine))
        broadcast(json("cmd" to "list_game_state", "data" to state(machine), "machine_id" to machine.id))
        val result = if (play.prizes > 0) "1" else "0"
        server.chat.broadcast(json("type" to "game_result", "content" to "${play.user.nickname} won ${play.won} coins on ${machine.title}",
                "user_img" to play.user.avatar, "toy_img" to store.image("toy${machine.id}"), "toy_name" to machine.title, "result" to result))
        server.chat.toRoom(machine.id, json("type" to "sysmsg", "content" to "${play.user.nickname} finished with ${play.won} coins"))
    }

    private fun restartTimeout(machine: Machine) {
        timeouts.remove(machine.id)?.cancel(false)
        timeouts[machine.id] = timer.schedule({ synchronized(store) { endRound(machine) } }, roundSeconds.toLong(), TimeUnit.SECONDS)
    }

    /** Sends the user's balance and points to each of their game sockets. */
    fun sendCoins(user: User) {
        val msg = json("cmd" to "user_coin", "data" to mapOf("coin" to user.coin, "bean" to user.bean))
        connections.filter { it.isOpen && it.getAttachment<Session>()?.uid == user.uid }.forEach { it.send(msg) }
    }

    /** 1 when the machine is free to play, 0 while a round runs. */
    fun state(machine: Machine) = if (machine.play == null) 1 else 0

    private fun gameState(machine: Machine) = json("cmd" to "game_state", "data" to state(machine),
            "user" to machine.play?.user?.let { mapOf("avatar" to it.avatar, "id" to it.uid, "nickname" to it.nickname) })

    private fun toRoom(machine: Machine, msg: String) {
        connections.filter { it.isOpen && it.getAttachment<Session>()?.machine == machine.id }.forEach { it.send(msg) }
    }

    private fun alert(conn: WebSocket, code: String, text: String, machineId: String?) {
        conn.send(json("cmd" to "alert", "data" to text, "machine_id" to machineId, "code" to code))
    }

    private fun json(vararg pairs: Pair<String, Any?>): String = gson.toJson(mapOf(*pairs))

    override fun stop() {
        timer.shutdownNow()
        super.stop()
    }
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

/** Lower-case hex md5, padded to 32 digits, as the app's EncryptionUtils makes the machine login sign. */
internal fun md5(text: String): String = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))
