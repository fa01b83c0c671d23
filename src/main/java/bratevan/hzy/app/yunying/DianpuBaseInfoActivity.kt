/*
 * Edits a shop's basic profile: name, logo, cover, description, main and sub category, business
 * hours, phones and address. When the isQiehuan extra is set, it instead makes the shown shop the
 * default one. initView wires the click handlers and then calls initData, which preloads the
 * category lists and, for a nonzero shopId, fetches the shop detail into the views through
 * initViewData. Picked images come back through onActivityResult, and a ShopBaseInfoEvent replaces
 * the address fields. Submitting validates the form and then runs a strict chain: uploadUrl
 * (logo), then uploadUrlCover (cover), then requestCreateShop, where each step skips its upload
 * when the value already starts with "http".
 */
package bratevan.hzy.app.yunying

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.mine.MineFragment
import cn.luck.picture.lib.PictureSelector
import cn.luck.picture.lib.config.PictureMimeType
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.setIsHasBaseInfo
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.image.setImageURLRound
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.osslibrary.OSSUploadProgressCallback
import hzy.app.osslibrary.OSSUploadUtil
import hzy.app.pickerview.PickerDialogUtil
import hzy.app.pickerview.wheelview.OptionsPickerView
import java.text.DecimalFormat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 店铺的基本信息设置
 */
class DianpuBaseInfoActivity : AppBaseActivity() {
    /**
     * 0 means a new shop is being created through createShopSj. A nonzero id is loaded by
     * requestData and saved with updateShopSj, or in switch mode becomes the target of
     * updateShopDefaultSj.
     */
    private var shopId = 0
    /**
     * Switch mode: the header button reads "切换" and makes this shop the default instead of
     * validating and saving the form.
     */
    private var isQiehuan = false

    //是否是登录后跳转过来的
    private var isFromLogin = false
    /**
     * Logo value: a local picker path after selection, or the server value after loading or
     * uploading. An empty value blocks submit, and a value starting with "http" (case-insensitive)
     * is not uploaded again.
     */
    var headIcon = ""
    /**
     * Cover value: a local picker path, or the uploaded file name after uploadUrlCover succeeds;
     * leaving it empty skips the cover upload.
     */
    var headIconCover = ""

    //选择的营业时间
    var startTime = "09:00"
    /**
     * Kept in step with the "start-end" text of yingyeshijian_text; the defaults are reused by
     * initViewData when the server sends blank times.
     */
    var endTime = "22:00"

    //经纬度
    private var lat = 0.0
    /**
     * Filled by initViewData or eventInfo, and sent as six-decimal strings by requestCreateShop.
     */
    private var lng = 0.0
    /**
     * mapArea and address are shown concatenated in xiangxidizhi_text and sent as separate request
     * fields.
     */
    private var mapArea = ""
    private var address = ""

    //省市区
    private var province = ""
    private var city = ""
    private var country = ""

    /**
     * Request code that onActivityResult uses to route a gallery result to the logo.
     */
    private val IMAGE_PICKER = 10

    /**
     * Request code for the cover; it must differ from IMAGE_PICKER so the two results are told
     * apart.
     */
    private val IMAGE_PICKER_COVER = 11

    //分类选中的位置
    private var optionKind = 0

