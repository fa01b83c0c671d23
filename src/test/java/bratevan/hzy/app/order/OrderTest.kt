/*
 * Exercises the order lists of the main screen's first tab and of the all-orders tool against a
 * ShopServer started fresh for each test. The tall-screen config lets a RecyclerView lay out a
 * whole page of rows as children. The helpers reach the OrderTabFragment inside the main pager,
 * select a page of its inner pager, and wait until both the adapter count and the laid-out child
 * count reach the expected number. Rows are compared with the same order fetched straight from the
 * server and formatted with the app's own helpers. Taps on actions are then verified by reading
 * the order's status back from the server.
 */
package bratevan.hzy.app.order

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.login.LoginLayoutActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that a list shows all the rows of a page. */
@Config(qualifiers = "h5000dp")
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @Before
    fun setUp() {
        TestApp.startServer()
    }

    @After
    fun tearDown() = TestApp.stopServer()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Blocking fetch of one order from the server by its id, used both to build expected row text
     * and to check the effect of an action.
     */
    private fun order(id: String): OrderInfoBean = BaseRequestUtil.httpApi.orderInfoSj(id).toBlocking().single().data!!

    /** Page `index` (待接单, 服务中, 已完成, 已取消) of the order tab of the main screen. */
    private fun orderPage(main: MainActivity, index: Int): OrderListFragment {
        val tab = (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as OrderTabFragment
        // The inner pager's adapter is set only once the tab's view exists and has been set up, so
        // the wait comes before a page is selected.
        idleUntil { tab.view?.findViewById<ViewPager>(R.id.viewpager)?.adapter != null }
        val pager = tab.mView.findViewById<ViewPager>(R.id.viewpager)
        // Setting currentItem directly is enough to show a page; indexes 0 to 3 follow the order
        // given above.
        pager.currentItem = index
        return (pager.adapter as FragmentAdapter).getItem(index) as OrderListFragment
    }

    private fun OrderListFragment.list() = mView.findViewById<RecyclerView>(R.id.recycler_view)

    /** The rows of a list once it shows `count` orders. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Also requiring childCount means the rows are laid out, not just counted in the adapter.
        // With the tall screen, a page of 10 fits, so both counts reach 10 together.
        idleUntil { list.adapter?.itemCount == count && list.childCount == count }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Searches only the laid-out rows, matching on the order id text. It is null while that row is
     * not shown (yet).
     */
    private fun rowOrNull(list: RecyclerView, orderId: String): View? =
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.text(R.id.order_id_text) == orderId }

    private fun row(list: RecyclerView, orderId: String): View {
        idleUntil { rowOrNull(list, orderId) != null }
        return rowOrNull(list, orderId)!!
    }

    @Test
    fun orderTabListsTheWaitingOrdersPageByPage() {
        val main = TestApp.startApp()
        val page = orderPage(main, 0)
        // The first page holds 10 rows. The first row is compared field by field with the first
        // waiting order, fetched from the server.
        val first = rows(page.list(), 10)[0]
        val bean = order("2025060100000002")
        assertEquals("${bean.orderTakeOutDetail.shopIndex}", first.text(R.id.order_bianhao_text))
        assertEquals("待接单", first.text(R.id.order_status_text))
        assertEquals(bean.orderReceiverAddressInfo.linkman, first.text(R.id.order_username_text))
        assertEquals("已支付", first.text(R.id.order_fukuan_status_text))
        // This mirrors the row's rule: a placed count of 0 or 1 gives "新客户", and a count of 3
        // gives "下单3次".
        assertEquals(if (bean.orderPlacedNum <= 1) "新客户" else "下单${bean.orderPlacedNum}次", first.text(R.id.xiadan_cishu_text))
        assertEquals(bean.orderReceiverAddressInfo.area + bean.orderReceiverAddressInfo.address, first.text(R.id.order_shouhuo_address_text))
        assertEquals(AppUtil.formatPriceWithRmb(bean.orderTakeOutDetail.shopIncome), first.text(R.id.order_yuji_shouru_text))
        assertEquals(AppUtil.formatPriceWithRmb(bean.actualPaymentSum), first.text(R.id.order_shiji_zhifu_text))
        assertEquals("2025060100000002", first.text(R.id.order_id_text))
        assertEquals(bean.createTime.toYearMonthDayQianbao(), first.text(R.id.xiadan_time_text))
        // the second and last page
        val srl = page.mView.findViewById<SmartRefreshLayout>(R.id.srl)
        // The second page takes the total to 12 rows. It is shorter than a full page, so load-more
        // is then switched off.
        srl.autoLoadmore()
        rows(page.list(), 12)
        assertFalse(srl.isEnableLoadmore)
    }

    @Test
    fun eachListShowsOnlyItsStatuses() {
        val main = TestApp.startApp()
        // Page 1 shows 7 orders, and their statuses come only from these four.
        val serving = rows(orderPage(main, 1).list(), 7).map { it.text(R.id.order_status_text) }
        assertEquals(setOf("备餐中", "待配送", "待取餐", "配送中"), serving.toSet())
        // Tool 1 opens the all-orders screen with its own pager, where page 0 is the full list and
        // page 4 the cancelled list.
        val all = TestApp.openTool<OrderListActivity>(main, 1)
        val pager = all.findViewById<ViewPager>(R.id.viewpager)
        val allPage = (pager.adapter as FragmentAdapter).getItem(0) as OrderListFragment
        rows(allPage.list(), 10)
        val tabs = all.findViewById<XTabLayout>(R.id.tab_layout)
        click(tabs.getTabAt(4)!!.getmView())
        val cancelled = (pager.adapter as FragmentAdapter).getItem(4) as OrderListFragment
        assertEquals(listOf("已取消", "已取消"), rows(cancelled.list(), 2).map { it.text(R.id.order_status_text) })
        // back on 全部, the shown page is reloaded and loading more adds only the orders not shown yet
        click(tabs.getTabAt(0)!!.getmView())
        // After switching back, the test waits until the full list holds 20 items.
        idleUntil { allPage.list().adapter!!.itemCount == 20 }
        val srl = allPage.mView.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.autoLoadmore()
        // The server's total for this list query, fetched directly, is the number the list must
        // end up holding.
        val total = BaseRequestUtil.httpApi.orderListSj(1, 1, null, null, 100).toBlocking().single().data!!.total
        idleUntil { !srl.isLoading }
        // Equal distinct and full counts means that after loading more, no order is listed twice
        // and none is missing.
        assertEquals(total, allPage.mList.map { it.id }.distinct().size)
        assertEquals(total, allPage.mList.size)
        assertFalse(srl.isEnableLoadmore)
    }

    @Test
    fun withNoShopTheListShowsTheEmptyView() {
        TestApp.saveLogin()
        setShopId(RuntimeEnvironment.getApplication(), 0)
        // The main screen is reached by building the login screen, which starts it when a session
        // is saved.
        val main = TestApp.next<MainActivity>(Robolectric.buildActivity(LoginLayoutActivity::class.java).setup().get())
        val page = orderPage(main, 0)
        idleUntil { page.view?.findViewById<TextView>(android.R.id.empty) != null }
        assertEquals("暂无数据", page.mView.findViewById<TextView>(android.R.id.empty).text.toString())
        // With no shop, the list's root_layout is hidden and the empty view shows "暂无数据".
        assertEquals(View.GONE, page.mView.findViewById<View>(R.id.root_layout).visibility)
    }

    @Test
    fun acceptAndMealReadyChangeTheOrdersOnTheServer() {
        val main = TestApp.startApp()
        val waiting = orderPage(main, 0)
        val first = rows(waiting.list(), 10)[0]
        assertEquals("接单并打印", first.text(R.id.action_text))
        click(first.findViewById(R.id.action_text))
        // Accepting makes the server set status 2, and the order leaves the waiting list, which
        // goes from 10 rows to 9.
        idleUntil { order("2025060100000002").status == 2 && waiting.list().adapter!!.itemCount == 9 }
        // the in-service list reloads with it; one tap on 备餐完成 moves it on to status 3, the meal ready
        val serving = orderPage(main, 1).list()
        click(row(serving, "2025060100000002").findViewById(R.id.action_text))
        idleUntil { rowOrNull(serving, "2025060100000002")?.text(R.id.order_status_text) == "待配送" }
        assertEquals("等待骑手取餐", row(serving, "2025060100000002").text(R.id.action_text))
        assertEquals(3, order("2025060100000002").status)
        // a status-3 order not yet prepared goes through beicanWanchengSj
        val notPrepared = row(serving, "2025060100000017")
        assertEquals("备餐完成", notPrepared.text(R.id.action_text))
        click(notPrepared.findViewById(R.id.action_text))
        // The prepared flag is checked on the server first, then the row's action text is checked
        // once the list has refreshed.
        idleUntil { order("2025060100000017").orderTakeOutDetail.isMealPreparation == 1 }
        idleUntil { rowOrNull(serving, "2025060100000017")?.text(R.id.action_text) == "等待骑手取餐" }
    }

    @Test
    fun anActionTheServerRefusesShowsItsMessageAndKeepsTheRow() {
        val main = TestApp.startApp()
        val waiting = orderPage(main, 0)
        val first = rows(waiting.list(), 10)[0]
        // Deleting the order on the server behind the list's back makes the accept request fail
        // with the server's message.
        BaseRequestUtil.httpApi.deleteOrderSj("2025060100000002").toBlocking().single()
        click(first.findViewById(R.id.action_text))
        idleUntil { ShadowToast.getTextOfLatestToast() == "订单不存在" }
        // The count stays at 10, so a refused action leaves the row in the list.
        assertEquals(10, waiting.list().adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        val main = TestApp.startApp()
        val page = orderPage(main, 0)
        rows(page.list(), 10)
        Constant.BASE_URL = "http://127.0.0.1:1/" // nothing answers there
        // The refresh goes to an address where nothing answers. The list then shows the empty view
        // with the retry text, and the timeout is longer because a failed connection takes longer.
        page.mView.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        idleUntil(20_000) { page.mView.findViewById<TextView>(android.R.id.empty)?.text?.contains("点击重试") == true }
        // The URL is pointed back at the live server before the tap on the empty view, which loads
        // the list again.
        Constant.BASE_URL = TestApp.server!!.url()
        click(page.mView.findViewById(android.R.id.empty))
        idleUntil { page.mView.findViewById<View>(R.id.root_layout).visibility == View.VISIBLE }
        assertEquals(10, page.list().adapter!!.itemCount)
    }

    @Test
    fun orderDetailShowsTheOrderAndDoesItsStatusAction() {
        val main = TestApp.startApp()
        val list = orderPage(main, 0).list()
        // Tapping the row itself, rather than its action button, opens the detail screen.
        click(row(list, "2025060100000005"))
        val detail = TestApp.next<OrderDetailActivity>(main)
        val bean = order("2025060100000005")
        val card = detail.findViewById<RecyclerView>(R.id.recycler_view_order)
        idleUntil { card.findViewHolderForAdapterPosition(0) != null }
        val view = card.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(bean.goodsList.size, view.findViewById<RecyclerView>(R.id.recycler_view_order_item).adapter!!.itemCount)
        val prices = view.findViewById<RecyclerView>(R.id.recycler_view_price_item)
        // The price list must show exactly four rows, with the labels in this order; "-¥12" and
        // "¥15" below are seed values.
        idleUntil { prices.childCount == 4 }
        assertEquals(listOf("包装费", "配送费", "满减优惠", "优惠券"), (0 until 4).map { (prices.getChildAt(it) as ViewGroup).getChildAt(0).let { v -> (v as TextView).text.toString() } })
        assertEquals("-¥12", (prices.getChildAt(2) as ViewGroup).getChildAt(1).let { (it as TextView).text.toString() })
        assertEquals(AppUtil.formatPrice(bean.actualPaymentSum), view.text(R.id.total_price_text_item))
        assertEquals("¥15", view.text(R.id.yiyouhui_price_text))
        assertEquals("待接单", detail.findViewById<View>(android.R.id.content).text(R.id.order_status_tip_text_bot))
        assertEquals(bean.createTime.toYearMonthDayQianbao(), detail.findViewById<View>(android.R.id.content).text(R.id.xiadanshijian_order_detail))
        // Tapping the order number row copies the order id to the clipboard.
        click(detail.findViewById(R.id.order_no_layout))
        val clip = (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("2025060100000005", clip.getItemAt(0).text.toString())
        click(view.findViewById(R.id.action_text))
        // The action on the detail card accepts the order on the server and closes the detail
        // screen.
        idleUntil { order("2025060100000005").status == 2 && detail.isFinishing }
    }

    @Test
    fun phoneIconsDialTheCustomerAndTheRider() {
        val main = TestApp.startApp()
        // The phone icon on a waiting row dials the receiver's mobile number taken from the
        // server's copy of the order.
        click(rows(orderPage(main, 0).list(), 10)[0].findViewById(R.id.order_dianhua_text))
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + order("2025060100000002").orderReceiverAddressInfo.mobile, dial.dataString)
        // An in-service order that has a rider shows "联系骑手", and tapping it dials the rider's
        // account.
        val rider = row(orderPage(main, 1).list(), "2025060100000018")
        assertEquals("联系骑手", rider.text(R.id.action_text))
        click(rider.findViewById(R.id.action_text))
        assertEquals("tel:" + order("2025060100000018").horsemanInfo.account, shadowOf(main).nextStartedActivity.dataString)
    }
}
