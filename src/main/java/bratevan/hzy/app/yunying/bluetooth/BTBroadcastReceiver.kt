package bratevan.hzy.app.yunying.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil.BlueToothEvent
import hzy.app.networklibrary.util.EventBusUtil

/**
 * Turns the system's Bluetooth broadcasts (BluetoothUtil.makeFilters) into BlueToothEvents. Declared in the
 * manifest too, for the printer dropping its connection: the dead socket goes, the printer stays known, so the
 * next receipt reconnects to it (MainActivity).
 */
class BTBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        val event = when (intent.action) {
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                if (device != null && device.address == BluetoothUtil.device?.address) {
                    BluetoothUtil.socket?.close()
                    BluetoothUtil.socket = null
                }
                return
            }
            BluetoothDevice.ACTION_FOUND -> BlueToothEvent(1)
            BluetoothAdapter.ACTION_STATE_CHANGED -> BlueToothEvent(3).apply {
                switchState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> BlueToothEvent(4)
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> BlueToothEvent(6)
            else -> return
        }
        event.bluetoothDevice = device
        EventBusUtil.post(event)
    }
}
