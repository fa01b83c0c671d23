package hzy.app.networklibrary.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun Long.format(pattern: String) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(this))

/** 2026-12-17 09:05 */
fun Long.toYearMonthDayQianbao(): String = format("yyyy-MM-dd HH:mm")

/** 2026-12-17 */
fun Long.toBirthday(): String = format("yyyy-MM-dd")

/** How long ago: 刚刚, 5分钟前, 3小时前, 2天前, then the date. */
fun Long.toSumTime(): String {
    val minutes = (System.currentTimeMillis() - this) / 60000
    return when {
        minutes < 1 -> "刚刚"
        minutes < 60 -> "${minutes}分钟前"
        minutes < 24 * 60 -> "${minutes / 60}小时前"
        minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)}天前"
        else -> toBirthday()
    }
}

/** Today's times as 09:05, earlier ones as 12-16 09:05, older years with the year. */
fun toSumTime2(time: Long): String {
    val now = System.currentTimeMillis()
    return when {
        time.toBirthday() == now.toBirthday() -> time.format("HH:mm")
        time.format("yyyy") == now.format("yyyy") -> time.format("MM-dd HH:mm")
        else -> time.toYearMonthDayQianbao()
    }
}
