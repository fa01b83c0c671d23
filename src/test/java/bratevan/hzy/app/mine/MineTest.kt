/*
 * Drives the main screen's third tab (pager page 2) under Robolectric against a ShopServer that is
 * started fresh before each test and stopped after it. Each test checks what the views show and
 * also what the server holds afterwards, read through direct blocking httpApi calls. Tests log in
 * through TestApp, select the tab with a real tap, and wait with idleUntil because answers arrive
 * on other threads. The wait inside page() on the header's shop name is what keeps the later
 * header assertions from racing the shop request. Intents a tap starts are popped off the main
 * activity's shadow, and only screens a test goes on to use are built with TestApp.next.
 */
package bratevan.hzy.app.mine

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.login.LoginDealActivity
import bratevan.hzy.app.login.LoginLayoutActivity
import bratevan.hzy.app.yunying.DianpuBaseInfoActivity
import bratevan.hzy.app.yunying.DianpuListActivity
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.util.getPhone
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.getToken
import hzy.app.networklibrary.util.setIsHasBaseInfo
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.view.HeaderWithViewLayout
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings tab (设置) of the main screen. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * This is a getter, so it is read on each access; each Robolectric test gets its own
     * application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // This also resets the default EventBus and points Constant.BASE_URL at the new server, so
        // every test starts from the seed data.
        TestApp.startServer()
    }

    @After
    fun tearDown() = TestApp.stopServer()

    /**
     * Returns the text of the TextView with that id under this view as a String, so it compares
     * equal to string literals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Asks the server directly, blocking, for shop 1, the shop the default login's session holds.
     * This checks what a toggle changed, independent of what the UI shows.
     */
    private fun shop() = BaseRequestUtil.httpApi.shopInfoSj(1).toBlocking().single().data!!

    /** The tab's page, chosen as a tap on it does, once its header is filled. */
    private fun page(main: MainActivity, name: String = "老王家常菜"): Fragment {
        // Tab 2 is selected through the tab's own view, so the listener a user's tap reaches is
        // the one that runs; the tab index and the pager index are taken to match.
        click(main.findViewById<XTabLayout>(R.id.tab_layout).getTabAt(2)!!.getmView())
        val page = (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(2)
        // The fragment can exist before its view or its data. Waiting for the expected name means
        // the shop request has completed. A session without a shop passes the header's prompt text
        // here instead.
        idleUntil { page.view?.text(R.id.shop_name_text) == name }
        return page
    }

    private fun dialog(manager: android.support.v4.app.FragmentManager, tag: String): View {
        // The dialog fragment is added only after the click has been handled, so it is looked up
        // by tag, which is its class name, until its view exists.
        idleUntil { (manager.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return manager.findFragmentByTag(tag)!!.view!!
    }

    @Test
    fun theHeaderShowsTheShopAndTheTogglesChangeItOnTheServer() {
        val tab = page(TestApp.startApp()).view!!
        // The header's image view carries the logo URL in its tag, so comparing it with the
        // server's logo checks the image source without loading an image.
        assertEquals(shop().logo, tab.findViewById<HeaderWithViewLayout>(R.id.shop_circle_img).imageView.tag)
        assertEquals(View.INVISIBLE, tab.findViewById<View>(R.id.add_tip_img).visibility)
        val open = tab.findViewById<ImageView>(R.id.yingye_xiuxi_img_btn)
        val auto = tab.findViewById<ImageView>(R.id.zidongjiedan_img)
        // Seed state is status 1 (selected) and isAutoReceive 0 (unselected). The test flips one,
        // then the other, then flips the first back, and reads the server's value after each step.
        assertTrue(open.isSelected)
        assertFalse(auto.isSelected)
        click(tab.findViewById(R.id.yingyezhuangtai_layout))
        // The selected state changes only after the server answers, so each step waits on the view
        // before it reads the server.
        idleUntil { !open.isSelected }
        assertEquals(0, shop().status)
        click(tab.findViewById(R.id.zidongjiedan_layout))
        idleUntil { auto.isSelected }
        assertEquals(1, shop().isAutoReceive)
        click(tab.findViewById(R.id.yingyezhuangtai_layout))
        idleUntil { open.isSelected }
        assertEquals(1, shop().status)
    }

    @Test
    fun aToggleTheServerDoesNotTakeKeepsItsStateAndSaysWhy() {
        val tab = page(TestApp.startApp()).view!!
        // With the server stopped the next request cannot connect, and the toggle must stay
        // unselected, so the view changes only on success.
        TestApp.stopServer()
        click(tab.findViewById(R.id.zidongjiedan_layout))
        // The longer timeout allows for a refused connection to take longer to surface than a
        // normal answer.
        idleUntil(20_000) { ShadowToast.getTextOfLatestToast() == "网络连接失败，请稍后重试" }
        assertFalse(tab.findViewById<ImageView>(R.id.zidongjiedan_img).isSelected)
    }

    @Test
    fun theRowsOpenShopInfoSwitchShopAndTheSettingsScreen() {
        val main = TestApp.startApp()
        val tab = page(main).view!!
        // Both rows must start the same shop info screen with shopId 1 in the intent; only the
        // intent is checked, no screen is built.
        for (id in listOf(R.id.shop_info_layout, R.id.mendianxinxi)) {
            click(tab.findViewById(id))
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(DianpuBaseInfoActivity::class.java.name, intent.component!!.className)
            assertEquals(1, intent.getIntExtra("shopId", 0))
        }
        click(tab.findViewById(R.id.qiehuanmendian))
        // nextStartedActivity pops the started intents in order, so each check consumes the intent
        // from the click just before it.
        assertEquals(DianpuListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(tab.findViewById(R.id.setting_img))
        val setting = TestApp.next<SettingActivity>(main)
        assertEquals("设置", setting.findViewById<LayoutHeader>(R.id.layout_header).titleText.text.toString())
        assertEquals("v1.0.0", setting.findViewById<TextView>(R.id.version_text).text.toString())
    }

    @Test
    fun customerServiceShowsTheServersNumberAndDialsIt() {
        // With the stored number emptied, the dialog can only show the number that comes from the
        // server.
        Constant.KEFU_PHONE = ""
        val main = TestApp.startApp()
        val page = page(main)
        click(page.view!!.findViewById(R.id.zaixiankefu))
        // The dialog is added to the page's child fragment manager, not the activity's, so it is
        // looked up there.
        val kefu = dialog(page.childFragmentManager, KefuDialogFragment::class.java.name)
        assertEquals("400-800-1234", kefu.text(R.id.phone_text))
        click(kefu.findViewById(R.id.confirm_text))
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
    }

    @Test
    fun changePasswordSavesTheNewOneOnTheServer() {
        val main = TestApp.startApp()
        click(page(main).view!!.findViewById(R.id.mimaxiugai))
        val deal = TestApp.next<LoginDealActivity>(main)
        assertEquals("修改密码", deal.findViewById<LayoutHeader>(R.id.layout_header).titleText.text.toString())
        deal.findViewById<EditText>(R.id.old_password_edit).setText("123456")
        deal.findViewById<EditText>(R.id.new_password_edit).setText("654321")
        click(deal.findViewById(R.id.submit_text))
        idleUntil { deal.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // A login with the new password returning code 200 proves the server stored it, not only
        // that the screen closed.
        assertEquals(200, BaseRequestUtil.httpApi.loginSj("13800000000", "654321").toBlocking().single().code)
    }

    @Test
    fun changePasswordRefusesEmptyFieldsAndAWrongOldPassword() {
        val main = TestApp.startApp()
        click(page(main).view!!.findViewById(R.id.mimaxiugai))
        val deal = TestApp.next<LoginDealActivity>(main)
        // Empty fields are refused on the device: each toast is checked right after the click,
        // with no wait for a server answer.
        click(deal.findViewById(R.id.submit_text))
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast())
        deal.findViewById<EditText>(R.id.old_password_edit).setText("111111")
        click(deal.findViewById(R.id.submit_text))
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast())
        deal.findViewById<EditText>(R.id.new_password_edit).setText("654321")
        click(deal.findViewById(R.id.submit_text))
        // The wrong old password is refused by the server; the screen stays open and the original
        // password still logs in afterwards.
        idleUntil { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(deal.isFinishing)
        assertEquals(200, BaseRequestUtil.httpApi.loginSj("13800000000", "123456").toBlocking().single().code)
    }

    @Test
    fun logOutAsksThenClearsTheSessionAndGoesBackToLogin() {
        val main = TestApp.startApp()
        click(page(main).view!!.findViewById(R.id.logout_text))
        val ask = dialog(main.supportFragmentManager, AppTipDialogFragment::class.java.name)
        assertEquals("确定退出当前账号吗？", ask.text(R.id.content_text))
        click(ask.findViewById(R.id.confirm_text))
        // Confirming finishes the main screen and clears the token and phone to "" and the shop id
        // to 0.
        assertTrue(main.isFinishing)
        assertEquals("", getToken(app))
        assertEquals("", getPhone(app))
        assertEquals(0, getShopId(app))
        val login = TestApp.next<LoginLayoutActivity>(main)
        // The login screen built from the started intent must stay open and start nothing, so with
        // the session cleared it does not forward to the main screen.
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun withNoShopTheHeaderAsksForOneAndTheShopRowsRefuse() {
        // A real login is saved, then the shop id is zeroed so the session has no shop. launchMain
        // is called directly because startApp would save the login again.
        TestApp.saveLogin()
        setShopId(app, 0)
        val main = TestApp.launchMain()
        val tab = page(main, "添加您的店铺信息").view!!
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.add_tip_img).visibility)
        for (id in listOf(R.id.yingyezhuangtai_layout, R.id.zidongjiedan_layout, R.id.mendianxinxi, R.id.qiehuanmendian)) {
            // Counting the toasts proves each click shows a new toast, not one left over from the
            // previous row.
            val shown = ShadowToast.shownToastCount()
            click(tab.findViewById(id))
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals("暂无店铺\n请先创建店铺", ShadowToast.getTextOfLatestToast())
        }
        // None of the four rows starts a screen, and the server keeps both toggles at their seed
        // values.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(1, shop().status)
        assertEquals(0, shop().isAutoReceive)
    }

    @Test
    fun changePasswordWithoutShopInfoOpensLoginInstead() {
        val main = TestApp.startApp()
        val tab = page(main).view!!
        // The flag is cleared after the page is shown, so only the password row's click sees the
        // missing base info.
        setIsHasBaseInfo(app, 0)
        click(tab.findViewById(R.id.mimaxiugai))
        assertEquals(LoginLayoutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Exactly one screen is started, the login screen, and nothing else.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
