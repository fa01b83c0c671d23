package bratevan.hzy.app.yunying.bluetooth

import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Locale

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

    /** The receipt of one order, from the fields its detail screen shows. */
    fun receiptContent(info: OrderInfoBean): String {
        val line = "-".repeat(32)
        val rows = arrayListOf("            外卖订单", line,
                "下单时间：${info.createTime.toYearMonthDayQianbao()}", "订单编号：${info.id}", line,
                "商品              数量      金额")
        info.goodsList.forEach { rows += row(it.name, "x${it.num}", it.price) }
        rows += line
        rows += row("包装费", "", info.orderTakeOutDetail.packagePrice)
        rows += row("配送费", "", info.orderTakeOutDetail.deliveryPrice)
        if (info.discountSum > 0) rows += row("满减优惠", "", -info.discountSum)
        if (info.couponSum > 0) rows += row("优惠券", "", -info.couponSum)
        rows += row("实付", "", info.actualPaymentSum)
        rows += line
        val receiver = info.orderReceiverAddressInfo
        rows += "收货人：${receiver.linkman.orEmpty()} ${receiver.mobile}"
        rows += "地址：${receiver.area.orEmpty()}${receiver.address.orEmpty()}"
        if (!info.buyerRemark.isNullOrEmpty()) rows += "备注：${info.buyerRemark}"
        return rows.joinToString("\n")
    }

    /** A 32-column row: the name, the count from column 18, the sum at the right. */
    private fun row(name: String?, num: String, price: Double): String {
        val sum = String.format(Locale.US, "%.2f", price)
        return pad(pad(name.orEmpty(), 18) + num, 32 - sum.length) + sum
    }

    /** The text and spaces up to `columns` columns, one space at least; a Chinese character takes two. */
    private fun pad(text: String, columns: Int) = text + " ".repeat(maxOf(1, columns - text.toByteArray(GBK).size))
}
