/*
 * Declares the shop backend's calls for Retrofit, which BaseRequestUtil turns into an
 * implementation. Each method returns a cold RxJava Observable, so no request goes out until
 * BaseRequestUtil subscribes. Paths are relative to Retrofit's placeholder base URL, and
 * BaseRequestUtil's interceptor moves them onto Constant.BASE_URL. Fields with a nullable Kotlin
 * type (status and isInService in orderListSj, isReply in commentListSj, keywords in tukuListSj)
 * are left out of the form when null. qianbaoSj has no fields and so no form annotation, because
 * Retrofit rejects a form-encoded method without a @Field.
 */
package hzy.app.networklibrary.base

import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.basbean.NotifyListInfoBean
import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.XieyiBean
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.GoodPhotoInfoBean
import hzy.app.networklibrary.bean.LoginInfoBean
import hzy.app.networklibrary.bean.ManjianInfoBean
import hzy.app.networklibrary.bean.OrderCommentListInfoBean
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.bean.QianbaoListInfoBean
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean
import hzy.app.networklibrary.bean.TixianDetailBean
import hzy.app.networklibrary.bean.TongjiInfoBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * The shop backend. Every call is a form POST to api/<method name>; the answer is
 * {"code":200,"msg":"...","data":...} (BaseResponse). The saved token goes in the "token" header.
 */
interface HttpApi {

    // ---- account and configuration
    @FormUrlEncoded
    @POST("api/loginSj")
    fun loginSj(@Field("phone") phone: String, @Field("password") password: String): Observable<BaseResponse<LoginInfoBean>>

