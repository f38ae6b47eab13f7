/*
 * Nullable data classes for a paged order list: Order holds the paging counts and a list of
 * OrderDetails, and each OrderDetails lists its ToyDetails items.
 */
package com.melvenix.app.data.bean.order

class OrderInfo{
    data class Order(
        val total_cnt: Int?,
        val page: Int?,
        val size: Int?,
        val page_cnt: Int?,
        val list: MutableList<OrderDetails>?
    )
    /**
     * state is a bare Int, and this class gives its values no meaning.
     */
    data class OrderDetails(
        val address: String?,
        val create_at: String?,
        val ems_num: String?,
        val name: String?,
        val phone: String?,
        val region: String?,
        val sid:String?,
        val state: Int?,
        val toy:List<ToyDetails>?
    )
    data class ToyDetails(
        val count: Int?,
        val cover: String?,
        val title: String?
    )
}
