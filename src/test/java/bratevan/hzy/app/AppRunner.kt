package bratevan.hzy.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import hzy.app.networklibrary.base.Constant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ShopServer
import java.time.Duration

/**
 * Runs the app (not a test: surefire's default names leave it out):
 *     mvn -B test -Dtest=AppRunner [-Dphone=13800000000 -Dpassword=123456]
 * starts the backend stand-in on 127.0.0.1:8421 and opens the launcher under Robolectric; with phone and
 * password it logs in with them. Every screen the app opens is opened in turn; what each shows (its texts)
 * and every message is logged as it changes. Runs until stopped (Ctrl-C).
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun run() {
        Constant.BASE_URL = ShopServer.start(8421).url()
        var screen = TestApp.launch()
        System.getProperty("phone")?.let {
            screen.findViewById<EditText>(R.id.phone_edit)?.setText(it)
            screen.findViewById<EditText>(R.id.password_edit)?.setText(System.getProperty("password"))
            TestApp.click(screen.findViewById(R.id.login_text))
        }
        var shown = ""
        var toasts = 0
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            shadowOf(screen).nextStartedActivity?.takeIf { it.component != null }?.let {
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
            }
            val now = "== ${screen.javaClass.simpleName}: " + texts(screen.window.decorView).joinToString(" | ")
            if (now != shown) println(now)
            shown = now
            if (ShadowToast.shownToastCount() != toasts) println("-- " + ShadowToast.getTextOfLatestToast())
            toasts = ShadowToast.shownToastCount()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
