/*
 * Drives the goods management screens under Robolectric by clicking through them as a user would.
 * It checks both what the screens show and what the server holds afterwards, read back through
 * blocking calls on BaseRequestUtil.httpApi. Each test opens the goods page in one of two ways:
 * through the launcher with openGoods, which also waits for the categories, or directly with
 * startGoods, which waits for nothing. From there it moves on to the category, detail, form, spec,
 * attribute and photo-library screens through next. Screens load and update asynchronously, so
 * every list read goes through rows or idleUntil, and dialogs are answered through confirm once
 * their fragment is attached. The tests rely on the server's starting categories, goods and ids.
 */
package bratevan.hzy.app.yunying

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.TestApp.next
import bratevan.hzy.app.common.AppTipDialogFragment
import com.lzy.ninegrid.ImageInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.view.ImagePreviewActivity
import hzy.app.networklibrary.view.LayoutBanner
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutPhotoSelect
import hzy.app.networklibrary.view.LayoutTextWithContent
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

@RunWith(RobolectricTestRunner::class)
class GoodScreensTest {
    /**
     * Every test starts the server and saves a login before any screen is opened; tearDown stops
     * the server after each one.
     */
    @Before
    fun setUp() {
        TestApp.startServer()
        TestApp.saveLogin()
    }

    @After
    fun tearDown() = TestApp.stopServer()

    /**
     * A getter rather than a stored value, so each use reads BaseRequestUtil.httpApi as it is at
     * that moment, including after the server is stopped and started again within a test.
     */
    private val api get() = BaseRequestUtil.httpApi

    /**
     * Blocks on the request's observable and takes its one emission; single() throws if it emits
     * nothing or more than once, and an error from the call is rethrown here, failing the test.
     */
    private fun good(id: Int) = api.goodInfoSj(id).toBlocking().single()

    /**
     * The category list with each category's goods, as the server has it now; data!! throws if the
     * response carries none.
     */
    private fun kinds(): List<ShopKindGoodInfoBean> = api.goodsListSj(1).toBlocking().single().data!!

    /**
     * Text of the most recent toast, or null if none has been shown; a message shown again can't
     * be told apart from the earlier one by this alone.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.header() = findViewById<LayoutHeader>(R.id.layout_header)

    /**
     * Types into the edit field inside a LayoutTextWithContent, the compound field the forms use
     * for their inputs.
     */
    private fun Activity.input(id: Int, text: String) = findViewById<LayoutTextWithContent>(id).contentEdit.setText(text)

    /** The rows a list shows once its changes are laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // Polls until the adapter has no pending updates and no layout is requested, so the view
        // holders match the adapter's current data; the !! then throws for any position with no
        // bound holder, e.g. a row laid out off screen.
        idleUntil { !list.hasPendingAdapterUpdates() && !list.isLayoutRequested }
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Depth-first search in child order that tests a view before its children and returns the
     * first match, or null; with the default test any view of the type matches, so pick gets the
     * first NumberPicker in the dialog.
     */
    private fun <T : View> View.find(type: Class<T>, test: (T) -> Boolean = { true }): T? {
        if (type.isInstance(this) && test(type.cast(this)!!)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type, test)?.let { return it }
        return null
    }

    /** Confirms the question the AppTipDialogFragment of fm asks, and returns the question. */
    private fun confirm(fm: FragmentManager): String {
        // Waits until the dialog is attached under its class name as tag; the cast below throws if
        // something else sits under that tag.
        idleUntil { fm.findFragmentByTag(AppTipDialogFragment::class.java.name) != null }
        val dialog = fm.findFragmentByTag(AppTipDialogFragment::class.java.name) as AppTipDialogFragment
        // The question is read before the confirm click, so it comes from the dialog being
        // answered.
        val question = dialog.mView.text(R.id.content_text)
        click(dialog.mView.findViewById(R.id.confirm_text))
        return question
    }

    /**
     * Looked up by id on each access, so they follow the fragment's current view.
     */
    private val GoodGuanliFragment2.kindList get() = mView.findViewById<RecyclerView>(R.id.recycler_view_kind)
    private val GoodGuanliFragment2.goodList get() = mView.findViewById<RecyclerView>(R.id.recycler_view_good)
    /**
     * Goes through rows, so the names are read only after pending list changes are laid out.
     */
    private fun GoodGuanliFragment2.goodNames() = rows(goodList).map { it.text(R.id.good_name_waimai) }

