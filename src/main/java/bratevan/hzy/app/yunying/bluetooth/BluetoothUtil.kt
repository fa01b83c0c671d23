package bratevan.hzy.app.yunying.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.util.EventBusUtil
import java.io.IOException
import java.util.UUID

/**
 * The phone's Bluetooth as the printer screens use it: the switch, the bonded and found devices, and the one
 * RFCOMM connection (socket, device) that receipts are printed through. Results go out as [BlueToothEvent]s.
 */
object BluetoothUtil {
    /** Serial Port Profile, the service ESC/POS receipt printers offer. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    @Volatile
    var socket: BluetoothSocket? = null
    @Volatile
    var device: BluetoothDevice? = null

    /** type 1 found (bluetoothDevice), 2 connect result (isResult, isFromMain), 3 switch (switchState),
     *  4 search finished, 5 bonded devices (list), 6 bond change (bluetoothDevice). */
    class BlueToothEvent(val type: Int) {
        var bluetoothDevice: BluetoothDevice? = null
        var list: List<BluetoothDevice> = emptyList()
        var switchState = 0
        var isResult = false
        var isFromMain = false
    }

    @Suppress("DEPRECATION")
    private val adapter: BluetoothAdapter?
        get() = BluetoothAdapter.getDefaultAdapter()

    fun isOpenBluetooth() = adapter?.isEnabled == true

    /** The broadcasts BTBroadcastReceiver turns into events. */
    fun makeFilters() = IntentFilter().apply {
        addAction(BluetoothDevice.ACTION_FOUND)
        addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
    }

    /** Posts the bonded devices (type 5); there are none while Bluetooth is off. */
    fun getBoundedList() {
        val list = adapter?.takeIf { it.isEnabled }?.bondedDevices?.toList() ?: emptyList()
        EventBusUtil.post(BlueToothEvent(5).apply { this.list = list })
    }

    /** (Re)starts discovery: each device found comes back as type 1, the end as type 4. */
    fun startSearch() {
        adapter?.takeIf { it.isEnabled }?.run {
            if (isDiscovering) cancelDiscovery()
            startDiscovery()
        }
    }

    /** Pairing happens in the system's Bluetooth settings; the bond change comes back as type 6. */
    fun connectBound(activity: BaseActivity) {
        activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    /**
     * Connects to the printer off the main thread and posts the result (type 2). A live connection to the same
     * device is kept; a new one replaces the old connection only once it is open.
     */
    fun connectDevice(device: BluetoothDevice?, isFromMain: Boolean) {
        Thread {
            val isResult = try {
                if (device == null) throw IOException("no device")
                val old = socket
                if (old == null || !old.isConnected || BluetoothUtil.device?.address != device.address) {
                    adapter?.cancelDiscovery()
                    val newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                    try {
                        newSocket.connect()
                    } catch (e: IOException) {
                        newSocket.close()
                        throw e
                    }
                    if (old != null && old !== newSocket) old.close()
                    socket = newSocket
                    BluetoothUtil.device = device
                }
                true
            } catch (e: Exception) {
                false
            }
            EventBusUtil.post(BlueToothEvent(2).also {
                it.bluetoothDevice = device
                it.isResult = isResult
                it.isFromMain = isFromMain
            })
        }.start()
    }
}
