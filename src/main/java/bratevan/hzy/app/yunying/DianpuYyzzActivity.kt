/*
 * Edits a shop's business qualification: one or more business licence photos plus the front and
 * back of an ID card. initView sets up both photo widgets and loads any stored record through
 * requestData and initViewData, which fills the widgets and the yyzzId, headIconJust and
 * headIconBack fields. Local picks come back through onActivityResult and overwrite those fields.
 * The 完成 button starts a chain: licence photos upload, a PhotoSelectEvent with code 188 starts the
 * ID photo upload, and one with code 1 calls requestUpdateInfo. That method adds or updates the
 * record depending on yyzzId.
 */
package bratevan.hzy.app.yunying

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import cn.luck.picture.lib.PictureSelector

import hzy.app.networklibrary.basbean.PhotoListBean
import hzy.app.networklibrary.basbean.PhotoSelectEvent
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText

import kotlinx.android.synthetic.main.yunying_activity_shop_yyzz.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DianpuYyzzActivity : AppBaseActivity() {

    /**是否来自于登录注册*/
    private var isFromLogin:Boolean = false

    /**
     * Id of the stored qualification record; 0 means none was loaded, so requestUpdateInfo sends
     * an add instead of an update.
     */
    private var yyzzId = 0
    /**
     * ID card front path, either the server value or a local pick; empty counts as missing and
     * blocks the 完成 check.
     */
    private var headIconJust = ""
    private var headIconBack = ""

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_shop_yyzz
    }

    override fun getEmptyLayout():View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the flag is already set when any setup started from the
        // base class's onCreate runs.
        isFromLogin = intent.getBooleanExtra("isFromLogin", isFromLogin)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle("营业资质")
        // 188 is also the request code that onActivityResult and eventInfo treat as the licence
        // photo result.
        layout_photo_select.initData(mContext, 9, 188, null, AppUtil.getDisplayW(), 3, R.drawable.default_add_img)
        layout_photo_upload.initData(mContext,R.drawable.sfz_1,R.drawable.sfz_2)
        layout_photo_upload.renxiangmianTipText.text = "上传身份证人像面"
        layout_photo_upload.guohuimianTipText.text = "上传身份证国徽面"

        layout_header.fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        layout_header.fabiaoText.visibility = View.VISIBLE
        layout_header.fabiaoText.text = "完成"
        layout_header.fabiaoText.setOnClickListener {
            if (AppUtil.isFastClick())
                return@setOnClickListener
            // The checks run in a fixed order, so only the first missing item is reported: licence
            // photos, then front, then back.
            if(layout_photo_select.currentRealImgListSize <= 0)
                mContext.showToast("请上传营业执照")
            else if (headIconJust.isEmpty()) {
                mContext.showToast("请上传身份证人像面")
            } else if(headIconBack.isEmpty()) {
                mContext.showToast("请上传身份证国徽面")
            } else {
                // Only the licence upload starts here; eventInfo then moves the chain on to the ID
                // photos and the save.
                layout_photo_select.requestUploadPhoto(mContext)
            }
        }
        initData()
    }

    private fun initData() {
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        // With shop id 0 nothing is fetched; nextInfoCommon is called as after a successful load,
        // leaving the form empty.
        if(getShopId(mContext) == 0) {
            BaseRequestUtil.nextInfoCommon(mContext, this, null)
        }else{
            BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.shopInfoSj(getShopId(mContext)), mContext, this, object : HttpObserver<ShopDetailInfoBean>(mContext) {
                override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@DianpuYyzzActivity, null)
                    // A response without data still ends loading but leaves the fields and widgets
                    // unchanged.
                    t.data?.let { initViewData(it) }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@DianpuYyzzActivity, errorInfo, null)
                }
            })
        }
    }

    private fun initViewData(data: ShopDetailInfoBean) {
        // Without authenticationInfo, yyzzId stays 0 and both ID paths stay empty.
        data.authenticationInfo?.let {
            yyzzId = it.id
            // businessPhoto is turned into a list of paths by AppUtil.getPhotoRealList, and each
            // path is wrapped in a PhotoListBean for the grid.
            val yyzzList = AppUtil.getPhotoRealList(it.businessPhoto)
            if(yyzzList.isNotEmpty()) {
                val photoListBeanList = ArrayList<PhotoListBean>()
                for (photoPath in yyzzList) {
                    val photoListBean = PhotoListBean()
                    photoListBean.photoPath = photoPath
                    photoListBeanList.add(photoListBean)
                }
                layout_photo_select.setData(mContext, photoListBeanList, null)
            }

            // A null side becomes "", so the 完成 check treats it as not yet uploaded.
            headIconJust = it.cardFront ?: ""
            headIconBack = it.cardBack ?: ""
            // Each side is stored even when alone, but the ID widget is only filled when both
            // sides are present.
            if(headIconJust.isNotEmpty() && headIconBack.isNotEmpty()) {
                layout_photo_upload.setData(headIconJust,headIconBack)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result changes nothing.
        if(data == null)
            return
        if (resultCode != Activity.RESULT_OK) {
            return
        }else if(requestCode == 188) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            val photoListBeanList = ArrayList<PhotoListBean>()
            for (localMedia in selectList) {
                val photoListBean = PhotoListBean()
                photoListBean.photoPath = localMedia.path
                photoListBeanList.add(photoListBean)
            }

            // Adds the new selection after the license photos already shown.
            layout_photo_select.setData(mContext, photoListBeanList, null)
        }else if(requestCode == 1) {
            // Code 1 is the front side; only the first picked item is used, and the current back
            // path is passed again so the widget shows both.
            val localMedia = PictureSelector.obtainMultipleResult(data)[0]
            headIconJust = localMedia.path
            layout_photo_upload.setData(headIconJust,headIconBack)
        }else if(requestCode == 2) {
            val localMedia = PictureSelector.obtainMultipleResult(data)[0]
            // Code 2 is the back side, handled like code 1 with the front path kept.
            headIconBack = localMedia.path
            layout_photo_upload.setData(headIconJust,headIconBack)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PhotoSelectEvent) {
        // Code 188 means the licence upload finished, so the ID photos go next; code 1 means they
        // finished, so the record is saved.
        if(event.requestCode == 188){
            layout_photo_upload.requestUploadPhoto(mContext)
        }else if(event.requestCode == 1){
            requestUpdateInfo()
        }
    }

    private fun requestUpdateInfo(){
        mContext.showDialogLoading(true)

        if(yyzzId != 0) {
            // The request sends the paths held by the widgets (layout_photo_select.photo and
            // layout_photo_upload's fields), not this activity's headIconJust or headIconBack.
            BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.updateShopYyzzSj(yyzzId, getShopId(mContext), layout_photo_select.photo, layout_photo_upload.headIconJust, layout_photo_upload.headIconBack), mContext, this, object : HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@DianpuYyzzActivity, null, 1)
                    mContext.showToastCenterText(t.msg)
                    // Coming from login or registration, success opens MainActivity; otherwise the
                    // screen just closes.
                    if(isFromLogin) {
                        MainActivity.newInstance(mContext)
                    }else{
                        finish()
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@DianpuYyzzActivity, errorInfo, null, 1)
                }
            })
        }else{
            // Same as the update branch but without yyzzId, so it creates the record.
            BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.addShopYyzzSj(getShopId(mContext), layout_photo_select.photo, layout_photo_upload.headIconJust, layout_photo_upload.headIconBack), mContext, this, object : HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@DianpuYyzzActivity, null, 1)
                    mContext.showToastCenterText(t.msg)
                    if(isFromLogin) {
                        MainActivity.newInstance(mContext)
                    }else{
                        finish()
                    }
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@DianpuYyzzActivity, errorInfo, null, 1)
                }
            })
        }
    }


    companion object {
        fun newInstance(mContext: Context, isFromLogin:Boolean = false) {
            mContext.startActivity(Intent(mContext, DianpuYyzzActivity::class.java).putExtra("isFromLogin", isFromLogin))
        }
    }

}
