/*
 * Builds the screen for creating or editing one good of a shop: photos, name, price, minimum
 * purchase, category, unit, discount, packaging fee, description, listing status, specs and
 * attributes. The launch extras set the shop id and good id. A nonzero goodId loads the good
 * through requestData, and initViewData then fills the form, while the category and unit choices
 * are kept as parallel id and label lists for the pickers. Spec and attribute lists arrive through
 * GoodBaseInfoEvent, and photos arrive from the picker result, the photo-library event or the
 * camera. The header's done button validates the form and starts the photo upload. A
 * PhotoSelectEvent tagged with this context's hash code and request code 188 then runs
 * requestCreateGood, and a successful save or delete posts RefreshGoodEvent and closes the screen.
 */
package bratevan.hzy.app.yunying

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.common.AppTipDialogFragment

import cn.luck.picture.lib.PictureSelector
import cn.luck.picture.lib.config.PictureMimeType
import cn.luck.picture.lib.entity.LocalMedia

import com.google.gson.Gson

import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.basbean.PhotoListBean
import hzy.app.networklibrary.basbean.PhotoSelectEvent
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.GoodSpecAttrBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.AutoLineLayout
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutPhotoSelect
import hzy.app.networklibrary.view.LayoutTextWithContent
import hzy.app.networklibrary.view.LayoutTextWithContentVertical
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.pickerview.PickerDialogUtil
import hzy.app.pickerview.wheelview.OptionsPickerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodUpdateActivity : AppBaseActivity() {

    /**
     * Whether this is nonzero decides three things: whether initData fetches the good, whether
     * requestCreateGood calls the update API or the create API, and which id the delete request
     * sends.
     */
    private var goodId: Int = 0
    /**
     * Affects only the UI: the header title and the visibility of the delete button and its
     * divider. It does not choose between create and update.
     */
    private var isUpdate = false
    private var shopId: Int = 0
    /**
     * Category id sent on submit. It is set from the loaded good in initViewData or from the
     * category picker.
     */
    private var kindId: Int = 0
    /**
     * Index of the last picked category, used as the picker's starting position so it reopens on
     * the previous choice.
     */
    private var optionKind = 0
    /**
     * Index into mListUnit and mListUnitStr of the current unit, used as the unit picker's
     * starting position.
     */
    private var optionUnit = 0

    /**
     * Spec and attribute lists shown in the two AutoLineLayout sections, handed to the editor
     * activities, and serialized with Gson on submit.
     */
    private val mListSpec = ArrayList<GoodSpecAttrBean>()
    private val mListAttr = ArrayList<GoodSpecAttrBean>()

    /**
     * mListUnit and mListUnitStr are parallel lists. Index i in the label list names the
     * KindInfoBean at index i, so a picker index maps straight to an id.
     */
    private val mListUnit = ArrayList<KindInfoBean>()
    private val mListUnitStr = ArrayList<String>()
    /**
     * Unit id sent on submit. The default -1 equals the id of the first built-in unit, "无".
     */
    private var unit = -1

    /**
     * Shop categories and their labels, filled together in requestGoodKindList so that picker
     * indexes line up with ids.
     */
    val mListKind = ArrayList<KindInfoBean>()
    val mListKindStr = ArrayList<String>()

    override fun getEmptyLayout(): View {
        return findViewById<NestedScrollView>(R.id.root_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_good_bianji
    }

    /**
     * The extras are read before super.onCreate, so any setup the base class runs during creation
     * already sees isUpdate, shopId and goodId. Missing int extras fall back to the field's
     * current value of 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isUpdate = intent.getBooleanExtra("isUpdate", false)
        shopId = intent.getIntExtra("shopId", shopId)
        goodId = intent.getIntExtra("goodId", goodId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Applies spec and/or attribute lists independently, each according to its own flag. The
     * handler copies the event's lists into the activity's lists and rebuilds the matching chip
     * row, hiding the whole section when its list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: GoodUpdateActivity.GoodBaseInfoEvent) {
        if (event.isUpdateSpec) {
            mListSpec.clear()
            mListSpec.addAll(event.mListSpec)
            if(mListSpec.isEmpty()){
                findViewById<LinearLayout>(R.id.guige_layout).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.guige_layout).visibility = View.VISIBLE
                // Old chips are removed before adding, so repeated events do not stack duplicate
                // rows.
                findViewById<AutoLineLayout>(R.id.auto_layout_guige).removeAllViews()
                for (item in mListSpec) {
                    val createItemLayout=AutoLineItemLayout(mContext)
                    // A spec chip shows the name and cost separated by a space; for example, name
                    // "大" with cost 12.0 renders as "大 12.0".
                    val content = StringBuilder().append(item.name).append(" ").append(item.cost).toString()
                    createItemLayout.findViewById<TextViewApp>(R.id.text_item).text=content
                    findViewById<AutoLineLayout>(R.id.auto_layout_guige).addView(createItemLayout)
                }
            }
        }
        if (event.isUpdateAttr) {
            mListAttr.clear()
            mListAttr.addAll(event.mListAttr)
            if(mListAttr.isEmpty()){
                findViewById<LinearLayout>(R.id.shuxing_layout).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.shuxing_layout).visibility = View.VISIBLE
                findViewById<AutoLineLayout>(R.id.auto_layout_shuxing).removeAllViews()
                for (item in mListAttr) {
                    val createItemLayout=AutoLineItemLayout(mContext)
                    // Attribute chips show only the name.
                    val content = item.name
                    createItemLayout.findViewById<TextViewApp>(R.id.text_item).text=content
                    findViewById<AutoLineLayout>(R.id.auto_layout_shuxing).addView(createItemLayout)
                }
            }
        }
    }

    /**
     * Wires every control, applies the input rules and default toggle states, and then calls
     * initData to start loading.
     */
    override fun initView() {
        // 9 is the image limit, matched by the 9 - size checks below. 188 is the request code that
        // the camera launch, onActivityResult and the PhotoSelectEvent filter all share.
        findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).initData(mContext,
            9,
            188,
            null,
            AppUtil.getDisplayW(),
            3,
            R.drawable.default_add_img,
            null,
            false,
            false,
            false,
            true
        )
        findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).setClickListener(object :
            LayoutPhotoSelect.ClickListener {
            // Adding a main photo opens a chooser with three sources: photo library, album and
            // camera.
            override fun goodPhotoClick(mContext: BaseActivity, fragment: Fragment?) {
                //商品主图
                val dialog = GoodPhotoTipDialogFragment.newInstance()
                dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick(type: Int) {
                        when (type) {
                            //商品库选择
                            GoodPhotoTipDialogFragment.TYPE_TUPIANKU -> {
                                // Remaining free slots. For example, with 7 images already
                                // present, count is 2 and that is passed as the library selection
                                // limit. With 9 present, count is 0 and a toast ends the handler.
                                var count =
                                    9 - findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).getCurrentRealImgListSize()
                                if(count<=0){
                                    mContext.showToast("最多选择9张")
                                    // This return leaves only onConfirmClick; the dialog is
                                    // already being dismissed.
                                    return
                                }
                                GoodPhotoListActivity.newInstance(mContext, count)
                            }
                            //相册选择
                            GoodPhotoTipDialogFragment.TYPE_XIANGCE -> findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).photoClick(
                                mContext,
                                fragment
                            )
                            //相机拍摄
                            GoodPhotoTipDialogFragment.TYPE_PAIZHAO ->{
                                // The camera takes one shot, but the remaining-slot check still
                                // blocks it once 9 images exist.
                                var count =
                                    9 - findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).getCurrentRealImgListSize()
                                if(count<=0){
                                    mContext.showToast("最多选择9张")
                                    return
                                }
                                StringUtil.requestPermissions(mContext,
                                    object : BasePermission {
                                        override fun grantPermission(name: String) {
                                            // The selector is created from the fragment when there
                                            // is one, otherwise from the activity, so the 188
                                            // result is delivered to the host that started it.
                                            val pictureSelector = when (fragment) {
                                                //activity
                                                null -> PictureSelector.create(mContext)
                                                //fragment
                                                else -> PictureSelector.create(fragment)
                                            }
                                            pictureSelector.openCamera(PictureMimeType.ofImage())
                                                .forResult(188)
                                        }

                                        // Both denial paths show the same dialog that points the
                                        // user to the app's permission settings.
                                        override fun deniedAskPermission(name: String) {
                                            PermissionUtil.showPermissionDialog(
                                                mContext,
                                                "需要允许程序使用 \"照相机\"权限, 请到 \"应用信息 -> 权限\" 中设置！"
                                            )
                                        }

                                        override fun deniedNoAskPermission(name: String) {
                                            PermissionUtil.showPermissionDialog(
                                                mContext,
                                                "需要允许程序使用 \"照相机\"权限, 请到 \"应用信息 -> 权限\" 中设置！"
                                            )
                                        }

                                    }, "android.permission.CAMERA")
                            }
                        }
                    }
                }
                dialog.show(
                    mContext.supportFragmentManager,
                    GoodPhotoTipDialogFragment::class.java.name
                )
            }
        })
        // isUpdate switches the title between editing and creating, and shows delete only when
        // editing.
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(if (isUpdate) "商品编辑" else "新建商品")
        findViewById<TextViewApp>(R.id.delete_good).visibility = if (isUpdate) View.VISIBLE else View.GONE
        findViewById<View>(R.id.delete_good_viewline).visibility = if (isUpdate) View.VISIBLE else View.GONE
        // The header's publish text is reused as the "done" button and tinted with the main color.
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().text = "完成"
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText()
            .setTextColor(resources.getColor(R.color.main_color))
        // Image sharing, shelf-life reminder and low-stock reminder start selected. Each tap flips
        // the selected state.
        findViewById<TextViewApp>(R.id.tupian_gongxiang_select).setSelected(true)
        findViewById<TextViewApp>(R.id.baozhiqi_daoqi_tip).setSelected(true)
        findViewById<TextViewApp>(R.id.kucun_buzu_tip).setSelected(true)
        //是否共享
        findViewById<TextViewApp>(R.id.tupian_gongxiang_select).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<TextViewApp>(R.id.tupian_gongxiang_select).setSelected(!findViewById<TextViewApp>(R.id.tupian_gongxiang_select).isSelected)
            }
        })
        findViewById<TextViewApp>(R.id.baozhiqi_daoqi_tip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<TextViewApp>(R.id.baozhiqi_daoqi_tip).setSelected(!findViewById<TextViewApp>(R.id.baozhiqi_daoqi_tip).isSelected)
            }
        })
        findViewById<TextViewApp>(R.id.kucun_buzu_tip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<TextViewApp>(R.id.kucun_buzu_tip).setSelected(!findViewById<TextViewApp>(R.id.kucun_buzu_tip).isSelected)
            }
        })
        // Submit flow. The checks run in this order: at least one image, then name, price, minimum
        // purchase and category. The first failure stops the flow. When all pass, the photos are
        // uploaded, and the actual save happens later in the PhotoSelectEvent handler.
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A rapid second tap returns early, so one press starts only one upload.
                if (AppUtil.isFastClick())
                    return
                if (findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).getCurrentRealImgListSize()<=0) {
                    mContext.showToast("请添加商品图片")
                    return
                }
                if (findViewById<LayoutTextWithContent>(R.id.good_name_edit).getContentIsEmpty(mContext))
                    return
                if (findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).getContentIsEmpty(mContext))
                    return
                if (findViewById<LayoutTextWithContent>(R.id.qigoushuliang_edit).getContentIsEmpty(mContext))
                    return
                // Unlike the three fields above, category has no text entry; it is filled only by
                // the picker, so an explicit toast asks the user to choose one.
                if (findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).getContentIsEmpty(mContext)) {
                    this@GoodUpdateActivity.showToast("请选择商品分类")
                    return
                }
                findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).requestUploadPhoto(mContext)
            }
        })
        // Filters are set per editor. Name, tag and description get the emoji filter with 30, 12
        // and 500. Price and packaging fee accept decimals; minimum purchase, stock and discount
        // accept whole numbers.
        AppUtil.setInputFilterEmoji(findViewById<LayoutTextWithContent>(R.id.good_name_edit).contentEdit, 30)
        AppUtil.setFloatEdittext(findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).contentEdit)
        AppUtil.setNumberEdittext(findViewById<LayoutTextWithContent>(R.id.qigoushuliang_edit).contentEdit)
        AppUtil.setInputFilterEmoji(findViewById<LayoutTextWithContent>(R.id.good_biaoqian_edit).contentEdit, 12)
        AppUtil.setNumberEdittext(findViewById<LayoutTextWithContent>(R.id.kucun_text).contentEdit)

        AppUtil.setNumberEdittext(findViewById<LayoutTextWithContent>(R.id.good_zhegou).contentEdit)
        AppUtil.setFloatEdittext(findViewById<LayoutTextWithContent>(R.id.good_baozhuangfei).contentEdit)
        AppUtil.setInputFilterEmoji(findViewById<LayoutTextWithContentVertical>(R.id.good_miaoshu_edit).contentEdit, 500)

        //规格
        findViewById<LinearLayout>(R.id.guige_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shuxing_layout).visibility = View.GONE

        //删除
        findViewById<TextViewApp>(R.id.delete_good).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                val dialog = AppTipDialogFragment.newInstance("确定删除该商品吗?")
                dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        this@GoodUpdateActivity.requestDeleteGood()
                    }
                }
                dialog.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
            }
        })
        //商品基础单位
        findViewById<LayoutTextWithContent>(R.id.good_danwei_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                this@GoodUpdateActivity.requestUnitList(findViewById<LayoutTextWithContent>(R.id.good_danwei_text).contentText)
            }
        })
        //商品分类
        findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                this@GoodUpdateActivity.requestGoodKindList(findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).contentText)
            }
        })
        //是否上架
        findViewById<TextViewApp>(R.id.shangjia_xiajia).setSelected(true)
        findViewById<TextViewApp>(R.id.shangjia_xiajia).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<TextViewApp>(R.id.shangjia_xiajia).setSelected(!findViewById<TextViewApp>(R.id.shangjia_xiajia).isSelected)
            }
        })
        findViewById<LayoutTextWithContent>(R.id.rexiao_guanbi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LayoutTextWithContent>(R.id.rexiao_guanbi).setSelected(!findViewById<LayoutTextWithContent>(R.id.rexiao_guanbi).isSelected)
            }
        })
        // The add row and the filled section both open the spec editor with the current list.
        // Updated lists are applied in the GoodBaseInfoEvent handler.
        findViewById<LinearLayout>(R.id.tianjiaguige).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                GuigeUpdateActivity.newInstance(mContext, mListSpec)
            }
        })
        findViewById<LinearLayout>(R.id.guige_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                GuigeUpdateActivity.newInstance(mContext, mListSpec)
            }
        })
        // The same arrangement as specs, applied to attributes.
        findViewById<LinearLayout>(R.id.tianjiashuxing).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                ShuxingUpdateActivity.newInstance(mContext, mListAttr)
            }
        })
        findViewById<LinearLayout>(R.id.shuxing_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtil.isFastClick())
                    return
                ShuxingUpdateActivity.newInstance(mContext, mListAttr)
            }
        })

        initData()
    }

    /**
     * Retry shows the loading state again and refetches both the categories and the good.
     */
    override fun retry() {
        showEmptyLoading()
        requestGoodKindList(null)
        requestData()
    }

    /**
     * Categories are preloaded silently (null view, so no picker opens). The good is fetched, with
     * the empty-layout loading shown, only when editing an existing id.
     */
    private fun initData() {
        requestGoodKindList(null)
        if (goodId != 0) {
            showEmptyLoading()
            requestData()
        }
    }

    /**
     * Fills the form from a loaded good. It also replaces mListSpec and mListAttr, so a later
     * submit sends the loaded lists unless they were edited.
     */
    private fun initViewData(bean: GoodInfoBean) {
        //商品主图
        var list=AppUtil.getPhotoRealList(bean.photo)
        if(!list.isEmpty()){
            val photoList=ArrayList<PhotoListBean>()
            for (item in list){
                var photoBean=PhotoListBean()
                photoBean.photoPath=item
                photoList.add(photoBean)
            }
            findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).setData(mContext, photoList, null)
        }
        findViewById<LayoutTextWithContent>(R.id.good_name_edit).contentStr = bean.name
        findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).contentStr = AppUtil.formatPrice(bean.originalPrice)

        findViewById<LayoutTextWithContent>(R.id.qigoushuliang_edit).contentStr = bean.startBuy.toString()
        kindId = bean.goodsCategoryId
        findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).contentStr = bean.goodsCategoryName
        findViewById<TextViewApp>(R.id.shangjia_xiajia).setSelected(bean.status == 1)
        // A stored discount of 0.0 and a packaging price of 0.0 show as empty fields rather than
        // "0.00".
        findViewById<LayoutTextWithContent>(R.id.good_zhegou).contentStr = if (bean.discount == 0.0)
            ""
        else
            AppUtil.formatPrice(bean.discount)
        findViewById<LayoutTextWithContent>(R.id.good_baozhuangfei).contentStr =
            if (bean.packagePrice == 0.0) "" else AppUtil.formatPrice(bean.packagePrice)
        findViewById<LayoutTextWithContentVertical>(R.id.good_miaoshu_edit).contentStr = bean.description
        // The saved unit is shown and kept, so a resubmit does not reset it to "无".
        unit = bean.unit
        // Called with no view, this only ensures the fixed unit list exists so the index lookup
        // below can run. For example, unit 2 is found at index 3, and "斤" is shown.
        requestUnitList()
        optionUnit = mListUnit.indexOfFirst { it.id == unit }
        findViewById<LayoutTextWithContent>(R.id.good_danwei_text).contentStr = mListUnitStr[optionUnit]

        // A lone spec flagged isDefault "1" is dropped from the bean, so the good counts as having
        // no specs: the section stays hidden and an empty list is serialized on submit.
        if(bean.goodsSpec.size==1&&bean.goodsSpec.get(0).isDefault.equals("1")){
            bean.goodsSpec.clear()
        }

        mListSpec.clear()
        mListSpec.addAll(bean.goodsSpec)
        if(mListSpec.isEmpty()){
            findViewById<LinearLayout>(R.id.guige_layout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.guige_layout).visibility = View.VISIBLE
            findViewById<AutoLineLayout>(R.id.auto_layout_guige).removeAllViews()
            for (item in mListSpec){
                val createItemLayout=AutoLineItemLayout(mContext)
                val content = StringBuilder().append(item.name).append(" ").append(item.cost).toString()
                createItemLayout.findViewById<TextViewApp>(R.id.text_item).text=content
                findViewById<AutoLineLayout>(R.id.auto_layout_guige).addView(createItemLayout)
            }
        }

        // The same rule as for specs: a single default attribute is treated as no attributes.
        if(bean.goodsAttr.size==1&&bean.goodsAttr.get(0).isDefault.equals("1")){
            bean.goodsAttr.clear()
        }

        mListAttr.clear()
        mListAttr.addAll(bean.goodsAttr)
        if(mListAttr.isEmpty()){
            findViewById<LinearLayout>(R.id.shuxing_layout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.shuxing_layout).visibility = View.VISIBLE
            findViewById<AutoLineLayout>(R.id.auto_layout_shuxing).removeAllViews()
            for (item in mListAttr){
                val createItemLayout=AutoLineItemLayout(mContext)
                createItemLayout.findViewById<TextViewApp>(R.id.text_item).text=item.name
                findViewById<AutoLineLayout>(R.id.auto_layout_shuxing).addView(createItemLayout)
            }
        }
    }

    /**
     * Fetches the good by goodId. On success, the common handler updates the page state, and
     * non-null data fills the form. On failure, the common error handler runs.
     */
    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().goodInfoSj(goodId),
            mContext,
            this,
            object : HttpObserver<GoodInfoBean>(mContext) {
                override fun next(httpResult: BaseResponse<GoodInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@GoodUpdateActivity, null)
                    val data = httpResult.data
                    if (data != null) {
                        this@GoodUpdateActivity.initViewData(data)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(
                        mContext,
                        this@GoodUpdateActivity,
                        errorInfo,
                        null
                    )
                }
            })
    }

    /**
     * Runs after the photo upload started by the done button. The event must carry this activity
     * context's hash code and request code 188, so events from other screens or other selectors do
     * not trigger a save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PhotoSelectEvent) {
        when (mContext.hashCode().toString() == event.eventType && event.requestCode == 188) {
            true -> requestCreateGood()
            false -> {}
        }
    }

    /**
     * A photo chosen from the library arrives as a single URL, and a one-item list is passed to
     * setData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: GoodPhotoListFragment.GoodPhotoSelectEvent) {
        if (event.info != null) {
            var list=ArrayList<PhotoListBean>()
            var item=PhotoListBean()
            item.photoPath=event.info?.url
            list.add(item)
            findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).setData(mContext, list, null)
        }
    }

    /**
     * Results for request code 188 carry the picked or captured media. Each LocalMedia path
     * becomes a PhotoListBean before it is passed to the photo view. Canceled results and null
     * data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    var list=ArrayList<PhotoListBean>()
                    for (item in selectList){
                        var bean=PhotoListBean()
                        bean.photoPath=item.path
                        list.add(bean)
                    }
                    findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).setData(mContext, list, null)
                }
            }
        }
    }

    /**
     * Carries spec and attribute edits back to this screen. Each flag tells the handler whether
     * the matching list should replace the current one.
     */
    class GoodBaseInfoEvent {
        var isUpdateSpec = false
        var isUpdateAttr = false
        val mListSpec = ArrayList<GoodSpecAttrBean>()
        val mListAttr = ArrayList<GoodSpecAttrBean>()
    }

    /**
     * Builds the fixed unit list once, with ids -1 to 3, so the index is always id + 1. For
     * example, id 1 "盘" sits at index 2. It opens the picker only when a view is given.
     */
    private fun requestUnitList(textView: TextView? = null) {
        if (mListUnit.isEmpty()) {
            mListUnit.clear()
            mListUnitStr.clear()
            var bean1 = KindInfoBean()
            bean1.id = -1
            bean1.name = "无"
            mListUnit.add(bean1)

            var bean2 = KindInfoBean()
            bean2.id = 0
            bean2.name = "份"
            mListUnit.add(bean2)

            var bean3 = KindInfoBean()
            bean3.id = 1
            bean3.name = "盘"
            mListUnit.add(bean3)

            var bean4 = KindInfoBean()
            bean4.id = 2
            bean4.name = "斤"
            mListUnit.add(bean4)

            var bean5 = KindInfoBean()
            bean5.id = 3
            bean5.name = "杯"
            mListUnit.add(bean5)

            // Labels are appended in the same order as the beans, which keeps the two lists
            // index-aligned.
            for (item in mListUnit) {
                mListUnitStr.add(item.name)
            }
            if (textView != null)
                changeGoodUnit(textView)
        } else if (textView != null) {
            changeGoodUnit(textView)
        }
    }

    /**
     * The keyboard is hidden first so the picker is not covered. The picker starts at optionUnit.
     */
    private fun changeGoodUnit(textView: TextView) {
        AppUtil.hideInput(this@GoodUpdateActivity)
        PickerDialogUtil.initStringPickerView(
            mContext,
            optionUnit,
            mListUnitStr,
            object : OptionsPickerView.OnOptionsSelectListener {
                // option1 indexes both parallel lists. The method stores the label on the view,
                // the id in unit and the index in optionUnit for the next opening.
                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, option4: Int, v: View?) {
                    val text = mListUnitStr.get(option1)
                    val unit = mListUnit.get(option1).id
                    textView.text = text
                    this@GoodUpdateActivity.unit = unit
                    optionUnit = option1
                }
            },
            "选择单位",
            R.color.black
        ).show()
    }

    /**
     * Requests the shop's categories only while mListKind is empty, so after one successful load
     * the cached lists are reused. A null data response leaves the lists empty, and the next call
     * fetches again.
     */
    private fun requestGoodKindList(textView: TextView? = null) {
        if (mListKind.isEmpty()) {
            if (textView != null) {
                mContext.showDialogLoading(true)
            }
            BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi()
                .goodCategoryListSj(shopId, 1),
                mContext,
                this,
                object : HttpObserver<BasePageInfoBean<KindInfoBean>>(mContext) {
                    override fun next(httpResult: BaseResponse<BasePageInfoBean<KindInfoBean>>) {
                        BaseRequestUtil.nextInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            null,
                            1
                        )
                        val data = httpResult.data
                        if (data != null) {
                            // The lists are cleared before refilling, so the id and label lists
                            // stay the same length and order.
                            mListKind.clear()
                            mListKindStr.clear()
                            mListKind.addAll(data.list)
                            for (item in mListKind) {
                                mListKindStr.add(item.name)
                            }
                            if (textView != null) {
                                changeGoodKind(textView)
                            }
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            errorInfo,
                            null,
                            1
                        )
                    }
                })
        } else if (textView != null) {
            changeGoodKind(textView)
        }
    }

    /**
     * With no categories, the user is told to add one, and the category editor opens for this shop
     * instead of a picker.
     */
    fun changeGoodKind(textView: TextView) {
        AppUtil.hideInput(this@GoodUpdateActivity)
        if (mListKind.isEmpty()) {
            this@GoodUpdateActivity.showToastCenterText("暂无分类\n请先添加商品分类")
            FenleiUpdateActivity.newInstance(mContext, shopId, false)
            return
        }
        PickerDialogUtil.initStringPickerView(
            mContext,
            optionKind,
            mListKindStr,
            object : OptionsPickerView.OnOptionsSelectListener {
                // Stores the label, the category id in kindId and the index in optionKind. These
                // come from the same option1, so the id matches the label shown.
                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, option4: Int, v: View?) {
                    val text = mListKindStr.get(option1)
                    val id = mListKind.get(option1).id
                    textView.text = text
                    this@GoodUpdateActivity.kindId = id
                    optionKind = option1
                }
            },
            "选择分类",
            R.color.black
        ).show()
    }

    /**
     * Submits the form. The specs and attributes become JSON arrays (an empty list gives "[]"). A
     * nonzero goodId selects updateGoodSj; otherwise createGoodSj runs with the same fields, minus
     * the id.
     */
    private fun requestCreateGood() {
        mContext.showDialogLoading(true)
        var listSpec = Gson().toJson(mListSpec)
        var listAttr = Gson().toJson(mListAttr)
        if (goodId != 0) {
            BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateGoodSj(
                    goodId,
                    shopId,
                    findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).getPhoto(),
                    findViewById<LayoutTextWithContent>(R.id.good_name_edit).contentTextStr,
                    findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).contentTextStr,

                    findViewById<LayoutTextWithContent>(R.id.qigoushuliang_edit).contentTextStr,
                    kindId,
                    if (findViewById<TextViewApp>(R.id.shangjia_xiajia).isSelected) 1 else 0,
                    if (findViewById<LayoutTextWithContent>(R.id.good_zhegou).contentTextStr.length == 0) "100" else findViewById<LayoutTextWithContent>(
                        R.id.good_zhegou
                    ).contentTextStr,
                    findViewById<LayoutTextWithContent>(R.id.good_baozhuangfei).contentTextStr,
                    findViewById<LayoutTextWithContentVertical>(R.id.good_miaoshu_edit).contentTextStr,
                    listSpec,
                    listAttr,
                    unit
                ),
                mContext,
                this@GoodUpdateActivity,
                object : HttpObserver<String>(mContext) {
                    // On success, the list screen is told to refresh, a toast confirms the change
                    // and the activity finishes. Errors go to the common error handler, and the
                    // screen stays open.
                    override fun next(httpResult: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            null,
                            1
                        )
                        EventBus.getDefault().post(GoodGuanliFragment2.RefreshGoodEvent())
                        this@GoodUpdateActivity.showToastCenterText("修改成功")
                        finish()
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            errorInfo,
                            null,
                            1
                        )
                    }
                })
        } else {
            BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().createGoodSj(
                    shopId,
                    findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).getPhoto(),
                    findViewById<LayoutTextWithContent>(R.id.good_name_edit).contentTextStr,
                    findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).contentTextStr,

                    findViewById<LayoutTextWithContent>(R.id.qigoushuliang_edit).contentTextStr,
                    kindId,
                    if (findViewById<TextViewApp>(R.id.shangjia_xiajia).isSelected) 1 else 0,
                    if (findViewById<LayoutTextWithContent>(R.id.good_zhegou).contentTextStr.length == 0) "100" else findViewById<LayoutTextWithContent>(
                        R.id.good_zhegou
                    ).contentTextStr,
                    findViewById<LayoutTextWithContent>(R.id.good_baozhuangfei).contentTextStr,
                    findViewById<LayoutTextWithContentVertical>(R.id.good_miaoshu_edit).contentTextStr,
                    listSpec,
                    listAttr,
                    unit
                ),
                mContext,
                this@GoodUpdateActivity,
                object : HttpObserver<String>(mContext) {
                    // The create path ends in the same way as the update path, with a different
                    // toast.
                    override fun next(httpResult: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            null,
                            1
                        )
                        EventBus.getDefault().post(GoodGuanliFragment2.RefreshGoodEvent())
                        this@GoodUpdateActivity.showToastCenterText("创建成功")
                        finish()
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(
                            mContext,
                            this@GoodUpdateActivity,
                            errorInfo,
                            null,
                            1
                        )
                    }
                })
        }
    }

    /**
     * Deletes the good whose id is sent as a string. This is reached only from the delete button,
     * which is visible only when isUpdate is set. On success, the list screen refreshes and this
     * activity closes.
     */
    fun requestDeleteGood(){
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().deleteGoodSj(goodId.toString()),
            mContext,
            this@GoodUpdateActivity,
            object : HttpObserver<String>(mContext) {
                override fun next(httpResult: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(
                        mContext,
                        this@GoodUpdateActivity,
                        null,
                        1
                    )
                    EventBus.getDefault().post(GoodGuanliFragment2.RefreshGoodEvent())
                    this@GoodUpdateActivity.showToastCenterText("删除成功")
                    finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(
                        mContext,
                        this@GoodUpdateActivity,
                        errorInfo,
                        null,
                        1
                    )
                }
            })
    }

    companion object {
        /**
         * Starts the screen with the three extras read in onCreate. The keys must match those
         * reads exactly.
         */
        fun newInstance(mContext: Context, shopId: Int, isUpdate: Boolean, goodId: Int) {
            mContext.startActivity(
                Intent(mContext, GoodUpdateActivity::class.java).putExtra("isUpdate", isUpdate).putExtra("shopId", shopId).putExtra("goodId", goodId)
            )
        }
    }
}
