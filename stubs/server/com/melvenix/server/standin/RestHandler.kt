// Stand-in for the game's server, used by the tests and the launcher; it is not the real server.
// This file answers its HTTP side: the app's form-encoded REST calls under /OpenAPI/v1/, which
// answer {"code", "msg", "data"} JSON, plus the H5 pages and images the app opens.
package com.melvenix.server.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.util.Base64

class RestHandler(private val server: ServerStandIn) : HttpHandler {

    private val store = server.store
    private val gson = Gson()
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parse(exchange.requestURI.rawQuery ?: "")
        try {
            when {
                path.startsWith("/OpenAPI/v1/") -> {
                    val form = parse(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
                    val body = synchronized(store) { api(path.removePrefix("/OpenAPI/v1/"), form) }
                    send(exchange, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
                }
                path.endsWith(".png") || path.endsWith(".jpg") -> send(exchange, "image/png", png)
                path == "/app/about_yinsi" -> html(exchange, "Privacy", "We keep your account, balance, prizes and addresses to run the game.")
                path == "/novice.html" -> html(exchange, "How to play", "Start a round, then bet coins to push the coins over the edge.")
                path == "/segashop/shop.html" -> {
                    val user = synchronized(store) { store.byToken(query["token"]?.firstOrNull()) }
                    html(exchange, "Shop", if (user == null) "Please log in." else "${user.nickname}, you have ${user.coin} coins.")
                }
                else -> {
                    exchange.sendResponseHeaders(404, -1)
                }
            }
        } finally {
            exchange.close()
        }
    }

    private fun api(route: String, form: Map<String, List<String>>): Map<String, Any?> {
        openApi(route, form)?.let { return it }
        // 401 is ResponseCode.RESULT_CODE_TOKEN_EXPIRED: the token is unknown or a later login replaced it.
        val me = store.byToken(form.one("token")) ?: return mapOf("code" to 401, "msg" to "token expired")
        return userApi(route, form, me)
    }

    /** Calls sent without a token; null for every other route. */
    private fun openApi(route: String, form: Map<String, List<String>>): Map<String, Any?>? = when (route) {
        "auth/login" -> {
            val payload = form.one("payload")?.let { runCatching { JsonParser.parseString(it) as? JsonObject }.getOrNull() }
            ok(userInfo(store.login("${form.one("type")}:${form.one("openid")}", payload?.str("nickname"), payload?.str("avatar"))))
        }
        "SMS/sendSMS" -> {
            val phone = form.one("phone")
            if (phone.isNullOrEmpty()) fail("phone needed") else {
                store.captchas[phone] = (100000 + (Math.random() * 900000).toInt()).toString()
                ok(null)
            }
        }
        "SMS/verify" -> {
            val phone = form.one("phone")
            if (phone == null || store.captchas[phone] == null || store.captchas[phone] != form.one("captcha")) fail("wrong captcha") else {
                store.captchas.remove(phone)
                ok(userInfo(store.login("phone:$phone", null, null)))
            }
        }
        "app/config" -> ok(mapOf("postage" to store.postage.toString()))
        "app/banner" -> ok(listOf(store.image("banner1") to "app://recharge", store.image("banner2") to "app://invitation",
                store.image("banner3") to "${store.base}/novice.html").map { mapOf("image" to it.first, "url" to it.second) })
        "PushCoinMachine/getMachineList" -> ok(page(store.machines.values.toList(), form) {
            mapOf("tuibi_id" to it.id, "title" to it.title, "photo" to store.image("machine${it.id}"), "play_state" to server.game.state(it).toString(),
                    "online_num" to server.chat.online(it.id).toString(), "video_id" to it.id, "quality" to "480")
        })
        else -> null
    }

    private fun userApi(route: String, form: Map<String, List<String>>, me: User): Map<String, Any?> = when (route) {
        "user/autoLogin" -> ok(userInfo(me))
        "ToyMachine/getMachineInfo" -> store.machines[form.one("machine_id")]?.let { m ->
            ok(mapOf(
                    "machine" to mapOf("toy_id" to m.id, "machine_id" to m.id, "state" to server.game.state(m).toString(),
                            "online" to server.chat.online(m.id).toString(), "play_num" to m.plays.size.toString(),
                            "hit_num" to m.plays.sumOf { it.prizes }.toString()),
                    "toy" to mapOf("title" to m.title, "cover" to store.image("toy${m.id}"), "price" to m.price.toString(),
                            "expected_round" to m.round.toString(), "images" to listOf(store.image("toy${m.id}"), store.image("toy${m.id}b"))),
                    "games" to m.plays.filter { it.end != null }.take(10).map {
                        mapOf("game_id" to it.id, "end_time" to it.end, "nickname" to it.user.nickname, "user_id" to it.user.uid,
                                "avatar" to it.user.avatar, "time_format" to it.end)
                    }))
        } ?: fail("machine not found")
        "User/backpackExchange" -> {
            val prizes = form["toy_ids[]"].orEmpty().map { id -> me.backpack.firstOrNull { it.id == id } }
            if (prizes.isEmpty() || prizes.any { it == null }) fail("no such prize") else {
                prizes.forEach { me.backpack.remove(it!!) }
                store.charge(me, prizes.sumOf { it!!.machine.gold }, "exchange", "Exchanged ${prizes.size} prizes")
                server.game.sendCoins(me)
                ok(me.coin.toString())
            }
        }
        "Backpack/getAll" -> ok(page(me.backpack, form) {
            mapOf("backpack_id" to it.id, "toy_id" to it.machine.id, "title" to it.machine.title, "cover" to store.image("toy${it.machine.id}"),
                    "create_at" to it.time, "to_user_price" to it.machine.gold.toString())
        })
        "User/consume" -> ok(slice(me.costs, form).map {
            mapOf("id" to it.id, "type" to it.action, "action" to it.action, "uid" to me.uid, "content" to it.content, "coin" to it.coin.toString(),
                    "coin_math" to (if (it.coin >= 0) "+${it.coin}" else it.coin.toString()), "coin_before" to it.before.toString(),
                    "coin_after" to it.after.toString(), "addtime" to it.time.toString())
        })
        "User/playList" -> store.users[form.one("uid")]?.let { user ->
            val done = user.plays.filter { it.end != null }
            ok(mapOf("avatar" to user.avatar, "nickname" to user.nickname, "wincount" to done.count { it.prizes > 0 }.toString())
                    + page(done, form) {
                mapOf("game_id" to it.id, "cover" to store.image("toy${it.machine.id}"), "title" to it.machine.title, "start_time" to it.start,
                        "result" to (if (it.prizes > 0) "1" else "0"), "state" to it.state)
            })
        } ?: fail("no such user")
        "User/payList" -> {
            val items = store.payItems.map {
                mapOf("charge_id" to it.id, "rmb" to it.rmb.toString(), "diamond" to it.coins.toString(), "present" to it.present.takeIf { p -> p > 0 }?.toString(),
                        "iapcode" to it.iapcode)
            }
            ok(mapOf("weixin" to "1", "alipay" to "1", "iap" to "1", "weixinList" to items, "alipayList" to items, "googleList" to items))
        }
        "User/orderList" -> ok(page(me.orders, form) { o ->
            mapOf("sid" to o.sid, "create_at" to o.time, "name" to o.address.name, "phone" to o.address.phone, "region" to o.address.region,
                    "address" to o.address.address, "state" to o.state,
                    "toy" to o.prizes.groupBy { it.machine }.map { mapOf("count" to it.value.size, "cover" to store.image("toy${it.key.id}"), "title" to it.key.title) })
        })
        "User/orderPost" -> {
            val prizes = form["toy_ids[]"].orEmpty().map { id -> me.backpack.firstOrNull { it.id == id } }
            val address = me.addresses.firstOrNull { it.id == form.one("ress_id") }
            // One prize alone pays the postage, as the app books it.
            val postage = if (prizes.size == 1) store.postage else 0L
            when {
                address == null -> fail("no such address")
                prizes.isEmpty() || prizes.any { it == null } -> fail("no such prize")
                me.coin < postage -> fail("not enough coins for postage")
                else -> {
                    val order = Order(store.id(), address, prizes.map { it!! }, store.now())
                    me.backpack.removeAll(order.prizes)
                    me.orders.add(0, order)
                    if (postage > 0) store.charge(me, -postage, "postage", "Postage for order ${order.sid}")
                    server.game.sendCoins(me)
                    store.message(me, "Order placed", "Order ${order.sid} with ${order.prizes.size} prizes is on its way to ${address.name}.")
                    ok(order.sid)
                }
            }
        }
        "User/complain" -> ok(store.complainReasons.map { mapOf("complain_id" to it.key, "content" to it.value) })
        "User/complainPost" -> {
            val play = me.plays.firstOrNull { it.id == form.one("play_id") }
            val reason = store.complainReasons[form.one("complain_id")]
            if (play == null || reason == null || play.complaint != null) fail("cannot complain about this game") else {
                play.complaint = "$reason: ${form.one("complain_values").orEmpty()}"
                play.state = "2"
                ok(null)
            }
        }
        "Order/pay" -> {
            val rmb = form.one("rmb")?.toLongOrNull() ?: 0
            val sid = store.id()
            when (form.one("action")) {
                "aliPay" -> ok("out_trade_no=$sid&total_amount=$rmb&subject=coins&uid=${me.uid}")
                "weixin" -> {
                    val fields = mapOf("appid" to "standin", "noncestr" to sid, "package" to "Sign=WXPay", "partnerid" to "standin",
                            "prepayid" to "prepay$sid", "timestamp" to (System.currentTimeMillis() / 1000).toString())
                    ok(fields + ("sign" to md5(fields.entries.joinToString("&") { "${it.key}=${it.value}" })))
                }
                else -> fail("unknown pay action")
            }
        }
        "Message/getAll" -> {
            val body = page(me.messages, form) {
                mapOf("message_id" to it.id, "icon" to store.image("message"), "uid" to me.uid, "title" to it.title, "content" to it.content,
                        "create_at" to it.time, "is_read" to (if (it.read) "1" else "0"))
            }
            slice(me.messages, form).forEach { it.read = true }
            ok(body)
        }
        "address/getUserAddress" -> ok(me.addresses.map { address(it) })
        "address/createUserAddress" -> {
            val a = Address(store.id(), form.one("name").orEmpty(), form.one("phone").orEmpty(), form.one("region").orEmpty(), form.one("address").orEmpty())
            me.addresses.add(a)
            ok(a.id)
        }
        "address/updateUserAddress" -> me.addresses.firstOrNull { it.id == form.one("addressId") }?.let {
            it.name = form.one("name").orEmpty()
            it.phone = form.one("phone").orEmpty()
            it.region = form.one("region").orEmpty()
            it.address = form.one("address").orEmpty()
            ok(it.id)
        } ?: fail("no such address")
        "address/deleteUserAddress" -> if (me.addresses.removeAll { it.id == form.one("addressId") }) ok(null) else fail("no such address")
        "app/referee" -> ok(mapOf("referee_content" to "Friends who enter your code get ${store.inviteBonus} coins, and so do you.",
                "referee_code" to me.uid, "referee_value" to store.inviteBonus.toString(),
                "share" to mapOf("title" to "Come and play", "content" to "My invite code is ${me.uid}", "image" to store.image("share"),
                        "url" to "${store.base}/novice.html?code=${me.uid}")))
        "User/referee" -> {
            val inviter = store.users[form.one("touid")]
            if (inviter == null || inviter == me || me.referee != null) fail("invalid invite code") else {
                me.referee = inviter.uid
                store.charge(me, store.inviteBonus, "invite", "Entered invite code ${inviter.uid}")
                store.charge(inviter, store.inviteBonus, "invite", "${me.nickname} entered your invite code")
                server.game.sendCoins(inviter)
                ok(mapOf("coin" to me.coin.toString()))
            }
        }
        "User/feedback" -> if (form.one("content").isNullOrBlank()) fail("empty feedback") else {
            me.feedback.add(form.one("content")!!)
            ok(null)
        }
        "order/googlePlay" -> {
            val purchase = form.one("data")?.let { runCatching { JsonParser.parseString(it) as? JsonObject }.getOrNull() }
            val item = store.payItems.firstOrNull { it.iapcode == purchase?.str("productId") }
            val token = purchase?.str("purchaseToken")
            // The signature is not checked: the stand-in has no store key to check it with.
            if (item == null || token == null || !store.purchases.add(token)) fail("unknown purchase") else {
                store.charge(me, item.coins + item.present, "recharge", "Bought ${item.coins} coins")
                server.game.sendCoins(me)
                // The app parses data.toString() as JSON, so data is a string holding a JSON object.
                ok(gson.toJson(mapOf("coinbalance" to me.coin.toString(), "purchaseToken" to token)))
            }
        }
        else -> fail("no such call")
    }

    private fun userInfo(u: User) = mapOf("uid" to u.uid, "nickname" to u.nickname, "avatar" to u.avatar, "coinbalance" to u.coin.toString(),
            "token" to u.token, "beanbalance" to u.bean.toString())

    private fun address(a: Address) = mapOf("address_id" to a.id, "name" to a.name, "phone" to a.phone, "region" to a.region, "address" to a.address)

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "ok", "data" to data)

    private fun fail(msg: String) = mapOf("code" to 1, "msg" to msg)

    private fun <T> slice(items: List<T>, form: Map<String, List<String>>): List<T> {
        val page = form.one("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
    }

    private fun <T> page(items: List<T>, form: Map<String, List<String>>, item: (T) -> Any?) = mapOf(
            "total_cnt" to items.size, "page" to (form.one("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1), "size" to PAGE_SIZE,
            "page_cnt" to (items.size + PAGE_SIZE - 1) / PAGE_SIZE, "list" to slice(items, form).map(item))

    private fun Map<String, List<String>>.one(name: String) = get(name)?.firstOrNull()

    private fun parse(text: String): Map<String, List<String>> = text.split("&").filter { it.isNotEmpty() }.map {
        val key = it.substringBefore("=")
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.removePrefix(key).removePrefix("="), "UTF-8")
    }.groupBy({ it.first }, { it.second })

    private fun html(exchange: HttpExchange, title: String, text: String) =
            send(exchange, "text/html; charset=utf-8", "<html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>".toByteArray())

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
