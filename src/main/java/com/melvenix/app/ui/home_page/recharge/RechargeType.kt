package com.melvenix.app.ui.home_page.recharge

/**
 * 描述：充值方式,status是相应的后台请求参数
 */
enum class RechargeType(val status: String) {
    /**
     * 阿里支付
     */
    ALIPAY("aliPay"),

    /**
     * 微信支付
     */
    WECHAT("weixin")
}