    private fun goodsPage(activity: GoodGuanliActivity): GoodGuanliFragment2 {
        // Page 0 of the activity's pager is the goods fragment; waiting for isInitRoot and a bound
        // first category row lets callers index rows(kindList) right away.
        val page = (activity.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as GoodGuanliFragment2
        idleUntil { page.isInitRoot && page.kindList.findViewHolderForAdapterPosition(0) != null }
        return page
    }

    /** The goods screen, started as the operations tab's 商品管理 starts it. */
    private fun startGoods(): Pair<GoodGuanliActivity, GoodGuanliFragment2> {
        // Builds the activity directly with the title extra and returns the fragment without any
        // wait, so its callers poll for the state they expect themselves, such as the empty-list
        // text.
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(GoodGuanliActivity::class.java,
                Intent(app, GoodGuanliActivity::class.java).putExtra("title", "商品管理")).setup().get()
        return activity to (activity.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as GoodGuanliFragment2
    }

    /** The goods screen, opened from the launcher through the operations tab, once its categories are shown. */
    private fun openGoods() = TestApp.openTool<GoodGuanliActivity>(TestApp.launchMain(), 2).let { it to goodsPage(it) }

    /** The form of a new good, from the goods page's 新建商品. */
    private fun newGoodForm(): GoodUpdateActivity {
        val (activity, page) = openGoods()
        click(page.mView.findViewById(R.id.xinjianshangping))
        return next(activity)
    }

    /** The photo library, from the form's add-photo cell and 图片库; returns its grid once filled. */
    private fun openLibrary(form: GoodUpdateActivity): Pair<GoodPhotoListActivity, RecyclerView> {
        val photos = form.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)
        // The add-photo cell is taken as the last position of the photo grid, itemCount - 1; it is
        // polled for until bound because the click needs its view.
        idleUntil { photos.findViewHolderForAdapterPosition(photos.adapter!!.itemCount - 1) != null }
        click(photos.findViewHolderForAdapterPosition(photos.adapter!!.itemCount - 1)!!.itemView)
        // The choice dialog is found by its class-name tag; its tupianku_text opens the library
        // activity.
        val tag = GoodPhotoTipDialogFragment::class.java.name
        idleUntil { form.supportFragmentManager.findFragmentByTag(tag) != null }
        click((form.supportFragmentManager.findFragmentByTag(tag) as GoodPhotoTipDialogFragment).mView.findViewById(R.id.tupianku_text))
        val library = next<GoodPhotoListActivity>(form)
        // The library's grid sits inside page 0 of its pager; the wait is for that page's view and
        // a bound first cell, so the returned grid already holds its first load.
        val page = (library.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0)
        idleUntil { page.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        return library to page.view!!.findViewById(R.id.recycler_view)
    }

    /** Picks option `index` in the form's picker of the field `id` (category or unit). */
    private fun pick(form: GoodUpdateActivity, id: Int, index: Int) {
        click(form.findViewById(id))
        // Polling on the latest dialog being a showing OptionsPickerView avoids acting on a dialog
        // shown earlier.
        idleUntil { (ShadowDialog.getLatestDialog() as? OptionsPickerView)?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Only the first NumberPicker in the dialog is set; e.g. index 1 on the category field
        // gives 家常小炒 and index 3 on the unit field gives 斤 in newGoodIsCreatedFromTheForm.
        picker.find(NumberPicker::class.java)!!.value = index
        // The confirm button is found by its text 确定 rather than by id.
        click(picker.find(TextView::class.java) { it.text.toString() == "确定" }!!)
    }

    /**
     * Texts of a chip box's children in child order, each read from its text_item, e.g. "大份 32"
     * for a spec's name and price.
     */
    private fun chips(form: Activity, id: Int) =
            form.findViewById<ViewGroup>(id).let { box -> (0 until box.childCount).map { box.getChildAt(it).text(R.id.text_item) } }

    @Test
    fun goodsPageShowsTheCategoriesAndTheGoodsOfTheSelectedOne() {
        // Added through the API before the app starts, so the list loads a fifth category that has
        // no goods.
        api.addGoodKindSj(1, "甜品").toBlocking().single()
        val activity = TestApp.openTool<GoodGuanliActivity>(TestApp.startApp(), 2)
        assertEquals("商品管理", activity.header().titleText.text.toString())
        val page = goodsPage(activity)
        val kinds = rows(page.kindList)
        assertEquals(listOf("热销推荐", "家常小炒", "主食", "饮品", "甜品"), kinds.map { it.text(R.id.kind_text_good_waimai) })
        // The first category's badge shows its goods count, 2 for 宫保鸡丁 and 水煮牛肉.
        assertEquals("2", kinds[0].text(R.id.kind_num_tip_text_waimai))
        // A category without goods keeps its badge INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, kinds[4].findViewById<View>(R.id.kind_num_tip_text_waimai).visibility)
        assertTrue(kinds[0].findViewById<View>(R.id.kind_text_good_waimai).isSelected)
        assertEquals(listOf("宫保鸡丁", "水煮牛肉"), page.goodNames())
        val first = rows(page.goodList)[0]
        assertEquals("¥28", first.text(R.id.price_text_good_waimai))
        assertEquals("已售326", first.text(R.id.yueshou_text_waimai))
        // The section title follows the selected category after a delay, so it is polled.
        idleUntil { page.mView.text(R.id.title_tip_text_waimai) == "热销推荐" }
        // another category
        click(kinds[3])
        assertEquals(listOf("酸梅汤", "可乐"), page.goodNames())
        // Each row's button shows the action it would take: 酸梅汤 is off sale and offers 上架, 可乐 is
        // on sale and offers 下架.
        assertEquals(listOf("上架", "下架"), rows(page.goodList).map { it.text(R.id.xiajia_good) })
        assertTrue(rows(page.kindList)[3].findViewById<View>(R.id.kind_text_good_waimai).isSelected)
        assertFalse(rows(page.kindList)[0].findViewById<View>(R.id.kind_text_good_waimai).isSelected)
        idleUntil { page.mView.text(R.id.title_tip_text_waimai) == "饮品" }
        assertEquals(View.INVISIBLE, page.mView.findViewById<View>(R.id.no_good_tip_text).visibility)
        // an empty one: the tip
        click(rows(page.kindList)[4])
        assertEquals(emptyList<String>(), page.goodNames())
        // no_good_tip_text turns VISIBLE only for the category with no goods.
        assertEquals(View.VISIBLE, page.mView.findViewById<View>(R.id.no_good_tip_text).visibility)
        // the buttons
        click(page.mView.findViewById(R.id.peisongfeiyong))
        // nextStartedActivity takes intents off the shadow's queue, so each button's intent is
        // read right after its click, in click order.
        val delivery = shadowOf(activity).nextStartedActivity
        assertEquals(AddUpdatePeisongfeiActivity::class.java.name, delivery.component!!.className)
        assertEquals(1, delivery.getIntExtra("shopId", 0))
        click(page.mView.findViewById(R.id.guanlifenlei))
        assertEquals(FenleiGuanliActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(page.mView.findViewById(R.id.xinjianshangping))
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(GoodUpdateActivity::class.java.name, form.component!!.className)
        // The defaults differ from the expected values, so these asserts also prove the extras are
        // present: isUpdate false and goodId 0 for a new good.
        assertFalse(form.getBooleanExtra("isUpdate", true))
        assertEquals(0, form.getIntExtra("goodId", -1))
    }

    @Test
    fun goodGoesOnAndOffSaleFromItsRowAndFromItsDetail() {
        val (activity, page) = openGoods()
        click(rows(page.kindList)[3])
        // 酸梅汤 (id 7) is off sale: its row puts it on sale
        click(rows(page.goodList)[0].findViewById(R.id.xiajia_good))
        assertEquals("确定上架该商品吗?", confirm(page.childFragmentManager))
        // The row's button flips to 下架 once the request returns; the server then reports status 1
        // for an on-sale good, and below 0 for an off-sale one.
        idleUntil { rows(page.goodList)[0].text(R.id.xiajia_good) == "下架" }
        assertEquals(1, good(7).data!!.status)
        // 可乐 (id 8) from its detail, off and on again
        click(rows(page.goodList)[1].findViewById(R.id.good_root_layout))
        val detail = next<GoodGuanliDetailActivity>(activity)
        assertEquals("下架", detail.window.decorView.text(R.id.xiajia_good))
        click(detail.findViewById(R.id.xiajia_good))
        assertEquals("确定下架该商品吗?", confirm(detail.supportFragmentManager))
        idleUntil { detail.window.decorView.text(R.id.xiajia_good) == "上架" }
        assertEquals(0, good(8).data!!.status)
        click(detail.findViewById(R.id.xiajia_good))
        assertEquals("确定上架该商品吗?", confirm(detail.supportFragmentManager))
        idleUntil { detail.window.decorView.text(R.id.xiajia_good) == "下架" }
        assertEquals(1, good(8).data!!.status)
        // the goods page reloaded and kept the selected category
        idleUntil { page.goodNames() == listOf("酸梅汤", "可乐") && rows(page.goodList)[0].text(R.id.xiajia_good) == "下架" }
        assertTrue(rows(page.kindList)[3].findViewById<View>(R.id.kind_text_good_waimai).isSelected)
    }

    @Test
    fun categoriesAreListedCreatedRenamedAndDeleted() {
        val (activity, page) = openGoods()
        click(page.mView.findViewById(R.id.guanlifenlei))
        val list = next<FenleiGuanliActivity>(activity)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Polled because the list fills only after its request returns.
        idleUntil { recycler.adapter!!.itemCount == 4 }
        assertEquals(listOf("热销推荐", "家常小炒", "主食", "饮品"), rows(recycler).map { it.text(R.id.kind_name_text) })
        assertEquals("2个商品", rows(recycler)[0].text(R.id.good_num_text))
        // create: an empty name is refused
        click(list.findViewById(R.id.xinjanfenlei))
        val create = next<FenleiUpdateActivity>(list)
        assertEquals("新建分类", create.header().titleText.text.toString())
        // The done button with an empty name only shows a toast; kinds() below shows that no
        // category was added.
        click(create.header().fabiaoText)
        assertEquals("请输入分类名称", toast())
        assertEquals(4, kinds().size)
        create.findViewById<LayoutTextWithContent>(R.id.good_kind_edit).contentEdit.setText("甜品")
        click(create.header().fabiaoText)
        idleUntil { create.isFinishing }
        assertEquals("新增分类成功", toast())
        // A new category shows up in both the management list and the goods page's category list,
        // each now 5 rows long.
        idleUntil { recycler.adapter!!.itemCount == 5 && page.kindList.adapter!!.itemCount == 5 }
        assertEquals("0个商品", rows(recycler)[4].text(R.id.good_num_text))
        // rename
        click(rows(recycler)[0])
        val rename = next<FenleiUpdateActivity>(list)
        assertEquals("编辑分类", rename.header().titleText.text.toString())
        val edit = rename.findViewById<LayoutTextWithContent>(R.id.good_kind_edit).contentEdit
        assertEquals("热销推荐", edit.text.toString())
        edit.setText("本店推荐")
        click(rename.header().fabiaoText)
        idleUntil { rename.isFinishing }
        assertEquals("修改分类成功", toast())
        assertEquals("本店推荐", kinds()[0].name)
        idleUntil { rows(page.kindList)[0].text(R.id.kind_text_good_waimai) == "本店推荐" }
        // delete, after confirming
        idleUntil { rows(recycler)[4].text(R.id.kind_name_text) == "甜品" }
        click(rows(recycler)[4])
        val delete = next<FenleiUpdateActivity>(list)
        // Opened on an existing category, the edit screen's xinjianfenlei button reads 删除分类, and
        // clicking it asks for confirmation before deleting.
        assertEquals("删除分类", delete.window.decorView.text(R.id.xinjianfenlei_text))
        click(delete.findViewById(R.id.xinjianfenlei_layout))
        assertEquals("确定删除该分类吗?", confirm(delete.supportFragmentManager))
        idleUntil { delete.isFinishing }
        assertEquals("删除分类成功", toast())
        assertEquals(listOf("本店推荐", "家常小炒", "主食", "饮品"), kinds().map { it.name })
        idleUntil { recycler.adapter!!.itemCount == 4 && page.kindList.adapter!!.itemCount == 4 }
    }

    @Test
    fun aCategoryWithGoodsIsKeptAndAnUnchangedNameSendsNothing() {
        val (activity, page) = openGoods()
        click(page.mView.findViewById(R.id.guanlifenlei))
        val list = next<FenleiGuanliActivity>(activity)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { recycler.adapter!!.itemCount == 4 }
        click(rows(recycler)[0])
        val edit = next<FenleiUpdateActivity>(list)
        // Deleting a category that still has goods is refused with a toast after the question is
        // confirmed; the screen stays open and the server keeps four categories.
        click(edit.findViewById(R.id.xinjianfenlei_layout))
        confirm(edit.supportFragmentManager)
        idleUntil { toast() == "该分类下还有商品，请先删除商品" }
        assertFalse(edit.isFinishing)
        assertEquals(4, kinds().size)
        // 完成 with the name as it was closes without a request
        click(edit.header().fabiaoText)
        assertTrue(edit.isFinishing)
        assertEquals("该分类下还有商品，请先删除商品", toast())
    }

    @Test
    fun goodsDetailShowsTheGoodPreviewsItsPhotosAndIsDeletedAfterConfirming() {
        val (activity, page) = openGoods()
        click(rows(page.goodList)[1].findViewById(R.id.good_root_layout))
        val detail = next<GoodGuanliDetailActivity>(activity)
        // The expected detail fields come from the server's own record of good 4 rather than being
        // written out.
        val bean = good(4).data!!
        val view = detail.window.decorView
        assertEquals("水煮牛肉", view.text(R.id.good_name_text))
        assertEquals("¥48", view.text(R.id.good_price_text))
        assertEquals("已售${bean.saleNum}", view.text(R.id.yueshou_num_text))
        assertEquals("库存${bean.stock}", view.text(R.id.kucun_text))
        assertEquals("商品描述：${bean.description}", view.text(R.id.content_text_good))
        assertEquals(bean.description, view.text(R.id.good_detail_text))
        // the banner: three photos, a tap previews them from the tapped one
        val pager = detail.findViewById<LayoutBanner>(R.id.layout_banner).getChildAt(0) as ViewPager
        // For three photos the pager holds 5 pages, and a page's preview position is currentItem -
        // 1, e.g. currentItem 1 opens photo 0 with the counter 1/3; the wait also needs a measured
        // width and attached children before a page can be clicked.
        idleUntil { pager.adapter?.count == 5 && pager.width > 0 && pager.childCount > 0 }
        val current = pager.currentItem
        // The child whose left edge equals the pager's scrollX is the page on screen.
        click((0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX })
        // peek leaves the intent queued, so next can still start the preview from it.
        val intent = shadowOf(detail).peekNextStartedActivity()
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("imageInfo") as ArrayList<ImageInfo>
        // The preview receives every photo of the good in order, as split from the photo field by
        // AppUtil.getPhotoRealList.
        assertEquals(AppUtil.getPhotoRealList(bean.photo), images.map { it.bigImageUrl })
        assertEquals(current - 1, intent.getIntExtra("position", -1))
        val preview = next<ImagePreviewActivity>(detail)
        // The preview's first TextView is its counter, current page over total.
        assertEquals("$current/3", preview.findViewById<View>(android.R.id.content).find(TextView::class.java)!!.text.toString())
        // edit opens the form for it
        click(detail.findViewById(R.id.bianji_good))
        val form = shadowOf(detail).nextStartedActivity
        assertEquals(GoodUpdateActivity::class.java.name, form.component!!.className)
        assertEquals(4, form.getIntExtra("goodId", 0))
        assertTrue(form.getBooleanExtra("isUpdate", false))
        // delete
        click(detail.findViewById(R.id.delete_good))
        assertEquals("确定删除该商品吗?", confirm(detail.supportFragmentManager))
        idleUntil { detail.isFinishing }
        assertEquals("删除成功", toast())
        // After deletion the server answers good 4 with the message 商品不存在.
        assertEquals("商品不存在", good(4).msg)
        // The goods page reloads and shows only 宫保鸡丁 in the selected first category.
        idleUntil { page.goodNames() == listOf("宫保鸡丁") }
    }

    @Test
    fun newGoodIsCreatedFromTheForm() {
        val form = newGoodForm()
        assertEquals("新建商品", form.header().titleText.text.toString())
        // A new good's form hides its delete button; the edit form shows it.
        assertEquals(View.GONE, form.findViewById<View>(R.id.delete_good).visibility)
        val (_, grid) = openLibrary(form)
        click(grid.findViewHolderForAdapterPosition(0)!!.itemView)
        // The tapped cell was position 0, so the expected photo is the first entry of the
        // library's first page with no search word.
        val photo = api.tukuListSj(1, null).toBlocking().single().data!!.list[0].url
        form.input(R.id.good_name_edit, "凉拌黄瓜")
        form.input(R.id.waimaijiage_edit, "12.5")
        form.input(R.id.qigoushuliang_edit, "2")
        form.input(R.id.good_baozhuangfei, "1")
        form.findViewById<LayoutTextWithContent>(R.id.good_miaoshu_edit).contentEdit.setText("清爽开胃")
        pick(form, R.id.good_fenlei_text, 1)
        assertEquals("家常小炒", form.findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).contentTextStr)
        // The unit wheel's index 3 shows 斤 while the good is saved with unit 2, so the saved value
        // is not the wheel index itself.
        pick(form, R.id.good_danwei_text, 3)
        assertEquals("斤", form.findViewById<LayoutTextWithContent>(R.id.good_danwei_text).contentTextStr)
        // One click on the on/off sale switch makes the new good saved with status 0.
        click(form.findViewById(R.id.shangjia_xiajia))
        click(form.header().fabiaoText)
        idleUntil { form.isFinishing }
        assertEquals("创建成功", toast())
        // The new good is the last of the goods of category index 1, 家常小炒, the one picked.
        val created: GoodInfoBean = kinds()[1].goodsList.last()
        assertEquals("凉拌黄瓜", created.name)
        assertEquals(12.5, created.price, 0.0)
        assertEquals(2, created.startBuy)
        assertEquals(0, created.status)
        assertEquals(1.0, created.packagePrice, 0.0)
        // No discount was entered, so it is saved as 0.0.
        assertEquals(0.0, created.discount, 0.0)
        assertEquals("清爽开胃", created.description)
        assertEquals(photo, created.photo)
        assertEquals(2, created.unit)
    }

    @Test
    fun goodIsEditedAndDeletedFromTheForm() {
        val (activity, page) = openGoods()
        click(rows(page.goodList)[0].findViewById(R.id.bianji_good))
        val form = next<GoodUpdateActivity>(activity)
        assertEquals("商品编辑", form.header().titleText.text.toString())
        // The form fills after its request returns, so the name is polled for before the other
        // fields are read.
        idleUntil { form.findViewById<LayoutTextWithContent>(R.id.good_name_edit).contentTextStr == "宫保鸡丁" }
        assertEquals("28", form.findViewById<LayoutTextWithContent>(R.id.waimaijiage_edit).contentTextStr)
        assertEquals("热销推荐", form.findViewById<LayoutTextWithContent>(R.id.good_fenlei_text).contentTextStr)
        assertEquals("盘", form.findViewById<LayoutTextWithContent>(R.id.good_danwei_text).contentTextStr)
        // The on/off switch is selected for a good that is on sale.
        assertTrue(form.findViewById<View>(R.id.shangjia_xiajia).isSelected)
        assertEquals(2, form.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select).currentRealImgListSize)
        // Spec chips show name and price, e.g. 大份 32; attribute chips show the name alone.
        assertEquals(listOf("大份 32", "小份 28"), chips(form, R.id.auto_layout_guige))
        assertEquals(listOf("微辣", "中辣", "不辣"), chips(form, R.id.auto_layout_shuxing))
        form.input(R.id.good_name_edit, "宫保鸡丁(大)")
        form.input(R.id.waimaijiage_edit, "30")
        click(form.header().fabiaoText)
        idleUntil { form.isFinishing }
        assertEquals("修改成功", toast())
        val edited = good(1).data!!
        assertEquals("宫保鸡丁(大)", edited.name)
        assertEquals(30.0, edited.price, 0.0)
        // Specs, attributes and unit left untouched in the form are saved as they were, unit 1 for
        // 盘.
        assertEquals(listOf("大份", "小份"), edited.goodsSpec.map { it.name })
        assertEquals(3, edited.goodsAttr.size)
        assertEquals(1, edited.unit)
        idleUntil { page.goodNames()[0] == "宫保鸡丁(大)" }
        // delete from the form
        click(rows(page.goodList)[0].findViewById(R.id.bianji_good))
        val again = next<GoodUpdateActivity>(activity)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.delete_good).visibility)
        click(again.findViewById(R.id.delete_good))
        assertEquals("确定删除该商品吗?", confirm(again.supportFragmentManager))
        idleUntil { again.isFinishing }
        assertEquals("删除成功", toast())
        assertEquals("商品不存在", good(1).msg)
    }

