package hzy.app.networklibrary.util

import android.content.Context
import bratevan.hzy.app.R

/** Banned words: the list shipped in res/raw/minganci.txt, one word a line. */
object MinganciUtil {
    private var words: List<String>? = null

    fun isContainMinganci(context: Context, text: String): Boolean {
        val list = words ?: context.resources.openRawResource(R.raw.minganci).bufferedReader(Charsets.UTF_8)
                .use { reader -> reader.readLines().map { it.trim() }.filter { it.isNotEmpty() } }
                .also { words = it }
        return list.any { text.contains(it, ignoreCase = true) }
    }
}
