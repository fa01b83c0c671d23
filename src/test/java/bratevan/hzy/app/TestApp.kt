package bratevan.hzy.app

import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.setIsHasBaseInfo
import hzy.app.networklibrary.util.setPhone
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.setToken
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubserver.ShopServer
import java.time.Duration

/** What the tests share: the backend stand-in, a saved login, moving from screen to screen. */
object TestApp {
    var server: ShopServer? = null

    /** A fresh backend stand-in (seed state) that this test's app talks to, and a fresh event bus (no screens of earlier tests). */
    fun startServer(): ShopServer {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        BaseRequestUtil.getClient(RuntimeEnvironment.getApplication()) // the token is read from this test's app
        server?.stop()
        return ShopServer.start(0).also {
            server = it
            Constant.BASE_URL = it.url()
        }
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Logs in on the stand-in and keeps the session, as a previous run of the app would have. */
    fun saveLogin(phone: String = "13800000000", password: String = "123456") {
        val info = BaseRequestUtil.httpApi.loginSj(phone, password).toBlocking().single().data!!
        val context = RuntimeEnvironment.getApplication()
        setToken(context, info.token)
        setPhone(context, info.phone)
        setShopId(context, info.shopId)
        setIsHasBaseInfo(context, info.isHasBaseInfo)
    }

    /** Starts the app from its launcher with a saved login: the launcher goes on to the main screen. */
    fun startApp(): MainActivity {
        saveLogin()
        return launchMain()
    }

    /** Opens the app's launcher screen (the manifest's MAIN / LAUNCHER activity) as the system does. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * The main screen the launcher goes on to with the session saved now, once its start-up upgrade check (the
     * seed offers a newer version) has asked for the install permission; that request is taken off the started
     * screens, so next() sees the ones a test opens.
     */
    fun launchMain(): MainActivity {
        val main = next<MainActivity>(launch())
        idleUntil { shadowOf(main).peekNextStartedActivityForResult()?.requestCode == 10012 }
        shadowOf(main).nextStartedActivityForResult
        shadowOf(main).nextStartedActivity
        return main
    }

    /** Runs the main thread until the condition holds (answers arrive from other threads). */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.nanoTime() + timeoutMillis * 1_000_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.nanoTime() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    /** A tap, past the double-tap guard (AppUtil.isFastClick, whose last tap may be from an earlier test's clock). */
    fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        AppUtil.isFastClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens one of the operations tab's ten tools (0 shop management .. 9 QR code) as a tap on it does. */
    fun <T : Activity> openTool(main: MainActivity, index: Int): T {
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 1
        val grid = (pager.adapter as FragmentAdapter).getItem(1).view!!.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { grid.findViewHolderForAdapterPosition(index) != null }
        click(grid.findViewHolderForAdapterPosition(index)!!.itemView)
        return next(main)
    }

    /** Opens the screen that `from` started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