    @Test
    fun specAndAttributeEditorsHandTheirListsToTheForm() {
        val form = newGoodForm()
        // The spec area stays GONE until a spec list comes back from the editor.
        assertEquals(View.GONE, form.findViewById<View>(R.id.guige_layout).visibility)
        click(form.findViewById(R.id.tianjiaguige))
        val spec = next<GuigeUpdateActivity>(form)
        val specs = spec.findViewById<RecyclerView>(R.id.recycler_view)
        val name = spec.findViewById<TextView>(R.id.good_spec_edit)
        val price = spec.findViewById<TextView>(R.id.good_price_edit)
        // The add button checks the name first, then the price; nothing is added until both are
        // filled.
        click(spec.findViewById(R.id.xinjianfenlei_layout))
        assertEquals("请输入商品规格", toast())
        name.text = "大份"
        click(spec.findViewById(R.id.xinjianfenlei_layout))
        assertEquals("请输入商品价格", toast())
        assertEquals(0, specs.adapter!!.itemCount)
        price.text = "20"
        click(spec.findViewById(R.id.xinjianfenlei_layout))
        // A successful add clears the name field.
        assertEquals("", name.text.toString())
        name.text = "小份"
        price.text = "15"
        click(spec.findViewById(R.id.xinjianfenlei_layout))
        // New specs go to the top: 小份, added last, comes first.
        assertEquals(listOf("小份", "大份"), rows(specs).map { it.text(R.id.guige_name) })
        assertEquals("¥15", rows(specs)[0].text(R.id.guige_price_text))
        // Row 1 is 大份; its delete asks before removing it.
        click(rows(specs)[1].findViewById(R.id.delete_img))
        assertEquals("确定删除该规格吗?", confirm(spec.supportFragmentManager))
        assertEquals(listOf("小份"), rows(specs).map { it.text(R.id.guige_name) })
        // Done hands the remaining list back to the form and closes the editor; the form then
        // shows its spec area with one chip.
        click(spec.header().fabiaoText)
        assertTrue(spec.isFinishing)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.guige_layout).visibility)
        assertEquals(listOf("小份 15"), chips(form, R.id.auto_layout_guige))
        // attributes: text still in the field goes first
        click(form.findViewById(R.id.tianjiashuxing))
        val attr = next<ShuxingUpdateActivity>(form)
        val attrText = attr.findViewById<TextView>(R.id.good_shuxing_edit)
        click(attr.findViewById(R.id.xinjianfenlei_layout))
        assertEquals("请输入商品属性", toast())
        attrText.text = "微辣"
        click(attr.findViewById(R.id.xinjianfenlei_layout))
        // Rows are newest first, so after adding 微辣 then 不辣, row 1 is 微辣, and that is the one
        // deleted.
        attrText.text = "不辣"
        click(attr.findViewById(R.id.xinjianfenlei_layout))
        click(rows(attr.findViewById(R.id.recycler_view))[1].findViewById(R.id.delete_img))
        assertEquals("确定删除该属性吗?", confirm(attr.supportFragmentManager))
        attrText.text = "加麻"
        // 加麻 is still in the field, not added; done adds it at the front before handing the list
        // back, giving 加麻 then 不辣.
        click(attr.header().fabiaoText)
        assertTrue(attr.isFinishing)
        assertEquals(listOf("加麻", "不辣"), chips(form, R.id.auto_layout_shuxing))
        // reopening the spec editor shows the list handed back
        click(form.findViewById(R.id.guige_layout))
        val reopened = next<GuigeUpdateActivity>(form)
        assertEquals(listOf("小份"), rows(reopened.findViewById(R.id.recycler_view)).map { it.text(R.id.guige_name) })
    }

    @Test
    fun photoLibraryPagesSearchesAndHandsAPhotoToTheForm() {
        val form = newGoodForm()
        val (library, grid) = openLibrary(form)
        assertEquals("产品库", library.header().titleText.text.toString())
        // The first load fills 10 cells; each load-more adds the next page, 10 and then the
        // remaining 4, after which load-more is switched off at 24.
        assertEquals(10, grid.adapter!!.itemCount)
        val srl = library.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.autoLoadmore()
        idleUntil { grid.adapter!!.itemCount == 20 }
        srl.autoLoadmore()
        idleUntil { grid.adapter!!.itemCount == 24 }
        assertFalse(srl.isEnableLoadmore)
        // search
        library.findViewById<TextView>(R.id.search_edit).text = "牛肉"
        click(library.findViewById(R.id.search_imgbtn))
        idleUntil { grid.adapter!!.itemCount == 3 }
        // The same search made through the API gives the expected order of the matches.
        val found = api.tukuListSj(1, "牛肉").toBlocking().single().data!!.list
        // a tap hands the photo to the form and closes the library
        click(rows(grid)[0])
        assertTrue(library.isFinishing)
        val photos = form.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)
        assertEquals(1, photos.currentRealImgListSize)
        idleUntil { photos.findViewHolderForAdapterPosition(0) != null }
        // The form's first cell is a FrameLayout whose first child, an ImageView, carries the
        // photo's url as its tag.
        assertEquals(found[0].url, (photos.findViewHolderForAdapterPosition(0)!!.itemView as FrameLayout).getChildAt(0).let { (it as ImageView).tag })
    }

    @Test
    fun formChecksRunInOrderBeforeAnythingIsSaved() {
        val form = newGoodForm()
        val done = form.header().fabiaoText
        // Each press of done stops at the first missing field with its toast; the order checked is
        // photo, name, 外卖价格, 起购数量, then category.
        click(done)
        assertEquals("请添加商品图片", toast())
        val (_, grid) = openLibrary(form)
        click(grid.findViewHolderForAdapterPosition(0)!!.itemView)
        click(done)
        assertEquals("请输入商品名称", toast())
        form.input(R.id.good_name_edit, "凉拌黄瓜")
        click(done)
        assertEquals("请输入外卖价格", toast())
        form.input(R.id.waimaijiage_edit, "12")
        click(done)
        assertEquals("请输入起购数量", toast())
        form.input(R.id.qigoushuliang_edit, "1")
        click(done)
        assertEquals("请选择商品分类", toast())
        // The form is still open and the server still holds the eight goods the test started with.
        assertFalse(form.isFinishing)
        assertEquals(8, kinds().sumOf { it.goodsList.size })
    }

    @Test
    fun shopWithoutGoodsShowsNoDataAndTheFormAsksForACategoryFirst() {
        // All goods are deleted at once through a comma-joined id list before the screen starts,
        // so its first load is empty.
        api.deleteGoodSj("1,2,3,4,5,6,7,8").toBlocking().single()
        val (activity, page) = startGoods()
        // With no goods the page's empty view shows 暂无数据.
        idleUntil { page.view?.findViewById<TextView>(android.R.id.empty)?.text?.toString() == "暂无数据" }
        // The four categories, ids 11 to 14, are deleted only after the page has loaded; the form
        // still finds no category when its category field is clicked.
        listOf(11, 12, 13, 14).forEach { api.deleteGoodKindSj(it).toBlocking().single() }
        click(page.mView.findViewById(R.id.xinjianshangping))
        val form = next<GoodUpdateActivity>(activity)
        click(form.findViewById(R.id.good_fenlei_text))
        // With no category the form shows this toast and opens the category editor in create mode,
        // isUpdate false.
        idleUntil { toast() == "暂无分类\n请先添加商品分类" }
        val started = shadowOf(form).nextStartedActivity
        assertEquals(FenleiUpdateActivity::class.java.name, started.component!!.className)
        assertFalse(started.getBooleanExtra("isUpdate", true))
    }

    @Test
    fun goodsPageShowsALoadErrorAndRetries() {
        // The server is stopped before the screen starts, so the first load fails and the empty
        // view shows a text starting with 网络连接失败.
        TestApp.stopServer()
        val page = startGoods().second
        idleUntil { page.view?.findViewById<TextView>(android.R.id.empty)?.text?.startsWith("网络连接失败") == true }
        TestApp.startServer()
        // The login is saved again after the restart, as setUp does, before the retry.
        TestApp.saveLogin()
        // Clicking the empty view retries the load; the page then shows its four categories and
        // its root layout.
        click(page.mView.findViewById(android.R.id.empty))
        idleUntil { page.kindList.adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, page.mView.findViewById<View>(R.id.root_layout).visibility)
    }
}
