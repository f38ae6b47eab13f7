/*
 * Declares the app's backend operations as RxJava Observables of BaseResponse. Callers pass only
 * their own values. The token, _channelid_ and lang fields that RetrofitApi requires are absent
 * here, so an implementation forwarding to RetrofitApi has to supply them. Paged lists take a page
 * number, and recharge calls take a RechargeType and an rmb amount.
 */
package com.melvenix.app.data.repository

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
import com.melvenix.app.ui.home_page.recharge.RechargeType

import io.reactivex.Observable

import retrofit2.http.Field

interface ISource {

    fun phoneLogin(phone: String, captcha: String) : Observable<BaseResponse<UserInfo>>

    fun sendSms(phone: String) : Observable<BaseResponse<String>>

    fun thirdLogin(openId: String, platform: String, extras: String) : Observable<BaseResponse<UserInfo>>

    fun autoLogin(token: String) : Observable<BaseResponse<UserInfo>>

    fun getAppConfig() : Observable<BaseResponse<AppConfig>>

    fun getMachineInfo(machineId: String) : Observable<BaseResponse<MachineInfo.MachineDetails>>

    fun getBannerList() : Observable<BaseResponse<List<BannerBean>>>

    fun getDollMachineList(page: Int) : Observable<BaseResponse<ToyMachineBean.ToyMachineBeanInfo>>

    fun getCostHistory(page: Int) : Observable<BaseResponse<MutableList<CostHistory>>>

    /**
     * Unlike the other user-scoped calls, this one takes the user id explicitly; RetrofitApi sends
     * it as uid next to the token.
     */
    fun getPlayList(userId: String, page: Int) : Observable<BaseResponse<HistoryInfo.HistoryDetails>>

    fun getPayList() : Observable<BaseResponse<RechargeInfo.RechargeDetails>>

    fun getOrderList(page: Int) : Observable<BaseResponse<OrderInfo.Order>>

    /**
     * RetrofitApi sends each id as a repeated toy_ids[] field and adressId as ress_id.
     */
    fun orderPost(dollIds: Array<String>, adressId: String) : Observable<BaseResponse<String>>

    fun getComplainList(): Observable<BaseResponse<MutableList<ComplainItem>>>

    fun complainPost(complainId: String, complainValue: String, play_id: String): Observable<BaseResponse<String>>

    /**
     * Takes a List while RetrofitApi.backpackExchangeGold takes an Array, so the list has to be
     * converted before forwarding.
     */
    fun backpackExchangeGold(ids: List<String>) : Observable<BaseResponse<String>>

    fun getAllDollList(page: Int) : Observable<BaseResponse<BackPackInfo.BackPackDetails>>

    /**
     * Both this and generateWechatOrder map to RetrofitApi's Order/pay with the same fields;
     * RetrofitApi takes the action as a String, so the RechargeType has to be turned into one.
     */
    fun generateOrder(type: RechargeType, rmb: Int) : Observable<BaseResponse<String>>

    fun getAllSystemMessage(page: Int) : Observable<BaseResponse<SystemMessage.SystemMessageInfo>>

    fun getAllUserAddress() : Observable<BaseResponse<List<AddressBean>>>

    fun createUserAddress(name: String, phone: String, region: String, address: String) : Observable<BaseResponse<String>>

    fun updateUserAddress(name: String, phone: String, region: String, address: String, addressId: String) : Observable<BaseResponse<String>>

    fun deleteUserAddress(addressId: String) : Observable<BaseResponse<String>>

    fun getInviteFriendsInfo() : Observable<BaseResponse<InviteFriendsInfo.InviteFriendsDetails>>

    /**
     * num is sent as the touid field.
     */
    fun postInviteNum(num: String) : Observable<BaseResponse<InputMessage>>

    fun feedBack(content: String) : Observable<BaseResponse<String>>

    /**
     * sign travels as the field named signture; the result payload is left untyped as Any.
     */
    fun googlePay(@Field("data") data : String, @Field("signture") sign: String): Observable<BaseResponse<Any>>

    fun generateWechatOrder(type: RechargeType, rmb: Int) : Observable<BaseResponse<WechatOrder>>


}
