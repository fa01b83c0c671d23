/*
 * Builds a dialog where the user picks a start and an end time of day on two scrolling wheels, one
 * for hours 00–23 and one for minutes 00–59. onCreate reads the default times and the cancel flag
 * from the arguments, and initView fills the lists, attaches the adapters and picker layout
 * managers, then scrolls both wheels to the start time. Each wheel's selection listener rebuilds
 * "HH:mm" from its own position and the other wheel's last index, then writes it into whichever
 * time label is selected. Tapping a label moves the wheels to that label's text, and the complete
 * button hands "start-end" to mOnDismissListener.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import bratevan.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.layoutmanage.PickerLayoutManager

class SelectTimeDialogFragment : BaseDialogFragment() {


    private lateinit var mAdapterHour: BaseRecyclerAdapter<String>//小时
    private lateinit var mAdapterMinute: BaseRecyclerAdapter<String>//分钟

    /**
     * Last selected position of each wheel, read by the other wheel's listener to rebuild the full
     * time; before a wheel reports a selection its partner treats it as index 0, which is "00".
     */
    private var minuteIndex: Int = 0//分钟
    private var hourIndex: Int = 0//小时



    /**
     * Label text taken from the arguments; it must be "HH:mm" with two-digit parts so that
     * initDataPosition can find both parts in the lists.
     */
    private var startTime: String= ""
    private var endTime: String= ""

    /**
     * When false, neither a touch outside nor the back key closes the dialog.
     */
    private var isCancel: Boolean = true
    private var isFirstVisible: Boolean = true

    private var mListHour: ArrayList<String> = arrayListOf()
    private var mListMinute: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_dialog_select_yytime
    }

    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    companion object {
        /**
         * The defaults give "09:00" to "22:00" with cancelling allowed; the values go into a
         * Bundle, so they are read back in onCreate rather than held in fields.
         */
        fun newInstance(
                startTime: String = "09:00",
                endTime: String = "22:00",
                isCancel: Boolean = true
        ): SelectTimeDialogFragment {
            val args = Bundle()
            args.putString("startTime", startTime)
            args.putString("endTime", endTime)
            args.putBoolean("isCancel", isCancel)
            val fragment = SelectTimeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            startTime = it.getString("startTime")
            endTime = it.getString("endTime")
            isCancel = it.getBoolean("isCancel")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints can arrive before the view exists, so they are ignored until the base
        // class reports the view as initialised.
        if (!isInitView()) {
            return
        }
        if (isVisibleToUser && isFirstVisible) {
            isFirstVisible = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()

        initData()
        return mView
    }

    override fun initView(mView: View) {
        // One row is inflated and measured with unspecified specs to get its natural height, and
        // the wheel container is made five rows tall; for example, a 40px row gives a 200px
        // container.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.yunying_item_time_select, null)
        itemView.measure(0, 0)
        val itemHeight = itemView.measuredHeight

        mView.findViewById<LinearLayout>(R.id.recycler_view_layout).viewSetLayoutParamsWh(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 5)


        //是否可以取消对话框
        dialog.setCanceledOnTouchOutside(isCancel)
        //不可取消时拦截返回键
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && !isCancel) {
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }


        mView.findViewById<TextViewApp>(R.id.start_time_text).text =  startTime
        mView.findViewById<TextViewApp>(R.id.end_time_text).text =  endTime

        // The start label starts out selected, so the first wheel selections update the start
        // time.
        mView.findViewById<TextViewApp>(R.id.start_time_text).isSelected = true

        mView.findViewById<TextViewApp>(R.id.start_time_text).setOnClickListener {
            mView.findViewById<TextViewApp>(R.id.start_time_text).isSelected = true
            mView.findViewById<TextViewApp>(R.id.end_time_text).isSelected = false
            // Scrolling the wheels fires their selection listeners, which write back into the
            // label that was just selected.
            initDataPosition(mView.findViewById<TextViewApp>(R.id.start_time_text).text.toString())
        }
        mView.findViewById<TextViewApp>(R.id.end_time_text).setOnClickListener {
            mView.findViewById<TextViewApp>(R.id.end_time_text).isSelected = true
            mView.findViewById<TextViewApp>(R.id.start_time_text).isSelected = false
            initDataPosition(mView.findViewById<TextViewApp>(R.id.end_time_text).text.toString())
        }

        mView.findViewById<ImageButton>(R.id.back_img).setOnClickListener {
            //防止重复点击
            if (AppUtil.isFastClick())
                return@setOnClickListener
            dismiss()
        }

        mView.findViewById<TextViewApp>(R.id.complete_text).setOnClickListener {
            val endText = mView.findViewById<TextViewApp>(R.id.end_time_text).text.toString()
            val startText = mView.findViewById<TextViewApp>(R.id.start_time_text).text.toString()
            // For example, the labels "09:00" and "22:00" are delivered as "09:00-22:00"; if no
            // listener is set, nothing is delivered but the dialog still dismisses.
            mOnDismissListener?.onConfirmClick("$startText-$endText")
            dismiss()
        }




        // The lists must be filled before the adapters receive them and before initDataPosition
        // looks up indexes in them.
        initHourMinuteData()

        val mHourRecycle = mView.findViewById<RecyclerView>(R.id.recycler_view_hour)
        mAdapterHour = initHourRecyclerAdapter(mContext, mHourRecycle, mListHour)

        val mMinuteRecycle = mView.findViewById<RecyclerView>(R.id.recycler_view_minute)
        mAdapterMinute = initMinuteRecyclerAdapter(mContext, mMinuteRecycle, mListMinute)

        initDataPosition(startTime)
    }

    /**
     * Splits the text at its first colon and looks up each part in the lists; for example, "09:30"
     * gives hour "09" at index 9 and minute "30" at index 30. Text without a colon leaves the
     * wheels where they are.
     */
    fun initDataPosition(timeDate: String) {
        if (timeDate.contains(":")) {
            val hour =  timeDate.substring(0, timeDate.indexOf(":"))
            val hourPosition = mListHour.indexOf(hour)
            mView.findViewById<RecyclerView>(R.id.recycler_view_hour).scrollToPosition(hourPosition)

            val minute =  timeDate.substring(timeDate.indexOf(":") + 1)
            val minutePosition =  mListMinute.indexOf(minute)
            mView.findViewById<RecyclerView>(R.id.recycler_view_minute).scrollToPosition(minutePosition)
        }
    }


    /**
     * Values are zero-padded, so 7 becomes "07" and 15 stays "15"; each list index therefore
     * equals the number it shows.
     */
    private fun initHourMinuteData() {
        for (i in 0..23) {
            val hour:String = if (i < 10) {
                "0$i"
            } else {
                i.toString()
            }
            mListHour.add(hour)
        }

        for (i in 0..59) {
            val minute:String = if (i < 10) {
                "0$i"
            } else {
                i.toString()
            }
            mListMinute.add(minute)
        }
    }

    override fun onStart() {
        super.onStart()
        // The root layout is measured with unspecified specs in onStart, and its natural height is
        // passed to setDialogHeight.
        mView.findViewById<LinearLayout>(R.id.root_layout).measure(0, 0)
        setDialogHeight(mView.findViewById<LinearLayout>(R.id.root_layout).measuredHeight)
    }

    override fun onResume() {
        super.onResume()
    }


    private fun initData() {

    }


    /**
     * Sets up the hour wheel; a tapped row is scrolled to, and the layout manager's listener turns
     * the new selection into label text.
     */
    private fun initHourRecyclerAdapter(mContext: BaseActivity, mRecyclerView: RecyclerView, list: ArrayList<String>): BaseRecyclerAdapter<String> {

        val mAdapter: BaseRecyclerAdapter<String> = object : BaseRecyclerAdapter<String>(R.layout.yunying_item_time_select, list) {

            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder = MainViewHolder(itemView)

            override fun initView(mHolder: RecyclerView.ViewHolder, position: Int) {

                if (mHolder is MainViewHolder) {
                    //渲染数据
                    val text = list[position]
                    // The "时" suffix is added only for display; the list keeps bare digits so that
                    // label text and indexOf still match.
                    mHolder.itemView.findViewById<TextViewApp>(R.id.time_text).text = text + "时"
                }

            }

        }.apply {
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClickListener(position: Int, mHolder: RecyclerView.ViewHolder) {
                    mRecyclerView.scrollToPosition(position)
                }
            })
        }

        // The 5 matches the five-row container height set in initView.
        val mLayoutManager = PickerLayoutManager(mContext, mRecyclerView, RecyclerView.VERTICAL, false, 5, 0.7f, false,false).apply {
            setOnSelectedViewListener{view, position ->
                hourIndex = position

                // Combines the new hour with the minute wheel's last index; for example, hour 14
                // with minuteIndex 30 writes "14:30" into the selected label.
                val minuteItem = mListMinute[minuteIndex]

                if (mView.findViewById<TextViewApp>(R.id.start_time_text).isSelected) {
                    mView.findViewById<TextViewApp>(R.id.start_time_text).text = (list[position] + ":" + minuteItem)
                } else {
                    mView.findViewById<TextViewApp>(R.id.end_time_text).text = (list[position] + ":" + minuteItem)
                }
            }
        }

        //关闭条目变化动画
        mRecyclerView.itemAnimator.changeDuration = 0
        //设置管理器
        mRecyclerView.layoutManager = mLayoutManager
        //设置适配器
        mRecyclerView.adapter = mAdapter
        return mAdapter
    }

    /**
     * Mirrors initHourRecyclerAdapter for minutes, with a "分" suffix and the roles of the two
     * indexes swapped.
     */
    private fun initMinuteRecyclerAdapter(mContext: BaseActivity, mRecyclerView: RecyclerView, list: ArrayList<String>): BaseRecyclerAdapter<String> {

        val mAdapter: BaseRecyclerAdapter<String> = object : BaseRecyclerAdapter<String>(R.layout.yunying_item_time_select, list) {

            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder = MainViewHolder(itemView)

            override fun initView(mHolder: RecyclerView.ViewHolder, position: Int) {


                if (mHolder is MainViewHolder) {
                    //渲染数据
                    val text = list[position]
                    mHolder.itemView.findViewById<TextViewApp>(R.id.time_text).text = text + "分"
                }

            }

        }.apply {
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClickListener(position: Int, mHolder: RecyclerView.ViewHolder) {
                    mRecyclerView.scrollToPosition(position)
                }
            })
        }

        val mLayoutManager = PickerLayoutManager(mContext, mRecyclerView, RecyclerView.VERTICAL, false, 5, 0.7f, false, false).apply {
            setOnSelectedViewListener{view, position ->
                minuteIndex = position

                // Uses the hour wheel's last position, so moving only the minute wheel keeps the
                // chosen hour; for example, hourIndex 9 and minute 45 give "09:45".
                val hourItem = mListHour[hourIndex]

                if (mView.findViewById<TextViewApp>(R.id.start_time_text).isSelected) {
                    mView.findViewById<TextViewApp>(R.id.start_time_text).text = (hourItem + ":" + list[position])
                } else {
                    mView.findViewById<TextViewApp>(R.id.end_time_text).text = (hourItem + ":" + list[position])
                }

            }
        }

        //关闭条目变化动画
        mRecyclerView.itemAnimator.changeDuration = 0
        //设置管理器
        mRecyclerView.layoutManager = mLayoutManager
        //设置适配器
        mRecyclerView.adapter = mAdapter
        return mAdapter
    }
}
