package hzy.app.networklibrary.base

import android.content.Context
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.util.getToken
import hzy.app.networklibrary.util.showToastCenterText
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Runs the backend calls: off the main thread, answers on it. Each request goes to Constant.BASE_URL
 * (read per request) and carries the saved token.
 */
object BaseRequestUtil {
    private var appContext: Context? = null

    private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val base = HttpUrl.get(Constant.BASE_URL)
                val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                        .encodedPath(base.encodedPath() + request.url().encodedPath().removePrefix("/")).build()
                val token = appContext?.let { getToken(it) }.orEmpty()
                chain.proceed(request.newBuilder().url(url).header("token", token).build())
            }
            .build()

    @JvmField
    val httpApi: HttpApi = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(HttpApi::class.java)

    fun getHttpApi(): HttpApi = httpApi

    /** The OkHttp client, for calls outside the API interface (uploads). */
    fun getClient(context: Context): OkHttpClient {
        appContext = context.applicationContext
        return client
    }

    fun <T> requestApiEntity(apiList: Observable<BaseResponse<T>>?, context: BaseActivity, lifecycleOwner: Any, call: HttpObserver<in T>) =
            request(apiList, context, call)

    fun <T> requestApiList(apiList: Observable<BaseResponse<T>>?, context: BaseActivity, lifecycleOwner: Any, call: HttpObserver<in T>) =
            request(apiList, context, call)

    fun <T> requestApiPageList(apiList: Observable<BaseResponse<T>>?, context: BaseActivity, lifecycleOwner: Any, call: HttpObserver<in T>) =
            request(apiList, context, call)

    fun requestApiString(apiList: Observable<BaseResponse<String>>?, context: BaseActivity, lifecycleOwner: Any, call: HttpObserver<in String>) =
            request(apiList, context, call)

    @Suppress("UNCHECKED_CAST")
    private fun <T> request(apiList: Observable<BaseResponse<T>>?, context: BaseActivity, call: HttpObserver<*>) {
        appContext = context.applicationContext
        apiList?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(call as Subscriber<BaseResponse<T>>)
    }

    /**
     * After a successful answer: ends the pull-to-refresh / load-more of srl and hides the loading
     * dialog; type 0 (a page load) also shows the page content.
     */
    fun nextInfoCommon(context: BaseActivity, lifecycleOwner: Any?, srl: SmartRefreshLayout?, type: Int = 0) {
        srl?.finishRefresh()
        srl?.finishLoadmore()
        context.showDialogLoading(false)
        if (type == 0) {
            when (lifecycleOwner) {
                is BaseActivity -> lifecycleOwner.showEmptyContentView()
                is BaseFragment -> lifecycleOwner.showEmptyContentView()
            }
        }
    }

    /**
     * After a failure: as nextInfoCommon, then type 0 (a page load) shows the error view (tap to
     * retry); an action (type 1) only shows the message, unless isShowTip is false.
     */
    fun errorInfoCommon(context: BaseActivity, lifecycleOwner: Any?, errorInfo: String?, srl: SmartRefreshLayout?,
                        type: Int = 0, isShowTip: Boolean = true) {
        srl?.finishRefresh()
        srl?.finishLoadmore()
        context.showDialogLoading(false)
        if (type == 0) {
            when (lifecycleOwner) {
                is BaseActivity -> lifecycleOwner.showEmptyErrorView(errorInfo)
                is BaseFragment -> lifecycleOwner.showEmptyErrorView(errorInfo)
            }
        } else if (isShowTip) {
            showToastCenterText(context, errorInfo)
        }
    }
}
