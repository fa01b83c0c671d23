/*
 * Drives the review, statistics, asset-centre and withdrawal screens under Robolectric against a
 * test server. Each test starts its own server and ends by stopping it. Each test acts through the
 * views and then reads the stored data back through the same httpApi the app uses. Most tests
 * enter through the main screen's tools. The rest build a bare host Activity and let a screen's
 * newInstance start from it. List loads are asynchronous, so checks on rows or fragment state
 * first wait in idleUntil until the page has built its view and holds the expected count.
 */
package bratevan.hzy.app.yunying

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.yunying.view.StarLayout
import com.lzy.ninegrid.ImageInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import hzy.app.networklibrary.view.ImagePreviewActivity
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId

/** Reviews (list, reply, manage), statistics, asset centre, wallet details, bills and withdrawal. */
@RunWith(RobolectricTestRunner::class)
class ReviewWalletTest {
    /**
     * A getter rather than a stored value, so each call reads whatever BaseRequestUtil.httpApi
     * holds at that moment.
     */
    private val api get() = BaseRequestUtil.httpApi

    /**
     * Runs before every test: the server is started first, then a login is saved, so screens open
     * as a logged-in user.
     */
    @Before
    fun setUp() {
        TestApp.startServer()
        TestApp.saveLogin()
    }

    /**
     * JUnit runs this even when the test failed, so a failing test still stops its server.
     */
    @After
    fun tearDown() = TestApp.stopServer()

