/*
 * Drives the shop screens under Robolectric against a test server started for each test. It covers
 * creating a shop field by field, editing and switching shops, licence and ID photos, the notice,
 * the delivery fee, discounts and system notices. Tests act through the views, wait in idleUntil
 * for asynchronous loads, then read back what the server stored through BaseRequestUtil.httpApi.
 * Photo picks are answered by replying to the screen's pending ACTION_GET_CONTENT request with a
 * temp file. Option pickers are driven by setting their one NumberPicker and pressing the confirm
 * text.
 */
package bratevan.hzy.app.yunying

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.mine.MineFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.baidumaplibrary.SearchAddressActivity
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutPhotoSelect
import hzy.app.networklibrary.view.LayoutPhotoUpload
import hzy.app.networklibrary.view.LayoutTextWithContentVertical
import hzy.app.pickerview.wheelview.OptionsPickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** Shop screens: management menu, shop info (create / edit / switch), licence, notice, delivery fee, discounts, system notices. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest {
    /**
     * Read on each access; used to grant permissions and to read the saved shop id.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.startServer()
        TestApp.saveLogin()
        // Grants read and write storage on the shadow application before every test, so the
        // screens find both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = TestApp.stopServer()

    /**
     * id 0 asks for the current shop: after a switch to shop 2, shop().id is 2.
     */
    private fun shop(id: Int = 0): ShopDetailInfoBean = BaseRequestUtil.httpApi.shopInfoSj(id).toBlocking().single().data!!

    /** The screen that start (a newInstance) opens from another screen. */
    private fun <T : Activity> open(start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // Same as in the review tests: start must launch from the given host, which the new screen
        // is read from.
        return TestApp.next(host)
    }

    private fun Activity.tap(id: Int) = click(findViewById<View>(id))
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.header() = findViewById<LayoutHeader>(R.id.layout_header).fabiaoText
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Flattens a view tree depth-first, each parent before its children; used to search a dialog's
     * window for its wheel and buttons.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** A picture file, as the system picker would hand one over. */
    private fun picture(name: String) = File.createTempFile(name, ".png").apply { writeBytes(File("src/main/res/drawable/sfz_1.png").readBytes()) }

    /** Answers the system picker that the screen opened last with the file. */
    private fun answerPicker(screen: Activity, file: File) {
        // Takes the latest started-for-result intent. The action check fails the test if the tap
        // opened anything other than a content picker.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Replies to that same intent with RESULT_OK and the file's URI as data, so the screen's
        // result handler receives the file.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Runs the main-looper work posted by the result, so the picked image is applied before
        // the caller checks the view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The option picker once it shows. */
    private fun picker(): OptionsPickerView {
        // The as? cast yields null for any other kind of dialog, so the wait lasts until the
        // newest dialog is a picker and is showing.
        idleUntil { (ShadowDialog.getLatestDialog() as? OptionsPickerView)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as OptionsPickerView
    }

    private fun OptionsPickerView.choose(index: Int) {
        val views = window!!.decorView.all()
        // single() fails unless the window holds exactly one NumberPicker, so this suits only
        // one-level pickers.
        views.filterIsInstance<NumberPicker>().single().value = index
        // The confirm button is found by its text, and it must be the only TextView with that
        // text.
        click(views.filterIsInstance<TextView>().single { it.text == "确定" })
    }

    private fun timeDialog(screen: DianpuBaseInfoActivity): View {
        screen.tap(R.id.yingyeshijian_layout)
        // Tapping yingyeshijian_layout adds the time dialog, which is found by its class name; its
        // mView is returned so tests can click inside it.
        return (screen.supportFragmentManager.findFragmentByTag(SelectTimeDialogFragment::class.java.name) as SelectTimeDialogFragment).mView
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Waits until the row at position is laid out, then returns its view.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The rows of a list once it holds count. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Waits for the adapter's count first, then for each row in turn.
        idleUntil { list.adapter?.itemCount == count }
        return (0 until count).map { row(list, it) }
    }

    private fun mine(main: MainActivity): MineFragment {
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        // Page 2 of the main pager holds the MineFragment; selecting it lets its view be built.
        pager.currentItem = 2
        val mine = (pager.adapter as FragmentAdapter).getItem(2) as MineFragment
        // Waits for the seeded shop name, so the page has loaded shop data before any click.
        idleUntil { mine.view?.findViewById<TextView>(R.id.shop_name_text)?.text == "老王家常菜" }
        return mine
    }

    @Test
    fun managementMenuOpensBaseInfoLicenceAndNotice() {
        // Tool 0 of the main screen is the shop menu. Each entry opens a screen that is read with
        // the menu as host.
        val menu = TestApp.openTool<DianpuGuanliActivity>(TestApp.startApp(), 0)
        menu.tap(R.id.jibenxinxi)
        val info = TestApp.next<DianpuBaseInfoActivity>(menu)
        idleUntil { info.text(R.id.dianpu_name_text) == "老王家常菜" }
        // In edit mode the header action reads as the done label.
        assertEquals("完成", info.header().text.toString())
        menu.tap(R.id.yingyezizhi)
        val licence = TestApp.next<DianpuYyzzActivity>(menu).findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)
        // The seeded licence has two photos.
        idleUntil { licence.currentRealImgListSize == 2 }
        menu.tap(R.id.shanghugonggao)
        val notice = TestApp.next<DianpuGonggaoActivity>(menu)
        idleUntil { notice.text(R.id.content_text) == "本店所有菜品均可少油少盐，请在备注中说明。" }
    }

    @Test
    fun aNewAccountCreatesItsShopWithEachFieldChecked() {
        // Logs in with an account that has no shop, so launching opens the empty base-info form.
        TestApp.saveLogin("13900000000")
        val base = TestApp.next<DianpuBaseInfoActivity>(TestApp.launch())
        val done = base.header()
        assertEquals(View.VISIBLE, done.visibility)
        // Each refused tap shows the message for the first field still missing, so the order of
        // the steps below follows the form's order of checks.
        fun refused(message: String) {
            click(done)
            assertEquals(message, toast())
        }
        refused("请填写门店名称")
        base.edit(R.id.dianpu_name_text, "小李面馆")
        refused("请上传门店logo")
        val logo = picture("logo")
        base.tap(R.id.dianpu_logo_layout)
        answerPicker(base, logo)
        // A picked logo makes the logo image visible.
        assertEquals(View.VISIBLE, base.findViewById<View>(R.id.dianpu_logo_img).visibility)
        refused("请填写门店描述")
        base.edit(R.id.dianpu_miaoshu_text, "手工拉面")
        refused("请选择服务主类型")
        // Tapping the sub-type before a main type is chosen is refused with its own toast.
        base.tap(R.id.dianpu_fenlei_layout)
        assertEquals("请先选择服务主类型", toast())
        base.tap(R.id.dianpu_fenlei_layout_zhu)
        // Main type 0, then sub-type 1, which gives the second sub-type of that main type.
        picker().choose(0)
        base.tap(R.id.dianpu_fenlei_layout)
        picker().choose(1)
        assertEquals("快餐简餐", base.text(R.id.dianpu_fenlei_text))
        refused("请选择营业时间")
        // Completing the time dialog without changes keeps its preset hours of 09:00 to 22:00.
        click(timeDialog(base).findViewById(R.id.complete_text))
        assertEquals("09:00-22:00", base.text(R.id.yingyeshijian_text))
        refused("请填写联系电话")
        base.edit(R.id.lianxidianhua_text, "13900000000")
        refused("请填写详细地址")
        // the address: a place from the search, then the detail
        base.tap(R.id.xiangxidizhi_layout)
        val address = TestApp.next<DianpuAddressActivity>(base)
        address.tap(R.id.map_quyu_text_address)
        // Searching opens another screen, whose query yields three places.
        val search = TestApp.next<SearchAddressActivity>(address)
        search.edit(R.id.search_edit, "望京")
        val places = rows(search.findViewById(R.id.recycler_view), 3)
        assertEquals(listOf("望京SOHO", "望京花园", "融科望京中心"), places.map { it.text(R.id.name_text) })
        // Choosing a place closes the search and fills the area line with the place's full name.
        click(places[0])
        assertTrue(search.isFinishing)
        assertEquals("北京市朝阳区望京SOHO", address.text(R.id.map_quyu_text_address))
        address.edit(R.id.xiangxidizhi_edit_address, "T1 一层108号")
        click(address.header())
        assertTrue(address.isFinishing)
        // The address line is the area followed directly by the detail, with nothing between them.
        assertEquals("北京市朝阳区望京SOHOT1 一层108号", base.text(R.id.xiangxidizhi_text))
        click(done)
        // saved: the logo uploaded, the new shop made current, and on (from login) to the licence
        idleUntil { getShopId(app) != 0 }
        val next = shadowOf(base).nextStartedActivity
        assertEquals(DianpuYyzzActivity::class.java.name, next.component!!.className)
        // Because the form was reached right after login, isFromLogin is set on the next screen.
        assertTrue(next.getBooleanExtra("isFromLogin", false))
        val saved = shop(getShopId(app))
        // Every typed and picked field reaches the server, with the hours split into a start and
        // an end.
        assertEquals(listOf("小李面馆", "手工拉面", "美食", "快餐简餐", "09:00", "22:00", "13900000000", "北京市朝阳区望京SOHO", "T1 一层108号"),
            listOf(saved.name, saved.description, saved.parentCategoryName, saved.categoryName, saved.startTime, saved.endTime, saved.phone, saved.localCity, saved.address))
        // The coordinates come from the chosen search place and are compared within 1e-6.
        assertEquals(39.99612, saved.lat, 1e-6)
        assertEquals(116.48052, saved.lon, 1e-6)
        // The logo URL sits under the server's files path and ends with the temp file's name, so
        // the upload ran before the save.
        assertTrue(saved.logo.startsWith(TestApp.server!!.url() + "files/") && saved.logo.endsWith(logo.name))
        // the licence, refused until the licence and both sides of the ID card are given, then the main screen
        val screen = Robolectric.buildActivity(DianpuYyzzActivity::class.java, next).setup().get()
        idleUntil { screen.findViewById<View>(R.id.root_layout).visibility == View.VISIBLE }
        refusedOn(screen, "请上传营业执照")
        // Row 0 of the empty licence grid is its add cell.
        click(rows(screen.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select), 1)[0])
        answerPicker(screen, picture("licence"))
        refusedOn(screen, "请上传身份证人像面")
        val card = screen.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)
        // The ID layout's first child holds the front side's tap target, and its second child the
        // back's.
        click((card.getChildAt(0) as ViewGroup).getChildAt(0))
        answerPicker(screen, picture("front"))
        refusedOn(screen, "请上传身份证国徽面")
        click((card.getChildAt(1) as ViewGroup).getChildAt(0))
        answerPicker(screen, picture("back"))
        click(screen.header())
        // Drains the started intents until one is MainActivity; generateSequence ends at the first
        // null, which makes any() false.
        idleUntil { generateSequence { shadowOf(screen).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } }
        val licence = shop(getShopId(app)).authenticationInfo
        // One licence photo was added, so the comma-separated list holds one URL.
        assertEquals(1, licence.businessPhoto.split(",").size)
        assertTrue(listOf(licence.businessPhoto, licence.cardFront, licence.cardBack).all { it.startsWith(TestApp.server!!.url() + "files/") })
    }

    /**
     * Taps the screen's header action and expects message as the latest toast.
     */
    private fun refusedOn(screen: Activity, message: String) {
        click(screen.header())
        assertEquals(message, toast())
    }

    @Test
    fun editingTheShopSavesItAndRefreshesTheShopHeader() {
        val main = TestApp.startApp()
        val mine = mine(main)
        // mendianxinxi on the mine page opens shop 1's base info.
        click(mine.mView.findViewById(R.id.mendianxinxi))
        val base = TestApp.next<DianpuBaseInfoActivity>(main)
        // Waits for the header action to show before reading the filled fields.
        idleUntil { base.header().visibility == View.VISIBLE }
        assertEquals(listOf("美食", "家常菜", "09:00-22:00", "望京SOHOT1 一层108号"),
            listOf(R.id.dianpu_fenlei_text_zhu, R.id.dianpu_fenlei_text, R.id.yingyeshijian_text, R.id.xiangxidizhi_text).map { base.text(it) })
        base.edit(R.id.dianpu_name_text, "老王私房菜")
        // closing time 21:00: the end field, then the hour wheel's row
        val dialog = timeDialog(base)
        click(dialog.findViewById(R.id.end_time_text))
        val hours = dialog.findViewById<RecyclerView>(R.id.recycler_view_hour)
        // Position 21 of the hour list is hour 21, as the 21:00 that follows shows.
        idleUntil { hours.findViewHolderForAdapterPosition(21) != null }
        click(hours.findViewHolderForAdapterPosition(21)!!.itemView)
        idleUntil { dialog.text(R.id.end_time_text) == "21:00" }
        // Changing the end leaves the start at 09:00.
        assertEquals("09:00", dialog.text(R.id.start_time_text))
        click(dialog.findViewById(R.id.complete_text))
        assertEquals("09:00-21:00", base.text(R.id.yingyeshijian_text))
        click(base.header())
        idleUntil { base.isFinishing }
        val saved = shop(1)
        assertEquals(listOf("老王私房菜", "09:00", "21:00", "家常菜", "望京SOHO"),
            listOf(saved.name, saved.startTime, saved.endTime, saved.categoryName, saved.localCity))
        // No new logo was picked, so the stored logo is unchanged.
        assertEquals(TestApp.server!!.url() + "files/shop1_logo.png", saved.logo)
        // The mine page picks up the new name without being reopened.
        idleUntil { mine.mView.text(R.id.shop_name_text) == "老王私房菜" }
    }

    @Test
    fun theSubTypeListFollowsTheMainTypeAndIsClearedWhenItChanges() {
        val base = open<DianpuBaseInfoActivity> { DianpuBaseInfoActivity.newInstance(it, 1) }
        idleUntil { base.text(R.id.dianpu_fenlei_text) == "家常菜" }
        // Changing the main type to option 1 clears the sub-type already chosen.
        base.tap(R.id.dianpu_fenlei_layout_zhu)
        picker().choose(1)
        assertEquals("甜点饮品", base.text(R.id.dianpu_fenlei_text_zhu))
        assertEquals("", base.text(R.id.dianpu_fenlei_text))
        base.tap(R.id.dianpu_fenlei_layout)
        val sub = picker()
        // The sub-type picker then offers only that main type's two sub-types.
        assertEquals(listOf("奶茶果汁", "甜品蛋糕"), sub.window!!.decorView.all().filterIsInstance<NumberPicker>().single().displayedValues.toList())
        sub.choose(1)
        click(base.header())
        idleUntil { base.isFinishing }
        assertEquals(listOf("甜点饮品", "甜品蛋糕"), shop(1).let { listOf(it.parentCategoryName, it.categoryName) })
    }

    @Test
    fun aFailedUploadKeepsTheFormAndSavesNothing() {
        val base = open<DianpuBaseInfoActivity> { DianpuBaseInfoActivity.newInstance(it, 1) }
        idleUntil { base.header().visibility == View.VISIBLE }
        base.tap(R.id.dianpu_logo_layout)
        answerPicker(base, picture("logo"))
        // Stopping the server after the pick makes the logo upload fail when saving.
        TestApp.stopServer()
        click(base.header())
        idleUntil { toast() == "上传图片失败" }
        assertFalse(base.isFinishing)
        // The form stays open, and no popup is left showing; a null popWindow counts as not
        // showing.
        assertFalse(base.popWindow()?.isShowing ?: false)
    }

    @Test
    fun switchingShopMakesItTheDefaultAndTheCurrentShop() {
        val main = TestApp.startApp()
        click(mine(main).mView.findViewById(R.id.qiehuanmendian))
        val list = TestApp.next<DianpuListActivity>(main)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Reads each of the two rows as its shop name paired with whether its tick is selected.
        fun shown() = rows(recycler, 2).map { it.text(R.id.dianpu_name_text) to it.findViewById<View>(R.id.select_tip_img).isSelected }
        assertEquals(listOf("老王家常菜" to true, "老王奶茶铺" to false), shown())
        // Only the first row, the current shop, shows title_tip_text.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(recycler, 2).map { it.findViewById<View>(R.id.title_tip_text).visibility })
        // Ticking the other shop switches to it.
        click(rows(recycler, 2)[1].findViewById(R.id.select_tip_img))
        // The saved shop id becomes 2, the server's current shop follows, and the main screen is
        // started again.
        idleUntil { getShopId(app) == 2 }
        assertEquals(2, shop().id)
        assertEquals(MainActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // the list reloads: the current shop first, ticked
        idleUntil { shown() == listOf("老王奶茶铺" to true, "老王家常菜" to false) }
        // a row opens that shop's info in switch mode, whose 切换 switches to it
        click(rows(recycler, 2)[1])
        val info = TestApp.next<DianpuBaseInfoActivity>(list)
        // The info screen opened from the list waits for the header and for that shop's name.
        idleUntil { info.header().visibility == View.VISIBLE && info.text(R.id.dianpu_name_text) == "老王家常菜" }
        // In switch mode the header action is labelled as the switch action instead of the done
        // label.
        assertEquals("切换", info.header().text.toString())
        click(info.header())
        idleUntil { getShopId(app) == 1 }
        assertEquals(1, shop().id)
        // the current shop's tick only closes the list
        idleUntil { shown() == listOf("老王家常菜" to true, "老王奶茶铺" to false) }
        click(rows(recycler, 2)[0].findViewById(R.id.select_tip_img))
        assertTrue(list.isFinishing)
    }

    @Test
    fun theLicenceAndIdCardLoadAndNewPhotosAreUploadedAndSaved() {
        // Reads the seeded licence first so the saved result can be compared with it.
        val seed = shop(1).authenticationInfo
        val screen = open<DianpuYyzzActivity> { DianpuYyzzActivity.newInstance(it) }
        val licence = screen.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)
        val card = screen.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)
        idleUntil { licence.currentRealImgListSize == 2 }
        // The saved front and back URLs fill the two ID slots.
        assertEquals(listOf(seed.cardFront, seed.cardBack), listOf(card.headIconJust, card.headIconBack))
        // one more licence photo (the add cell) and a new front side
        val added = picture("licence")
        // With two photos present, row 2 is the add cell.
        click(rows(licence, 3)[2])
        answerPicker(screen, added)
        assertEquals(3, licence.currentRealImgListSize)
        val front = picture("front")
        click((card.getChildAt(0) as ViewGroup).getChildAt(0))
        answerPicker(screen, front)
        click(screen.header())
        idleUntil { screen.isFinishing }
        assertEquals("提交成功", toast())
        val saved = shop(1).authenticationInfo
        val photos = saved.businessPhoto.split(",")
        // The two existing URLs are kept first and in their order, and the new one is appended
        // third.
        assertEquals(seed.businessPhoto.split(","), photos.take(2))
        assertTrue(photos[2].startsWith(TestApp.server!!.url() + "files/") && photos[2].endsWith(added.name))
        assertTrue(saved.cardFront.endsWith(front.name))
        // The record keeps id 1, and the back side is untouched.
        assertEquals(listOf(1, seed.cardBack), listOf(saved.id, saved.cardBack))
    }

    @Test
    fun theShopNoticeLoadsAndSavesTheEditedText() {
        val notice = open<DianpuGonggaoActivity> { DianpuGonggaoActivity.newInstance(it, 1) }
        idleUntil { notice.text(R.id.content_text) == "本店所有菜品均可少油少盐，请在备注中说明。" }
        // Replaces the loaded text and saves it with the header action.
        notice.edit(R.id.content_text, "周一店休，其余时间正常营业。")
        click(notice.header())
        idleUntil { notice.isFinishing }
        assertEquals("发布成功", toast())
        assertEquals("周一店休，其余时间正常营业。", shop(1).notice)
    }

    @Test
    fun theDeliveryFeeRefusesATrailingPointAndSaves() {
        val fee = open<AddUpdatePeisongfeiActivity> { AddUpdatePeisongfeiActivity.newInstance(it, 1) }
        val price = fee.findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong)
        val time = fee.findViewById<LayoutTextWithContentVertical>(R.id.peisongshijian)
        // The seeded fee and time are 3 and 30.
        idleUntil { price.contentTextStr == "3" }
        assertEquals("30", time.contentTextStr)
        // A value ending in a point is refused, and the screen stays open.
        price.contentEdit.setText("5.")
        fee.tap(R.id.confirm_text)
        assertEquals("请填写正确的店铺配送费", toast())
        assertFalse(fee.isFinishing)
        price.contentEdit.setText("5.5")
        // An empty time is accepted and saved as 0.0.
        time.contentEdit.setText("")
        fee.tap(R.id.confirm_text)
        idleUntil { fee.isFinishing }
        assertEquals("保存成功", toast())
        assertEquals(listOf(5.5, 0.0), shop(1).let { listOf(it.deliveryPrice, it.deliveryDuration) })
    }

    /** Opens the type dialog and picks the option (manjian or xinyonghu). */
    private fun chooseType(screen: DianpuHuodongActivity, option: Int) {
        // When the form is showing, the type dialog opens from huodong_select_layout; otherwise it
        // opens from huodong_create_tip_text.
        screen.tap(if (screen.findViewById<View>(R.id.huodong_layout).visibility == View.VISIBLE) R.id.huodong_select_layout else R.id.huodong_create_tip_text)
        // The dialog is found by its class name; option is the view id of the type to click.
        val dialog = screen.supportFragmentManager.findFragmentByTag(HuodongSelectDialogFragment::class.java.name) as HuodongSelectDialogFragment
        click(dialog.mView.findViewById(option))
    }

    @Test
    fun discountsAreListedCreatedAndDeletedAfterConfirming() {
        val screen = TestApp.openTool<DianpuHuodongActivity>(TestApp.startApp(), 5)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_manjian)
        // The two seeded discounts are listed, and the tip label counts two.
        assertEquals(listOf("满60元减12元", "满30元减5元"), rows(list, 2).map { it.text(R.id.huodong_name_text) })
        assertEquals("店铺满减活动 2", screen.text(R.id.manjian_tip_text))
        // The empty new-user list shows one placeholder row.
        assertEquals("如:新用户立减6元", rows(screen.findViewById(R.id.recycler_view_xinyonghu), 1)[0].text(R.id.huodong_name_text))
        chooseType(screen, R.id.manjian)
        assertEquals("店铺满减", screen.text(R.id.huodong_select_tip_text))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.manjian_edit_layout).visibility)
        // Both amounts are required, and they are checked in order: threshold first, then
        // reduction.
        screen.tap(R.id.queren_text)
        assertEquals("请输入满对应的金额", toast())
        screen.edit(R.id.man_edit, "100")
        screen.tap(R.id.queren_text)
        assertEquals("请输入减对应的金额", toast())
        screen.edit(R.id.jian_edit, "20")
        screen.tap(R.id.queren_text)
        // Success reloads the list with the new discount first and clears both inputs.
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals("满100元减20元", rows(list, 3)[0].text(R.id.huodong_name_text))
        assertEquals("", screen.text(R.id.man_edit) + screen.text(R.id.jian_edit))
        // delete 满30减5 once confirmed
        click(rows(list, 3)[2].findViewById(R.id.huodong_delete_btn))
        val confirm = screen.supportFragmentManager.findFragmentByTag(AppTipDialogFragment::class.java.name) as AppTipDialogFragment
        assertEquals("确定删除该活动吗？", confirm.mView.text(R.id.content_text))
        click(confirm.mView.findViewById(R.id.confirm_text))
        // 3 − 1 = 2 rows remain, so the count label still reads 2.
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("满100元减20元", "满60元减12元"), rows(list, 2).map { it.text(R.id.huodong_name_text) })
        assertEquals("店铺满减活动 2", screen.text(R.id.manjian_tip_text))
        val server = BaseRequestUtil.httpApi.manjianListSj(1, 1).toBlocking().single().data!!.list
        // The server holds the same two discounts, in the same order, as threshold and reduction
        // pairs.
        assertEquals(listOf(100.0 to 20.0, 60.0 to 12.0), server.map { it.useCondition to it.reducePrice })
    }

    @Test
    fun aNewUserDiscountNeedsItsAmountAndTheServerRefusesAReductionAsBigAsTheThreshold() {
        val screen = TestApp.openTool<DianpuHuodongActivity>(TestApp.startApp(), 5)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_manjian)
        // Waits for the two seeded rows before acting.
        rows(list, 2)
        chooseType(screen, R.id.manjian)
        screen.edit(R.id.man_edit, "20")
        screen.edit(R.id.jian_edit, "20")
        screen.tap(R.id.queren_text)
        // The server refuses a reduction of 20 on a threshold of 20, and the list keeps its 2
        // rows.
        idleUntil { toast() == "减免金额须小于满减条件" }
        assertEquals(2, list.adapter!!.itemCount)
        chooseType(screen, R.id.xinyonghu)
        // Choosing the new-user type shows its field and hides the threshold and reduction fields.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.xinyonghu_edit_layout, R.id.manjian_edit_layout).map { screen.findViewById<View>(it).visibility })
        screen.edit(R.id.xinyonghu_edit, "6")
        screen.tap(R.id.queren_text)
        // the reloaded list puts it under 新用户立减, the 满减 ones stay apart
        val xin = screen.findViewById<RecyclerView>(R.id.recycler_view_xinyonghu)
        idleUntil { rows(xin, 1)[0].text(R.id.huodong_name_text) == "新用户立减6元" }
        // Each list keeps its own count in its label.
        assertEquals(listOf("新用户立减 1", "店铺满减活动 2"), listOf(R.id.xinyonghu_tip_text, R.id.manjian_tip_text).map { screen.text(it) })
        assertEquals(2, list.adapter!!.itemCount)
        click(screen.header())
        // The header save is refused until the new-user field holds an amount.
        assertEquals("请输入新用户立减金额", toast())
        screen.edit(R.id.xinyonghu_edit, "8")
        click(screen.header())
        idleUntil { screen.isFinishing }
        // The newest discount comes first: a new-user discount stores threshold 0 and a content
        // built from the amount.
        val created = BaseRequestUtil.httpApi.manjianListSj(1, 1).toBlocking().single().data!!.list[0]
        assertEquals(listOf<Any>(0.0, 8.0, "新用户立减8元"), listOf(created.useCondition, created.reducePrice, created.content))
    }

    @Test
    fun systemNoticesPageAndTheSelectedOnesAreDeletedAfterConfirming() {
        val screen = TestApp.openTool<DianpuggListActivity>(TestApp.startApp(), 6)
        val page = (screen.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as DianpuggListFragment
        // isInitRoot together with ten items means the first page of ten has loaded.
        idleUntil { page.isInitRoot && page.mList.size == 10 }
        val list = page.mView.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("端午节期间平台配送费补贴活动开始啦，参与商家每单补贴1元。", row(list, 0).text(R.id.message_content_text))
        val srl = page.mView.findViewById<SmartRefreshLayout>(R.id.srl)
        // Loading more brings the last two, 12 in all, and then load-more turns off.
        srl.autoLoadmore()
        idleUntil { page.mList.size == 12 }
        assertFalse(srl.isEnableLoadmore)
        // manage mode
        val manage = screen.header()
        assertEquals("管理", manage.text.toString())
        click(manage)
        assertEquals("完成", manage.text.toString())
        assertEquals(View.VISIBLE, page.mView.findViewById<View>(R.id.delete_layout_parent).visibility)
        val delete = page.mView.findViewById<View>(R.id.delete_text)
        // Deleting with nothing selected is refused.
        click(delete)
        assertEquals("请至少选择一个", toast())
        val all = page.mView.findViewById<TextView>(R.id.quanxuan_text)
        click(all)
        assertEquals("清空" to true, all.text.toString() to page.mList.all { it.isSelectBase })
        click(all)
        assertEquals("全选" to true, all.text.toString() to page.mList.none { it.isSelectBase })
        click(row(list, 0))
        click(row(list, 1))
        // Only the two tapped rows are ticked.
        assertEquals(listOf(true, true, false), (0..2).map { row(list, it).findViewById<View>(R.id.select_tip_img).isSelected })
        click(delete)
        // The confirm dialog sits in the page's child fragment manager.
        val confirm = page.childFragmentManager.findFragmentByTag(AppTipDialogFragment::class.java.name) as AppTipDialogFragment
        assertEquals("确定删除已选择的数据吗？", confirm.mView.text(R.id.content_text))
        click(confirm.mView.findViewById(R.id.confirm_text))
        // 12 − 2 = 10 once the delete and reload finish, and manage mode ends.
        idleUntil { page.mList.size == 10 }
        assertEquals("管理", manage.text.toString())
        assertEquals(View.GONE, page.mView.findViewById<View>(R.id.delete_layout_parent).visibility)
        val left = BaseRequestUtil.httpApi.notifyListSj(1).toBlocking().single().data!!
        // The server keeps 10 notices, and ids 1 and 2 are among the deleted.
        assertEquals(10, left.total)
        assertFalse(left.list.any { it.id == 1 || it.id == 2 })
    }
}
