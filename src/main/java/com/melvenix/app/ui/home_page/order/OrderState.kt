package com.melvenix.app.ui.home_page.order

/**
 * 订单详情的状态分类
 */
enum class OrderState(val stat: Int) {

    /**
     * 未处理，订单刚提交时的状态，状态码：0
     */
    NOT_PROCESSED(0),

    /**
     * 已完成，订单发货之后变回此状态，状态码：1
     */
    SHIPPED(1),

    /**
     * 已收货，用户确认收获之后会变为此状态，状态码：2
     */
    RECEIVED(2)

}
