/*
 * Shows a shop's product categories as a paged, pull-to-refresh list, and opens
 * FenleiUpdateActivity to create a category or edit a tapped one. Every load goes through
 * requestData. A true argument resets pageNum to 1, and the shop id from the intent is sent with
 * the request. initViewData then merges each page into mList, which the adapter reads directly. A
 * RefreshKindGunaliEvent received on the main thread reloads from the first page, so other screens
 * can trigger a refresh by posting that event.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.view.headerrecycler.LinearItemDecoration

import kotlinx.android.synthetic.main.yunying_activity_fenlei_guanli.*
import kotlinx.android.synthetic.main.yunying_item_fenlei_guanli.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FenleiGuanliActivity : AppBaseActivity() {
    private var shopId=0
    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_fenlei_guanli

    }

    override fun getEmptyLayout(): View {
        return  srl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Defaults to 0 when the extra is absent. The value is sent with every list request and
        // passed to the editor.
        shopId=intent.getIntExtra("shopId",0)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }
    override fun initView() {
        layout_header.setTitle("全部分类")
        mAdapter=initMainRecyclerAdapter(getMContext(), recycler_view,mList)
        xinjanfenlei.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // Opens the editor with false and no category, unlike the item tap, which passes true
            // and the tapped category.
            FenleiUpdateActivity.newInstance(getMContext(),shopId,false)

        }
        srl.setOnRefreshListener(OnRefreshListener{
            requestData(true)
        })
        srl.setOnLoadmoreListener(OnLoadmoreListener {
            requestData(false)
        })
        initData()
    }


    /**
     * Shows the loading state again and reloads from the first page.
     */
    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }
    private val mList=ArrayList<KindInfoBean>()
    private lateinit var mAdapter:BaseRecyclerAdapter<KindInfoBean>
    /**
     * 初始化数据
     */
    private  fun initData(){
        showEmptyLoading()
        requestData(true)

    }

    /**
     * 注册收到RefreshKindGunaliEvent类型的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshKindGunaliEvent) {
        // The event carries no data, so any post of it leads to a full reload from page 1.
        requestData(true)
    }
    /**
     * 请求分页数据
     */
    private fun requestData(isFirst: Boolean) {
        // A load-more call keeps the pageNum that the last successful response advanced.
        if (isFirst) {
            pageNum = 1
        }
        //分类列表
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().goodCategoryListSj(shopId,pageNum),getMContext(),this,object :HttpObserver<BasePageInfoBean<KindInfoBean>>(
            getMContext()
        ){
            override fun next(t: BaseResponse<BasePageInfoBean<KindInfoBean>>) {
                // The shared success handling for srl runs before the data is applied. A null data
                // leaves the list untouched.
                BaseRequestUtil.nextInfoCommon(getMContext(),this@FenleiGuanliActivity,srl)
                t.data?.let {
                    initViewData(it)
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(),this@FenleiGuanliActivity,errorInfo,srl)
            }

        })
    }
    private fun initViewData(data: BasePageInfoBean<KindInfoBean>) {
        // Whether to replace or append is decided by the page number the server returns, not by
        // the isFirst argument.
        val isRefresh=data.pageNum==1
        // pageNum is advanced only after a successful response. A failed load-more therefore
        // retries the same page.
        pageNum++
        isLastPage=data.isIsLastPage
        // Load-more is turned off once the server reports the last page, and turned back on by a
        // later response that is not the last.
        srl.setEnableLoadmore(!isLastPage)
        if (isRefresh){
            mList.clear()
        }
        val size=mList.size
        mList.addAll(data.list)
        if(isRefresh){
            mAdapter.notifyDataSetChanged()
        }else{
            // Appended rows are announced as a range starting at the old size. For example, 20
            // existing rows plus a page of 15 gives notifyItemRangeInserted(20, 15).
            mAdapter.notifyItemRangeInserted(size,data.list.size)
        }
        // The empty view appears only when the whole list is empty after the merge, not when a
        // later page comes back empty.
        if(mList.isEmpty()){
            showEmptyNoDataView()
        }
    }
    /**
     * 初始化分类adapter
     */
    private fun initMainRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<KindInfoBean>
    ): BaseRecyclerAdapter<KindInfoBean> {
        val adapter=object : BaseRecyclerAdapter<KindInfoBean>(R.layout.yunying_item_fenlei_guanli, list){
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }
            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder){

                    // Reads from the same list that initViewData fills, so rows always reflect the
                    // latest merge.
                    val bean=list[position]
                    holder.itemView.kind_name_text.text=bean.name
                    holder.itemView.good_num_text.text="${bean.goodsNum}个商品"
                }
            }
        }
        adapter.setOnItemClickListener(
            object :BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                    if (AppUtil.isFastClick()) return
                    val bean=list[position]
                    FenleiUpdateActivity.newInstance(getMContext(),shopId,true,bean)
                }
            }
        )
        val linearLayoutManager=LinearLayoutManager(baseActivity)
        linearLayoutManager.orientation=RecyclerView.VERTICAL
        val itemDecoration=LinearItemDecoration.Builder(baseActivity)
            .setShowLastLine(false)
            .setSpan(R.dimen.dp_05)
            .setRightPadding(R.dimen.dp_12)
            .setLeftPadding(R.dimen.dp_12)
            .setColorResource(R.color.gray_e1)
            .build()
        recyclerView.addItemDecoration(itemDecoration)
        // Turns off the change animation for updated rows.
        recyclerView.itemAnimator.changeDuration=0
        recyclerView.layoutManager=linearLayoutManager
        recyclerView.adapter=adapter
        return adapter
    }
    companion object{
            fun newInstance(mContext: Context,shopId:Int){
                mContext.startActivity(Intent(mContext,FenleiGuanliActivity::class.java)
                    .putExtra("shopId",shopId))

        }
    }
    /**
     * Has no fields. Its type alone tells subscribers to reload.
     */
    class RefreshKindGunaliEvent
}
