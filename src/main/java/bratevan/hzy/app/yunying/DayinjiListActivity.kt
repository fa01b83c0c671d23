/*
 * Shows a refreshable list of paired and nearby Bluetooth devices for one shop and reacts to the
 * Bluetooth events it subscribes to through EventBus. initView builds the adapter, registers
 * BTBroadcastReceiver and calls requestData, which clears mList and asks BluetoothUtil for the
 * paired list and a scan. Results are handled as BlueToothEvent messages that eventInfo turns into
 * DayinjiListInfoBean rows. mList is the same object DayinjiListAdapter reads, so every change
 * here is followed by an adapter notify, and the adapter calls back into requestDeletDayinji. The
 * receiver registered in initView is unregistered in onDestroy.
 */
package bratevan.hzy.app.yunying

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.yunying.bluetooth.BTBroadcastReceiver
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil

import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.bean.DayinjiListInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.ExecutorObj
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.LayoutHeader

import kotlinx.android.synthetic.main.common_activity_recycler_srl.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DayinjiListActivity : AppBaseActivity() {
    companion object {
        /**
         * Puts shopId into the intent under the key onCreate reads back.
         */
        fun newInstance(mContext: Context,shopId:Int) {
            mContext.startActivity(Intent(mContext, DayinjiListActivity::class.java).putExtra("shopId",shopId))

        }
    }
    private var shopId = 0
    private var btBroadcastReceiver:BTBroadcastReceiver?=null
    /**
     * Set once a paired-list lookup and scan have been started. Only a first-page requestData
     * clears it, so load-more calls never start a second scan.
     */
    private var isLoadBlue = false
    /**
     * A non-zero dayinjiId renames the matching row in place, while 0 reloads the whole list.
     */
    class RefreshDayinjiListEvent{
        var dayinjiId = 0
        var name = ""
    }
    override fun getEmptyLayout(): View {
        return findViewById(R.id.srl)
    }
    override fun getLayoutId(): Int {
        return R.layout.common_activity_recycler_srl
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate, so shopId already holds the extra if the base class's
        // onCreate reaches code that reads it. A missing extra leaves it at 0.
        shopId = intent.getIntExtra("shopId",shopId)
        super.onCreate(savedInstanceState)

    }
    override fun onResume() {
        super.onResume()

    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("打印机")
        // mAdapter must be assigned before initData, because requestData calls
        // notifyDataSetChanged on it.
        mAdapter = initMainRecyclerAdapter(mContext, recycler_view, mList)
        srl.setOnRefreshListener { requestData(true) }
        srl.setOnLoadmoreListener { requestData(false) }
        srl.setBackgroundColor(resources.getColor(R.color.gray_f8))
        recycler_view.setBackgroundColor(resources.getColor(R.color.gray_f8))
        layout_header.getFabiaoText().visibility = View.GONE
        layout_header.getFabiaoText().text = "添加"
        layout_header.getFabiaoText().setTextColor(resources.getColor(R.color.main_color))
        layout_header.getFabiaoText().setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if(AppUtil.isFastClick()){
                    return
                }
                DayinjiDetailActivity.newInstance(mContext,shopId)
            }

        })
        registerBlueReceiver()
        initData()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(msg: BluetoothUtil.BlueToothEvent) {
        // msg.type selects the event: 1 carries one found device, 5 a list of paired ones, 4 only
        // logs, 3 a switch state, 2 a connect result, and 6 triggers a reload.
        when (msg.type) {
            1-> {
                msg.bluetoothDevice?.let {
                    LogUtil.show("====蓝牙搜索未配对设备=====address:==${it.address}===bondState:=${it.bondState}===name:=${it.name}","bluetooth")
                    val dayinjiListInfoBean = DayinjiListInfoBean()
                    dayinjiListInfoBean.name = it.name
                    dayinjiListInfoBean.model = it.address
                    dayinjiListInfoBean.bluetoothDevice = it
                    // Devices with no name, or with an address already listed, are dropped.
                    if(!dayinjiListInfoBean.name.isNullOrEmpty() && mList.none { row -> row?.model == it.address }) {
                        mList.add(dayinjiListInfoBean)
                    }
                }
                // Runs even when the device was null or filtered out, which only costs a redundant
                // rebind.
                mAdapter.notifyDataSetChanged()
            }
            5->{
                LogUtil.show("====蓝牙获取已配对设备=======","bluetooth")
                msg.list.forEach{
                    LogUtil.show("====蓝牙获取已配对设备=====address:==${it.address}===bondState:=${it.bondState}===name:=${it.name}","bluetooth")
                    val dayinjiListInfoBean = DayinjiListInfoBean()
                    dayinjiListInfoBean.name = it.name
                    dayinjiListInfoBean.model = it.address
                    dayinjiListInfoBean.bluetoothDevice = it
                    if(!dayinjiListInfoBean.name.isNullOrEmpty() && mList.none { row -> row?.model == it.address }) {
                        mList.add(dayinjiListInfoBean)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            4->{
                LogUtil.show("====蓝牙搜索完成=======","bluetooth")
            }
            3->{
                LogUtil.show("====蓝牙开启状态=======${msg.switchState}","bluetooth")
                // Only STATE_ON reloads. Any other state just logs, so the rows already shown stay
                // until the next refresh.
                if(msg.switchState == BluetoothAdapter.STATE_ON){
                    requestData(true)
                }
            }
            2->{
                msg.apply {
                    val popWindow = mContext.popWindow()
                    // The loading dialog is closed and the toast shown only while the context's
                    // popup is showing. connectPrinter in DayinjiListAdapter calls
                    // showDialogLoading(true) before connecting, so results for other connects
                    // only log and rebind.
                    if(popWindow!=null&&popWindow.isShowing){
                        mContext.showDialogLoading(false)
                        showToastCenterText(mContext,"打印机连接"+if(isResult)"成功" else "失败")
                    }
                    LogUtil.show("====蓝牙连接结果=======$isResult","bluetooth")
                    // The rebind lets each row compare its address with BluetoothUtil.device and
                    // switch its button label.
                    mAdapter.notifyDataSetChanged()
                    if(isResult && !isFromMain){
                        // A successful connect from this list posts an OrderPrintEvent whose bean is
                        // left null. MainActivity posts it for its own reconnects.
                        EventBus.getDefault().post(OrderPrintEvent())
                    }
                }
            }
            6->{
                LogUtil.show("====蓝牙配对状态改变=======","bluetooth")
                // A bond change clears and rescans, so every row's paired label is rebuilt.
                requestData(true)
            }
        }
    }

    /**
     * Registers the receiver even when Bluetooth is off. A later type 3 event with STATE_ON can
     * then reload the list.
     */
    private fun registerBlueReceiver() {
        btBroadcastReceiver = BTBroadcastReceiver()
        registerReceiver(btBroadcastReceiver,BluetoothUtil.makeFilters())
        mContext.let {
            LogUtil.show("====蓝牙是否开启=======${BluetoothUtil.isOpenBluetooth()}","bluetooth")
            if(!BluetoothUtil.isOpenBluetooth()){
                showToastCenterText(it,"蓝牙未开启,请先打开蓝牙")
            }

        }
    }

    /**
     * Requests the paired list first, then starts discovery. Both results are merged into mList by
     * eventInfo with the address check.
     */
    private fun initBlueTooth() {
        BluetoothUtil.getBoundedList()
        BluetoothUtil.startSearch()
    }

    /**
     * Unregisters only the receiver this activity registered, and only if registerBlueReceiver
     * ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        ExecutorObj.destroy()
        btBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
    }
    /**
     * Shared by reference with the adapter. Bluetooth rows use model to hold the device address,
     * which is what the duplicate check compares.
     */
    private val mList = arrayListOf<DayinjiListInfoBean?>()
    private lateinit var mAdapter: BaseRecyclerAdapter<DayinjiListInfoBean?>

    private fun initData() {
        showEmptyLoading()
        requestData(true)
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }


    /**
     * No remote request is made here, so both spinners are closed and the content view shown at
     * once. For example, pull-to-refresh with isFirst true resets the page to 1, clears mList,
     * clears isLoadBlue and starts a new scan. Load-more with isFirst false keeps the rows, and it
     * scans only if no scan was started since the last first-page call.
     */
    private fun requestData(isFirst: Boolean) {
        if(isFirst){
            setPageNum(1)
        }
        showEmptyContentView()
        srl.finishLoadmore()
        srl.finishRefresh()
        if(isFirst){
            isLoadBlue = false
            mList.clear()
        }
        mAdapter.notifyDataSetChanged()
        if(!isLoadBlue){
            isLoadBlue = true
            initBlueTooth()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(msg: RefreshDayinjiListEvent) {
        // With a non-zero id, the rows are scanned in order and only the first row whose id
        // matches is renamed. If no row matches, nothing changes.
        if(msg.dayinjiId!=0){
            val mSize = mList.size
                (0 until mSize).forEach{pos->
                    if(mList[pos]?.id==msg.dayinjiId){
                        mList[pos]?.name = msg.name
                        mAdapter.notifyDataSetChanged()
                        // Returns from eventInfo itself, not just from the lambda, so the loop
                        // stops after the first match.
                        return
                    }
                }
        }else{
            requestData(true)
        }
    }

    private fun initMainRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<DayinjiListInfoBean?>
    ): BaseRecyclerAdapter<DayinjiListInfoBean?> {
        recyclerView.setPadding(0, StringUtil.dp2px(12f), 0, 0)
        // The same list is passed as both list and items, so the adapter's reads and this
        // activity's edits see one ArrayList.
        var adapter = DayinjiListAdapter(this,list, baseActivity, R.layout.yunying_item_dayinji, list)
        val manager = LinearLayoutManager(baseActivity)
        manager.orientation = LinearLayoutManager.VERTICAL
        // A zero change duration removes the cross-fade that notifyDataSetChanged would otherwise
        // animate on every rebind.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        return adapter
    }


    /**
     * Removes the row locally by position only; deleteId is not used in the shown code. pos must
     * be a current index of mList, or removeAt throws.
     */
    fun requestDeletDayinji(deleteId:Int,pos:Int) {
        mList.removeAt(pos)
        mAdapter.notifyItemRemoved(pos)
        // notifyItemRemoved does not rebind the rows below, so a full refresh 500 ms later rebinds
        // them after the removal animation has had time to run.
        ExecutorObj.delayInvoke(mContext, 500, object :ExecutorObj.DelayCallBack{
            override fun callBack() {
                mAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * Posted after a successful connect from this list with bean left null.
     */
    class OrderPrintEvent{
        var bean:JPushBean?=null
    }
}
