package com.melvenix.app.data.bean.history

/**
 * 消费历史记录
 */
data class CostHistory(
    val id: String?,
    val type: String?,
    val action: String?,
    val uid: String?,
    val touid: String?,
    val giftid: String?,
    val giftcount: String?,
    val content: String?,
    val coin: String?,
    val coin_math: String?,
    val coin_before: String?,
    val coin_after: String?,
    val showid: String?,
    val addtime: String,
    val gtype: String?,
    val charge_detail_id: String?,
    val get_coin_id: String?,
    val give_away_id: String?,
    val game_table_name: String?,
    val gmme_table_id: String?,
    val red_packet_grab_id: String?
)
