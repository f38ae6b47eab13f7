/*
 * Callbacks through which the order list screen receives its first and later pages.
 */
package com.melvenix.app.ui.home_page.order

import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface OrderDetailsUiInterface : BaseUiInterface {

    fun showOrderList(order: OrderInfo.Order)

    fun showMoreList(order: OrderInfo.Order)
}