    /** The screen that start (a newInstance) opens from another screen. */
    private fun <T : Activity> open(start: (Activity) -> Unit): T {
        // setup() takes the plain host through create, start and resume, so it can start another
        // activity as a live screen would.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // The screen is read from the host, so start must launch its activity from the Activity it
        // is handed.
        return TestApp.next(host)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null when no toast has been shown yet; converted to String so checks compare against plain
     * literals.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Review pages and statistics pages share this id for their list, so one lookup serves both.
     */
    private fun list(root: View) = root.findViewById<RecyclerView>(R.id.recycler_view)

    /** The row at position once the list has laid it out, else null. */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView

    /**
     * A pager whose adapter is not a FragmentAdapter, or an item that is not a BaseFragment, fails
     * the cast instead of yielding null.
     */
    private fun page(screen: Activity, index: Int) =
            (screen.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(index) as BaseFragment

    /**
     * The !! fails the test at once if the tab layout has no tab at index; the click goes to the
     * view getmView returns for that tab.
     */
    private fun tab(screen: Activity, index: Int) =
            TestApp.click(screen.findViewById<XTabLayout>(R.id.tab_layout).getTabAt(index)!!.getmView())

    /** One of the operations tab's tools (3 reviews, 4 asset centre, 7 statistics), opened from the main screen. */
    private fun <T : Activity> tool(index: Int): T = TestApp.openTool(TestApp.launchMain(), index)

    /**
     * Page 1 with ten per page. isReply null applies no reply filter, and 1 keeps only replied
     * reviews: of the eight seeded, three are replied, as the delete test's totals of 0 and 5
     * show. toBlocking().single() waits for the one response, and data!! fails the test if it has
     * none.
     */
    private fun serverReviews(isReply: Int?) = api.commentListSj(1, isReply, 1, 10).toBlocking().single().data!!

    /** The review page at index once it has built its view and loaded count reviews; its list. */
    private fun reviewsOf(screen: Activity, index: Int, count: Int): Pair<PingjiaGuanliListFragment, RecyclerView> {
        val f = page(screen, index) as PingjiaGuanliListFragment
        // All three conditions must hold at once: the view exists, the list holds exactly count
        // reviews, and row 0 is laid out. Checking the size alone could return before any row is
        // bound, and a page that settles on another size never satisfies the wait.
        idleUntil { f.mView != null && f.mList.size == count && row(list(f.mView), 0) != null }
        return f to list(f.mView)
    }

    // ---------------------------------------------------------------- what the screens do

    @Test
    fun reviewsAreListedPerTabWithStarsRepliesAndPhotoPreview() {
        // Tool 3 is the review screen, and its page 0 lists every review.
        val screen: PingjiaGuanliListActivity = tool(3)
        val (all, rows) = reviewsOf(screen, 0, 8)
        // Row 1 can be laid out later than row 0, so it gets its own wait before it is read.
        idleUntil { row(rows, 1) != null }
        assertEquals((1..8).toList(), all.mList.map { it.id })
        // Eight reviews are fewer than one page of ten, so there is nothing further to load.
        assertFalse(all.mView.findViewById<SmartRefreshLayout>(R.id.srl).isEnableLoadmore)
        val first = row(rows, 0)!!
        assertEquals("爱吃辣的小张", first.text(R.id.name_text_comment_waimai))
        assertEquals("2小时前", first.text(R.id.time_text_comment_waimai))
        assertEquals("宫保鸡丁很正宗，送得也快！", first.text(R.id.content_text_comment_waimai))
        // Counts the selected ones among the first five children of the star layout: a five-star
        // review lights all five.
        assertEquals(5, (0 until 5).count { first.findViewById<StarLayout>(R.id.star_layout).getChildAt(it).isSelected })
        // A review with no reply hides the reply line entirely instead of showing it empty.
        assertEquals(View.GONE, first.findViewById<View>(R.id.shop_reply_text_comment_waimai).visibility)
        val second = row(rows, 1)!!
        // The second review has four stars, and its reply is shown with the reply prefix.
        assertEquals(4, (0 until 5).count { second.findViewById<StarLayout>(R.id.star_layout).getChildAt(it).isSelected })
        assertEquals("商家回复：感谢反馈，已提醒后厨少放盐。", second.text(R.id.shop_reply_text_comment_waimai))

        val photos = first.findViewById<RecyclerView>(R.id.recycler_view_photo)
        idleUntil { row(photos, 1) != null }
        // Taps the second photo of the first review.
        TestApp.click(row(photos, 1)!!.findViewById(R.id.image))
        // nextStartedActivity removes the intent from Robolectric's queue, so it is read only once
        // here.
        val preview = shadowOf(screen).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        // The preview opens at the tapped index, 1.
        assertEquals(1, preview.getIntExtra("position", -1))
        @Suppress("UNCHECKED_CAST")
        val images = preview.getSerializableExtra("imageInfo") as ArrayList<ImageInfo>
        // The preview receives every photo of the review, not just the tapped one, in the order
        // getPhotoRealList gives for the review's url.
        assertEquals(AppUtil.getPhotoRealList(all.mList[0].url), images.map { it.bigImageUrl })

        // Tab 1 holds ids 2, 5 and 7, and tab 2 holds the other five. Between them they cover 1 to
        // 8 without overlap, so each review sits on exactly one of these two tabs.
        for ((index, ids) in listOf(1 to listOf(2, 5, 7), 2 to listOf(1, 3, 4, 6, 8))) {
            tab(screen, index)
            assertEquals(ids, reviewsOf(screen, index, ids.size).first.mList.map { it.id })
        }
    }

    @Test
    fun replyIsCheckedThenSavedAndShownUnderTheReview() {
        val screen: PingjiaGuanliListActivity = tool(3)
        val rows = reviewsOf(screen, 0, 8).second
        // huifu_tip_text on row 0 opens the reply dialog, which is found by its class name used as
        // the tag.
        TestApp.click(row(rows, 0)!!.findViewById(R.id.huifu_tip_text))
        val dialog = screen.supportFragmentManager.findFragmentByTag(PinglunDialogFragment::class.java.name) as PinglunDialogFragment
        val edit = dialog.mView.findViewById<EditText>(R.id.comment_edit)
        val send = dialog.mView.findViewById<View>(R.id.send_comment)
        assertEquals("请输入...", edit.hint.toString())

        // An empty send is refused with a toast and nothing else.
        TestApp.click(send)
        assertEquals("发送内容不能为空", toast())
        // This text holds a banned word: it is refused, the dialog stays added, and review 1's
        // reply on the server is still empty.
        edit.setText("周末一起去赌场吗")
        TestApp.click(send)
        assertEquals("含有违禁词，请重新输入", toast())
        assertTrue(dialog.isAdded)
        assertEquals("", serverReviews(null).list.first { it.id == 1 }.replyContent)

        edit.setText("谢谢支持，欢迎再来！")
        TestApp.click(send)
        // Waits on the row and not the toast, because the row shows the reply only once the list
        // has reloaded with it.
        idleUntil { row(rows, 0)?.text(R.id.shop_reply_text_comment_waimai) == "商家回复：谢谢支持，欢迎再来！" }
        // A successful reply dismisses the dialog.
        assertFalse(dialog.isAdded)
        assertEquals("回复成功", toast())
        // With isReply 1, review 1 now counts among the replied reviews.
        assertEquals("谢谢支持，欢迎再来！", serverReviews(1).list.first { it.id == 1 }.replyContent)
    }

    @Test
    fun afterAReplyLoadingMoreAddsOnlyTheReviewsNotShownYet() {
        TestApp.saveLogin()
        // Switches the saved shop to 2, which has more reviews than one page of ten.
        setShopId(RuntimeEnvironment.getApplication(), 2)
        val screen: PingjiaGuanliListActivity = TestApp.openTool(TestApp.launchMain(), 3)
        val (all, rows) = reviewsOf(screen, 0, 10)
        TestApp.click(row(rows, 0)!!.findViewById(R.id.huifu_tip_text))
        val dialog = screen.supportFragmentManager.findFragmentByTag(PinglunDialogFragment::class.java.name) as PinglunDialogFragment
        dialog.mView.findViewById<EditText>(R.id.comment_edit).setText("谢谢！")
        TestApp.click(dialog.mView.findViewById(R.id.send_comment))
        // the shown page is reloaded with the reply, then the next page follows it
        idleUntil { all.mList.size == 20 && all.mList[0].replyContent == "谢谢！" }
        val srl = all.mView.findViewById<SmartRefreshLayout>(R.id.srl)
        // autoLoadmore triggers the same load that scrolling to the end would.
        srl.autoLoadmore()
        idleUntil { !srl.isLoading }
        // The server's total for shop 2, with no reply filter.
        val total = api.commentListSj(2, null, 1, 10).toBlocking().single().data!!.total
        // Both checks are needed. If the second page were appended twice after the reload, the
        // size would pass total while the distinct count stayed at total, and only the second
        // check would catch it.
        assertEquals(total, all.mList.map { it.id }.distinct().size)
        assertEquals(total, all.mList.size)
    }

    @Test
    fun manageModeSelectsAndDeletesTheChosenReviews() {
        val screen: PingjiaGuanliListActivity = tool(3)
        val (all, rows) = reviewsOf(screen, 0, 8)
        val v = all.mView
        idleUntil { row(rows, 1) != null }
        // The header's fabiaoText serves as the manage toggle, and its label switches between the
        // manage and done labels.
        val manage = screen.findViewById<LayoutHeader>(R.id.layout_header).fabiaoText
        assertEquals(View.VISIBLE, manage.visibility)
        TestApp.click(manage)
        assertEquals("完成", manage.text.toString())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.delete_layout_parent).visibility)
        // Deleting with nothing selected is refused with a toast.
        TestApp.click(v.findViewById(R.id.delete_text))
        assertEquals("请选择要删除的内容", toast())

        // Select-all selects every item and relabels itself; pressing it again clears every item
        // and restores the label.
        TestApp.click(v.findViewById(R.id.quanxuan_text))
        assertEquals("清空", v.text(R.id.quanxuan_text))
        assertTrue(all.mList.all { it.isSelectBase })
        TestApp.click(v.findViewById(R.id.quanxuan_text))
        assertEquals("全选", v.text(R.id.quanxuan_text))
        assertTrue(all.mList.none { it.isSelectBase })
        // In manage mode a row tap selects that row, so rows 0 and 1 are chosen and the delete
        // prompt should count two.
        for (position in 0..1) {
            idleUntil { row(rows, position) != null }
            TestApp.click(row(rows, position)!!)
        }
        // Row 0 is looked up again because the taps may have rebound its view.
        idleUntil { row(rows, 0) != null }
        assertTrue(row(rows, 0)!!.findViewById<View>(R.id.select_tip_img).isSelected)

        TestApp.click(v.findViewById(R.id.delete_text))
        // The confirm dialog lives in the page fragment's child fragment manager, not in the
        // activity's manager.
        val tip = all.childFragmentManager.findFragmentByTag(AppTipDialogFragment::class.java.name) as AppTipDialogFragment
        assertEquals("确定删除选中的2条评价内容", tip.mView.text(R.id.content_text))
        TestApp.click(tip.mView.findViewById(R.id.confirm_text))
        // 8 − 2 = 6 rows once the delete and the reload have finished.
        idleUntil { all.mList.size == 6 }
        assertEquals("删除成功", toast())
        // A finished delete also leaves manage mode and hides the delete bar.
        assertEquals("管理", manage.text.toString())
        assertEquals(View.GONE, v.findViewById<View>(R.id.delete_layout_parent).visibility)
        // Ids 1 and 2 are gone on the server; ids 3 to 8 remain in order.
        assertEquals((3..8).toList(), serverReviews(null).list.map { it.id })
    }

