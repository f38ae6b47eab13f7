// Stand-in for the game's server, used by the tests and the launcher; it is not the real server.
// It runs the REST calls, H5 pages and images over HTTP, the game socket and the chat socket on
// free ports of 127.0.0.1, all answering from one in-memory Store.
package com.melvenix.server.standin

import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocketImpl
import org.java_websocket.framing.CloseFrame
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import java.util.concurrent.Executors

class ServerStandIn {

    val store = Store()
    val game = GameSocket(this)
    val chat = ChatSocket(this)
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val httpBase get() = "http://127.0.0.1:${http.address.port}"
    val apiBaseUrl get() = "$httpBase/OpenAPI/v1/"
    val gameUrl get() = "ws://127.0.0.1:${game.port}"
    val chatUrl get() = "ws://127.0.0.1:${chat.port}"

    fun start(): ServerStandIn {
        store.base = httpBase
        http.createContext("/", RestHandler(this))
        http.executor = Executors.newCachedThreadPool()
        http.start()
        game.start()
        chat.start()
        game.started.await()
        chat.started.await()
        return this
    }

    fun stop() {
        http.stop(0)
        game.stop()
        chat.stop()
    }

    /**
     * Points the app's Consts at this server. Consts reads these properties once, when its class
     * is first loaded, and RetrofitSource keeps its first base URL, so call this before anything
     * touches Consts and keep one server for the whole run (see [shared]).
     */
    fun pointAppHere(): ServerStandIn {
        System.setProperty(PROPERTY_HOST, "127.0.0.1:${http.address.port}")
        System.setProperty(PROPERTY_H5, httpBase)
        System.setProperty(PROPERTY_GAME_SOCKET, gameUrl)
        System.setProperty(PROPERTY_CHAT_SOCKET, chatUrl)
        return this
    }

    fun user(uid: String): User? = synchronized(store) { store.users[uid] }

    fun userByToken(token: String): User? = synchronized(store) { store.byToken(token) }

    /** Sets a user's balance and tells their game sockets. */
    fun setBalance(uid: String, coin: Long) = synchronized(store) {
        val user = store.users.getValue(uid)
        user.coin = coin
        game.sendCoins(user)
    }

    /** Adds a system message to the user's message list. */
    fun addMessage(uid: String, title: String, content: String) = synchronized(store) { store.message(store.users.getValue(uid), title, content) }

    /** Ends the machine's running round now, as if its countdown had run out. */
    fun endRound(machineId: String) = synchronized(store) { game.endRound(store.machines.getValue(machineId)) }

    /** Sends a raw message to every open game socket. */
    fun sendToGameSockets(message: String) = game.broadcast(message)

    /** Sends a raw message to every open chat socket. */
    fun sendToChatSockets(message: String) = chat.broadcast(message)

    /** Drops the user's game and chat connections as a network failure does: a reset, no closing handshake. */
    fun dropConnections(uid: String) {
        val game = game.connections.filter { it.getAttachment<GameSocket.Session>()?.uid == uid }
        val chat = chat.connections.filter { it.getAttachment<ChatSocket.Session>()?.uid == uid }
        (game + chat).forEach {
            ((it as WebSocketImpl).channel as SocketChannel).socket().setSoLinger(true, 0)
            it.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped")
        }
    }

    companion object {
        const val PROPERTY_HOST = "app.server.host"
        const val PROPERTY_H5 = "app.server.h5"
        const val PROPERTY_GAME_SOCKET = "app.server.game_ws"
        const val PROPERTY_CHAT_SOCKET = "app.server.chat_ws"

        /** One server for the whole run, started and pointed at on first use. */
        val shared: ServerStandIn by lazy { ServerStandIn().start().pointAppHere() }
    }
}