    /**
     * Both passwords go as plain form fields. Like most actions here, the answer's data is just a
     * String.
     */
    @FormUrlEncoded
    @POST("api/updatePasswordSj")
    fun updatePasswordSj(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Observable<BaseResponse<String>>

    /**
     * Sends the registration id as given; the answer carries no data beyond the envelope.
     */
    @FormUrlEncoded
    @POST("api/updateRegisterIdSj")
    fun updateRegisterIdSj(@Field("registrationId") registrationId: String): Observable<BaseResponse<String>>

    /**
     * The Int type selects which text is returned. The answer is a single XieyiBean whose content
     * is that text.
     */
    @FormUrlEncoded
    @POST("api/getXieyi")
    fun getXieyi(@Field("type") type: Int): Observable<BaseResponse<XieyiBean>>

    /**
     * Answers with one KindInfoBean, not a list as kindList does.
     */
    @FormUrlEncoded
    @POST("api/tixianbili")
    fun tixianbili(@Field("type") type: Int): Observable<BaseResponse<KindInfoBean>>

    // ---- orders
    @FormUrlEncoded
    @POST("api/orderListSj")
    fun orderListSj(@Field("shopId") shopId: Int, @Field("pageNum") pageNum: Int, @Field("status") status: Int?,
                    @Field("isInService") isInService: Int?, @Field("pageSize") pageSize: Int): Observable<BaseResponse<BasePageInfoBean<OrderInfoBean>>>

    /**
     * Order ids are Strings in every call that takes one, unlike the Int ids of shops, goods and
     * other records.
     */
    @FormUrlEncoded
    @POST("api/orderInfoSj")
    fun orderInfoSj(@Field("orderId") orderId: String): Observable<BaseResponse<OrderInfoBean>>

    /**
     * The status Int is sent as given; its values are not defined in this interface.
     */
    @FormUrlEncoded
    @POST("api/updateOrderStatusSj")
    fun updateOrderStatusSj(@Field("orderId") orderId: String, @Field("status") status: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/beicanWanchengSj")
    fun beicanWanchengSj(@Field("orderId") orderId: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/deleteOrderSj")
    fun deleteOrderSj(@Field("orderId") orderId: String): Observable<BaseResponse<String>>

    /**
     * Filters by status only, with no shopId field.
     */
    @FormUrlEncoded
    @POST("api/orderTongjiSj")
    fun orderTongjiSj(@Field("status") status: Int): Observable<BaseResponse<TongjiInfoBean>>

    // ---- shops
    @FormUrlEncoded
    @POST("api/shopInfoSj")
    fun shopInfoSj(@Field("shopId") shopId: Int): Observable<BaseResponse<ShopDetailInfoBean>>

    /**
     * Despite pageNum, the answer is a plain List, so it carries no total or isLastPage.
     */
    @FormUrlEncoded
    @POST("api/shopListSj")
    fun shopListSj(@Field("pageNum") pageNum: Int): Observable<BaseResponse<List<ShopDetailInfoBean>>>

    /**
     * Thirteen fields, all required. Coordinates and opening times go as Strings exactly as the
     * caller formats them, and the answer returns no shop object.
     */
    @FormUrlEncoded
    @POST("api/createShopSj")
    fun createShopSj(@Field("name") name: String, @Field("logo") logo: String, @Field("description") description: String,
                     @Field("parentCategoryId") parentCategoryId: Int, @Field("categoryId") categoryId: Int,
                     @Field("startTime") startTime: String, @Field("endTime") endTime: String, @Field("phone") phone: String,
                     @Field("landline") landline: String, @Field("localCity") localCity: String, @Field("lon") lon: String,
                     @Field("lat") lat: String, @Field("address") address: String): Observable<BaseResponse<String>>

    /**
     * Same fields as createShopSj with shopId in front. Callers pass them positionally, so both
     * parameter lists must keep the same order.
     */
    @FormUrlEncoded
    @POST("api/updateShopSj")
    fun updateShopSj(@Field("shopId") shopId: Int, @Field("name") name: String, @Field("logo") logo: String, @Field("description") description: String,
                     @Field("parentCategoryId") parentCategoryId: Int, @Field("categoryId") categoryId: Int,
                     @Field("startTime") startTime: String, @Field("endTime") endTime: String, @Field("phone") phone: String,
                     @Field("landline") landline: String, @Field("localCity") localCity: String, @Field("lon") lon: String,
                     @Field("lat") lat: String, @Field("address") address: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/updateShopDefaultSj")
    fun updateShopDefaultSj(@Field("shopId") shopId: Int, @Field("isDefault") isDefault: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/updateShopStatusSj")
    fun updateShopStatusSj(@Field("shopId") shopId: Int, @Field("status") status: Int): Observable<BaseResponse<String>>

    /**
     * isAutoReceive is an Int flag, like isDefault and status above.
     */
    @FormUrlEncoded
    @POST("api/updateShopZidongjdSj")
    fun updateShopZidongjdSj(@Field("shopId") shopId: Int, @Field("isAutoReceive") isAutoReceive: Int): Observable<BaseResponse<String>>

    /**
     * Kotlin callers that omit parentId send 0. Java callers must pass it, since the interface
     * declares no overloads.
     */
    @FormUrlEncoded
    @POST("api/kindList")
    fun kindList(@Field("type") type: Int, @Field("parentId") parentId: Int = 0): Observable<BaseResponse<List<KindInfoBean>>>

    @FormUrlEncoded
    @POST("api/updateShopGonggaoSj")
    fun updateShopGonggaoSj(@Field("shopId") shopId: Int, @Field("notice") notice: String): Observable<BaseResponse<String>>

    /**
     * Price and duration are Strings, sent exactly as entered.
     */
    @FormUrlEncoded
    @POST("api/updateShopPeisongfeiSj")
    fun updateShopPeisongfeiSj(@Field("shopId") shopId: Int, @Field("deliveryPrice") deliveryPrice: String,
                               @Field("deliveryDuration") deliveryDuration: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/addShopYyzzSj")
    fun addShopYyzzSj(@Field("shopId") shopId: Int, @Field("businessPhoto") businessPhoto: String,
                      @Field("cardFront") cardFront: String, @Field("cardBack") cardBack: String): Observable<BaseResponse<String>>

    /**
     * Unlike addShopYyzzSj, the record to change is named by id as well as shopId.
     */
    @FormUrlEncoded
    @POST("api/updateShopYyzzSj")
    fun updateShopYyzzSj(@Field("id") id: Int, @Field("shopId") shopId: Int, @Field("businessPhoto") businessPhoto: String,
                         @Field("cardFront") cardFront: String, @Field("cardBack") cardBack: String): Observable<BaseResponse<String>>

    /**
     * Paged, but no pageSize is sent, unlike orderListSj and commentListSj.
     */
    @FormUrlEncoded
    @POST("api/manjianListSj")
    fun manjianListSj(@Field("shopId") shopId: Int, @Field("pageNum") pageNum: Int): Observable<BaseResponse<BasePageInfoBean<ManjianInfoBean>>>

    /**
     * Returns the created record as data, where most create calls answer with a String only.
     */
    @FormUrlEncoded
    @POST("api/createManjianSj")
    fun createManjianSj(@Field("shopId") shopId: Int, @Field("useCondition") useCondition: String,
                        @Field("reducePrice") reducePrice: String): Observable<BaseResponse<ManjianInfoBean>>

    @FormUrlEncoded
    @POST("api/deleteManjianSj")
    fun deleteManjianSj(@Field("id") id: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/notifyListSj")
    fun notifyListSj(@Field("pageNum") pageNum: Int): Observable<BaseResponse<BasePageInfoBean<NotifyListInfoBean>>>

    /**
     * Several ids travel in one String. How they are joined is not set by this interface;
     * deleteGoodSj and deleteCommentSj take the same shape.
     */
    @FormUrlEncoded
    @POST("api/deleteNotifySj")
    fun deleteNotifySj(@Field("ids") ids: String): Observable<BaseResponse<String>>

    // ---- goods
    @FormUrlEncoded
    @POST("api/goodsListSj")
    fun goodsListSj(@Field("shopId") shopId: Int): Observable<BaseResponse<List<ShopKindGoodInfoBean>>>

    @FormUrlEncoded
    @POST("api/updateGoodStatusSj")
    fun updateGoodStatusSj(@Field("goodsId") goodsId: Int, @Field("status") status: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/goodCategoryListSj")
    fun goodCategoryListSj(@Field("shopId") shopId: Int, @Field("pageNum") pageNum: Int): Observable<BaseResponse<BasePageInfoBean<KindInfoBean>>>

    /**
     * Answers with the new kind as a KindInfoBean, so the caller gets its id without reloading.
     */
    @FormUrlEncoded
    @POST("api/addGoodKindSj")
    fun addGoodKindSj(@Field("shopId") shopId: Int, @Field("kindName") kindName: String): Observable<BaseResponse<KindInfoBean>>

    @FormUrlEncoded
    @POST("api/updateGoodKindSj")
    fun updateGoodKindSj(@Field("kindId") kindId: Int, @Field("kindName") kindName: String): Observable<BaseResponse<String>>

    /**
     * Kinds are addressed by kindId here and in updateGoodKindSj, but the list comes from
     * goodCategoryListSj pages.
     */
    @FormUrlEncoded
    @POST("api/deleteGoodKindSj")
    fun deleteGoodKindSj(@Field("kindId") kindId: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/goodInfoSj")
    fun goodInfoSj(@Field("goodsId") goodsId: Int): Observable<BaseResponse<GoodInfoBean>>

    /**
     * Thirteen fields. Prices, discount and startBuy are Strings sent as typed, while categoryId,
     * status and unit are Ints.
     */
    @FormUrlEncoded
    @POST("api/createGoodSj")
    fun createGoodSj(@Field("shopId") shopId: Int, @Field("photo") photo: String, @Field("name") name: String,
                     @Field("price") price: String, @Field("startBuy") startBuy: String, @Field("categoryId") categoryId: Int,
                     @Field("status") status: Int, @Field("discount") discount: String, @Field("packagePrice") packagePrice: String,
                     @Field("description") description: String, @Field("goodsSpec") goodsSpec: String,
                     @Field("goodsAttr") goodsAttr: String, @Field("unit") unit: Int): Observable<BaseResponse<String>>

    /**
     * Same fields as createGoodSj with goodsId in front. Keep both parameter lists in the same
     * order, because callers pass them positionally.
     */
    @FormUrlEncoded
    @POST("api/updateGoodSj")
    fun updateGoodSj(@Field("goodsId") goodsId: Int, @Field("shopId") shopId: Int, @Field("photo") photo: String, @Field("name") name: String,
                     @Field("price") price: String, @Field("startBuy") startBuy: String, @Field("categoryId") categoryId: Int,
                     @Field("status") status: Int, @Field("discount") discount: String, @Field("packagePrice") packagePrice: String,
                     @Field("description") description: String, @Field("goodsSpec") goodsSpec: String,
                     @Field("goodsAttr") goodsAttr: String, @Field("unit") unit: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/deleteGoodSj")
    fun deleteGoodSj(@Field("ids") ids: String): Observable<BaseResponse<String>>

    /**
     * A null keywords value leaves the field out of the form entirely.
     */
    @FormUrlEncoded
    @POST("api/tukuListSj")
    fun tukuListSj(@Field("pageNum") pageNum: Int, @Field("keywords") keywords: String?): Observable<BaseResponse<BasePageInfoBean<GoodPhotoInfoBean>>>

    // ---- reviews
    @FormUrlEncoded
    @POST("api/commentListSj")
    fun commentListSj(@Field("shopId") shopId: Int, @Field("isReply") isReply: Int?, @Field("pageNum") pageNum: Int,
                      @Field("pageSize") pageSize: Int): Observable<BaseResponse<BasePageInfoBean<OrderCommentListInfoBean>>>

    /**
     * Replies to the comment with this Int id; the answer carries only a String.
     */
    @FormUrlEncoded
    @POST("api/replyCommentSj")
    fun replyCommentSj(@Field("id") id: Int, @Field("content") content: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/deleteCommentSj")
    fun deleteCommentSj(@Field("ids") ids: String): Observable<BaseResponse<String>>

    // ---- wallet
    @POST("api/qianbaoSj")
    fun qianbaoSj(): Observable<BaseResponse<PersonInfoBean.WalletInfoBean>>

    /**
     * Paged per shop, with no pageSize field.
     */
    @FormUrlEncoded
    @POST("api/qianbaoListSj")
    fun qianbaoListSj(@Field("shopId") shopId: Int, @Field("pageNum") pageNum: Int): Observable<BaseResponse<BasePageInfoBean<QianbaoListInfoBean>>>

    /**
     * Looked up by a String orderId, like the order calls.
     */
    @FormUrlEncoded
    @POST("api/tixianDetailSj")
    fun tixianDetailSj(@Field("orderId") orderId: String): Observable<BaseResponse<TixianDetailBean>>

    /**
     * money is a String, so it is sent without any rounding or formatting in this layer.
     */
    @FormUrlEncoded
    @POST("api/tixianSj")
    fun tixianSj(@Field("shopId") shopId: Int, @Field("money") money: String): Observable<BaseResponse<String>>
}