    //分类选中的位置
    private var optionKindZhu = 0
    /**
     * Cache of sub categories for the current kindIdZhu. An empty list makes the next changeKind
     * fetch it again, and showKindZhu clears it when the main category changes.
     */
    val mListKind = ArrayList<KindInfoBean>()
    /**
     * Cache of main categories, fetched by changeKindZhu only while the list is empty.
     */
    val mListKindZhu = ArrayList<KindInfoBean>()
    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dianpu_jibenxinxi
    }

    /**
     * Root layout handed to the base activity, which the shop-detail load uses through
     * showEmptyLoading and retry.
     */
    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    /**
     * Selected sub category id; 0 means none. It is sent as is, since sub category is not required
     * on submit.
     */
    private var kindId = 0

    /**
     * Selected main category id; 0 means none, and while it is 0 changeKind refuses to load sub
     * categories.
     */
    private var kindIdZhu = 0
    /**
     * The extras fall back to the field initial values (0 and false) when absent, and are read
     * before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        shopId = intent.getIntExtra("shopId", shopId)
        isQiehuan = intent.getBooleanExtra("isQiehuan", isQiehuan)
        isFromLogin = intent.getBooleanExtra("isFromLogin", isFromLogin)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sets up the header button and every click handler, then calls initData so the category
     * prefetch and detail load start after the views are wired.
     */
    override fun initView() {
        val layoutHeader = findViewById<LayoutHeader>(R.id.layout_header)
        layoutHeader.setTitle("基本信息")
        // The same button either switches shops or submits the form, chosen by isQiehuan.
        layoutHeader.fabiaoText.text = if (isQiehuan) "切换" else "完成"
        layoutHeader.fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        layoutHeader.fabiaoText.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // isFastClick drops rapid repeat taps so one tap cannot start two switch requests
                // or two upload chains.
                if (AppUtil.isFastClick())
                    return
                //是否是切换
                if (isQiehuan) {
                    // Picking the shop already stored as current just reopens the main screen with
                    // no request.
                    if (shopId == getShopId(mContext)) {
                        //点击的是当前门店
                        MainActivity.newInstance(mContext)
                    } else {
                        requestQiehuanShop()
                    }
                } else {
                    //判断有没有填写的
                    val shopName = findViewById<EditTextApp>(R.id.dianpu_name_text)
                    // The checks run in order and the first empty field shows its toast and stops.
                    // The landline, sub category and cover are not checked.
                    if (shopName.text.toString().isEmpty()) {
                        showToast("请填写门店名称")
                        return
                    }
                    if (headIcon.isEmpty()) {
                        showToast("请上传门店logo")
                        return
                    }
                    val shopMiaoshu = findViewById<EditTextApp>(R.id.dianpu_miaoshu_text)
                    if (shopMiaoshu.text.toString().isEmpty()) {
                        showToast("请填写门店描述")
                        return
                    }
                    val shopFenleiZhu = findViewById<TextViewApp>(R.id.dianpu_fenlei_text_zhu)
                    // The main category is checked through its label text rather than kindIdZhu;
                    // both are set together in initViewData and showKindZhu.
                    if (TextUtils.isEmpty(shopFenleiZhu.text)) {
                        showToast("请选择服务主类型")
                        return
                    }
                    val yingyeshijianText = findViewById<TextViewApp>(R.id.yingyeshijian_text)
                    if (yingyeshijianText.text.toString().isEmpty()) {
                        showToast("请选择营业时间")
                        return
                    }
                    val shopTelPhone = findViewById<EditTextApp>(R.id.lianxidianhua_text)
                    if (shopTelPhone.text.toString().isEmpty()) {
                        showToast("请填写联系电话")
                        return
                    }
                    val addressText = findViewById<TextViewApp>(R.id.xiangxidizhi_text)
                    if (addressText.text.toString().isEmpty()) {
                        showToast("请填写详细地址")
                        return
                    }
                    // Starts the upload chain with the logo; the cover upload and the save request
                    // follow only if this step succeeds.
                    uploadUrl(headIcon)
                }
            }
        })
        findViewById<LinearLayout>(R.id.xiangxidizhi_layout)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                // The current location values are passed so the address screen can start from
                // them. A chosen address is applied in eventInfo when a ShopBaseInfoEvent arrives.
                DianpuAddressActivity.newInstance(
                    mContext, mapArea, address, province, city, country, lat, lng
                )
            }
        })
        findViewById<LinearLayout?>(R.id.dianpu_fenlei_layout)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                // Passing the label view means a real user tap, so the picker opens once the list
                // is ready. This needs kindIdZhu to be set first.
                changeKind(findViewById(R.id.dianpu_fenlei_text))
            }
        })
        findViewById<LinearLayout?>(R.id.dianpu_fenlei_layout_zhu)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                changeKindZhu(findViewById(R.id.dianpu_fenlei_text_zhu))
            }
        })
        findViewById<LinearLayout>(R.id.yingyeshijian_layout)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                // The dialog opens at the current hours. On confirm it hands back one string that
                // is split at its first '-'; for example "08:30-21:00" gives startTime "08:30" and
                // endTime "21:00".
                val mDialog = SelectTimeDialogFragment.newInstance(startTime, endTime)
                mDialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick(content: String) {
                        super.onConfirmClick(content)
                        val selectTime = findViewById<TextViewApp>(R.id.yingyeshijian_text)
                        selectTime?.text = content
                        startTime = content.substring(0, content.indexOf("-"))
                        endTime = content.substring(content.indexOf("-") + 1)
                    }
                })

                mDialog.show(supportFragmentManager, SelectTimeDialogFragment::class.java.name)
            }
        })
        initClickPhoto()
        initData()
    }

    /**
     * Runs on the main thread. An event with an empty address is ignored, so the previous
     * location, coordinates and region stay untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(info: DianpuBaseInfoActivity.ShopBaseInfoEvent) {
        if (info.address.isNotEmpty()) {
            lat = info.lat
            lng = info.lng
            mapArea = info.mapArea
            city = info.city
            province = info.province
            country = info.country
            address = info.address
            //显示选择后的地址
            val shopAddress = findViewById<TextViewApp>(R.id.xiangxidizhi_text)
            shopAddress?.text = mapArea + address
        }
    }

    /**
     * Carries one chosen address into eventInfo, with fields that mirror the activity's location
     * fields of the same names.
     */
    class ShopBaseInfoEvent {
        var lat = 0.0
        var lng = 0.0
        var mapArea = ""
        var address = ""

        //省市区
        var province = ""
        var city = ""
        var country = ""
    }

    /**
     * At this point kindIdZhu is still 0, so changeKind(null) returns at once and only the main
     * category list is prefetched silently. With a shopId, the submit button is shown only after
     * the detail arrives in requestData; a new shop shows it right away.
     */
    private fun initData() {
        changeKind(null)
        changeKindZhu(null)
        if (shopId != 0) {
            showEmptyLoading()
            requestData()
        } else {
            findViewById<LayoutHeader?>(R.id.layout_header)?.fabiaoText?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike initData, this always reloads the detail. kindIdZhu may already be set here, so an
     * empty sub category cache is also prefetched.
     */
    override fun retry() {
        changeKind(null)
        changeKindZhu(null)
        showEmptyLoading()
        requestData()
    }

    /**
     * Both image slots share initPictureSelector and differ only in the request code, which
     * decides which field and image view onActivityResult updates.
     */
    private fun initClickPhoto() {
        findViewById<LinearLayout?>(R.id.dianpu_logo_layout)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                initPictureSelector(IMAGE_PICKER)
            }
        })
        findViewById<LinearLayout?>(R.id.dianpu_cover_layout)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtil.isFastClick())
                    return
                initPictureSelector(IMAGE_PICKER_COVER)
            }
        })
    }

    /**
     * Only an OK result with data is handled, and only the first entry of the result list is used.
     * The path is shown as a rounded preview and the "add" tip is hidden; the field keeps the
     * local path until the upload chain replaces it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                IMAGE_PICKER -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    headIcon = selectList[0].path
                    val headImage = findViewById<ImageView>(R.id.dianpu_logo_img)
                    headImage.setImageURLRound(
                        headIcon, StringUtil.dp2px(4f), true,
                        StringUtil.dp2px(100f), StringUtil.dp2px(72f)
                    )
                    val addIcon = findViewById<TextViewApp>(R.id.dianpu_logo_tip_text)
                    addIcon.visibility = View.GONE
                    findViewById<ImageView>(R.id.dianpu_logo_img).visibility = View.VISIBLE
                }
                IMAGE_PICKER_COVER -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    headIconCover = selectList[0].path
                    val headImage = findViewById<ImageView>(R.id.dianpu_cover_img)
                    headImage.setImageURLRound(
                        headIconCover, StringUtil.dp2px(4f), true,
                        StringUtil.dp2px(100f), StringUtil.dp2px(72f)
                    )
                    val addIcon = findViewById<TextViewApp>(R.id.dianpu_cover_tip_text)
                    addIcon.visibility = View.GONE
                    findViewById<ImageView>(R.id.dianpu_cover_img).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Asks for storage read and write permission first. When granted, the gallery opens for still
     * images only, with camera, GIF, crop and compression turned off, and the result returns to
     * onActivityResult under requestCode. Either kind of denial shows the same explanatory dialog.
     */
    private fun initPictureSelector(requestCode: Int) {
        //权限
        StringUtil.requestPermissions(
            mContext, object : BasePermission {
                override fun grantPermission(permission: String) {
                    PictureSelector.create(mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_QQ_style)
                        .selectionMode(1)
                        .previewImage(true)
                        .imageSpanCount(3) // 每行显示几个图片
                        .isCamera(false) // 是否拍照
                        .isGif(false)
                        .isZoomAnim(true) //图片列表点击 缩放效果
                        .enableCrop(false)// 是否裁剪
                        .freeStyleCropEnabled(true) // 裁剪框否可拖拽
                        .showCropFrame(true)// 是否显示裁剪矩形边框
                        .showCropGrid(false)// 是否显示裁剪矩形网格
                        .compress(false)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(requestCode)
                }

                override fun deniedAskPermission(permission: String) {
                    PermissionUtil.showPermissionDialog(
                        mContext,
                        getString(R.string.duxie_quxian_jujue_tip_text)
                    )
                }

                override fun deniedNoAskPermission(permission: String) {
                    PermissionUtil.showPermissionDialog(
                        mContext,
                        getString(R.string.duxie_quxian_jujue_tip_text)
                    )
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Shows the loading dialog that stays up through the whole chain; only a failure step or the
     * request observers end it. A value already starting with "http" moves straight on to the
     * cover. Otherwise the local file is uploaded to OSS under Constant.DIR_IMG.
     */
    private fun uploadUrl(imageUrl: String) {
        showDialogLoading(true, false)

        if (imageUrl.startsWith("http", true)) {
            uploadUrlCover(headIconCover)
            return
        }
        OSSUploadUtil.uploadOss(
            mContext, imageUrl, Constant.DIR_IMG,
            object : OSSUploadProgressCallback {
                override fun onUploading(current: Int, currentSize: String, totalSize: String) {
                    LogUtil.show("=======current=======$current===========currentSize======$currentSize==========totalSize=======$totalSize========" + Thread.currentThread().name)
                }

                // On success headIcon is switched to the returned file name on the UI thread
                // before the cover step starts, so the save request carries the uploaded name and
                // not the local path.
                override fun onSuccess(fileName: String, filePath: String) {
                    LogUtil.show("====fileName=====$fileName=======filePath=======$filePath========" + Thread.currentThread().name)
                    //上传成功后的回调 需要在主线程里面改
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            headIcon = fileName
                            uploadUrlCover(headIconCover)
                        }
                    })
                }

                // A failed logo upload hides the dialog, shows a toast and ends the chain, so no
                // save request is sent.
                override fun onFail() {
                    LogUtil.show("========" + Thread.currentThread().name)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            showDialogLoading(false)
                            showToast("上传图片失败")
                        }
                    })
                }
            })
    }

    /**
     * The second link of the chain. A cover that is empty or starts with "http" goes straight to
     * requestCreateShop; otherwise it is uploaded the same way as the logo, and the returned file
     * name is stored before saving.
     */
    fun uploadUrlCover(imageUrl: String) {
        if (imageUrl.isEmpty()) {
            requestCreateShop()
            return
        }
        if (imageUrl.startsWith("http", true)) {
            requestCreateShop()
            return
        }
        OSSUploadUtil.uploadOss(
            mContext, imageUrl, Constant.DIR_IMG,
            object : OSSUploadProgressCallback {
                override fun onUploading(current: Int, currentSize: String, totalSize: String) {
                    LogUtil.show("=======current=======$current===========currentSize======$currentSize==========totalSize=======$totalSize========" + Thread.currentThread().name)
                }

                override fun onSuccess(fileName: String, filePath: String) {
                    LogUtil.show("====fileName=====$fileName=======filePath=======$filePath========" + Thread.currentThread().name)
                    //上传成功后的回调 需要在主线程里面改
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            headIconCover = fileName
                            requestCreateShop()
                        }
                    })
                }

                // A failed cover upload stops the chain here, after the logo may already have been
                // switched to its uploaded name.
                override fun onFail() {
                    LogUtil.show("========" + Thread.currentThread().name)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            showDialogLoading(false)
                            showToast("上传图片失败")
                        }
                    })
                }
            })
    }

    /**
     * Reads the text fields at send time, so edits made during the uploads are included.
     * "#.000000" always prints six decimals and may drop a zero integer part: 120.1 gives
     * "120.100000" and 0.5 gives ".500000". Longitude is passed before latitude.
     */
    fun requestCreateShop() {
        showDialogLoading(true)

        val shopName = findViewById<EditTextApp>(R.id.dianpu_name_text)
        val description = findViewById<EditTextApp>(R.id.dianpu_miaoshu_text)
        val phone = findViewById<EditTextApp>(R.id.lianxidianhua_text)
        val diphone = findViewById<EditTextApp>(R.id.zuojihaoma_text)
        var formatLayout = DecimalFormat("#.000000")
        // A nonzero shopId updates that shop; 0 creates a new one.
        if (this.shopId != 0) {
            BaseRequestUtil.requestApiString(
                BaseRequestUtil.getHttpApi().updateShopSj(
                    shopId, shopName.text.toString(), headIcon, description.text.toString(),
                    kindIdZhu, kindId, startTime, endTime, phone.text.toString(),
                    diphone.text.toString(), mapArea, formatLayout.format(lng), formatLayout.format(lat),
                    address
                ), mContext, this, object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null)
                        // After a successful save, shops are refreshed through the event bus and
                        // the local has-base-info flag is set to 1. A flow that came from login
                        // then continues to the license screen; otherwise this screen closes.
                        EventBusUtil.post(MineFragment.RefreshShopEvent())
                        //更新本地是否有基本信息
                        setIsHasBaseInfo(mContext, 1)
                        if (isFromLogin) {
                            DianpuYyzzActivity.newInstance(mContext, isFromLogin)
                        } else {
                            finish()
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null)
                    }

                })
        } else {
            BaseRequestUtil.requestApiString(
                BaseRequestUtil.getHttpApi().createShopSj(
                    shopName.text.toString(), headIcon, description.text.toString(),
                    kindIdZhu, kindId, startTime, endTime, phone.text.toString(),
                    diphone.text.toString(), mapArea, formatLayout.format(lng), formatLayout.format(lat),
                    address
                ), mContext, this, object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null)
                        // The create response data is the new shop id. It is stored locally only
                        // when no current shop id is saved yet (stored value 0), so an existing
                        // current shop is kept.
                        if (!t.data.isNullOrEmpty() && getShopId(mContext) == 0) {
                            setShopId(mContext, t.data!!.toInt())
                        }
                        EventBusUtil.post(MineFragment.RefreshShopEvent())
                        //更新本地基本信息
                        setIsHasBaseInfo(mContext, 1)
                        if (isFromLogin) {
                            DianpuYyzzActivity.newInstance(mContext, isFromLogin)
                        } else {
                            finish()
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null)
                    }

                })
        }
    }

    /**
     * Copies a shop detail into the views and fields. Null strings become empty and each edit
     * cursor is placed at the end of its text. Setting kindIdZhu here lets a later sub category
     * tap fetch the list for this shop's main category. Blank times fall back to 09:00 and 22:00,
     * and the hours text is rebuilt from them.
     */
    private fun initViewData(info: ShopDetailInfoBean) {
        //名称
        val shopName = findViewById<EditTextApp>(R.id.dianpu_name_text)
        shopName.setText(info.name ?: "")
        shopName.setSelection((info.name ?: "").length)
        //显示头像
        headIcon = info.logo ?: ""
        // An empty logo restores the "add" tip and hides the image, so a retry that loads a shop
        // with no logo does not keep a stale preview.
        if (headIcon.isEmpty()) {
            val addIcon = findViewById<TextViewApp>(R.id.dianpu_logo_tip_text)
            addIcon.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.dianpu_logo_img).visibility = View.GONE
        } else {
            val headImage = findViewById<ImageView>(R.id.dianpu_logo_img)
            headImage.setImageURLRound(
                headIcon, StringUtil.dp2px(4f), true,
                StringUtil.dp2px(100f), StringUtil.dp2px(72f)
            )
            val addIcon = findViewById<TextViewApp>(R.id.dianpu_logo_tip_text)
            addIcon.visibility = View.GONE
            findViewById<ImageView>(R.id.dianpu_logo_img).visibility = View.VISIBLE
        }
        //描述
        val description = findViewById<EditTextApp>(R.id.dianpu_miaoshu_text)
        description.setText(info.description ?: "")
        description.setSelection((info.description ?: "").length)
        //分类
        kindIdZhu = info.parentCategoryId
        val fenleiText = findViewById<TextViewApp?>(R.id.dianpu_fenlei_text_zhu)
        fenleiText?.text = info.parentCategoryName ?: ""
        kindId = info.categoryId
        val fenleiTextSub = findViewById<TextViewApp>(R.id.dianpu_fenlei_text)
        fenleiTextSub.text = info.categoryName ?: ""
        //时间
        startTime = if (info.startTime.isNullOrEmpty()) {
            "09:00"
        } else {
            info.startTime!!
        }
        endTime = if (info.endTime.isNullOrEmpty()) {
            "22:00"
        } else {
            info.endTime!!
        }
        //显示选择后的时间
        val selectTime = findViewById<TextViewApp?>(R.id.yingyeshijian_text)
        selectTime?.text = (startTime + "-" + endTime)
        //联系电话
        val phone = findViewById<EditTextApp?>(R.id.lianxidianhua_text)
        phone?.setText(info.phone ?: "")
        phone?.setSelection((info.phone ?: "").length)
        //座机号码
        val didian = findViewById<EditTextApp?>(R.id.zuojihaoma_text)
        didian?.setText(info.landline ?: "")
        didian?.setSelection((info.landline ?: "").length)
        mapArea = info.localCity ?: ""
        address = info.address ?: ""
        lat = info.lat
        lng = info.lon
        //省市区
        city = info.city
        province = info.province
        country = info.country
        //显示选择后的地址
        val shopAddress = findViewById<TextViewApp?>(R.id.xiangxidizhi_text)
        shopAddress?.text = mapArea + address
    }

    /**
     * 请求网络获取数据
     */
    private fun requestData() {
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.getHttpApi().shopInfoSj(shopId),
            mContext, this,
            object : HttpObserver<ShopDetailInfoBean>(mContext) {
                override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null)
                    //显示右上角提交按钮
                    findViewById<LayoutHeader?>(R.id.layout_header)?.fabiaoText?.visibility = View.VISIBLE
                    val data = t.data
                    if (data != null) {
                        initViewData(data)
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null)
                }

            })
    }

    /**
     * 请求切换某一个门店
     */
    private fun requestQiehuanShop() {
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(
            BaseRequestUtil.getHttpApi().updateShopDefaultSj(shopId, 1),
            mContext, this, object : HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null,1)
                    setShopId(mContext, shopId)
                    EventBusUtil.post(MineFragment.RefreshShopEvent())
                    //重新跳转到主界面
                    MainActivity.newInstance(mContext)
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null,1)
                }

            })
    }

    /**
     * A null textView means a silent prefetch with no toast, loading dialog or picker. A view
     * means a user tap, which gets the "choose main type first" toast while kindIdZhu is 0. The
     * list is fetched with kindList(1, kindIdZhu) only while the cache is empty; a null response
     * leaves it empty, so the next tap fetches again.
     */
    private fun changeKind(textView: TextView?) {
        //点击了子类型,必须先选择主类型
        if (kindIdZhu == 0) {
            if (textView == null) {
                return
            } else {
                mContext.showToast("请先选择服务主类型")
                return
            }
        }
        AppUtil.hideInput(mContext)
        if (mListKind.isEmpty()) {
            //显示加载提示
            if (textView != null) {
                mContext.showDialogLoading(true)
            }
            BaseRequestUtil.requestApiList(
                BaseRequestUtil.getHttpApi().kindList(1, kindIdZhu),
                mContext, this, object : HttpObserver<List<KindInfoBean>>(mContext) {
                    override fun next(t: BaseResponse<List<KindInfoBean>>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null,1)
                        t.data?.apply {
                            mListKind.clear()
                            mListKind.addAll(this)
                            if (textView != null)
                                showKind(textView)
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null,1)
                    }

                })

        } else {
            if (textView != null)
                showKind(textView)
        }
    }

    /**
     * Opens the picker at optionKind. Choosing index 2, for example, shows mListKind[2].name, sets
     * kindId to mListKind[2].id and remembers 2 for the next opening. An empty list shows a toast
     * instead.
     */
    fun showKind(textView: TextView) {
        if (mListKind.isEmpty()) {
            mContext.showToast("暂无相应子类型")
            return
        }
        val dPicker = PickerDialogUtil.initStringPickerViewIPickerData(
            mContext,
            optionKind,
            mListKind,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    options4: Int,
                    v: View?
                ) {
                    textView.text = mListKind[options1].name
                    kindId = mListKind[options1].id
                    optionKind = options1
                }
            },
            "服务子类型",
            R.color.black
        )
        dPicker.show()
    }

    /**
     * Needs no precondition: the main list comes from kindList(0), and the same null-view rule as
     * changeKind decides between a silent prefetch and opening the picker.
     */
    private fun changeKindZhu(textView: TextView?) {
        AppUtil.hideInput(mContext)
        if (mListKindZhu.isEmpty()) {
            //显示加载提示
            if (textView != null) {
                mContext.showDialogLoading(true)
            }
            BaseRequestUtil.requestApiList(
                BaseRequestUtil.getHttpApi().kindList(0),
                mContext, this, object : HttpObserver<List<KindInfoBean>>(mContext) {
                    override fun next(t: BaseResponse<List<KindInfoBean>>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuBaseInfoActivity, null,1)
                        t.data?.apply {
                            mListKindZhu.clear()
                            mListKindZhu.addAll(this)
                            if (textView != null)
                                showKindZhu(textView)
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuBaseInfoActivity, errorInfo, null,1)
                    }

                })

        } else {
            if (textView != null)
                showKindZhu(textView)
        }
    }

    /**
     * Opens the picker at optionKindZhu. An empty list shows a toast instead of the picker.
     */
    fun showKindZhu(textView: TextView) {
        if (mListKindZhu.isEmpty()) {
            mContext.showToast("暂无主类型可选择")
            return
        }
        val dPicker = PickerDialogUtil.initStringPickerViewIPickerData(
            mContext,
            optionKindZhu,
            mListKindZhu,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    options2: Int,
                    options3: Int,
                    options4: Int,
                    v: View?
                ) {
                    textView.text = mListKindZhu[options1].name
                    // The previous id is kept so that re-picking the same main category keeps the
                    // sub choice. Moving from id 3 to id 5, for example, resets kindId and
                    // optionKind to 0, clears the sub label and empties mListKind, so the next sub
                    // category tap fetches the list for id 5.
                    val lastId = kindIdZhu
                    kindIdZhu = mListKindZhu[options1].id
                    optionKindZhu = options1
                    //如果选择了不同的类型,去掉小类型选中
                    if (lastId != kindIdZhu) {
                        kindId = 0
                        optionKind = 0
                        mListKind.clear()
                        findViewById<TextViewApp>(R.id.dianpu_fenlei_text).text = ""
                    }

                }
            },
            "服务主类型",
            R.color.black
        )
        dPicker.show()
    }

    companion object {
        /**
         * Starts the screen with the three extras that onCreate reads. Both flags default to
         * false, which gives the plain create or edit flow that finishes after saving.
         */
        fun newInstance(mContext: Context, shopId: Int, isQiehuan: Boolean = false, isFromLogin: Boolean = false) {
            mContext.startActivity(
                Intent(mContext, DianpuBaseInfoActivity::class.java).putExtra(
                    "shopId",
                    shopId
                ).putExtra("isQiehuan", isQiehuan).putExtra("isFromLogin", isFromLogin)
            )
        }
    }
}