    /**
     * Expected statistics: total and income over valid orders, the count of valid and of cancelled
     * orders, and the amount paid on cancelled ones.
     */
    private class Figures(val total: Double, val income: Double, val valid: Int, val invalid: Int, val lost: Double)

    /** The shop's orders placed since from, summed as the statistics define them (cancelled = status 11). */
    private fun figures(from: LocalDate): Figures {
        /**
         * Midnight at the start of from in the device's zone, in epoch milliseconds, to compare
         * with createTime.
         */
        val since = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        /**
         * Fetches up to 100 of the shop's orders in one page and keeps those created at or after
         * since.
         */
        val orders = api.orderListSj(1, 1, null, null, 100).toBlocking().single().data!!.list.filter { it.createTime >= since }
        /**
         * Valid means not cancelled and paymentStatus not 0. For example, an order with status 11
         * and payment 1 is counted only in lost, and one with status 2 and payment 0 is counted in
         * neither.
         */
        val valid = orders.filter { it.status != 11 && it.paymentStatus != 0 }
        val lost = orders.filter { it.status == 11 }
        /**
         * The total sums what customers paid, and income sums shopIncome from each order's
         * take-out detail.
         */
        return Figures(valid.sumOf { it.actualPaymentSum }, valid.sumOf { it.orderTakeOutDetail.shopIncome }, valid.size,
                lost.size, lost.sumOf { it.actualPaymentSum })
    }

