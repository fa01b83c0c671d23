/*
 * Runs the printer list screen and Bluetooth receipt printing against Robolectric's Bluetooth
 * shadows. printer and bluetoothOn set up the adapter and its devices, broadcast replays the
 * system intents for discovery, bonding, adapter state and disconnection, and rows lays the list
 * out so every row can be read. The live connection is kept in BluetoothUtil.socket and
 * BluetoothUtil.device, which every test reads to see the outcome. Print requests and connection
 * results travel over EventBus, and printed reads back the bytes a receipt wrote to the shadow
 * socket.
 */
package bratevan.hzy.app.yunying

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.TestApp
import bratevan.hzy.app.TestApp.click
import bratevan.hzy.app.TestApp.idleUntil
import bratevan.hzy.app.order.OrderListFragment
import bratevan.hzy.app.order.OrderTabFragment
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil
import bratevan.hzy.app.yunying.bluetooth.PrintUtils
import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseRequestUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.UUID

/** The printer screens, with Robolectric's Bluetooth shadows as the phone's adapter and the printers. */
@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    /**
     * Reads the default adapter's shadow on each use.
     */
    private val bluetooth get() = shadowOf(BluetoothAdapter.getDefaultAdapter())

    @Before
    fun setUp() {
        TestApp.startServer()
        // These fields are held on BluetoothUtil itself, not on a screen, so they are cleared
        // before each test to keep one test's connection out of the next.
        BluetoothUtil.socket = null
        BluetoothUtil.device = null
    }

    @After
    fun tearDown() = TestApp.stopServer()

    /**
     * A shadow device with the given address, name (null for a device without one) and bond state,
     * BONDED or NONE.
     */
    private fun printer(address: String, name: String?, isBonded: Boolean): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBondState(if (isBonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        }

    /**
     * Turns the adapter on and sets its paired devices; called with none, the adapter is on with
     * nothing paired.
     */
    private fun bluetoothOn(vararg bonded: BluetoothDevice) {
        bluetooth.setEnabled(true)
        bluetooth.setBondedDevices(bonded.toSet())
    }

    private fun broadcast(intent: Intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
        // Idling the main looper runs the receivers before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Discovery finds a device. */
    private fun found(device: BluetoothDevice) =
        broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

    /**
     * Index 8 of TestApp.openTool opens the printer list; passing main reuses a running app
     * instead of starting a new one.
     */
    private fun openList(main: MainActivity = TestApp.startApp()): DayinjiListActivity = TestApp.openTool(main, 8)

    /** The list's rows in order (laid out tall enough to hold them all). */
    private fun rows(list: Activity): List<View> {
        // Pending main-thread work runs first. The list is then measured and laid out at 1000 by
        // 10000 pixels, so every row gets a bound view holder and none comes back null for being
        // off screen.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1000, 10000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * single throws unless exactly one row has that name.
     */
    private fun row(list: Activity, name: String) = rows(list).single { it.text(R.id.name_dayin_text) == name }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap(id: Int) = click(findViewById(id))

    @Test
    fun listShowsPairedAndFoundPrintersWithTheirState() {
        bluetoothOn(printer("00:11:22:33:44:01", "前台打印机", true))
        val list = openList()
        // Opening the list with Bluetooth on starts discovery.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        found(printer("00:11:22:33:44:02", "后厨打印机", false))
        // A found device without a name gets no row: three devices give only two rows.
        found(printer("00:11:22:33:44:03", null, false))
        val rows = rows(list)
        assertEquals(listOf("前台打印机", "后厨打印机"), rows.map { it.text(R.id.name_dayin_text) })
        assertEquals(listOf("00:11:22:33:44:01", "00:11:22:33:44:02"), rows.map { it.text(R.id.xinghao_dayin_text) })
        assertEquals(listOf("已配对", "未配对"), rows.map { it.text(R.id.status_dayin_text) })
        // Paired rows offer 连接打印机 and unpaired ones 去配对, on the same button.
        assertEquals(listOf("连接打印机", "去配对"), rows.map { it.text(R.id.chongmingming_text) })
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.shanchu_text).visibility)
    }

    @Test
    fun withBluetoothOffTheListAsksToSwitchItOnAndFillsOnceItIs() {
        bluetooth.setBondedDevices(setOf(printer("00:11:22:33:44:01", "前台打印机", true)))
        val list = openList()
        // With the adapter off, the list shows a toast and no rows, even though a paired device is
        // set.
        assertTrue(ShadowToast.showedToast("蓝牙未开启,请先打开蓝牙"))
        assertEquals(0, rows(list).size)
        bluetooth.setEnabled(true)
        // Turning the adapter on and sending STATE_ON makes the list load the paired devices.
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        assertEquals(listOf("前台打印机"), rows(list).map { it.text(R.id.name_dayin_text) })
    }

    @Test
    fun pairingGoesToTheSystemSettingsAndTheListFollowsTheBond() {
        bluetoothOn()
        val list = openList()
        val kitchen = printer("00:11:22:33:44:02", "后厨打印机", false)
        found(kitchen)
        rows(list)[0].tap(R.id.chongmingming_text)
        // 去配对 opens the system Bluetooth settings rather than pairing in the app.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(list).nextStartedActivity.action)
        // paired there
        shadowOf(kitchen).setBondState(BluetoothDevice.BOND_BONDED)
        // Both the device's bond state and the adapter's paired set change before the broadcast,
        // so the list sees the bond whichever it reads.
        bluetooth.setBondedDevices(setOf(kitchen))
        broadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, kitchen)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        val row = rows(list).single()
        assertEquals("已配对", row.text(R.id.status_dayin_text))
        assertEquals("连接打印机", row.text(R.id.chongmingming_text))
    }

    @Test
    fun connectingAPairedPrinterShowsTheLoadingThenTheResult() {
        val front = printer("00:11:22:33:44:01", "前台打印机", true)
        bluetoothOn(front)
        val list = openList()
        // the printer answers once the loading dialog has been seen
        val printerEnd = shadowOf(front.createRfcommSocketToServiceRecord(UUID.randomUUID())).apply { blockConnect() }
        rows(list)[0].tap(R.id.chongmingming_text)
        assertTrue(list.popWindow()!!.isShowing)
        printerEnd.unblockConnect()
        idleUntil { ShadowToast.showedToast("打印机连接成功") }
        // Once connected, the loading window closes, the row reads 连接成功, and BluetoothUtil holds
        // the connected socket and device.
        assertFalse(list.popWindow()!!.isShowing)
        assertEquals("连接成功", rows(list)[0].text(R.id.chongmingming_text))
        assertTrue(BluetoothUtil.socket!!.isConnected)
        assertEquals(front, BluetoothUtil.device)
    }

    @Test
    fun ordersAcceptedWhileNoPrinterIsConnectedArePrintedEachWithItsOwnDataOnceOneIs() {
        bluetoothOn(printer("00:11:22:33:44:01", "前台打印机", true))
        val main = TestApp.startApp()
        // 接单并打印 on the first waiting order, twice: each accepted order leaves the list
        val orders = (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as OrderTabFragment
        idleUntil { orders.view?.findViewById<ViewPager>(R.id.viewpager)?.adapter != null }
        val waiting = (orders.mView.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentAdapter).getItem(0) as OrderListFragment
        val orderList = waiting.mView.findViewById<RecyclerView>(R.id.recycler_view)
        val accepted = listOf("2025060100000002", "2025060100000003").map { id ->
            idleUntil { orderList.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.order_id_text) == id }
            // The toast count is taken before the tap so the wait needs a new toast, since
            // showedToast alone also matches the one from the previous order.
            val toasts = ShadowToast.shownToastCount()
            orderList.findViewHolderForAdapterPosition(0)!!.itemView.tap(R.id.action_text)
            idleUntil { ShadowToast.shownToastCount() > toasts && ShadowToast.showedToast("蓝牙打印机未连接\n请到打印机界面连接打印机") }
            // Each accepted order's full record is fetched to check its receipt against.
            BaseRequestUtil.httpApi.orderInfoSj(id).toBlocking().single().data!!
        }
        // connecting a printer prints both waiting receipts on it, as ESC/POS text in GBK
        rows(openList(main))[0].tap(R.id.chongmingming_text)
        val gbk = Charset.forName("GBK")
        // Each receipt adds 6 bytes to its GBK text: the 2 of ESC @ before it, then a newline and
        // the 3 of ESC d 4 after it. Splitting on ESC @ leaves an empty piece first, which drop(1)
        // removes.
        val receipts = String(printed(accepted.sumOf { PrintUtils.receiptContent(it).toByteArray(gbk).size + 6 }), gbk)
            .split("\u001B@").drop(1)
        assertEquals(2, receipts.size)
        receipts.zip(accepted).forEach { (receipt, order) ->
            assertTrue(receipt.endsWith("\n\u001Bd\u0004"))
            val lines = receipt.lines()
            val receiver = order.orderReceiverAddressInfo
            assertTrue("订单编号：${order.id}" in lines)
            assertTrue("收货人：${receiver.linkman} ${receiver.mobile}" in lines)
            assertTrue("地址：${receiver.area}${receiver.address}" in lines)
            order.goodsList.forEach { good -> assertTrue(lines.any { it.startsWith(good.name) && " x${good.num} " in it }) }
            // The 实付 line ends with the paid sum at two decimals, e.g. 23.5 as 23.50.
            assertTrue(lines.single { it.startsWith("实付") }.endsWith(String.format("%.2f", order.actualPaymentSum)))
        }
        // The first order's remark and the second order's 满减 discount of 5.00 each appear on their
        // own receipt, showing each receipt carries its own order's data.
        assertTrue("备注：少放辣，多给一双筷子" in receipts[0].lines())
        assertTrue(receipts[1].lines().single { it.startsWith("满减优惠") }.endsWith("-5.00"))
    }

    /** The printer's bytes received so far, once at least `size` have come. */
    private fun printed(size: Int): ByteArray {
        val printed = ByteArrayOutputStream()
        // Each poll drains what has arrived on the shadow socket's output sink into one buffer,
        // since read consumes the bytes. It returns once at least size bytes have gathered, so
        // more may come back; while no socket is set, polls add nothing.
        idleUntil {
            BluetoothUtil.socket?.let {
                val printer = shadowOf(it).outputStreamSink
                while (printer.available() > 0) printed.write(printer.read())
            }
            printed.size() >= size
        }
        return printed.toByteArray()
    }

    @Test
    fun aPrinterThatDroppedIsReconnectedForTheNextReceipt() {
        val front = printer("00:11:22:33:44:01", "前台打印机", true)
        bluetoothOn(front)
        val main = TestApp.startApp()
        rows(openList(main))[0].tap(R.id.chongmingming_text)
        idleUntil { BluetoothUtil.socket?.isConnected == true }
        // A disconnect broadcast for the device clears the socket but keeps the device, which the
        // reconnect below uses.
        broadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, front))
        assertNull(BluetoothUtil.socket)
        assertEquals(front, BluetoothUtil.device)
        // the printer is back: Robolectric's one shared socket was closed with the dead connection, a new one answers
        ShadowBluetoothDevice::class.java.getDeclaredField("bluetoothSocket").apply { isAccessible = true }.set(null, null)
        // A print request arriving over EventBus while disconnected brings the reconnecting toast,
        // and the content is then printed.
        EventBus.getDefault().post(DayinjiListActivity.OrderPrintEvent().apply { bean = JPushBean().apply { content = "单号1" } })
        idleUntil { ShadowToast.showedToast("蓝牙打印机未连接\n尝试重连中...") }
        // Expected output: ESC @, the content and a newline in GBK, then ESC d 4.
        val expected = byteArrayOf(0x1B, 0x40) + "单号1\n".toByteArray(Charset.forName("GBK")) + byteArrayOf(0x1B, 0x64, 4)
        assertArrayEquals(expected, printed(expected.size))
    }

    @Test
    fun aPrinterThatRefusesTheConnectionIsReportedAndNotMarkedConnected() {
        val front = printer("00:11:22:33:44:01", "前台打印机", true)
        bluetoothOn(front)
        val list = openList()
        // Robolectric gives every device the same socket; closed, its connect() fails as a refusing printer's does
        front.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
        rows(list)[0].tap(R.id.chongmingming_text)
        idleUntil { ShadowToast.showedToast("打印机连接失败") }
        assertFalse(list.popWindow()!!.isShowing)
        // A failed connect leaves the row offering 连接打印机 and sets neither BluetoothUtil field.
        assertEquals("连接打印机", rows(list)[0].text(R.id.chongmingming_text))
        assertNull(BluetoothUtil.socket)
        assertNull(BluetoothUtil.device)
    }

    @Test
    fun connectingAnotherPrinterMovesTheConnectionAndTheConnectedOneReconnectsQuietly() {
        val front = printer("00:11:22:33:44:01", "前台打印机", true)
        val kitchen = printer("00:11:22:33:44:02", "后厨打印机", true)
        bluetoothOn(front, kitchen)
        val list = openList()
        row(list, "前台打印机").tap(R.id.chongmingming_text)
        // Connecting the kitchen printer next moves BluetoothUtil.device to it and puts the front
        // printer's row back to 连接打印机.
        idleUntil { BluetoothUtil.device == front && row(list, "前台打印机").text(R.id.chongmingming_text) == "连接成功" }
        row(list, "后厨打印机").tap(R.id.chongmingming_text)
        idleUntil { BluetoothUtil.device == kitchen && row(list, "后厨打印机").text(R.id.chongmingming_text) == "连接成功" }
        assertEquals("连接打印机", row(list, "前台打印机").text(R.id.chongmingming_text))
        // 连接成功 reconnects without the loading dialog or a message, keeping the open connection
        val socket = BluetoothUtil.socket
        val toasts = ShadowToast.shownToastCount()
        // The subscriber is registered before the tap so it receives the result event of type 2
        // that the connect posts.
        val results = ConnectResults().also { EventBus.getDefault().register(it) }
        row(list, "后厨打印机").tap(R.id.chongmingming_text)
        // Tapping the row already connected shows no loading window and no toast, reports one
        // success, and leaves the very same socket open.
        assertFalse(list.popWindow()!!.isShowing)
        idleUntil { results.isResult.isNotEmpty() }
        assertEquals(listOf(true), results.isResult)
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals("连接成功", row(list, "后厨打印机").text(R.id.chongmingming_text))
        assertTrue(socket === BluetoothUtil.socket && socket!!.isConnected)
    }

    /**
     * Collects isResult from each BlueToothEvent of type 2 in arrival order; the test registers it
     * on EventBus just before the tap whose result it checks.
     */
    class ConnectResults {
        val isResult = mutableListOf<Boolean>()

        @Subscribe
        fun on(event: BluetoothUtil.BlueToothEvent) {
            if (event.type == 2) isResult += event.isResult
        }
    }
}
