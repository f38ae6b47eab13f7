/*
 * Describes the backend endpoints for Retrofit, which generates the implementation at runtime.
 * Every method is a POST with a form-encoded body built from its @Field parameters, and returns an
 * RxJava Observable that emits the parsed BaseResponse. Every call sends lang, and every call
 * except googlePay sends _channelid_. User-scoped calls send the token as a body field rather than
 * a header. Renaming a parameter changes nothing on the wire, but changing a @Field name does.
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

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RetrofitApi {

    /**
     * openId, platform and extras go out as openid, type and payload; like phoneLogin and
     * autoLogin, this call yields UserInfo.
     */
    @POST("auth/login")
    @FormUrlEncoded
    fun thirdLogin(@Field("openid") openId: String,
                   @Field("type") platform: String,
                   @Field("payload") extras: String,
                   @Field("_channelid_") channelId: String,
                   @Field("lang") lang: String
    ): Observable<BaseResponse<UserInfo>>

    /**
     * Needs no token, and the data of the response is a plain String.
     */
    @POST("SMS/sendSMS")
    @FormUrlEncoded
    fun sendSms(@Field("phone") phone: String,
                @Field("_channelid_") channelId: String,
                @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Posts a phone and captcha pair to SMS/verify; it is the phone counterpart of thirdLogin.
     */
    @POST("SMS/verify")
    @FormUrlEncoded
    fun phoneLogin(@Field("phone") phone: String,
                   @Field("captcha") captcha: String,
                   @Field("_channelid_") channelId: String,
                   @Field("lang") lang: String
    ): Observable<BaseResponse<UserInfo>>

    /**
     * Exchanges a stored token for UserInfo without phone or third-party credentials.
     */
    @POST("user/autoLogin")
    @FormUrlEncoded
    fun autoLogin(@Field("token") token: String,
                  @Field("_channelid_") channelId: String,
                  @Field("lang") lang: String
    ): Observable<BaseResponse<UserInfo>>

    /**
     * Config and banners carry no token, so they can be fetched before any login.
     */
    @POST("app/config")
    @FormUrlEncoded
    fun getAppConfig(@Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<AppConfig>>

    @POST("app/banner")
    @FormUrlEncoded
    fun getBannerList(@Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<List<BannerBean>>>

    /**
     * A public paged list that sends a page number but no token.
     */
    @POST("PushCoinMachine/getMachineList")
    @FormUrlEncoded
    fun getDollMachineList(@Field("page") page: Int,
                           @Field("_channelid_") channelId: String,
                           @Field("lang") lang: String
    ): Observable<BaseResponse<ToyMachineBean.ToyMachineBeanInfo>>

    /**
     * Machine details need both the token and the machine_id.
     */
    @POST("ToyMachine/getMachineInfo")
    @FormUrlEncoded
    fun getMachineInfo(@Field("token") token: String,
                             @Field("machine_id") machineId: String,
                             @Field("_channelid_") channelId: String,
                             @Field("lang") lang: String
    ): Observable<BaseResponse<MachineInfo.MachineDetails>>

    /**
     * Paged by page; the user comes from the token alone.
     */
    @POST("User/consume")
    @FormUrlEncoded
    fun getCostHistory(@Field("token") token: String,
                       @Field("page") page: Int,
                       @Field("_channelid_") channelId: String,
                       @Field("lang") lang: String
    ): Observable<BaseResponse<MutableList<CostHistory>>>

    /**
     * Sends uid as well as token, which makes it the only paged history call with an explicit user
     * id.
     */
    @POST("User/playList")
    @FormUrlEncoded
    fun getPlayList(@Field("token") token: String,
                    @Field("uid") userId: String,
                    @Field("page") page: Int,
                    @Field("_channelid_") channelId: String,
                    @Field("lang") lang: String
    ): Observable<BaseResponse<HistoryInfo.HistoryDetails>>

    /**
     * The only call that sends client and version fields, both as Strings.
     */
    @POST("User/payList")
    @FormUrlEncoded
    fun getPayList(@Field("client") client: String,
                   @Field("token") token: String,
                   @Field("version") version: String,
                   @Field("_channelid_") channelId: String,
                   @Field("lang") lang: String
    ): Observable<BaseResponse<RechargeInfo.RechargeDetails>>

    @POST("User/orderList")
    @FormUrlEncoded
    fun getOrderList(@Field("token") token: String,
                     @Field("page") page: Int,
                     @Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<OrderInfo.Order>>

    @POST("User/orderPost")
    @FormUrlEncoded
    fun orderPost(@Field("toy_ids[]") dollIds: Array<String>,
                  @Field("ress_id") adressIds: String,
                  @Field("token") token: String,
                  @Field("_channelid_") channelId: String,
                  @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Returns the ComplainItem list; only token, channel and language are sent.
     */
    @POST("User/complain")
    @FormUrlEncoded
    fun getComplainList(@Field("token") token: String,
                     @Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<MutableList<ComplainItem>>>

    /**
     * Sends complain_id, complain_values and play_id together with the token; the response data is
     * a String.
     */
    @POST("User/complainPost")
    @FormUrlEncoded
    fun complainPost(@Field("complain_id") complainId: String,
                     @Field("token") token: String,
                     @Field("complain_values") complainValue: String,
                     @Field("play_id") play_id: String,
                     @Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Uses the same repeated toy_ids[] encoding as orderPost.
     */
    @POST("User/backpackExchange")
    @FormUrlEncoded
    fun backpackExchangeGold(@Field("toy_ids[]") toys: Array<String>,
                     @Field("token") token: String,
                     @Field("_channelid_") channelId: String,
                     @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Paged backpack list; page comes first here, which only changes the order of pairs in the
     * body.
     */
    @POST("Backpack/getAll")
    @FormUrlEncoded
    fun getAllDollList(@Field("page") page: Int,
                             @Field("token") token: String,
                             @Field("_channelid_") channelId: String,
                             @Field("lang") lang: String
    ): Observable<BaseResponse<BackPackInfo.BackPackDetails>>

    /**
     * Shares Order/pay and its fields with generateWechatOrder. Only the declared response type
     * differs, String here and WechatOrder there, so the caller must pick the method whose type
     * matches the data the server returns for that action.
     */
    @POST("Order/pay")
    @FormUrlEncoded
    fun generateOrder(@Field("action") action: String,
                          @Field("uid") userId: String,
                          @Field("rmb") rmb: Int,
                          @Field("token") token: String,
                          @Field("_channelid_") channelId: String,
                          @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Paged system messages scoped by token.
     */
    @POST("Message/getAll")
    @FormUrlEncoded
    fun getAllSystemMessage(@Field("token") token: String,
                           @Field("page") page: Int,
                           @Field("_channelid_") channelId: String,
                           @Field("lang") lang: String
    ): Observable<BaseResponse<SystemMessage.SystemMessageInfo>>

    /**
     * The four address calls share the token, channel and lang fields; create and update also send
     * name, phone, region and address.
     */
    @POST("address/getUserAddress")
    @FormUrlEncoded
    fun getAllUserAddress(@Field("token") token: String,
                            @Field("_channelid_") channelId: String,
                            @Field("lang") lang: String
    ): Observable<BaseResponse<List<AddressBean>>>

    @POST("address/createUserAddress")
    @FormUrlEncoded
    fun createUserAddress(@Field("name") name: String,
                             @Field("phone") phone: String,
                             @Field("region") region: String,
                             @Field("address") address: String,
                             @Field("token") token: String,
                             @Field("_channelid_") channelId: String,
                             @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Same fields as createUserAddress plus addressId.
     */
    @POST("address/updateUserAddress")
    @FormUrlEncoded
    fun updateUserAddress(@Field("name") name: String,
                             @Field("phone") phone: String,
                             @Field("region") region: String,
                             @Field("address") address: String,
                             @Field("token") token: String,
                             @Field("addressId") addressId: String,
                             @Field("_channelid_") channelId: String,
                             @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Only addressId and the common fields are sent.
     */
    @POST("address/deleteUserAddress")
    @FormUrlEncoded
    fun deleteUserAddress(@Field("addressId") addressId: String,
                          @Field("token") token: String,
                          @Field("_channelid_") channelId: String,
                          @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * Reads invite details from app/referee; postInviteNum posts to User/referee instead.
     */
    @POST("app/referee")
    @FormUrlEncoded
    fun getInviteFriendsInfo(@Field("token") token: String,
                             @Field("_channelid_") channelId: String,
                             @Field("lang") lang: String
    ): Observable<BaseResponse<InviteFriendsInfo.InviteFriendsDetails>>

    /**
     * The num parameter is sent as touid, and the reply is parsed into InputMessage.
     */
    @POST("User/referee")
    @FormUrlEncoded
    fun postInviteNum(@Field("token") token: String,
                      @Field("touid") num: String,
                      @Field("_channelid_") channelId: String,
                      @Field("lang") lang: String
    ): Observable<BaseResponse<InputMessage>>

    /**
     * The feedback text goes out as content with the token.
     */
    @POST("User/feedback")
    @FormUrlEncoded
    fun feedBack(@Field("content") content: String,
                 @Field("token") token: String,
                 @Field("_channelid_") channelId: String,
                 @Field("lang") lang: String
    ): Observable<BaseResponse<String>>

    /**
     * See generateOrder: identical request, parsed into WechatOrder.
     */
    @POST("Order/pay")
    @FormUrlEncoded
    fun generateWechatOrder(@Field("action") action: String,
                          @Field("uid") userId: String,
                          @Field("rmb") rmb: Int,
                          @Field("token") token: String,
                          @Field("_channelid_") channelId: String,
                          @Field("lang") lang: String
    ): Observable<BaseResponse<WechatOrder>>

    /**
     * The only call without _channelid_. The wire name signture comes from the annotation, so
     * renaming the parameter leaves the request unchanged. The result data is typed only as Any.
     */
    @POST("order/googlePlay")
    @FormUrlEncoded
    fun googlePay(@Field("data") data:String,
                        @Field("signture")sign: String,
                        @Field("token")token: String,
                        @Field("lang")lang: String) : Observable<BaseResponse<Any>>
}
