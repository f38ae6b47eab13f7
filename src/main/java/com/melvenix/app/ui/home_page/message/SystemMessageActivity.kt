/*
 * Lists system messages with paged loading. init asks MessagePresenter for page 1, and
 * showFisrtPageMessage builds the adapter around the returned list; the adapter's load-more
 * callback requests further pages through the same presenter. Later pages arrive in
 * showMorePageMessage, which appends to the list the adapter already holds and passes the adapter
 * the new page number and page count. A missing or empty first page shows the no-data view
 * instead.
 */
package com.melvenix.app.ui.home_page.message

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melvenix.app.R
import com.melvenix.app.data.bean.backpack.SystemMessage
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.base.BaseAdapter
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 自定义recyclerview加载更多
 */
class SystemMessageActivity : BaseActivity(), MessageUiInterface {

    private var adapter: SystemMessageAdapter? = null
    // infos and the adapter share one MutableList instance, so addAll on infos changes what the
    // adapter shows. Both stay null until a non-empty first page arrives.
    private var infos: MutableList<SystemMessage.SystemMsgItem>? = null
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SystemMessageActivity::class.java)
        }
    }

    private lateinit var presenter: MessagePresenter

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter = MessagePresenter(this)
        presenter.getAllSystemMessage(1)
        iv_back.clickView { finish() }
    }

    override fun getRootView(): View = root_view

    override fun showFisrtPageMessage(info: SystemMessage.SystemMessageInfo) {
        // page_cnt is required because it becomes the adapter's count. A null list, an empty list
        // or a null page_cnt shows the empty view and builds no adapter.
        if (info.list != null && info.list.size > 0 && info.page_cnt != null) {
            content_no_data.visibility = View.GONE
            recycle_view.visibility = View.VISIBLE
            infos = info.list
            recycle_view.layoutManager = LinearLayoutManager(this)
            adapter = SystemMessageAdapter(infos!!, this, info.page_cnt) {
                presenter.getAllSystemMessage(it)
            }
            recycle_view.adapter = adapter
        } else {
            content_no_data.visibility = View.VISIBLE
            recycle_view.visibility = View.GONE
        }
    }

    override fun showMorePageMessage(info: SystemMessage.SystemMessageInfo) {
        // The ?. calls make this a no-op if no first page has been shown yet. A later page that is
        // empty or lacks page or page_cnt is dropped without updating the adapter.
        if (info.list != null && info.list.size > 0 && info.page != null && info.page_cnt != null) {
            infos?.addAll(info.list)
            adapter?.loadMoreNotifyDataSetChanged(info.page.toInt(), info.page_cnt)
        }
    }


    inner class SystemMessageAdapter(val message: MutableList<SystemMessage.SystemMsgItem>,
                                     context: Context, count:
                                     Int, loadmore: ((page: Int) -> Unit)?) :
            BaseAdapter<SystemMessage.SystemMsgItem,
                    SystemMessageAdapter.SystemMessageHolder>(message, context, count,
                                                              loadmore)  {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int):
                SystemMessageHolder {
            // Normal rows use item_system_message, and any other view type gets the footer layout
            // from getNormalFooter. The holder is marked as a footer only when viewType equals
            // TYPE_FOOTER.
            val view = layoutInflater.inflate(if (viewType == TYPE_NORMAL)
                                                  R
                                                  .layout.item_system_message
                                              else getNormalFooter(), parent, false)
            return SystemMessageHolder(view, viewType == TYPE_FOOTER)
        }

        /**
         * Fills the three text views from the item at this position in the shared message list.
         * The !! relies on initDate having assigned those views.
         */
        override fun bindDate(holder: SystemMessageHolder, position: Int) {
            holder.time!!.text = message[position].create_at
            holder.text!!.text = message[position].content
            holder.title!!.text = message[position].title
        }


        inner class SystemMessageHolder(val v: View, footer: Boolean) :
                BaseHolder(v, footer) {

            override fun initDate() {
                title = view.findViewById(R.id.tv_title)
                text = view.findViewById(R.id.tv_msg)
                time = view.findViewById(R.id.tv_time)
            }

            var title: TextView? = null
            var text: TextView? = null
            var time: TextView? = null

        }
    }

}
