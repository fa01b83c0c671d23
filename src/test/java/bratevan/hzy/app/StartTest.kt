/*
 * Robolectric tests of the app's start against a stub server started before and stopped after each
 * test: login, the shop form for accounts without shop info, the main screen's tabs and back
 * handling, the upgrade offer and download, the keep-alive service, push registration and a push
 * reloading order lists. TestApp's helpers launch the launcher activity, click views, take the
 * next started activity and wait with idleUntil; saveLogin stores a login before a launch and
 * startApp returns the main screen. getPhone, getShopId and getToken read back what login stored.
 */
package bratevan.hzy.app

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.login.LoginLayoutActivity
import bratevan.hzy.app.mine.MineFragment
import bratevan.hzy.app.order.OrderListFragment
import bratevan.hzy.app.order.OrderTabFragment
import bratevan.hzy.app.yunying.DianpuBaseInfoActivity
import bratevan.hzy.app.yunying.ForeGroundService
import bratevan.hzy.app.yunying.YunyingFragment
import cn.jpush.android.api.JPushInterface
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.util.getIsHasBaseInfo
import hzy.app.networklibrary.util.getPhone
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.getToken
import hzy.app.networklibrary.view.xtablayout.XTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start of the app: login, the main screen and what it does on start. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.startServer()
    }

    @After
    fun tearDown() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // Robolectric keeps it from test to test
        TestApp.stopServer()
    }

    /**
     * Fills both fields and taps login without waiting; each caller waits with idleUntil for the
     * outcome it expects.
     */
    private fun login(phone: String, password: String): Activity {
        val login = TestApp.launch()
        login.findViewById<EditText>(R.id.phone_edit).setText(phone)
        login.findViewById<EditText>(R.id.password_edit).setText(password)
        click(login.findViewById(R.id.login_text))
        return login
    }

    /**
     * Pages come from the pager's FragmentAdapter by index: 0 is OrderTabFragment, 1
     * YunyingFragment, 2 MineFragment, as the tab test checks.
     */
    private fun page(main: MainActivity, index: Int) = (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(index)

    @Test
    fun loginOpensTheMainScreenAndTheNextStartGoesStraightThere() {
        val login = login("13800000000", "123456")
        // The started activity is read only after login has finished itself.
        idleUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("13800000000", getPhone(app))
        assertEquals(1, getShopId(app))
        assertEquals(1, getIsHasBaseInfo(app))
        // the saved token is the server's session
        assertEquals("老王家常菜", BaseRequestUtil.httpApi.shopInfoSj(0).toBlocking().single().data!!.name)
        // With the login saved, a fresh launch finishes at once and forwards to MainActivity.
        val again = TestApp.launch()
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPasswordWithTheirMessages() {
        val login = login("", "")
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.phone_edit).setText("13800000000")
        click(login.findViewById(R.id.login_text))
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.password_edit).setText("654321")
        click(login.findViewById(R.id.login_text))
        idleUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        // An empty token shows the refused login stored nothing.
        assertEquals("", getToken(app))
    }

    @Test
    fun anAccountWithoutShopInfoGoesOnToTheShopFormFromLogin() {
        val login = login("13900000000", "123456")
        idleUntil { login.isFinishing }
        val form = TestApp.next<DianpuBaseInfoActivity>(login)
        // The form is opened with shopId 0 and the isFromLogin flag set.
        assertEquals(0, form.intent.getIntExtra("shopId", -1))
        assertTrue(form.intent.getBooleanExtra("isFromLogin", false))
        assertEquals(0, getIsHasBaseInfo(app))
        // the next start, still without shop info, goes there again
        assertEquals(DianpuBaseInfoActivity::class.java.name, shadowOf(TestApp.launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMainScreenHasThreeTabsThatSwitchPagesAndTheStatusBarAndBackTwiceCloses() {
        val main = TestApp.startApp()
        val tabs = main.findViewById<XTabLayout>(R.id.tab_layout)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Each tab's custom view holds a text and an image whose background is a
        // StateListDrawable, so the selected flag XTabLayout sets changes its look.
        val tabViews = (0..2).map { tabs.getTabAt(it)!!.customView!! }
        assertEquals(listOf("订单", "运营", "设置"), tabViews.map { it.findViewById<TextView>(R.id.tab_text).text.toString() })
        assertTrue(tabViews.all { it.findViewById<ImageView>(R.id.tab_img).background is StateListDrawable })
        assertEquals(listOf(true, false, false), tabViews.map { it.isSelected })
        assertEquals(listOf(OrderTabFragment::class, YunyingFragment::class, MineFragment::class), (0..2).map { page(main, it)::class })
        val lightStatusBar = { main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
        // The light status bar flag is on for pages 0 and 1 and off for page 2, as the checks
        // after each switch show.
        assertNotEquals(0, lightStatusBar())
        // A tap and a direct pager change both move the selection: the tap through selectTab, the
        // currentItem set through the pager's page-change listener.
        click(tabs.getTabAt(2)!!.getmView())
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(false, false, true), tabViews.map { it.isSelected })
        assertEquals(0, lightStatusBar())
        pager.currentItem = 1
        assertEquals(listOf(false, true, false), tabViews.map { it.isSelected })
        assertNotEquals(0, lightStatusBar())
        // back: a hint; again after more than 2 s (the wall clock): the hint again; then at once: closed
        main.onBackPressed()
        assertEquals("再次点击退出商家版", ShadowToast.getTextOfLatestToast())
        val hints = ShadowToast.shownToastCount()
        // Idling the looper would not move that clock, so the test really sleeps 2.1 s.
        Thread.sleep(2100)
        main.onBackPressed()
        assertEquals(hints + 1, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aNewerVersionIsOfferedOnceInstallingIsAllowed() {
        TestApp.saveLogin()
        val main = TestApp.next<MainActivity>(TestApp.launch())
        // The app first asks to be allowed to install unknown apps, a settings screen started for
        // a result with request code 10012.
        idleUntil { shadowOf(main).peekNextStartedActivityForResult()?.requestCode == 10012 }
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(10012, ask.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        assertEquals("package:bratevan.hzy.app", ask.intent.dataString)
        // The permission is granted before RESULT_OK is delivered, so the app goes on to show the
        // upgrade dialog.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("1. 订单列表支持下拉刷新\n2. 修复打印机断开后无法重连的问题", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        val downloads = app.getSystemService(DownloadManager::class.java)
        val download = shadowOf(shadowOf(downloads).getRequest(0))
        // The download URL is the stub server's base URL plus the apk's path.
        assertEquals(TestApp.server!!.url() + "files/shop-owner-1.1.0.apk", download.uri.toString())
        // once that download is complete, the installer opens on the file
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // The broadcast names download id 0, the same id the installer's file URI is read for
        // below.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(downloads.getUriForDownloadedFile(0), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Only the read-grant bit is checked; other flags may be set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun theSameVersionIsNotOffered() {
        // With the installed versionCode set to 2, this test expects neither the settings request
        // nor a dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        TestApp.saveLogin()
        val main = TestApp.next<MainActivity>(TestApp.launch())
        // the upgrade info is asked for before the pages load theirs
        val header = page(main, 2)
        // Waiting for the settings page to show the shop name makes sure startup answers have
        // arrived before the two null checks.
        idleUntil { header.view?.findViewById<TextView>(R.id.shop_name_text)?.text.toString() == "老王家常菜" }
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theKeepAliveServiceRunsAndThePushIdIsUploadedOnceThereIsOne() {
        TestApp.saveLogin()
        // The activity is built from the intent the launcher started, and its controller is kept
        // so it can be paused and resumed later.
        val start = Robolectric.buildActivity(MainActivity::class.java, shadowOf(TestApp.launch()).nextStartedActivity).setup()
        assertEquals(ForeGroundService::class.java.name, shadowOf(start.get()).nextStartedService.component!!.className)
        // The service is created and started on its own; a foreground notification shows it runs
        // in the foreground.
        val service = Robolectric.buildService(ForeGroundService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // JPush registers the device later: the next return to the screen uploads the id
        JPushInterface.register(app, "1a0018970af0e2c5")
        start.pause().resume()
        // The stub server keeps the id per phone number, so this waits until the upload has
        // reached it.
        idleUntil { TestApp.server!!.registrationId("13800000000") == "1a0018970af0e2c5" }
    }

    @Test
    fun aPushMessageMakesTheOrderListsReload() {
        val main = TestApp.startApp()
        val orders = page(main, 0) as OrderTabFragment
        // The order pager's adapter arrives later, so the test waits before reading its first
        // list.
        idleUntil { orders.view?.findViewById<ViewPager>(R.id.viewpager)?.adapter != null }
        val waiting = (orders.mView.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as OrderListFragment
        // The first list starts with 10 orders from the stub server.
        idleUntil { waiting.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 10 }
        // an order is accepted elsewhere; the push tells this device
        BaseRequestUtil.httpApi.updateOrderStatusSj("2025060100000002", 2).toBlocking().single()
        JPushInterface.sendMessage(app, "您有订单状态变更")
        // The count rises from 10 to 11 only if the list reloads after the push.
        idleUntil { waiting.mView.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 11 }
    }
}
