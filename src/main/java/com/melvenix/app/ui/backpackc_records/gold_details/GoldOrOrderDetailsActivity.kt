/*
 * Shows the dolls picked from the backpack and either exchanges them for coins or submits them as
 * a shipping order, depending on the type passed in the intent. parseIntentData merges the
 * incoming dolls by toy_id into counted entries that each keep their backpack ids, and init then
 * reads that merged list to pick the button, total and click flow for the type. Clicks hand the
 * flattened ids to the presenter, which reports back through the UI interface callbacks. Failure
 * callbacks restore the button label and re-enable it, while success callbacks set RESULT_OK and
 * finish after a delay. An order can only be sent after onActivityResult has stored an address
 * from AddAddressActivity.
 */
package com.melvenix.app.ui.backpackc_records.gold_details

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.data.bean.backpack.BackPackInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.backpackc_records.addAddress.AddAddressActivity
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.base.SimpleItemDecoration
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_gold_or_details.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class GoldOrOrderDetailsActivity : BaseActivity(), GoldOrOrderDetailsUiInterface {
    /**
     * RESULT_OK tells the caller the dolls were used. The timer is kept in a field so onDestroy
     * can cancel the delayed finish.
     */
    override fun orderSubmitSuccess() {
        setResult(Activity.RESULT_OK)
        btn_sure_order.text = getString(R.string.tips_submit_success)
        toastshort(R.string.tips_submit_success)
        timer = Observable.timer(Consts.TIME_CHANGE_SUCCESS_FINISH, TimeUnit.SECONDS).subscribe {
            finish()
        }

    }

    /**
     * The label shows the total number of dolls across all merged entries; for example, entries
     * with counts 2 and 1 give 3.
     */
    override fun orderSubmitFiled() {
        var count = 0
        for (i in select_dolls) {
            count += i.count
        }
        btn_sure_order.isEnabled = true
        btn_sure_order.text = getString(R.string.activity_gold_or_details_btn_details, count)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the address picker that carries data is applied. Other
        // results leave the current address as it was.
        if (requestCode == REQUEST_ADD_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            address.visibility = View.VISIBLE
            currentAddress = data.getParcelableExtra<AddressBean>(AddAddressActivity.EXTRA_KEY_CHOSE_ITEM)
            tv_name.text = getString(R.string.activity_add_address_name, currentAddress!!.name)
            tv_phone.text = getString(R.string.activity_add_address_phone, currentAddress!!.phone)
            tv_address.text = getString(R.string.activity_add_address_address, currentAddress!!.region+currentAddress!!.address)
            // Once an address is shown, the edit and delete controls and the add prompt are
            // hidden.
            ll_edit.visibility = View.GONE
            ll_delete.visibility = View.GONE
            add_address.visibility = View.GONE

            // Tapping the shown address reopens the picker with its id. A new choice comes back
            // through this same method and replaces the old one.
            clickView(ll_add_address) {
                startActivityForResult(AddAddressActivity.createIntent(this, currentAddress!!.address_id, false), REQUEST_ADD_ADDRESS)
            }
        }
    }


    override fun dollsChangeGoldFailed() {
        // total_coins still holds the sum computed in init, so the original label is restored.
        btn_sure_gold.text = getString(R.string.activity_gold_or_details_btn_gold, total_coins)
        btn_sure_gold.isEnabled = true
    }

    override fun dollsChangeGoldSuccess() {
        toastshort(R.string.activity_backpack_records_coins_success)
        timer = Observable.timer(Consts.TIME_CHANGE_SUCCESS_FINISH, TimeUnit.SECONDS).subscribe {
            finish()
        }
        // Adds the exchanged coins to the locally stored balance. The balance is parsed as a
        // double, truncated to a long, added to and written back as a double string; for example,
        // "120.0" plus 30 becomes "150.0".
        LocalDateManager.getInstance().saveMoney((LocalDateManager.getInstance().userInfo!!.coinbalance!!.toDouble().toLong() + total_coins).toDouble().toString())
        btn_sure_gold.text = getString(R.string.activity_backpack_records_coins_success)
        setResult(Activity.RESULT_OK)
    }


    // Merges dolls of the same toy into one entry, counting them and collecting their backpack ids.
    private fun ArrayList<BackPackInfo.DollDetails>.mergeDoll(details: BackPackInfo.DollDetails) {
        // The incoming item's id list is reset. If the item joins an existing entry, only its
        // backpack_id is kept and the rest of it is dropped.
        details.packpack_ids = ArrayList()
        if (size == 0) {
            details.packpack_ids!!.add(details.backpack_id!!)
            add(details)
        } else {
            var merged = false
            // Linear search by toy_id, where the first match absorbs the doll. Dolls with toy_ids
            // A, B, A and ids 1, 2, 3 become A×2 [1, 3] and B×1 [2]. d.count++ relies on the
            // caller having set each count to 1.
            for (d in this) {
                if (details.toy_id == d.toy_id) {
                    merged = true
                    d.count++
                    d.packpack_ids!!.add(details.backpack_id!!)
                    break
                }
            }
            if (!merged) {
                details.packpack_ids!!.add(details.backpack_id!!)
                add(details)
            }
        }
    }

    val TAG = javaClass.simpleName
    /**
     * Shared tag for every Picasso request made by the adapter, so the scroll listener can pause
     * and resume them together.
     */
    private val flag = Any()
    private lateinit var presenter: GoldOrOrderDetailsPresenter
    private var currentAddress: AddressBean? = null
    private var timer: Disposable? = null
    override fun getLayoutId(): Int = R.layout.activity_gold_or_details

    companion object {
        val KEY_CREATE_TYPE = "createType"
        val KEY_DOLL_LIST = "dolls"
        fun createIntent(createType: Int, context: Context, selected_dolls: ArrayList<BackPackInfo.DollDetails>): Intent {
            val intent = Intent(context, GoldOrOrderDetailsActivity::class.java)
            intent.putExtra(KEY_CREATE_TYPE, createType)
            intent.putParcelableArrayListExtra(KEY_DOLL_LIST, selected_dolls)
            return intent
        }

        val TYPE_CREATE_GOLD = 1
        val TYPE_CREATE_DETAIL = 2
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter = GoldOrOrderDetailsPresenter(this)
        tv_title.text = getString(if (create_type == TYPE_CREATE_DETAIL) R.string.activity_gold_or_details_title_details else R.string.activity_gold_or_details_title_gold)
        // throttleFirst ignores repeated back taps that arrive within TIME_VIEW_THROTTLE
        // milliseconds of the first.
        RxView.clicks(iv_back).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS).subscribe {
            finishAndRightOut()
        }
        if (create_type == TYPE_CREATE_DETAIL) {
            // count is also captured by the submit lambda below to decide the last argument of
            // oderPost.
            var count = 0
            for (i in select_dolls) {
                count += i.count
            }
            btn_sure_order.text = getString(R.string.activity_gold_or_details_btn_details, count)
            btn_sure_order.visibility = View.VISIBLE
            btn_sure_gold.visibility = View.GONE
            add_address.visibility = View.VISIBLE
            clickView(add_address) {
                startActivityForResult(AddAddressActivity.createIntent(this, null, false), REQUEST_ADD_ADDRESS)
            }
            clickBtnAndSetNotEnable(btn_sure_order, R.string.tips_submiting, {
                // The check returns false and shows a warning when no address has been chosen, so
                // oderPost is not reached without one.
                if (currentAddress == null) {
                    toastshort(R.string.tips_submit_warning)
                    return@clickBtnAndSetNotEnable false
                }
                true
            }) {
                // Flattens the ids of all merged entries so every original doll is sent. For
                // example, [1, 3] and [2] become [1, 3, 2].
                val ids = ArrayList<String>()
                for (doll in select_dolls) {
                    for (id in doll.packpack_ids!!) {
                        ids.add(id)
                    }
                }
                Log.d(TAG, ids.toString())
                // The last argument is true only when exactly one doll is being ordered.
                presenter.oderPost(ids, currentAddress!!.address_id!!, count == 1)
            }
        } else if (create_type == TYPE_CREATE_GOLD) {
            for (i in select_dolls) {
                // The total is price times count summed over all entries; for example, 15×2 + 10×1
                // = 40. It adds to total_coins, which starts at 0.
                total_coins += i.to_user_price!!.toInt() * i.count
            }

            btn_sure_gold.text = getString(R.string.activity_gold_or_details_btn_gold, total_coins)
            btn_sure_order.visibility = View.GONE
            btn_sure_gold.visibility = View.VISIBLE
            add_address.visibility = View.GONE
            clickBtnAndSetNotEnable(btn_sure_gold, R.string.activity_backpack_records_changeing, {
                val ids = ArrayList<String>()
                for (doll in select_dolls) {
                    for (id in doll.packpack_ids!!) {
                        ids.add(id)
                    }
                }
                Log.d(TAG, "the size is ${ids.size}; mes is : ${ids.toString()}")
                presenter.dollsChangeGold(ids)

            })
        }



        // The list is filled from select_dolls, which parseIntentData has already merged.
        recycle_view.layoutManager = LinearLayoutManager(this)
        recycle_view.addItemDecoration(SimpleItemDecoration(this))
        adapter = SelectDollsAdapter()
        recycle_view.adapter = adapter
        recycle_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Loads are paused while the list moves and resumed when it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.with(this@GoldOrOrderDetailsActivity).resumeTag(flag)
                } else
                    Picasso.with(this@GoldOrOrderDetailsActivity).pauseTag(flag)
            }
        })

    }


    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (intent != null) {
            // A missing extra gives 0, which matches neither type. In that case the gold title is
            // shown and no button flow is set up.
            create_type = intent.getIntExtra(KEY_CREATE_TYPE, 0)
            val dolls = intent.getParcelableArrayListExtra<BackPackInfo.DollDetails>(KEY_DOLL_LIST)
            if (dolls != null) {
                select_dolls = ArrayList()
                for (i in dolls) {
                    // Each incoming doll counts once, whatever count it was parcelled with, so the
                    // counts from mergeDoll equal the number of dolls.
                    i.count = 1
                    select_dolls.mergeDoll(i)
                }
            }
        }
    }

    private var create_type = 0
    private lateinit var adapter: SelectDollsAdapter
    private lateinit var select_dolls: ArrayList<BackPackInfo.DollDetails>
    /**
     * Request code shared by both picker launches and checked in onActivityResult.
     */
    private val REQUEST_ADD_ADDRESS = 2
    private var total_coins = 0

    override fun getRootView(): View = root_view

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending delayed finish so it cannot fire after the activity is destroyed.
        timer?.dispose()
    }

    inner class SelectDollsAdapter : RecyclerView.Adapter<SelectDollsAdapter.SelectDollsHolder>() {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SelectDollsHolder?, position: Int) {
            if (holder != null) {
                // The selection marker from the shared item layout is hidden because the list
                // cannot be edited here.
                holder.sel_view.visibility = View.GONE
                holder.count.text = "x " + select_dolls[position].count
                holder.title.text = select_dolls[position].title
                if (!TextUtils.isEmpty(select_dolls[position].cover)) {
                    // Covers are decoded at 49dp square in RGB_565, which uses 2 bytes per pixel
                    // instead of 4 for ARGB_8888. The flag tag lets scrolling pause these loads.
                    Picasso.with(this@GoldOrOrderDetailsActivity).load(select_dolls[position].cover).resize(ImageUtils.dp2px(this@GoldOrOrderDetailsActivity, 49), ImageUtils.dp2px(this@GoldOrOrderDetailsActivity, 49)).tag(flag).config(Bitmap.Config.RGB_565).into(holder.icon)
                }
            }
        }

        override fun getItemCount(): Int = select_dolls.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SelectDollsHolder = SelectDollsHolder(layoutInflater.inflate(R.layout.item_backpack_records, parent, false))


        inner class SelectDollsHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var icon = view.findViewById<ImageView>(R.id.iv_doll_icon)
            var title = view.findViewById<TextView>(R.id.tv_doll_name)
            // The quantity text goes into the view with id tv_time from the reused backpack item
            // layout.
            var count = view.findViewById<TextView>(R.id.tv_time)
            var sel_view = view.findViewById<View>(R.id.view_selected)
        }
    }
}
