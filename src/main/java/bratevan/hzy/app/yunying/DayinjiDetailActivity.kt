/*
 * Lets the user add a printer by entering a terminal number and key, either typed in or filled
 * from a scanned code, and then tells the printer list to refresh. initView wires two text
 * watchers that keep the connect button enabled only while both of those fields hold text. The
 * scan button asks for the camera permission and starts a ZXing scan, whose result comes back
 * through onActivityResult. That method parses a JSON payload into DayinjiAddBean and copies its
 * machineCode and msign into the two fields, and setting them fires the watchers.
 */
package bratevan.hzy.app.yunying

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.qrcode.MyCodeCaptureActivity

import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator

import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.bean.DayinjiAddBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.EventBus

/**
 * 打印机详情
 */
class DayinjiDetailActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dayinji_detail
    }

    /**
     * Shop id passed in by newInstance; it stays 0 when the launching Intent carries no "shopId"
     * extra.
     */
    private var shopId: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate, so the field already holds the launch value while the base
        // class sets up the screen.
        shopId = this.intent.getIntExtra("shopId", shopId)

        super.onCreate(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()

    }

    override fun initView() {

        findViewById<LayoutHeader>(R.id.layout_header).setTitle("添加打印机")

        val zhongduanhaoEdit = findViewById<EditTextApp>(R.id.zhongduanhao_edit)
        AppUtil.setInputFilterEmoji(zhongduanhaoEdit, 50)
        val miyaoEdit = findViewById<EditTextApp>(R.id.miyao_edit)
        AppUtil.setInputFilterEmoji(miyaoEdit, 50)
        val dayinjiNameEdit = findViewById<EditTextApp>(R.id.dayinji_name_edit)
        AppUtil.setInputFilterEmoji(dayinjiNameEdit, 50)
        val dayinjiXinghaoEdit = findViewById<EditTextApp>(R.id.dayinji_xinghao_edit)
        AppUtil.setInputFilterEmoji(dayinjiXinghaoEdit, 50)
        dayinjiNameEdit.setSelection(dayinjiNameEdit.text.length)
        dayinjiXinghaoEdit.setSelection(dayinjiXinghaoEdit.text.length)

        // Both watchers run the same check on both fields, so editing either one re-evaluates the
        // button. For example, terminal "123" with an empty key leaves it disabled, and typing one
        // key character enables it. Text set programmatically after a scan goes through here too.
        zhongduanhaoEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                findViewById<TextViewApp>(R.id.lianjiedayinji).isEnabled =
                    zhongduanhaoEdit.text.isNotEmpty() && miyaoEdit.text.isNotEmpty()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        miyaoEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                findViewById<TextViewApp>(R.id.lianjiedayinji).isEnabled =
                    zhongduanhaoEdit.text.isNotEmpty() && miyaoEdit.text.isNotEmpty()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // isFastClick drops rapid repeat taps, so only one permission request or scan starts at a
        // time.
        findViewById<TextViewApp>(R.id.saoyisao).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener

            StringUtil.requestPermissions(mContext, object : BasePermission {
                override fun grantPermission(name: String) {


                    // Accepts QR and Data Matrix plus every 1D format ZXing lists, so any of these
                    // barcode types can carry the payload.
                    val formats: MutableList<String> = ArrayList()
                    formats.add("QR_CODE")
                    formats.add("DATA_MATRIX")
                    formats.addAll(IntentIntegrator.ONE_D_CODE_TYPES)

                    // The scan opens MyCodeCaptureActivity without a beep or a saved image, and
                    // its result arrives in onActivityResult.
                    IntentIntegrator(mContext)
                        .setCaptureActivity(MyCodeCaptureActivity::class.java)      //设置扫描的Activity
                        .setDesiredBarcodeFormats(formats)
                        .setPrompt("请对准二维码")
                        .setBeepEnabled(false)
                        .setBarcodeImageEnabled(false)    //是否保存图片
                        .initiateScan()


                }

                // A one-time denial and a "don't ask again" denial show the same dialog pointing
                // the user to the app's permission settings.
                override fun deniedAskPermission(name: String) {
                    PermissionUtil.showPermissionDialog(mContext, "需要访问 \"手机照相机权限\", 请到 \"应用信息 -> 权限\" 中设置！")
                }

                override fun deniedNoAskPermission(name: String) {
                    PermissionUtil.showPermissionDialog(mContext, "需要访问 \"手机照相机权限\", 请到 \"应用信息 -> 权限\" 中设置！")

                }

            }, Manifest.permission.CAMERA)
        }

        // Only reachable once the watchers have enabled the button, meaning both the terminal
        // number and the key are non-empty.
        findViewById<TextViewApp>(R.id.lianjiedayinji).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener

            requestAddPrint(
                dayinjiNameEdit.text.toString(),
                dayinjiXinghaoEdit.text.toString(),
                zhongduanhaoEdit.text.toString(),
                miyaoEdit.text.toString()
            )
        }
        initData()
    }

    /**
     * Posts RefreshDayinjiListEvent so the printer list screen can reload, shows the "connected"
     * toast and closes this screen.
     */
    private fun requestAddPrint(name: String, xinghao: String, zhongduan: String, miyao: String) {

        EventBus.getDefault().post(DayinjiListActivity.RefreshDayinjiListEvent())
        showToastCenterText("连接成功")
        finish()

    }


    /**
     * parseActivityResult returns null for request codes that are not ZXing's, and those results
     * are passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (result != null) {
            //处理扫描结果（在界面上显示）
            if (result.contents == null || result.contents.isEmpty()) {
                // An empty ZXing result means either a cancelled scan or a result from another
                // source that put its text in the "content" extra. The latter is read only when
                // the result code is RESULT_OK and data is present.
                LogUtil.show("=====扫描结果========取消===或者失败", "zxing")
                //如果是相册数据
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val resultStr = data.getStringExtra("content")

                    if (resultStr == null || resultStr.isEmpty()) {
                        this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                    } else {
                        LogUtil.show("=====相册 二维码扫描结果=========" + resultStr, "zxing")
                        try {

                            // A cheap pre-check before parsing: the text must start with "{" and
                            // contain "machineCode" in any letter case. A plain barcode number
                            // such as "6901234567890" fails here and shows the "not recognised"
                            // toast.
                            if (resultStr.startsWith("{") && resultStr.contains("machineCode", true)) {

                                // Given {"machineCode":"A1","msign":"k9"}, the fields become "A1"
                                // and "k9" with the cursor at each end. A missing key becomes an
                                // empty string. Malformed JSON throws, and the catch below shows
                                // the same toast.
                                val sn = Gson().fromJson(resultStr, DayinjiAddBean::class.java)
                                findViewById<EditTextApp>(R.id.zhongduanhao_edit).apply {
                                    this.setText(sn.machineCode ?: "")
                                    this.setSelection((sn.machineCode ?: "").length)
                                }
                                findViewById<EditTextApp>(R.id.miyao_edit).apply {
                                    this.setText(sn.msign ?: "")
                                    this.setSelection((sn.msign ?: "").length)

                                }

                            } else {
                                this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                        }
                    }
                } else {
                    this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                }

            } else {
                LogUtil.show("=====扫描结果=========" + result.contents, "zxing")
                val resultStr = result.contents

                try {

                    // Same parsing as the album branch, applied to the text ZXing returned
                    // directly.
                    if (resultStr.startsWith("{") && resultStr.contains("machineCode", true)) {

                        val sn = Gson().fromJson(resultStr, DayinjiAddBean::class.java)
                        findViewById<EditTextApp>(R.id.zhongduanhao_edit).apply {
                            this.setText(sn.machineCode ?: "")
                            this.setSelection((sn.machineCode ?: "").length)
                        }
                        findViewById<EditTextApp>(R.id.miyao_edit).apply {
                            this.setText(sn.msign ?: "")
                            this.setSelection((sn.msign ?: "").length)

                        }

                    } else {
                        this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    this@DayinjiDetailActivity.showToast("未识别到终端号和密钥")
                }


            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun initData() {
    }


    companion object {
        /**
         * Starts this screen with shopId as an Intent extra; onCreate reads it back under the same
         * key.
         */
        fun newInstance(mContext: Context, shopId: Int) {
            mContext.startActivity(
                Intent(mContext, DayinjiDetailActivity::class.java)
                    .putExtra("shopId", shopId)
            )
        }
    }
}
