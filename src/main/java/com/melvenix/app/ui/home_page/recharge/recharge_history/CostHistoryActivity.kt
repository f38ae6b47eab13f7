/*
 * Shows the user's cost history as a scrolling list. init styles the status bar, creates a
 * CostHistoryPresenter and asks it for page 1. The presenter's result comes back through
 * showFristCostHistory, which either fills the RecyclerView through the inner adapter or shows the
 * empty-state view. The back icon closes the screen.
 */
package com.melvenix.app.ui.home_page.recharge.recharge_history

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melvenix.app.R
import com.melvenix.app.data.bean.history.CostHistory
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.utils.DateFormat

import kotlinx.android.synthetic.main.activity_cost_history.*

class CostHistoryActivity : BaseActivity(), CostHistoryUiInterface {
    override fun getRootView(): View = root_view


    companion object {
        fun createIntent(context: Context)=Intent(context, CostHistoryActivity::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_cost_history

    private lateinit var presenter:CostHistoryPresenter
    override fun init() {
        setStatusBarColor()
        lightStatusBar()
        presenter=CostHistoryPresenter(this)
        // Only page 1 is requested, and the presenter forwards results to the UI only for page 1,
        // so the list holds one page.
        presenter.getCostHistoryList(1)
        clickView(iv_back){
            finish()
        }
    }

    override fun showFristCostHistory(infos: MutableList<CostHistory>?) {
        // A null list and an empty list both show content_no_data. Each non-empty call installs a
        // new LinearLayoutManager and adapter, which replaces any list shown before.
        if(infos!=null&&infos.size>0){
            content_no_data.visibility = View.GONE
            recycle_view.visibility=View.VISIBLE
            recycle_view.layoutManager= LinearLayoutManager(this)
            recycle_view.adapter=CostHistoryAdapter(infos)
        }else{
            content_no_data.visibility=View.VISIBLE
            recycle_view.visibility=View.GONE
        }

    }
    // The adapter is inner so onCreateViewHolder can use the activity's layoutInflater. It keeps a
    // reference to the list it is given.
    inner class CostHistoryAdapter(val infos: List<CostHistory>):RecyclerView.Adapter<CostHistoryAdapter.CostHistoryHolder>(){
        inner class CostHistoryHolder(val view: View): RecyclerView.ViewHolder(view){
            var text :TextView
            var time: TextView
            var money: TextView
            init {
                text = view.findViewById(R.id.tv_text)
                time = view.findViewById(R.id.tv_time)
                money = view.findViewById(R.id.tv_num)
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CostHistoryHolder {
            val view= layoutInflater.inflate(R.layout.item_cost_history,parent,false)
            return CostHistoryHolder(view)
        }

        override fun getItemCount()=infos.size
        /**
         * holder is nullable in this signature, so each assignment does nothing when it is null.
         * Each row shows the content text, coin_math as given, and addtime converted to a Long and
         * formatted by DateFormat.long2String.
         */
        override fun onBindViewHolder(holder: CostHistoryHolder?, position: Int) {
            holder?.time?.text= DateFormat.long2String(infos[position].addtime.toLong())
            holder?.text?.text= infos[position].content
            holder?.money?.text=infos[position].coin_math
        }

    }

}
