/*
 * Drives the main screen's second tab under Robolectric, against the server TestApp starts before
 * each test and stops after it. A helper selects the tab by clicking its header, waits until the
 * page's grid has laid out all ten tool cells, and returns the page's root view. Two other helpers
 * pick the three figure tiles and the ten grid items out of that view. The tests compare the
 * figures with the server's own answers, check which activity each tile and tool starts, decode
 * the shop QR code, and check what happens when the saved shop id is 0.
 */
package bratevan.hzy.app.yunying

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.order.OrderListActivity
import bratevan.hzy.app.qrcode.QRCodeActivity
import com.google.zxing.BinaryBitmap
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getShopName
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The operations tab (运营) of the main screen. */
@RunWith(RobolectricTestRunner::class)
class YunyingTabTest {
    @Before
    fun setUp() {
        TestApp.startServer()
    }

    @After
    fun tearDown() = TestApp.stopServer()

    /**
     * Returns the text as a String, so assertEquals compares it with String literals and not with
     * a CharSequence.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The tab, chosen as a tap on it does. */
    private fun tab(main: MainActivity): View {
        // Clicking the header runs the same listeners a tap would; getTabAt(1) is non-null only
        // while the layout holds at least two tabs.
        click(main.findViewById<XTabLayout>(R.id.tab_layout).getTabAt(1)!!.getmView())
        val page = (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(1)
        // Position 9 is the last of the ten tools, so once it is bound, tools() finds a holder at
        // every position.
        idleUntil { page.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(9) != null }
        return page.view!!
    }

    private fun tiles(tab: View): List<View> = listOf(R.id.jinrizongshouru_layout, R.id.jinridingdan_layout, R.id.jinrizongyingye_layout).map { tab.findViewById<View>(it) }

    /**
     * Throws a NullPointerException if any position from 0 to 9 has no bound view holder.
     */
    private fun tools(tab: View): List<View> = tab.findViewById<RecyclerView>(R.id.recycler_view).let { grid -> (0..9).map { grid.findViewHolderForAdapterPosition(it)!!.itemView } }

    @Test
    fun theTabShowsTodaysFiguresAndEachTileAndToolOpensItsScreen() {
        val main = TestApp.startApp()
        val tab = tab(main)
        // Fetches from the server the figures the tab should show; single() fails unless exactly
        // one response arrives.
        val today = BaseRequestUtil.httpApi.orderTongjiSj(1).toBlocking().single().data!!
        // The tab fills in asynchronously, so the other figures are compared only after the name
        // and the order count have appeared.
        idleUntil { tab.text(R.id.shop_name_text) == "老王家常菜" && tab.text(R.id.jinriyouxiaodan_num) == AppUtil.formatPrice(today.orderNum) }
        assertEquals(AppUtil.formatPrice(today.totalNum), tab.text(R.id.jinrizongyingye_num))
        assertEquals(AppUtil.formatPrice(today.totalShopIncome), tab.text(R.id.jinrizongshouru_num))
        val titles = tiles(tab).map {
            click(it)
            // nextStartedActivity removes the oldest recorded intent, so each click is paired with
            // the activity it started.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(TongjiListActivity::class.java.name, intent.component!!.className)
            intent.getStringExtra("title")
        }
        assertEquals(listOf("商户统计", "订单统计", "营业额统计"), titles)
        assertEquals(listOf("店铺管理", "全部订单", "商品管理", "评论管理", "资产中心", "店铺活动", "系统消息", "商户统计", "打印机", "店铺二维码"),
                tools(tab).map { it.text(R.id.yunying_item_text) })
        val screens = tools(tab).map {
            click(it)
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(DianpuGuanliActivity::class, OrderListActivity::class, GoodGuanliActivity::class, PingjiaGuanliListActivity::class,
                ZichanGuanliActivity::class, DianpuHuodongActivity::class, DianpuggListActivity::class, TongjiListActivity::class,
                DayinjiListActivity::class, QRCodeActivity::class).map { it.java.name }, screens)
    }

    @Test
    fun theShopQrCodeHoldsTheLinkThatOpensTheShopInTheApp() {
        val main = TestApp.startApp()
        idleUntil { main.getShopName() == "老王家常菜" }
        // Position 9 is the shop QR code tool, as the tool list in the first test shows.
        val qr = TestApp.openTool<QRCodeActivity>(main, 9)
        assertEquals("老王家常菜", qr.findViewById<TextView>(R.id.shop_name_text).text.toString())
        val logo = BaseRequestUtil.httpApi.shopInfoSj(1).toBlocking().single().data!!.logo
        // The logo view's image tag is expected to equal the logo value the server returns.
        assertEquals(logo, qr.findViewById<HeaderWithViewLayout>(R.id.shop_logo_img).imageView.tag)
        val bitmap = (qr.findViewById<ImageView>(R.id.qrcode_img).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // PURE_BARCODE lets the reader take the code straight from an image that holds nothing but
        // the code.
        val link = QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        assertEquals("hzyshop://app?type=1&id=1", link)
        // the system hands the link to the main screen
        val target = main.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0)!!
        // Resolution succeeds only if some activity declares an intent filter for this link;
        // otherwise the !! fails the test.
        assertEquals(MainActivity::class.java.name, target.activityInfo.name)
    }

    @Test
    fun withNoShopTheTabShowsZerosAndEveryTileAndToolAsksForAShop() {
        TestApp.saveLogin()
        // The login is saved first and the shop id is then set to 0, so the screen opens signed in
        // but without a shop.
        setShopId(RuntimeEnvironment.getApplication(), 0)
        val main = TestApp.launchMain()
        val tab = tab(main)
        assertEquals("暂无店铺", tab.text(R.id.shop_name_text))
        assertEquals(listOf("0", "0", "0"), listOf(R.id.jinriyouxiaodan_num, R.id.jinrizongyingye_num, R.id.jinrizongshouru_num).map { tab.text(it) })
        // a pull-to-refresh ends without a shop to load
        val srl = tab.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.autoRefresh()
        idleUntil { !srl.isRefreshing }
        for (target in tiles(tab) + tools(tab)) {
            val shown = ShadowToast.shownToastCount()
            click(target)
            // Counting toasts before and after each click proves that this click showed exactly
            // one toast.
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals("暂无店铺\n请先创建店铺", ShadowToast.getTextOfLatestToast())
        }
        // Null means none of the thirteen clicks (three tiles and ten tools) started an activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
