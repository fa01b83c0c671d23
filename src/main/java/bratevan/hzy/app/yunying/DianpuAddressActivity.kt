/*
 * Lets the user set a shop's map area and detailed address, then sends both back through EventBus.
 * newInstance packs the current values into Intent extras, onCreate copies them into fields, and
 * initView shows them and wires the header's done button and the area label. Tapping the area
 * label opens SearchAddressActivity. eventInfo runs on the main thread and overwrites the area and
 * coordinate fields from a SearchAddressEvent. The done handler checks both inputs, posts a
 * DianpuBaseInfoActivity.ShopBaseInfoEvent built from the fields, and finishes.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.baidumaplibrary.SearchAddressActivity
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 店铺地址
 */
class DianpuAddressActivity : AppBaseActivity() {

    companion object {
        /**
         * Each value travels as an extra under its own parameter name. lat and lng are Doubles, so
         * onCreate reads them back with getDoubleExtra.
         */
        fun newInstance(mContext: Context, mapArea: String, addressName: String, province: String, city: String,country: String,lat: Double, lng: Double) {
            mContext.startActivity(Intent(mContext, DianpuAddressActivity::class.java)
                    .putExtra("mapArea", mapArea)
                    .putExtra("province", province)
                    .putExtra("city", city)
                    .putExtra("country", country)
                    .putExtra("addressName", addressName)
                    .putExtra("lat", lat)
                    .putExtra("lng", lng)
            )
        }
    }

    /**
     * The coordinates stay 0.0 unless the launching intent or a SearchAddressEvent supplies them.
     * If neither does, the done button posts that 0.0 pair.
     */
    private var lng = 0.0
    private var lat = 0.0
    private var mapArea = ""
    private var addressName = ""
    private var city = ""
    private var province = ""
    private var country = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: SearchAddressEvent) {
        // mapArea takes the event's addressName, but the addressName field is not touched, so the
        // detailed-address box keeps what the user typed.
        mapArea = event.addressName
        lat = event.latitude
        lng = event.longitude
        province = event.addressProvince
        city = event.addressCity
        country = event.addressArea
        // The label joins city, area and place with no separator, so city "X", area "Y" and place
        // "Z" give "XYZ". The done handler later reads back this joined string.
        findViewById<TextViewApp>(R.id.map_quyu_text_address).text = city+country+mapArea
    }

    //错误布局
    override fun getEmptyLayout(): View = findViewById<NestedScrollView>(R.id.root_layout)

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dianpu_address
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are copied before super.onCreate so the fields already hold them if the base
        // class runs initView from there.
        mapArea = intent.getStringExtra("mapArea")
        addressName = intent.getStringExtra("addressName")
        province = intent.getStringExtra("province")
        city = intent.getStringExtra("city")
        country = intent.getStringExtra("country")
        lat = intent.getDoubleExtra("lat", 0.00)
        lng = intent.getDoubleExtra("lng", 0.00)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("店铺地址")
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "完成"
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) return
                // The area that is sent is read from the label, not from the mapArea field. After
                // a search it therefore carries the city and area prefix too.
                val mapAreaText = findViewById<TextViewApp>(R.id.map_quyu_text_address).text.toString()
                if (mapAreaText.isEmpty()) {
                    showToast(this@DianpuAddressActivity, "请选择店铺地址")
                    return
                }
                val address = findViewById<EditTextApp>(R.id.xiangxidizhi_edit_address).text.toString()
                if (address.isEmpty()) {
                    showToast(this@DianpuAddressActivity, "请填写详细地址")
                    return
                }
                // province, city and country go out as they were last set, either by the intent or
                // by the latest search event.
                EventBus.getDefault().post(DianpuBaseInfoActivity.ShopBaseInfoEvent().apply {
                    this.mapArea = mapAreaText
                    this.address = address
                    this.lat = this@DianpuAddressActivity.lat
                    this.lng = this@DianpuAddressActivity.lng
                    this.city = this@DianpuAddressActivity.city
                    this.province = this@DianpuAddressActivity.province
                    this.country = this@DianpuAddressActivity.country
                })
                finish()
            }
        })
        findViewById<TextViewApp>(R.id.map_quyu_text_address).text = mapArea
        findViewById<EditTextApp>(R.id.xiangxidizhi_edit_address).setText(addressName)
        findViewById<EditTextApp>(R.id.xiangxidizhi_edit_address).setSelection(addressName.length)
        findViewById<TextViewApp>(R.id.map_quyu_text_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) return
                SearchAddressActivity.newInstance(mContext, "")
            }
        })
        initData()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen leaves the foreground, including after the
        // done button finishes it.
        AppUtil.hideInput(this)
    }

    private fun initData() {
    }
}
