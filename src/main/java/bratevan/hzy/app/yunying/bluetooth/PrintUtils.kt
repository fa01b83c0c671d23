package bratevan.hzy.app.yunying.bluetooth

import java.io.OutputStream
import java.nio.charset.Charset

/** ESC/POS printing on the connected receipt printer (58 mm, 32 columns), whose text encoding is GBK. */
object PrintUtils {
    private val INIT = byteArrayOf(0x1B, 0x40)     // ESC @: reset the printer
    private val FEED = byteArrayOf(0x1B, 0x64, 4)  // ESC d 4: feed 4 lines past the tear bar
    private val GBK: Charset = Charset.forName("GBK")
    private var outputStream: OutputStream? = null

    fun setOutputStream(outputStream: OutputStream?) {
        this.outputStream = outputStream
    }

    /** Prints one receipt: reset, the text, a line end, the feed. */
    fun printText(text: String) {
        outputStream?.run {
            write(INIT)
            write("$text\n".toByteArray(GBK))
            write(FEED)
            flush()
        }
    }

    /** The receipt the order screens print. */
    fun tempContent(): String {
        val line = "-".repeat(32)
        return listOf("            外卖订单", line,
                "下单时间：2019-01-01 12:00", "订单编号：20190101120000001", line,
                "商品              数量      金额", "招牌盖饭          x1       18.00", "可乐              x2        6.00", line,
                "配送费                      3.00", "合计                       27.00", line,
                "收货人：张先生 13800000000", "地址：人民路1号", "备注：少辣").joinToString("\n")
    }
}