    /** Title and figure of each row of a statistics page. */
    private fun statRows(f: BaseFragment, count: Int): List<Pair<String, String>> {
        // Waits until the adapter holds count items and every one of them is laid out, because
        // titles are read from the row views.
        idleUntil { f.mView != null && list(f.mView).adapter!!.itemCount == count && (0 until count).all { row(list(f.mView), it) != null } }
        return (0 until count).map { row(list(f.mView), it)!!.let { r -> r.text(R.id.title_tip_text) to r.text(R.id.price_tip_text) } }
    }

    @Test
    fun shopStatisticsShowWhatTheOrdersOfEachPeriodAddUpTo() {
        val screen: TongjiListActivity = tool(7)
        assertEquals("商户统计", screen.findViewById<LayoutHeader>(R.id.layout_header).titleText.text.toString())
        val today = LocalDate.now()
        // Tab 0 counts from today, tab 1 from this week's Monday and tab 2 from the first of the
        // month. with(DayOfWeek.MONDAY) stays inside the same Monday-to-Sunday week, so on a
        // Sunday it goes back six days.
        for ((index, from) in listOf(0 to today, 1 to today.with(DayOfWeek.MONDAY), 2 to today.withDayOfMonth(1))) {
            tab(screen, index)
            // The figures are computed after the tab is opened, from the same server data the page
            // reads.
            val expected = figures(from)
            // Money rows are ¥ followed by formatPrice, and counts are plain integers, in this
            // fixed order of five rows.
            assertEquals(listOf("营业总额" to "¥" + AppUtil.formatPrice(expected.total), "总收入" to "¥" + AppUtil.formatPrice(expected.income),
                    "有效订单量" to expected.valid.toString(), "无效订单量" to expected.invalid.toString(),
                    "损失营业额" to "¥" + AppUtil.formatPrice(expected.lost)), statRows(page(screen, index), 5))
        }
    }

