// Stand-in for the game's server, used by the tests and the launcher; it is not the real server.
// This file holds its in-memory state. Every reader and writer locks on the Store object.
package com.melvenix.server.standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class User(val uid: String, var nickname: String, var avatar: String) {
    var token = ""
    var coin = 0L
    var bean = 0L
    /** uid of the user whose invite code this user entered. */
    var referee: String? = null
    val addresses = mutableListOf<Address>()
    val backpack = mutableListOf<Prize>()
    val orders = mutableListOf<Order>()
    val messages = mutableListOf<Message>()
    val plays = mutableListOf<Play>()
    val costs = mutableListOf<Cost>()
    val feedback = mutableListOf<String>()
}

class Address(val id: String, var name: String, var phone: String, var region: String, var address: String)

class Prize(val id: String, val owner: User, val machine: Machine, val time: String)

class Order(val sid: String, val address: Address, val prizes: List<Prize>, val time: String) {
    var state = 0
}

class Message(val id: String, val title: String, val content: String, val time: String) {
    var read = false
}

/** iapcode is the Play product; an item without one is sold through Alipay and WeChat only. */
class PayItem(val id: String, val rmb: Long, val coins: Long, val present: Long, val iapcode: String?)

class Cost(val id: String, val action: String, val content: String, val coin: Long, val before: Long, val after: Long, val time: Long)

class Play(val id: String, val user: User, val machine: Machine, val start: String) {
    var end: String? = null
    var won = 0L
    var prizes = 0
    var complaint: String? = null
    /** Complaint state read by the app: 0/1 may complain, 2 pending. */
    var state = "0"
}

/**
 * A coin pusher: bets land in pot and a quarter of it drops each bet; every round-th bet on the
 * machine also drops its toy, worth gold coins when exchanged.
 */
class Machine(val id: String, val title: String, val price: Long, val gold: Long, val round: Int) {
    var pot = 40L
    var bets = 0
    var play: Play? = null
    val plays = mutableListOf<Play>()
}

class Store {
    /** http://host:port that image and page addresses start with. */
    var base = ""
    val users = linkedMapOf<String, User>()
    private val accounts = mutableMapOf<String, User>()
    val captchas = mutableMapOf<String, String>()
    val machines = linkedMapOf(
            "1001" to Machine("1001", "Lucky Cat", 10, 30, 20),
            "1002" to Machine("1002", "Golden Panda", 20, 80, 30),
            "1003" to Machine("1003", "Space Rabbit", 5, 15, 10))
    /** Reason "99" is the one the app asks the user to describe in their own words. */
    val complainReasons = linkedMapOf("1" to "Coins did not drop", "2" to "Video froze", "99" to "Other")
    val payItems = mutableListOf(PayItem("1", 6, 60, 0, "coins_60"), PayItem("2", 30, 300, 30, "coins_300"), PayItem("3", 98, 980, 150, "coins_980"))
    val purchases = mutableSetOf<String>()
    val postage = 10L
    val inviteBonus = 50L
    val signUpCoins = 100L
    private var next = 10000

    fun id() = (++next).toString()

    fun image(name: String) = "$base/img/$name.png"

    fun login(account: String, nickname: String?, avatar: String?): User {
        val user = accounts.getOrPut(account) {
            val uid = id()
            User(uid, nickname ?: "player$uid", avatar ?: image("avatar$uid")).also {
                users[uid] = it
                charge(it, signUpCoins, "gift", "Welcome gift")
                message(it, "Welcome", "You got $signUpCoins coins to start with.")
            }
        }
        // A new token every login, so a session elsewhere ends with token expired.
        user.token = UUID.randomUUID().toString()
        return user
    }

    fun byToken(token: String?) = users.values.firstOrNull { token != null && it.token == token }

    fun charge(user: User, coin: Long, action: String, content: String) {
        val before = user.coin
        user.coin += coin
        user.costs.add(0, Cost(id(), action, content, coin, before, user.coin, System.currentTimeMillis()))
    }

    fun message(user: User, title: String, content: String) {
        user.messages.add(0, Message(id(), title, content, now()))
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
