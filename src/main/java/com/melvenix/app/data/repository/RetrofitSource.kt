/*
 * Implements ISource by forwarding each call to a Retrofit interface that is built once over
 * OkHttp, with RxJava2 call adapters and Gson parsing into BaseResponse wrappers. Every request
 * carries the app channel and the locale country, both captured at construction. Most requests
 * also read the token of the stored user from LocalDateManager at call time. The single instance
 * comes from getInstance. Nothing here subscribes, so each returned Observable does its network
 * work only when the caller subscribes to it.
 */
package com.melvenix.app.data.repository

import android.util.Log

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.data.bean.backpack.BackPackInfo
import com.melvenix.app.data.bean.backpack.InputMessage
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.data.bean.backpack.SystemMessage
import com.melvenix.app.data.bean.history.CostHistory
import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.data.bean.main.AppConfig
import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.data.bean.main.ToyMachineBean
import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.data.bean.recharge.RechargeInfo
import com.melvenix.app.data.bean.recharge.WechatOrder
import com.melvenix.app.data.bean.room.ComplainItem
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.home_page.recharge.RechargeType
import com.melvenix.app.utils.Consts

import io.reactivex.Observable

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitSource
/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
private constructor() : ISource {

    val TAG = javaClass.simpleName
    private val api: RetrofitApi
    // Set only in init, so a channel saved to preferences after the instance exists is not sent by
    // this instance.
    private var mChannel: String
    // Country code of the default locale at construction, for example "US" for en_US; a later
    // locale change is not picked up.
    private var mLang = Locale.getDefault().country

    init {
        mChannel = SharePreferenceHelper.getAppChannel()
        Log.d(TAG, "the channel id is $mChannel ;")
        // Logs the URL only after proceed returns, so a request whose proceed call throws is never
        // logged.
        val interceptor = Interceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            Log.d(TAG, "request url:${request.url()}")
            response
        }
        // Each timeout is 60 seconds, and OkHttp may retry after a connection failure; the network
        // interceptor passes requests through unchanged.
        val okHttpClient = OkHttpClient().newBuilder()
                .addNetworkInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .readTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()

        // Gson turns each response body into the BaseResponse type declared by the matching
        // RetrofitApi method, and the RxJava2 adapter lets those methods return Observables.
        val retrofit = Retrofit.Builder()
            .baseUrl(Consts.WEB_BASE_URL)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Every method below calls this one shared api proxy.
        api = retrofit.create(RetrofitApi::class.java)
    }

    // Login, banners, machine lists, SMS and config send no token, so they can be called before a
    // user is stored.
    override fun thirdLogin(openId: String, platform: String, extras: String): Observable<BaseResponse<UserInfo>> = api.thirdLogin(openId, platform, extras, mChannel, mLang)

    override fun getBannerList(): Observable<BaseResponse<List<BannerBean>>> = api.getBannerList(mChannel, mLang)

    override fun getDollMachineList(page: Int)
            : Observable<BaseResponse<ToyMachineBean.ToyMachineBeanInfo>>
            = api.getDollMachineList(page, mChannel, mLang)

    override fun autoLogin(token: String): Observable<BaseResponse<UserInfo>> = api.autoLogin(token, mChannel, mLang)

    // userInfo!! and token!! are evaluated when this method is called, before any Observable
    // exists, so calling it with no stored user or token throws immediately rather than emitting
    // an error; every token-based method below behaves the same way.
    override fun feedBack(content: String): Observable<BaseResponse<String>> = api.feedBack(content, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun getAllDollList(page: Int)
            : Observable<BaseResponse<BackPackInfo.BackPackDetails>> {

        return api.getAllDollList(page, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)
    }

    override fun backpackExchangeGold(ids: List<String>)
            : Observable<BaseResponse<String>> {

        // The list is copied into an array because that is the form api.backpackExchangeGold
        // takes.
        return api.backpackExchangeGold(ids.toTypedArray(), LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)
    }


    override fun getAllUserAddress(): Observable<BaseResponse<List<AddressBean>>> = api.getAllUserAddress(LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun createUserAddress(name: String, phone: String, region: String, address: String): Observable<BaseResponse<String>> = api.createUserAddress(name, phone, region, address, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun deleteUserAddress(addressId: String): Observable<BaseResponse<String>> = api.deleteUserAddress(addressId, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    // Here addressId goes after the token, unlike createUserAddress; arguments must follow the
    // parameter order of RetrofitApi.
    override fun updateUserAddress(name: String, phone: String, region: String, address: String, addressId: String): Observable<BaseResponse<String>> = api.updateUserAddress(name, phone, region, address, LocalDateManager.getInstance().userInfo!!.token!!, addressId
            , mChannel, mLang)

    // adressId is passed through under that name as the address chosen for the order.
    override fun orderPost(dollIds: Array<String>, adressId: String)
            : Observable<BaseResponse<String>> = api.orderPost(
            dollIds, adressId, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    // The token comes before page here, while getAllDollList puts page first; each call matches
    // its own api signature.
    override fun getOrderList(page: Int)
            : Observable<BaseResponse<OrderInfo.Order>>
            = api.getOrderList(LocalDateManager.getInstance().userInfo!!.token!!, page, mChannel, mLang)

    override fun getMachineInfo(machineId: String)
            : Observable<BaseResponse<MachineInfo.MachineDetails>> = api.getMachineInfo(LocalDateManager.getInstance().userInfo!!.token!!, machineId, mChannel, mLang)

    // userId is passed separately from the token, so the list fetched can be for a user other than
    // the one signed in.
    override fun getPlayList(userId: String, page: Int)
            : Observable<BaseResponse<HistoryInfo.HistoryDetails>> = api.getPlayList(LocalDateManager.getInstance().userInfo!!.token!!, userId, page, mChannel, mLang)

    override fun getInviteFriendsInfo()
            : Observable<BaseResponse<InviteFriendsInfo.InviteFriendsDetails>>
            = api.getInviteFriendsInfo(LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun postInviteNum(num: String): Observable<BaseResponse<InputMessage>> =
            api.postInviteNum(LocalDateManager.getInstance().userInfo!!.token!!, num, mChannel, mLang)

    override fun getAllSystemMessage(page: Int): Observable<BaseResponse<SystemMessage.SystemMessageInfo>> = api.getAllSystemMessage(LocalDateManager.getInstance().userInfo!!.token!!, page, mChannel, mLang)

    override fun getCostHistory(page: Int): Observable<BaseResponse<MutableList<CostHistory>>>
            = api.getCostHistory(LocalDateManager.getInstance().userInfo!!.token!!, page, mChannel, mLang)

    override fun phoneLogin(phone: String, captcha: String): Observable<BaseResponse<UserInfo>>
            = api.phoneLogin(phone, captcha, mChannel, mLang)

    override fun sendSms(phone: String): Observable<BaseResponse<String>>
            = api.sendSms(phone, mChannel, mLang)

    override fun getComplainList(): Observable<BaseResponse<MutableList<ComplainItem>>>
            = api.getComplainList(LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun complainPost(complainId: String, complainValue: String, play_id: String): Observable<BaseResponse<String>>
            = api.complainPost(complainId, LocalDateManager.getInstance().userInfo!!.token!!, complainValue, play_id, mChannel, mLang)

    // Sends the fixed literals "google" and "1" with the token on every call; callers cannot
    // change them.
    override fun getPayList(): Observable<BaseResponse<RechargeInfo.RechargeDetails>> =
            api.getPayList("google", LocalDateManager.getInstance().userInfo!!.token!!, "1", mChannel, mLang)

    // Reads the stored user twice, once for uid and once for token; type.status is what identifies
    // the recharge type to the server.
    override fun generateOrder(type: RechargeType, rmb: Int): Observable<BaseResponse<String>> =
            api.generateOrder(type.status, LocalDateManager.getInstance().userInfo!!.uid, rmb, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    // Same arguments as generateOrder, but the response is parsed into a WechatOrder instead of a
    // String.
    override fun generateWechatOrder(type: RechargeType, rmb: Int): Observable<BaseResponse<WechatOrder>> =
            api.generateWechatOrder(type.status, LocalDateManager.getInstance().userInfo!!.uid, rmb, LocalDateManager.getInstance().userInfo!!.token!!, mChannel, mLang)

    override fun getAppConfig(): Observable<BaseResponse<AppConfig>> =
            api.getAppConfig(mChannel, mLang)

    // The only method that omits the channel; it sends the signed data with the token and the
    // country code.
    override fun googlePay(data: String, sign: String): Observable<BaseResponse<Any>> =
            api.googlePay(data, sign, LocalDateManager.getInstance().userInfo!!.token!!, mLang)

    companion object {

        // Stays null until the first getInstance call.
        private var source: RetrofitSource? = null

        // The first call builds the instance under the class lock, so concurrent first calls
        // create only one; later calls return that same object.
        fun getInstance(): RetrofitSource {
            synchronized(RetrofitSource::class.java) {
                if (null == source) {
                    source = RetrofitSource()
                }
            }

            // source was assigned inside the block if it was null, so the !! here does not fail.
            return source!!
        }
    }

}
