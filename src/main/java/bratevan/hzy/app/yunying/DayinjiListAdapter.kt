/*
 * Binds each DayinjiListInfoBean row of the list shared with DayinjiListActivity to a card whose
 * single action button changes with the row's kind and state. Rows holding a bluetoothDevice show
 * their bond status and offer pairing or connecting through BluetoothUtil. Rows without one offer
 * renaming through DayinjiNameActivity and deleting after a confirmation dialog. Deletion is
 * handed back to the activity's requestDeletDayinji, which owns the list change and the adapter
 * notifications.
 */
package bratevan.hzy.app.yunying

import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.bean.DayinjiListInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.view.TextViewApp

/**
 * list and items are the same ArrayList passed by the activity. Binding reads list, so edits made
 * by the activity show after a notify.
 */
class DayinjiListAdapter(
    private val activity: DayinjiListActivity,
    private val list: ArrayList<DayinjiListInfoBean?>,
    private val baseActivity: BaseActivity,
    layoutId: Int, items: List<DayinjiListInfoBean?>
) : BaseRecyclerAdapter<DayinjiListInfoBean?>(layoutId, items) {



    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return MainViewHolder(view)
    }

    /**
     * Runs for every bind of a recycled view, so each visible field and the button listener are
     * set again on every path.
     */
    override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MainViewHolder)
            list[position]?.let { info ->
                holder.itemView.let {
                    // Shows the loading dialog before connecting. The activity closes it when the
                    // type 2 connect result arrives.
                    val connectPrinter = {
                       //显示 连接打印机
                        activity.mContext.showDialogLoading(true)
                        BluetoothUtil.connectDevice(info.bluetoothDevice, false)
                    }
                    val shanchuText = it.findViewById<TextViewApp>(R.id.shanchu_text)
                    val chongmingmingText = it.findViewById<TextViewApp>(R.id.chongmingming_text)

                    val statusDayinText = it.findViewById<TextViewApp>(R.id.status_dayin_text)
                    val nameDayinText = it.findViewById<TextViewApp>(R.id.name_dayin_text)
                    val xinghaoDayinText = it.findViewById<TextViewApp>(R.id.xinghao_dayin_text)
                    // Hidden first so a recycled view that last showed a Bluetooth row does not
                    // keep its status for a row without a device.
                    statusDayinText.visibility = View.GONE
                    // The if/else yields the click listener for the action button, so the button
                    // is wired exactly once after the branch.
                    val listener = if(info.bluetoothDevice!=null){
                        // Falls back from name to model to "unknown". For example, an empty name
                        // with model set shows the address kept in model.
                        nameDayinText.text = if(!info.name.isNullOrEmpty()) info.name else if(!info.model.isNullOrEmpty()) info.model else "unknown"
                        xinghaoDayinText.text = if(!info.model.isNullOrEmpty()) info.model else "蓝牙打印机"
                        statusDayinText.visibility = View.VISIBLE
                        statusDayinText.text = if(info.bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) "已配对" else "未配对"
                        shanchuText.visibility = View.GONE
                        // An unbonded device gets a pairing action, which hands baseActivity to
                        // BluetoothUtil.connectBound.
                        if(info.bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED){
                            chongmingmingText.text = "去配对"
                            View.OnClickListener{
                                if(AppUtil.isFastClick()){
                                    return@OnClickListener
                                }
                                BluetoothUtil.connectBound(baseActivity)
                            }
                        }else{
                            // Matches the device BluetoothUtil reports as current by address.
                            // Clicking reconnects without opening the loading dialog, so the
                            // activity shows no toast for that result.
                            if(BluetoothUtil.device!=null&&BluetoothUtil.device!!.address == info.bluetoothDevice.address){
                                chongmingmingText.text = "连接成功"
                                View.OnClickListener{
                                    if(AppUtil.isFastClick()){
                                        return@OnClickListener
                                    }
                                    BluetoothUtil.connectDevice(info.bluetoothDevice, false)
                                }
                            }else{
                                chongmingmingText.text = "连接打印机"
                                View.OnClickListener{
                                    if(AppUtil.isFastClick()){
                                        return@OnClickListener
                                    }
                                    connectPrinter()
                                }
                            }
                        }
                    }else{
                        nameDayinText.text = info.name
                        // Rows without a device show the model after a prefix, or a fixed label
                        // when model is empty.
                        xinghaoDayinText.text = if(info.model.isNullOrEmpty()) "易联云打印机" else "型号:${info.model}"
                        shanchuText.visibility = View.VISIBLE
                        chongmingmingText.text = "重命名"
                        View.OnClickListener{
                            if(AppUtil.isFastClick()){
                                return@OnClickListener
                            }
                            DayinjiNameActivity.newInstance(baseActivity,info.id, info.name!!)
                        }
                    }
                    chongmingmingText.setOnClickListener(listener)
                    // Set on every row, but the button is only visible on rows without a
                    // bluetoothDevice.
                    shanchuText.setOnClickListener {
                        if(AppUtil.isFastClick()){
                            return@setOnClickListener
                        }
                        val appTipDialogFragment = AppTipDialogFragment.newInstance("确定删除该打印机吗？")
                        appTipDialogFragment.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                            override fun onConfirmClick() {
                                // The position is read when the user confirms, not when the row
                                // was bound, so a row that moved since binding still deletes the
                                // right entry.
                                val adapterPosition = getRealPosition(holder)
                                list[adapterPosition]?.let {
                                    activity.requestDeletDayinji(it.id,adapterPosition)
                                }
                            }
                        })
                        appTipDialogFragment.show(baseActivity.supportFragmentManager, AppTipDialogFragment::class.java.name)

                    }
                }
            }
    }

}