    @Test
    fun assetCentreShowsTheBalanceAndTheWalletPageByPageUpToABill() {
        val centre: ZichanGuanliActivity = tool(4)
        assertEquals("资产中心", centre.findViewById<LayoutHeader>(R.id.layout_header).titleText.text.toString())
        // The centre shows the balance as a plain number; the withdrawal screen shows the same
        // value with ¥.
        idleUntil { centre.text(R.id.yue_text) == "1288.5" }
        TestApp.click(centre.findViewById(R.id.qianbao_mingxi))
        val details: QianbaoMingxiActivity = TestApp.next(centre)
        val rows = details.findViewById<RecyclerView>(R.id.recycler_view)
        val srl = details.findViewById<SmartRefreshLayout>(R.id.srl)
        // The first page has ten rows and leaves load-more on.
        idleUntil { rows.adapter!!.itemCount == 10 }
        assertTrue(srl.isEnableLoadmore)
        srl.autoLoadmore()
        // The second page adds a single row, eleven in all, and then load-more turns off.
        idleUntil { rows.adapter!!.itemCount == 11 && row(rows, 3) != null }
        assertFalse(srl.isEnableLoadmore)
        // Income is shown with a + sign and refunds with a − sign.
        assertEquals("订单收入" to "+56", row(rows, 0)!!.let { it.text(R.id.name_message) to it.text(R.id.num_tip_text) })
        assertEquals("订单退款" to "-74", row(rows, 1)!!.let { it.text(R.id.name_message) to it.text(R.id.num_tip_text) })
        assertTrue(row(rows, 1)!!.findViewById<View>(R.id.zhangdan_tip_img).isSelected)

        TestApp.click(row(rows, 0)!!)
        // Tapping an income row starts no activity.
        assertNull(shadowOf(details).nextStartedActivity)
        assertEquals("提现" to "-200", row(rows, 3)!!.let { it.text(R.id.name_message) to it.text(R.id.num_tip_text) })
        // The withdrawal row at position 3 opens its bill.
        TestApp.click(row(rows, 3)!!)
        val bill: ZhangdanDetailActivity = TestApp.next(details)
        // The bill's times are fetched from the server, so the expected text follows whatever
        // times the seed holds.
        val saved = api.tixianDetailSj("TX2025060100000001").toBlocking().single().data!!
        idleUntil { bill.text(R.id.yue_tixian_text) == "-200" }
        assertEquals("账单详情", bill.findViewById<LayoutHeader>(R.id.layout_header).titleText.text.toString())
        assertEquals("提现到支付宝", bill.text(R.id.tixian_tip_text))
        assertEquals("138****0000", bill.text(R.id.tixianzhanghu))
        assertEquals("王建国", bill.text(R.id.tixianzhanghu_name))
        // Both times must show exactly as toYearMonthDayQianbao formats the server's values.
        assertEquals(saved.createTime.toYearMonthDayQianbao(), bill.text(R.id.tixian_create_time_text))
        assertEquals(saved.updateTime.toYearMonthDayQianbao(), bill.text(R.id.tixian_daozhang_time_text))
        assertEquals("预计到账", bill.text(R.id.yujidaozhang_tip_text))
    }

