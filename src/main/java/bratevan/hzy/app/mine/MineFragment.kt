/*
 * Shows the merchant account page: the current shop's header, its open/rest and auto-accept
 * toggles, and entries for shop details, shop switching, settings, password change, customer
 * service and logout. onCreate reads the entry type from the arguments. initRootLayout runs from
 * onCreateView and again from setUserVisibleHint when the root has not been built yet. initView
 * then wires the listeners. requestData is the single load path, reached from initData,
 * pull-to-refresh and RefreshShopEvent. It either fetches shop details for initViewData or resets
 * the header to an empty state, and a shop id of 0 means no shop.
 */
package bratevan.hzy.app.mine

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.login.LoginDealActivity
import bratevan.hzy.app.login.LoginLayoutActivity
import bratevan.hzy.app.login.LoginUtil
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.util.isNoLoginToLogin
import bratevan.hzy.app.yunying.DianpuBaseInfoActivity
import bratevan.hzy.app.yunying.DianpuListActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.setShopLogo
import hzy.app.networklibrary.util.setShopName
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.viewSetLayoutParamsMarginLinear
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {

    /**
     * Decides whether the status-bar spacer is shown. It stays 0 (ENTRY_TYPE_NORMAL) when no
     * arguments were set, while newInstance defaults to ENTRY_TYPE_MAIN.
     */
    private var entryType = 0

    companion object {
        const val ENTRY_TYPE_NORMAL = 0
        const val ENTRY_TYPE_MAIN = 1

        /**
         * Stores the entry type under the "entryType" key that onCreate reads back. Fragment
         * arguments survive recreation, so the value comes back without extra saved state.
         */
        fun newInstance(entryType: Int = ENTRY_TYPE_MAIN): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            bundle.putInt("entryType", entryType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // getInt returns 0 for a missing key, which maps to ENTRY_TYPE_NORMAL.
            entryType = bundle.getInt("entryType")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_mine
    }

    override fun getEmptyLayout(): View {
        // Returns the root LinearLayout of the inflated layout, so mView must already be inflated
        // when this is called.
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // initRootLayout is also reachable from setUserVisibleHint, which calls it only when
        // isInitRoot reports that the root has not been built yet.
        initRootLayout()
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Returns early until isInitView reports true, so a visibility hint delivered before the
        // view is ready does not start root initialisation.
        if (!isInitView()) {
            return
        }
        if (isUserVisible() && !isInitRoot()) {
            initRootLayout()
        }
    }

    override fun initView(mView: View) {
        if (entryType == ENTRY_TYPE_MAIN) {
            mView.findViewById<View>(R.id.view_temp).visibility = View.VISIBLE
            // In the main entry the spacer gets a top margin equal to the status bar height, which
            // keeps the header content below the status bar.
            mView.findViewById<View>(R.id.view_temp).viewSetLayoutParamsMarginLinear(0, AppUtil.getStatusHeight(mContext), 0, 0)
        } else {
            mView.findViewById<View>(R.id.view_temp).visibility = View.GONE
        }

        ViewUtil.initSrlNestScroll(mView.findViewById<SmartRefreshLayout>(R.id.srl), mView.findViewById<NestedScrollView>(R.id.nest_scroll_view), true, false)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh reuses the same load path as first display and RefreshShopEvent.
                requestData()
            }
        })

        //点击店铺
        mView.findViewById<LinearLayout>(R.id.shop_info_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Every click handler here starts with the same fast-click throttle, so a quick
                // double tap does not open two screens or send two requests.
                if (AppUtil.isFastClick()) {
                    return
                }
                // Opens shop details even when getShopId returns 0, unlike the mendianxinxi entry
                // below, which checks first.
                DianpuBaseInfoActivity.newInstance(mContext, mContext.getShopId(), false)
            }
        })

        mView.findViewById<ImageButton>(R.id.setting_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                SettingActivity.newInstance(mContext)
            }
        })

        //切换店铺
        mView.findViewById<TextViewApp>(R.id.qiehuanmendian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                //切换店铺
                if (mContext.getShopId() == 0) {
                    // Switching needs an existing shop; with id 0 the user only sees the
                    // create-a-shop toast.
                    mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                    return
                }
                DianpuListActivity.newInstance(mContext)
            }
        })

        //店铺信息
        mView.findViewById<TextViewApp>(R.id.mendianxinxi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                //编辑店铺基本信息
                if (mContext.getShopId() == 0) {
                    mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                    return
                }
                DianpuBaseInfoActivity.newInstance(mContext, mContext.getShopId(), false)
            }
        })

        mView.findViewById<TextViewApp>(R.id.logout_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                // Logout is confirmed in a tip dialog, and only the confirm callback is overridden
                // here.
                AppTipDialogFragment.newInstance("确定退出当前账号吗？").apply {
                    mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                        override fun onConfirmClick() {
                            super.onConfirmClick()
                            // Login info is cleared before the login screen starts. The host
                            // activity is then finished, so back navigation cannot return to this
                            // account page.
                            LoginUtil.clearLoginInfo(mContext)
                            LoginLayoutActivity.newInstance(mContext, 1, 0)
                            mContext.finish()
                        }
                    }
                }.show(mContext.supportFragmentManager, AppTipDialogFragment::class.java.name)
            }
        })

        //修改密码
        mView.findViewById<TextViewApp>(R.id.mimaxiugai).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                // If isNoLoginToLogin returns false, the click ends here; otherwise the
                // password-change screen opens.
                if (!mContext.isNoLoginToLogin()) {
                    return
                }
                LoginDealActivity.newInstance(mContext, "修改密码", 3, 0)
            }
        })

        //客服
        mView.findViewById<TextViewApp>(R.id.zaixiankefu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                // A loading dialog is shown while the customer-service number is fetched. The
                // helpers below receive null instead of the refresh layout because no
                // pull-to-refresh is involved.
                mContext.showDialogLoading(true)
                BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.tixianbili(12), mContext, this@MineFragment, object : HttpObserver<KindInfoBean?>(mContext) {
                    override fun next(t: BaseResponse<KindInfoBean?>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@MineFragment, null, 1)
                        t.data?.apply {
                            // Caches the server value in the shared Constant.KEFU_PHONE, so later
                            // dialogs and the error path can reuse it.
                            Constant.KEFU_PHONE = value
                        }
                        KefuDialogFragment.newInstance().apply {
                            mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                                override fun onConfirmClick() {
                                    // Reads Constant.KEFU_PHONE at confirm time, not when the
                                    // dialog was built.
                                    AppUtil.callPhoneToActivity(mContext, Constant.KEFU_PHONE)
                                }
                            }
                        }.show(childFragmentManager, KefuDialogFragment::class.java.name)
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@MineFragment, errorInfo, null, 1)
                        // The dialog still opens on failure and dials whatever number an earlier
                        // success cached, if any.
                        KefuDialogFragment.newInstance().apply {
                            mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                                override fun onConfirmClick() {
                                    AppUtil.callPhoneToActivity(mContext, Constant.KEFU_PHONE)
                                }
                            }
                        }.show(childFragmentManager, KefuDialogFragment::class.java.name)
                    }
                })
            }
        })
    }

    /**
     * Runs on the main thread because it touches views. It is ignored until the root layout is
     * built, since requestData reads views from mView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshShopEvent) {
        if (!isInitRoot()) {
            return
        }
        requestData()
    }

    override fun initData() {
        requestData()
    }

    private fun requestData() {
        // With shop id 0 no request is sent, and the header is reset to the add-shop placeholder
        // instead.
        if (mContext.getShopId() != 0) {
            BaseRequestUtil.requestApiEntity(
                BaseRequestUtil.httpApi.shopInfoSj(mContext.getShopId()),
                mContext,
                this,
                object : HttpObserver<ShopDetailInfoBean>(mContext) {
                    override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                        // Passes the refresh layout to the shared completion helper. A response
                        // with null data leaves the previous header untouched.
                        BaseRequestUtil.nextInfoCommon(mContext, this@MineFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                        t.data?.apply {
                            initViewData(this)
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@MineFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                    }
                }
            )
        } else {
            //没有店铺
            mView.findViewById<LinearLayout>(R.id.zidongjiedan_layout).setOnClickListener(object : View.OnClickListener {
                // This placeholder listener reacts only while the shop id is still 0, and its
                // fast-click check sits inside that branch. initViewData replaces it once a shop
                // loads.
                override fun onClick(view: View) {
                    if (mContext.getShopId() == 0) {
                        if (AppUtil.isFastClick()) {
                            return
                        }
                        mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                    }
                }
            })

            mView.findViewById<LinearLayout>(R.id.yingyezhuangtai_layout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mContext.getShopId() == 0) {
                        if (AppUtil.isFastClick()) {
                            return
                        }
                        mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                    }
                }
            })

            // Resets every header field that initViewData sets, so moving to no shop does not
            // leave the previous shop's logo, name or toggle states visible.
            mView.findViewById<ImageView>(R.id.add_tip_img).visibility = View.VISIBLE
            mView.findViewById<HeaderWithViewLayout>(R.id.shop_circle_img).setHeadIcon("")
            mView.findViewById<TextViewApp>(R.id.shop_name_text).text = "添加您的店铺信息"
            mView.findViewById<ImageView>(R.id.yingye_xiuxi_img_btn).isSelected = false
            mView.findViewById<ImageView>(R.id.zidongjiedan_img).isSelected = false
            // No request was made, so the success helper is called directly with the refresh
            // layout to close this path like a completed load.
            BaseRequestUtil.nextInfoCommon(mContext, this@MineFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
        }
    }

    private fun initViewData(bean: ShopDetailInfoBean) {
        // Stores name and logo through the context extensions, using empty strings for null. The
        // views below still receive the raw, possibly null values.
        mContext.setShopName(bean.name ?: "")
        mContext.setShopLogo(bean.logo ?: "")

        mView.findViewById<ImageView>(R.id.add_tip_img).visibility = View.INVISIBLE
        mView.findViewById<HeaderWithViewLayout>(R.id.shop_circle_img).setHeadIcon(bean.logo)
        mView.findViewById<TextViewApp>(R.id.shop_name_text).text = bean.name
        // Status 1 selects the open/rest toggle and any other status leaves it unselected.
        // Auto-accept is selected for any non-zero isAutoReceive, for example 2 as well as 1.
        mView.findViewById<ImageView>(R.id.yingye_xiuxi_img_btn).isSelected = (bean.status == 1)
        mView.findViewById<ImageView>(R.id.zidongjiedan_img).isSelected = (bean.isAutoReceive != 0)

        // Listeners are reinstalled on each successful load, replacing the no-shop placeholders
        // and any earlier ones.
        mView.findViewById<LinearLayout>(R.id.zidongjiedan_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                requestUpdateZidongjiedan(mView.findViewById<ImageView>(R.id.zidongjiedan_img))
            }
        })

        mView.findViewById<LinearLayout>(R.id.yingyezhuangtai_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) {
                    return
                }
                requestUpdateStatus(mView.findViewById<ImageView>(R.id.yingye_xiuxi_img_btn))
            }
        })
    }

    /**
     * 切换店铺营业状态，选中时提交 0，否则提交 1
     */
    private fun requestUpdateStatus(view: View) {
        mContext.showDialogLoading(true)
        val status = if (view.isSelected) 0 else 1
        BaseRequestUtil.requestApiString(
            BaseRequestUtil.httpApi.updateShopStatusSj(mContext.getShopId(), status),
            mContext,
            this,
            object : HttpObserver<String?>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@MineFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                    // The view flips only after the server accepts the change. If it was selected
                    // before the click, status 0 is sent and it ends unselected; a failed request
                    // leaves it as it was.
                    view.isSelected = (status == 1)
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@MineFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                }
            })
    }

    /**
     * 修改店铺自动接单设置
     */
    private fun requestUpdateZidongjiedan(view: View) {
        mContext.showDialogLoading(true)
        // Uses the same inversion as the status toggle: selected sends 0 to turn auto-accept off,
        // and unselected sends 1.
        val zidongjiedan = if (view.isSelected) {
            0
        } else {
            1
        }
        BaseRequestUtil.requestApiString(
            BaseRequestUtil.httpApi.updateShopZidongjdSj(mContext.getShopId(), zidongjiedan),
            mContext,
            this,
            object : HttpObserver<String?>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@MineFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                    // Selection follows the submitted value, so sending 1 selects the icon; an
                    // error keeps the old state.
                    view.isSelected = (zidongjiedan != 0)
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@MineFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                }
            })
    }

    /**
     * A marker event with no fields; any posted instance makes eventInfo reload the shop data.
     */
    class RefreshShopEvent
}
