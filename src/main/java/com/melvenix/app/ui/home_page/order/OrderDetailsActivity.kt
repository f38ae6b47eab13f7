/*
 * Shows the user's orders one page at a time, with a presenter fetching each page and calling back
 * into this activity. The first page goes to showOrderList, which builds the adapter and a scroll
 * listener. Each later page, requested by that listener, goes to showMoreList, which appends it to
 * the same list the adapter holds. currentPage and isLoadingMore are the shared state: the
 * listener sets the flag and bumps the page before a request, and showMoreList clears the flag.
 */
package com.melvenix.app.ui.home_page.order

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.melvenix.app.R
import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity

class OrderDetailsActivity : BaseActivity(), OrderDetailsUiInterface {

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter = OrderDetailsPresenter(this)
        findViewById<ImageView>(R.id.iv_back).clickView {
            finish()
        }
        // Asks for the first page, since currentPage starts at 1.
        presenter.getOrderList(currentPage)
    }

    private var manager: LinearLayoutManager? = null
    private lateinit var presenter: OrderDetailsPresenter
    private var currentPage: Int = 1
    // True from a next-page request until that page arrives, so further scroll events ask for no
    // other page meanwhile.
    private var isLoadingMore = false
    private var orders: MutableList<OrderInfo.OrderDetails>? = null
    private var adapter: OrderDetailsAdapter? = null

    override fun getRootView(): View {
        return findViewById<LinearLayout>(R.id.root_view)
    }

    override fun getLayoutId(): Int = R.layout.activity_order_detials

    override fun showOrderList(order: OrderInfo.Order) {
        if (order.list != null && order.list.size > 0) {
            findViewById<LinearLayout>(R.id.content_no_data).visibility = View.GONE
            orders = order.list
            // The adapter keeps this same list object, so the later addAll calls in showMoreList
            // change what it shows.
            adapter = OrderDetailsAdapter(orders!!, this)
            if (order.page != null && order.page_cnt != null) {
                // The loading footer shows only while pages remain: page 1 of page_cnt 3 gives
                // true, and page 3 of 3 gives false.
                adapter!!.canShowFooter = order.page < order.page_cnt
            }
            manager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recycle_view_order).layoutManager = manager
            findViewById<RecyclerView>(R.id.recycle_view_order).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    val lastPosition = manager!!.findLastCompletelyVisibleItemPosition()
                    // With the footer on, the last position is the footer itself: 10 orders give
                    // itemCount 11 and last index 10, so seeing the whole footer starts the load.
                    if (lastPosition == adapter!!.itemCount - 1// 最后一个条目
                            && adapter!!.canShowFooter && !isLoadingMore) { // 有下一页

                        // 添加下一页的数据
                        isLoadingMore = true
                        currentPage++
                        presenter.getOrderList(currentPage)
                    }
                }
            })
            findViewById<RecyclerView>(R.id.recycle_view_order).adapter = adapter
        } else {
            findViewById<LinearLayout>(R.id.content_no_data).visibility = View.VISIBLE
        }
    }

    /**
     * 订单查询成功后刷新列表
     */
    override fun showMoreList(order: OrderInfo.Order) {
        isLoadingMore = false
        if (adapter != null) {
            adapter!!.removeFooter()
        }
        if (orders != null) {
            // A page whose list is null adds nothing.
            orders!!.addAll(order.list.orEmpty())
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        // The footer was hidden above and comes back only if this page says more remain; a page
        // without page or page_cnt leaves it hidden, so no further page is requested.
        if (order.page != null && order.page_cnt != null) {
            adapter?.canShowFooter = order.page < order.page_cnt
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, OrderDetailsActivity::class.java)
        }
    }

    val TAG: String = this.javaClass.simpleName
}