    @Test
    fun withdrawalIsCheckedRecordedAndRefreshesTheBalance() {
        val centre: ZichanGuanliActivity = tool(4)
        idleUntil { centre.text(R.id.yue_text) == "1288.5" }
        TestApp.click(centre.findViewById(R.id.qianbao_tixian))
        val withdraw: TiXianActivity = TestApp.next(centre)
        idleUntil { withdraw.text(R.id.yue_text) == "¥1288.5" }
        val amount = withdraw.findViewById<EditText>(R.id.money_edit)
        val submit = withdraw.findViewById<View>(R.id.tixian_text)

        // An empty amount is refused with a toast before any request.
        TestApp.click(submit)
        assertEquals("请输入提现金额", toast())
        // One cent above the 1288.5 balance is refused, and the server balance stays exactly the
        // same (delta 0.0).
        amount.setText("1288.51")
        TestApp.click(submit)
        assertEquals("提现金额不能大于账户余额", toast())
        assertEquals(1288.5, api.qianbaoSj().toBlocking().single().data!!.balance, 0.0)

        // 1288.5 − 88.5 = 1200, which the centre then shows as 1200 with no decimals.
        amount.setText("88.5")
        TestApp.click(submit)
        // A successful request closes the withdrawal screen, and the asset centre reloads its
        // balance.
        idleUntil { withdraw.isFinishing }
        assertEquals("提现申请已提交", toast())
        idleUntil { centre.text(R.id.yue_text) == "1200" }
        // The newest wallet row records the withdrawal as −88.5 with transactionType 1.
        val row = api.qianbaoListSj(1, 1).toBlocking().single().data!!.list[0]
        assertEquals(-88.5, row.money, 0.0)
        assertEquals(1, row.transactionType)
        // The row's orderId serves as the withdrawal number: the stored request holds the positive
        // amount and status 0.
        val bill = api.tixianDetailSj(row.orderId).toBlocking().single().data!!
        assertEquals(88.5, bill.money, 0.0)
        assertEquals(0, bill.status)
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    fun deletingEveryRepliedReviewNamesTheTabAndLeavesTheNoDataView() {
        // Opened through newInstance with 1, and page 1 of that screen holds the three replied
        // reviews.
        val screen: PingjiaGuanliListActivity = open { PingjiaGuanliListActivity.newInstance(it, 1) }
        val replied = reviewsOf(screen, 1, 3).first
        val v = replied.mView
        // Enters manage mode, selects all three, then asks to delete them.
        TestApp.click(screen.findViewById<LayoutHeader>(R.id.layout_header).fabiaoText)
        TestApp.click(v.findViewById(R.id.quanxuan_text))
        TestApp.click(v.findViewById(R.id.delete_text))
        val tip = replied.childFragmentManager.findFragmentByTag(AppTipDialogFragment::class.java.name) as AppTipDialogFragment
        // The prompt names the tab's filter and counts all three reviews.
        assertEquals("确定删除回复过的3条评价内容", tip.mView.text(R.id.content_text))
        TestApp.click(tip.mView.findViewById(R.id.confirm_text))
        // Waits for the emptied list and for the empty view that then appears.
        idleUntil { replied.mList.isEmpty() && v.findViewById<View>(android.R.id.empty) != null }
        assertEquals("暂无数据", v.text(android.R.id.empty))
        // No replied reviews remain on the server, and 8 − 3 = 5 reviews remain in all.
        assertEquals(0, serverReviews(1).total)
        assertEquals(5, serverReviews(null).total)
    }

    @Test
    fun orderStatisticsShowOnlyTheCountAndIncomeOfTheMonth() {
        // Opened with a title and 1 rather than from the tool list; tab 2 covers the month.
        val screen: TongjiListActivity = open { TongjiListActivity.newInstance(it, "订单统计", 1) }
        tab(screen, 2)
        val expected = figures(LocalDate.now().withDayOfMonth(1))
        // This mode shows only two rows, the valid-order count and the income.
        assertEquals(listOf("总订单量" to expected.valid.toString(), "总收益" to "¥" + AppUtil.formatPrice(expected.income)),
                statRows(page(screen, 2), 2))
    }

    @Test
    fun billDetailShowsPaidOutFailedAndMissingWithdrawals() {
        val paid: ZhangdanDetailActivity = open { ZhangdanDetailActivity.newInstance(it, "TX2025052000000002") }
        // A paid-out withdrawal shows the arrived label, hides the in-progress text and ticks the
        // arrival step.
        idleUntil { paid.text(R.id.yujidaozhang_tip_text) == "已到账" }
        assertEquals(View.INVISIBLE, paid.findViewById<View>(R.id.tixianzhong_tip_text).visibility)
        assertTrue(paid.findViewById<View>(R.id.tixian_daozhang_tip_img).isSelected)

        // A failed withdrawal replaces the progress layout with the failure layout and shows the
        // reason.
        val failed: ZhangdanDetailActivity = open { ZhangdanDetailActivity.newInstance(it, "TX2025050100000003") }
        idleUntil { failed.text(R.id.tixian_shibai_text) == "收款账户信息有误，金额已退回余额" }
        assertEquals("提现到银行卡", failed.text(R.id.tixian_tip_text))
        assertEquals(View.GONE, failed.findViewById<View>(R.id.tixian_jindu_layout).visibility)
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.tixian_shibai_layout).visibility)

        val missing: ZhangdanDetailActivity = open { ZhangdanDetailActivity.newInstance(it, "TX0") }
        // An unknown withdrawal number leaves an empty view. startsWith allows further text after
        // the not-found message.
        idleUntil { missing.findViewById<View>(android.R.id.empty) != null && missing.text(android.R.id.empty).startsWith("提现记录不存在") }
    }

    @Test
    fun withdrawalTheServerRefusesKeepsTheScreenAndShowsWhy() {
        val withdraw: TiXianActivity = open { TiXianActivity.newInstance(it, 1) }
        idleUntil { withdraw.text(R.id.yue_text) == "¥1288.5" }
        // Withdraws the whole balance directly through the API, so the screen still shows 1288.5
        // while the server holds 0.
        api.tixianSj(1, "1288.5").toBlocking().single()
        withdraw.findViewById<EditText>(R.id.money_edit).setText("100")
        TestApp.click(withdraw.findViewById(R.id.tixian_text))
        // The server's refusal reaches the user as a toast.
        idleUntil { toast() == "余额不足" }
        // After the refusal the screen stays open, and the server balance is still 0.
        assertFalse(withdraw.isFinishing)
        assertEquals(0.0, api.qianbaoSj().toBlocking().single().data!!.balance, 0.0)
    }
}
