/*
 * RechargeDetails holds three strings plus RechargeItem lists for weixin, alipay and google, and
 * each RechargeItem stores its amounts and codes as nullable Strings.
 */
package com.melvenix.app.data.bean.recharge

class RechargeInfo{
    data class RechargeDetails(
        val weixin: String?,
        val alipay: String?,
        val iap: String?,
        val weixinList: List<RechargeItem>?,
        val alipayList: List<RechargeItem>?,
        val googleList: List<RechargeItem>?
    )
    data class RechargeItem(
        val charge_id: String?,
        val rmb: String?,
        val diamond: String?,
        val present: String?,
        val iapcode: String?
    )
}
