/*
 * Place search screen. mList is the single list shared by the row adapter, the search result
 * listener and the click handler. Each search answer replaces its whole contents and refreshes the
 * adapter. The city is taken from the intent before the base onCreate runs, and every keystroke
 * sends it with the text. The PoiSearch instance lives as long as the activity and is destroyed in
 * onDestroy.
 */
package hzy.app.baidumaplibrary

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import bratevan.hzy.app.R
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiSearch
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.SearchAddressEvent
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

/**
 * Place search: each change of the typed text searches Baidu's places (in the given city, "" =
 * anywhere); tapping a result posts SearchAddressEvent with its name, coordinates, province, city
 * and district, and closes.
 */
class SearchAddressActivity : BaseActivity() {
    /**
     * Only the search listener fills this list. The adapter and the click handler read it by
     * position.
     */
    private val mList = ArrayList<PoiInfo>()
    /**
     * Created with the activity; it is destroyed in onDestroy.
     */
    private val poiSearch = PoiSearch.newInstance()
    private var city = ""

    override fun getLayoutId() = R.layout.baidu_activity_search_address

    override fun getEmptyLayout(): View = findViewById<RecyclerView>(R.id.recycler_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing "city" extra becomes "", the same as searching anywhere.
        city = intent.getStringExtra("city") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("搜索地址")
        // The adapter is built over mList itself, so clearing and refilling the list then calling
        // notifyDataSetChanged is enough to redraw it.
        val adapter = object : BaseRecyclerAdapter<PoiInfo>(R.layout.baidu_item_search_address, mList) {
            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.findViewById<TextViewApp>(R.id.name_text).text = mList[position].name
                holder.itemView.findViewById<TextViewApp>(R.id.address_text).text = mList[position].address
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                // The tapped row's PoiInfo is copied field by field into the event, so receivers
                // do not need the Baidu types.
                val info = mList[position]
                EventBusUtil.post(SearchAddressEvent().apply {
                    addressName = info.name
                    latitude = info.location.latitude
                    longitude = info.location.longitude
                    addressProvince = info.province
                    addressCity = info.city
                    addressArea = info.area
                })
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        poiSearch.setOnGetPoiSearchResultListener { result ->
            mList.clear()
            // The previous results are dropped first, so the rows show only the latest answer.
            mList.addAll(result.allPoi)
            adapter.notifyDataSetChanged()
            // No results with a non-blank field shows the no-data view. With a blank field the
            // plain content view is shown, even when it is empty.
            if (mList.isEmpty() && findViewById<EditTextApp>(R.id.search_edit).text.isNotBlank()) showEmptyNoDataView() else showEmptyContentView()
        }
        findViewById<EditTextApp>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any change sends a new search, including deleting characters.
                poiSearch.searchInCity(PoiCitySearchOption().city(city).keyword(s.toString()))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onDestroy() {
        // Destroyed before the base onDestroy runs.
        poiSearch.destroy()
        super.onDestroy()
    }

    companion object {
        /** city: where to search ("" = anywhere). */
        fun newInstance(mContext: BaseActivity, city: String) {
            // The city is passed as an extra and read back in onCreate.
            mContext.startActivity(Intent(mContext, SearchAddressActivity::class.java).putExtra("city", city))
        }
    }
}
