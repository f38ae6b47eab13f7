/*
 * Runs a coin recharge screen that pays through the Google Play in-app billing service. The
 * presenter's pay list arrives in showRechargeList, which stores it and binds the billing service.
 * Once connected, the store is asked for the SKU details of each item's iapcode and the list is
 * drawn, while purchases the account already owns are sent to the presenter again. A row tap asks
 * for a buy intent, the store's reply comes back in onActivityResult and goes to
 * presenter.googlePay, and googlePaySuccess consumes the purchase on an IO thread.
 */
package com.melvenix.app.ui.home_page.recharge

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.vending.billing.IInAppBillingService
import com.melvenix.app.CatDollApplication
import com.melvenix.app.R
import com.melvenix.app.data.bean.recharge.RechargeInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.home_page.recharge.recharge_history.CostHistoryActivity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recharge.*
import org.json.JSONObject

class RechargeActivity : BaseActivity() ,RechargUiInterface{

    val TAG = this::class.java.simpleName

    private lateinit var presenter: RechargePresenter
    /**
     * Null until onServiceConnected and again after a disconnect, so every billing call goes
     * through a safe call and quietly does nothing while unbound.
     */
    private var mGoogleService: IInAppBillingService? =null
    /**
     * Bundle keys of the billing service; response code 0 in KEY_GOOGLE_PAY_RESULT is the
     * service's success value, which each check below compares against.
     */
    private val KEY_GOOGLE_PAY = "ITEM_ID_LIST"
    private val KEY_GOOGLE_PAY_RESULT = "RESPONSE_CODE"
    private val KEY_GOOGLE_PAY_DETAILS = "DETAILS_LIST"
    private val KEY_GOOGLE_PAY_BUY = "BUY_INTENT"
    private val KEY_GOOGLE_PAY_PRODUCT_ID = "productId"
    private val KEY_GOOGLE_PAY_PRODUCT_PRICE = "price"
    /**
     * Marks the purchase screen's result so onActivityResult can tell it apart from other results.
     */
    private val REQUEST_CODE_GOOGLE_BUY = 10001
    private val KEY_GOOGLE_PAY_TOKEN = "purchaseToken"
    /**
     * Filled in the order the SKU details come back, and read by the same index as mChargeList in
     * tryGoogleBuy and the adapter.
     */
    private lateinit var mProductList : MutableList<GoogleProduct>
    private var mGoogleSub : Disposable?=null
    private var mGoogleBuySub : Disposable?=null
    /**
     * Stays null until showRechargeList, and must be set before the billing service connects
     * because the SKU query reads it.
     */
    private var mChargeList : List<RechargeInfo.RechargeItem>? = null
    /**
     * Holds what bindService returned, so onDestroy unbinds only a connection that was actually
     * made.
     */
    private var isGoogleBound = false

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RechargeActivity::class.java)
        }
    }

    /**
     * Only asks for the pay list here; the billing service is bound later, in showRechargeList,
     * once that list exists.
     */
    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        mProductList = ArrayList()
        presenter= RechargePresenter(this, this)
        presenter.getPayList()

        clickView(iv_back) {
            finish()
        }
        clickView(btn_history) {
            startActivity(CostHistoryActivity.createIntent(this))
        }
    }

    private fun initGooglePay(){

        /* Google 支付*/
        var serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        isGoogleBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun getRootView(): View {
        return root_view
    }

    override fun showRechargeList(list: List<RechargeInfo.RechargeItem>) {
        // The list is stored before binding so searchGoogleChargeItem, run on connection, has item
        // codes to query.
        mChargeList= list
        initGooglePay()
    }

    override fun rechargeCancel() {
        toastshort(R.string.recharge_pay_cancel)
    }

    override fun rechargeFailed(status: String) {
        toastshort(getString(R.string.recharge_pay_error,status))
    }

    override fun rechargeLoading() {
        toastshort(R.string.recharge_processing)
    }

    override fun rechargeSuccess(coin: Int) {
        Log.d(TAG,"rechargeSuccess "+coin)
        toastshort(R.string.recharge_complete)
        var user = LocalDateManager.getInstance().userInfo
        // The stored balance is a decimal string, truncated to a whole number before the coins are
        // added: "120.0" plus 30 saves "150".
        LocalDateManager.getInstance().saveMoney((user!!.coinbalance!!.toDouble().toInt()+coin).toString())
        // RESULT_OK tells the screen that opened this one that the balance changed.
        setResult(Activity.RESULT_OK)
    }
    override fun onDestroy() {
        super.onDestroy()
        mGoogleSub?.dispose()
        mGoogleBuySub?.dispose()
        (application as CatDollApplication).registerWechatRechargeCallback(null)
        // The service is bound only once the pay list arrived.
        if (isGoogleBound) unbindService(mServiceConnection)
    }

    /**
     * Google Play 结算服务的连接
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mGoogleService = null
        }

        // The SKU query runs on an IO thread while the owned-purchase check runs right away on
        // this thread, so the two can finish in either order.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG,"the google service success !")
            mGoogleService = IInAppBillingService.Stub.asInterface(service)
            searchGoogleChargeItem()
            searchAlreadyAvailable()
        }
    }

    /**
     * Asks the store for in-app items this account owns but has not consumed and hands each one to
     * the presenter, so a purchase that was paid for but never credited gets another try.
     */
    private fun searchAlreadyAvailable(){
        val ownerItems = mGoogleService?.getPurchases(3, packageName, "inapp" ,null)

        if (ownerItems!=null&&ownerItems.getInt(KEY_GOOGLE_PAY_RESULT)==0){
            val ownSkus = ownerItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
            val purchaseDataList = ownerItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
            val signatureList = ownerItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
            val continueToken = ownerItems.getString("INAPP_CONTINUATION_TOKEN")

            Log.d(TAG,"my own size is :"+purchaseDataList.size)
            // The data and signature lists are parallel, so index i pairs a purchase with its own
            // signature; two owned items give two googlePay calls.
            if (purchaseDataList.size!=0) for (i in 0 until purchaseDataList.size){
                val purchaseData = purchaseDataList[i]
                val signatue = signatureList[i]
                presenter.googlePay(signatue,purchaseData)
            }
        }
    }

    /**
     * Items without an iapcode are left out of the query. For example, codes [a, null, b] query
     * two SKUs, leaving three charge items against two products.
     */
    private fun searchGoogleChargeItem(){
        val chargeList = ArrayList<String>()
        mChargeList?.let {
            for (item in it) {
                if (item.iapcode!=null)chargeList.add(item.iapcode!!)
            }
        }
        val querySkus = Bundle()
        querySkus.putStringArrayList(KEY_GOOGLE_PAY, chargeList)

        mGoogleSub = Observable.create(ObservableOnSubscribe<Bundle> {
            // If the service is gone or returns no bundle, nothing is emitted, so the list is
            // never drawn.
            mGoogleService?.getSkuDetails(3, packageName, "inapp", querySkus)?.let { skuDetails ->
                it.onNext(skuDetails)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {search->
                    if (search.getInt(KEY_GOOGLE_PAY_RESULT)==0){
                        Log.d(TAG,"search success !")
                        val googleProduct= search.getStringArrayList(KEY_GOOGLE_PAY_DETAILS)
                        for (mPro in googleProduct){
                            val pro = JSONObject(mPro)
                            val productId = pro.getString(KEY_GOOGLE_PAY_PRODUCT_ID)
                            val price = pro.getString(KEY_GOOGLE_PAY_PRODUCT_PRICE)
                            mProductList.add(GoogleProduct(productId,price))
                        }
                        // Rows are built from mChargeList, not from the products, so the row count
                        // is the charge item count.
                        recycle_view.layoutManager = LinearLayoutManager(this)
                        recycle_view.adapter= RechargeAdapter(mChargeList!!)
                    }
                }
    }

    /**
     * Starts the store's purchase screen for the product at the row's index, but only when the
     * charge and product lists are the same size, so an index cannot point at another item's
     * product.
     */
    fun tryGoogleBuy(postion : Int){
        var pendding : PendingIntent?= null
        var buyItent : Bundle? = null
        Log.d(TAG,"the charge size is ${mChargeList?.size} ; the product size is ${mProductList.size}")
        mChargeList?.let {if (it.size == mProductList.size){
            buyItent = mGoogleService?.getBuyIntent(3, this.packageName, mProductList[postion].id,"inapp", "fuc")
            Log.d(TAG,"bundle is $buyItent")
            pendding = buyItent?.getParcelable(KEY_GOOGLE_PAY_BUY)
            // The result arrives in onActivityResult under REQUEST_CODE_GOOGLE_BUY.
            pendding?.let { p -> startIntentSenderForResult(p.intentSender,REQUEST_CODE_GOOGLE_BUY, Intent(),0,0,0) }
        } }
        // With no buy screen to open (the lists differ, the service is gone or the store refused)
        // the loading dialog closes and the failure shows the store's code, or -1 without one.
        if (pendding == null) {
            dismissLoadingDialog()
            rechargeFailed((buyItent?.getInt(KEY_GOOGLE_PAY_RESULT) ?: -1).toString())
        }

    }

    override fun googlePaySuccess(token : String) {
        // The server has credited the purchase, so the balance changed.
        setResult(Activity.RESULT_OK)
        mGoogleBuySub = Observable.create(ObservableOnSubscribe<Int> {
            // A consumed purchase can be bought again; a code of 0 means the store accepted the
            // consume.
            val code = mGoogleService?.consumePurchase(3, packageName, token)
            code?.let {ob->
                it.onNext(ob)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {it->
                    dismissLoadingDialog()
                    Log.d(TAG,"the code is $it ; ")
                    if (it == 0) {
                        toastshort(R.string.recharge_complete)
                    }
                    mGoogleBuySub?.dispose()
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQUEST_CODE_GOOGLE_BUY && data!=null){
            // Defaults to 0 when the extra is missing and is only logged; the branch below goes by
            // resultCode.
            val responseCode = data.getIntExtra(KEY_GOOGLE_PAY_RESULT,0)
            val purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA")
            val dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE")
            Log.d(TAG,"the data is $purchaseData ;\n the sign is $dataSignature;")
            Log.d(TAG,"the responseCode is $responseCode ; data is $data")
            if (resultCode == Activity.RESULT_OK ) {
                // Expects both the purchase data and its signature to be present whenever the
                // result is OK.
                presenter.googlePay(dataSignature!!,purchaseData!!)
            }else if (resultCode== Activity.RESULT_CANCELED)
            {
                dismissLoadingDialog()
                toastshort(R.string.recharge_pay_cancel)
            }
        }
    }

    /**
     * Inner so rows can read mProductList and call tryGoogleBuy and the loading dialog on the
     * activity.
     */
    inner class RechargeAdapter(private val list : List<RechargeInfo.RechargeItem>) : RecyclerView.Adapter<RechargeAdapter.RechargeHolder>(){

        override fun onBindViewHolder(holder: RechargeHolder?, position: Int) {
            holder?.let {
                // The listener captures the position given at bind time, which tryGoogleBuy then
                // uses as the index into mProductList.
                clickBtn(holder.btn_charge){
                    showLoadingDialog()
                    tryGoogleBuy(position)
                }
                holder.tv_coins.text = getString(R.string.tv_coins,list[position].diamond)
                // The price is looked up by the same position as the charge item, so this relies
                // on mProductList lining up index by index with the charge list. A row past the
                // product list shows no price.
                holder.btn_charge.text = mProductList.getOrNull(position)?.price
                // A row with no bonus hides the line, but its text is still formatted.
                holder.tv_get.visibility = if (list[position].present!=null) VISIBLE else INVISIBLE
                holder.tv_get.text = getString(R.string.tips_give_coins,list[position].present)

            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RechargeHolder {
            val view = layoutInflater.inflate(R.layout.item_recharge_activity,parent,false)

            return RechargeHolder(view)
        }

        inner class RechargeHolder(view: View) : RecyclerView.ViewHolder(view) {
            var btn_charge : Button = view.findViewById(R.id.btn_charge)
            var tv_coins : TextView = view.findViewById(R.id.tv_coins)
            var tv_get : TextView = view.findViewById(R.id.tv_present)

        }

    }

    /**
     * Holds productId and the store's price text from one SKU detail entry; the price is shown as
     * the row's button label as given.
     */
    data class GoogleProduct(val id : String?, val price : String?)
}
