/*
 * Runs the app's main three-tab screen and the background work tied to it. initView starts Baidu
 * location, styles the status bar, asks the server for upgrade data and builds a ViewPager of
 * order, operations and settings fragments that is driven by a custom tab layout. EventBus
 * handlers on the main thread react to location refreshes, Bluetooth printer connection results
 * and print requests. Orders that arrive while no printer socket is open are held in mListPrint
 * and printed on an io thread once a later print event finds a socket. onResume keeps a foreground
 * service running and reports the push registration id.
 */
package bratevan.hzy.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.mine.MineFragment
import bratevan.hzy.app.order.OrderTabFragment
import bratevan.hzy.app.util.isNoLoginToLogin
import bratevan.hzy.app.yunying.DayinjiListActivity
import bratevan.hzy.app.yunying.ForeGroundService
import bratevan.hzy.app.yunying.YunyingFragment
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil
import bratevan.hzy.app.yunying.bluetooth.PrintUtils
import cn.jpush.android.api.JPushInterface
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import hzy.app.baidumaplibrary.BaiduUtil
import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.basbean.UpgradeInfoBean
import hzy.app.networklibrary.basbean.XieyiBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.download.UpdateAppUtil
import hzy.app.networklibrary.util.AppManager
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.getCityLocation
import hzy.app.networklibrary.util.initAnimator
import hzy.app.networklibrary.util.requestUpdateRegisterIdShop
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainActivity : AppBaseActivity() {

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * press is always outside the 2000 ms window.
     */
    private var exitTime: Long = 0
    private lateinit var mAdapter: FragmentAdapter
    /**
     * The order of this list fixes the tab indices (0 orders, 1 operations, 2 settings), which
     * onTabSelected relies on when it picks the status bar style.
     */
    private val mList = ArrayList<BaseFragment>()
    private lateinit var mOrderTabFragment: OrderTabFragment
    private lateinit var mYunyingFragment: YunyingFragment
    private lateinit var mMineFragment: MineFragment

    //记录上次滑动位置
    private var lastPosition = 0

    private var baiduUtil: BaiduUtil? = null
    private var mLocationClient: LocationClient? = null
    /**
     * Assigned in initView before the first requestLocation call; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLocationListener: BDAbstractLocationListener

    //定位刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: BaiduUtil.RefreshLocation) {
        // A latitude of exactly 0.0 is treated as no fix, so a new location request is made
        // instead of an upload; a real point on the equator would also take this branch.
        if (event.latitude == 0.0) {
            requestLocation()
        } else {
            requestUploadLocation(event.longitude, event.latitude, getCityLocation(mContext))
        }
    }

    private fun requestUploadLocation(jingdu: Double, weidu: Double, address: String) {
    }

    //当前定位
    private fun requestLocation() {

        // The first call creates the client through BaiduUtil with the shared listener, and later
        // calls reuse it to ask for another fix. If baiduUtil is still null, the client stays null
        // and the next call tries to create it again.
        if (mLocationClient == null)
            mLocationClient = baiduUtil?.initLocation(mLocationListener)
        else
            mLocationClient?.requestLocation()
    }

    override fun getEmptyLayout(): View {
        return findViewById<FrameLayout>(R.id.root_layout)
    }

    override fun initView() {
        //漫游定位
        baiduUtil = BaiduUtil()
        // The listener gets this activity; both baiduUtil and the listener must be set before
        // requestLocation runs on the next line.
        mLocationListener = BaiduUtil.LocationListener(this)
        requestLocation()

        //状态栏样式
        AppUtil.setFullScreenImmersion(
            immersionBar(),
            mContext,
            true,
            true,
            R.color.white,
            false
        )
        mContext.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) //防止虚拟软键盘把布局顶上去的问题

        //检查更新
        requestUpgrade()

        // initData reads the launching intent for push and deep-link data, and initViewpager then
        // builds the tabs.
        initData()
        initViewpager()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * When a running instance gets a new intent, the same deep-link and push handling as in
     * initData runs against that intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.show("====onNewIntent=========", "scheme")
        getSchemeData(intent)
        jPush(intent)
    }

    private fun initData() {
        jPush(intent)
        getSchemeData(intent)
    }

    //接受通知
    private fun jPush(intent: Intent?) {
        // Looks for two kinds of push payload: a serialized JPushBean under "action", checked by
        // its type, and a message string with its type under "actionmessage" and
        // "actionmessagetype".
        if (intent != null) {
            if (intent.hasExtra("action")) {
                val jPushBean = intent.getSerializableExtra("action")
                if (jPushBean is JPushBean) {
                    when (jPushBean.type) {
                    }
                }
            }
            if (intent.hasExtra("actionmessage")) {
                val actionMessage = intent.getStringExtra("actionmessage")
                val type = intent.getStringExtra("actionmessagetype")
                actionMessage.startsWith("-")
            }
        }
    }

    //跳转处理
    private fun getSchemeData(intent: Intent?) {
        // Logs each part of the deep-link URI under the tag "scheme", then needs both the id and
        // type query parameters. For a query of id=12&type=1, type "1" picks the shop branch and
        // id parses to 12. A non-numeric id such as "abc" throws NumberFormatException, which is
        // caught and printed.
        if (intent != null) {
            // 获取URI
            val uri = intent.data
            if (uri != null) {
                // 获取完整的url信息
                val url = uri.toString()
                LogUtil.show("完整的url信息$url", "scheme")
                // 获取scheme
                val scheme = uri.scheme
                LogUtil.show("scheme部分$scheme", "scheme")
                // 获取host
                val host = uri.host
                LogUtil.show("host部分$host", "scheme")
                // 获取port
                val port = uri.port
                LogUtil.show("port部分$port", "scheme")

                // 获取authority
                val authority = uri.authority
                LogUtil.show("authority部分$authority", "scheme")
                // 获取访问路径
                val path = uri.path
                LogUtil.show("访问路径$path", "scheme")
                //获取访问路径列表
                val pathSegments = uri.pathSegments
                // Joins the path segments with "+++" for the log, so the path /a/b is logged as
                // a+++b.
                var pathSegmentsStr = ""
                pathSegments?.forEach {
                    pathSegmentsStr = if (pathSegmentsStr.isEmpty()) {
                        it
                    } else {
                        "$pathSegmentsStr+++$it"
                    }
                }
                LogUtil.show("访问路径pathSegments    $pathSegmentsStr", "scheme")
                // 获取query部分，没用?则是null
                val query = uri.query
                LogUtil.show("Query部分    $query", "scheme")
                // 获取query中参数的值
                val id = uri.getQueryParameter("id")
                val type = uri.getQueryParameter("type")
                if (id.isNullOrEmpty() || type.isNullOrEmpty()) return
                LogUtil.show("获取指定参数值id    $id", "scheme")
                LogUtil.show("获取指定参数值type    $type", "scheme")
                // Type "0" reads the id as a product id and "1" as a shop id; any other type value
                // matches no branch.
                when (type) {
                    "0" -> {
                        try {
                            val productId = id.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    "1" -> {
                        try {
                            val shopId = id.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        //后台运行
        if (!AppUtil.isServiceRunning(mContext, ForeGroundService::class.java.name)) {
            // The service is started only when AppUtil does not find it running by class name, so
            // repeated resumes issue no extra start calls.
            mContext.startService(Intent(mContext, ForeGroundService::class.java))
        }
        //上报registerId
        val registrationId = JPushInterface.getRegistrationID(mContext)
        // The JPush registration id can be empty until registration finishes, so it is sent only
        // once it is available, and then on every resume.
        if (!registrationId.isNullOrEmpty()) {
            requestUpdateRegisterIdShop(mContext, registrationId)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null state means a fresh launch rather than a restore. In that case every activity
        // AppManager tracks is finished before super.onCreate, leaving the main screen as the new
        // root.
        if (savedInstanceState == null) {
            AppManager.finishAllActivity()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
    }

    private fun fabuAction() {
        if (!isNoLoginToLogin(mContext)) {
            return
        }
    }

    //双击退出
    override fun onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms is
        // 1500 ms later, within 2000, so the activity closes. A press at 12500 ms would instead
        // show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast("再次点击退出${getString(R.string.app_name)}")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    //获取升级数据
    private fun getUpgradeExt(json: String?): UpgradeInfoBean? {
        // Only a string that starts with "{" is parsed as JSON. Any other input, or a Gson
        // failure, gives null, so the caller shows no upgrade prompt.
        if (!json.isNullOrEmpty()) {
            if (json.startsWith("{")) {
                try {
                    val type = object : TypeToken<UpgradeInfoBean>() {}.type
                    val info = Gson().fromJson<UpgradeInfoBean>(json, type)
                    return info
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }
        return null
    }


    private fun requestUpgrade() {
        // Calls getXieyi(-10) and reads the returned bean's content field as upgrade JSON. This
        // runs from initView and again after the install-permission result.
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().getXieyi(-10),
            mContext,
            this,
            object : HttpObserver<XieyiBean>(mContext) {
                override fun next(t: BaseResponse<XieyiBean>) {
                    BaseRequestUtil.nextInfoCommon(
                        mContext,
                        this@MainActivity,
                        null,
                        1
                    )
                    // The content must be non-empty. A parsed UpgradeInfoBean is passed to
                    // UpdateAppUtil.checkAndroidO, and any exception from parsing or that check is
                    // caught so the response handler ends quietly.
                    if (t.data != null && !t.data!!.content.isNullOrEmpty()) {
                        try {
                            getUpgradeExt(t.data!!.content)?.let {
                                UpdateAppUtil.checkAndroidO(mContext, it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                    }
                }

                // Errors go to the shared errorInfoCommon handler; nothing here retries the
                // request.
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@MainActivity, errorInfo, null, 1, false)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After RESULT_OK from the install-permission screen, the upgrade check runs again.
        if (resultCode == Activity.RESULT_OK && requestCode == UpdateAppUtil.REQUEST_CODE_INSTALL) {
            requestUpgrade()
        }
    }

    //初始化viewPager
    private fun initViewpager() {

        // Clearing first keeps a second call from adding the fragments twice.
        mList.clear()
        // strings, resArray and mList are all indexed by the same i in the loop below, so they
        // must keep the same length and order.
        val strings = arrayOf("订单", "运营", "设置")
        val resArray = arrayOf(
            R.drawable.main_tab1_selector,
            R.drawable.main_tab2_selector,
            R.drawable.main_tab3_selector
        )
        mOrderTabFragment = OrderTabFragment.newInstance(OrderTabFragment.ENTRY_TYPE_MAIN, 0, 0)
        mYunyingFragment = YunyingFragment.newInstance()
        mMineFragment = MineFragment.newInstance()
        mList.add(mOrderTabFragment)
        mList.add(mYunyingFragment)
        mList.add(mMineFragment)

        // The limit equals the page count (3), so every fragment stays attached instead of being
        // destroyed when the user swipes away from it.
        viewpager.offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList, strings.toList())
        viewpager.adapter = mAdapter

        tab_layout.setTabMode(XTabLayout.MODE_FIXED)
        tab_layout.setupWithViewPager(viewpager)

        // Each tab gets an equal share of the screen width; on a 1080 px wide display each of the
        // three tabs is 360 px wide.
        val width = AppUtil.getDisplayW()

        for (i in mList.indices) {
            // If a tab is missing, the method returns at once, so the tab listener below is not
            // installed either.
            val tab: XTabLayout.Tab = tab_layout.getTabAt(i)
                    ?: return //因为传入了ViewPager后，setupWithViewPager会自动创建一个tab，所以这个地方不需要去创建tab了
            val rootView =
                LayoutInflater.from(mContext).inflate(R.layout.main_item_tab_img_text, null)

            tab.customView = rootView

            val tabRootLayout: FrameLayout = rootView.findViewById(R.id.tab_root_layout)
            tabRootLayout.viewSetLayoutParamsWh(
                width / mList.size,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rootView.findViewById<ImageView>(R.id.tab_img)
                .setBackgroundResource(resArray[i])
            val tv = rootView.findViewById<TextViewApp>(R.id.tab_text)
            tv.text = strings[i]
            // The pager starts on page 0, so only the first custom view starts selected and its
            // selector drawables show the active state.
            rootView.isSelected = i == 0
        }

        // On selection the handler records the position, plays the tab animation, jumps the pager
        // without a smooth scroll and reapplies the status bar style. Tabs 0 and 1 pass true as
        // the fourth argument and tab 2 passes false. Reselecting a tab only replays the
        // animation.
        tab_layout.setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {
                tab.getmView().initAnimator()
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                lastPosition = tab.position
                tab.getmView().initAnimator()
                viewpager.setCurrentItem(tab.position, false)
                when (tab.position) {
                    0, 1 -> AppUtil.setFullScreenImmersion(
                        immersionBar(),
                        mContext,
                        true,
                        true,
                        R.color.white,
                        false
                    )
                    else -> AppUtil.setFullScreenImmersion(
                        immersionBar(),
                        mContext,
                        true,
                        false,
                        R.color.white,
                        false
                    )
                }
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }
        })
    }

    companion object {
        @JvmOverloads
        fun newInstance(mContext: BaseActivity, isRecreate: Boolean = false) {
            mContext.startActivity(Intent(mContext, MainActivity::class.java))
            if (isRecreate) mContext.overridePendingTransition(
                R.anim.start_anim,
                R.anim.out_anim
            )
        }
    }

    //蓝牙连接结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: BluetoothUtil.BlueToothEvent) {
        // Only events flagged isFromMain are handled, and only type 2 has a branch. A successful
        // connection posts an argument-less OrderPrintEvent, so the handler below prints any
        // orders that were waiting.
        if (event.isFromMain) {
            when (event.type) {
                2 -> {//连接结果
                    showToastCenterText(mContext, "打印机连接${if(event.isResult)"成功" else "失败"}")
                    LogUtil.show("====蓝牙打印机连接结果${if(event.isResult)"成功" else "失败"}=======${event.isResult}","bluetooth")
                    if (event.isResult) {
                        EventBus.getDefault().post(DayinjiListActivity.OrderPrintEvent())
                    }
                }
            }
        }
    }

    /**
     * Orders received while no printer socket was open; they stay here until a later print event
     * finds a socket.
     */
    private var mListPrint = ArrayList<JPushBean>()
    //自动打印订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: DayinjiListActivity.OrderPrintEvent) {
        LogUtil.show("========BluetoothUtil.socket:${BluetoothUtil.socket}===mListPrint.size:${mListPrint.size}====","bluetooth")
        // Without a socket, the app tries to reconnect if a device is known, or tells the user to
        // connect on the printer screen. In both cases the event's order is kept in mListPrint for
        // a later event.
        if (BluetoothUtil.socket == null) {
            if(BluetoothUtil.device != null){
                showToastCenterText(mContext, "蓝牙打印机未连接\n尝试重连中...")
                LogUtil.show("====蓝牙打印机未连接,尝试重连中...","bluetooth")
                BluetoothUtil.connectDevice(BluetoothUtil.device, true)
            }else{
                showToastCenterText(mContext, "蓝牙打印机未连接\n请到打印机界面连接打印机")
                LogUtil.show("====蓝牙打印机未连接,请到打印机界面连接打印机","bluetooth")
            }
            val bean = event.bean
            bean?.let {
                mListPrint.add(it)
            }
        } else {
            // Queued orders print first and this event's order last, all on the io thread.
            // printOrder catches its own errors, so one failed order does not stop the rest.
            // The io thread walks a copy of the queue; onNext is always emitted, so the orders of
            // that copy are taken off the queue afterwards on the main thread even if some prints
            // failed, and orders queued meanwhile stay.
            val list = ArrayList(mListPrint)
            Observable.create(Observable.OnSubscribe<String> { subscriber ->
                try {
                    list.forEach {
                        if (!TextUtils.isEmpty(it.content)) {
                            printOrder(it.content)
                        }
                    }
                    val bean = event.bean
                    bean?.let {
                        if (!TextUtils.isEmpty(it.content)) {
                            printOrder(it.content)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                subscriber.onNext("")
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result: String? ->
                    mListPrint.removeAll(list)
                }
        }
    }

    /**
     * Sets PrintUtils to the current socket's output stream before every print, so a socket
     * replaced by a reconnect is picked up. With no socket, nothing is written.
     */
    private fun printOrder(content: String){
        try{
            BluetoothUtil.socket?.let {
                //打开打印机连接
                PrintUtils.setOutputStream(it.outputStream)
                //打印文字
                PrintUtils.printText(content)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
