package bratevan.hzy.app.yunying.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bratevan.hzy.app.yunying.bluetooth.BluetoothUtil.BlueToothEvent
import hzy.app.networklibrary.util.EventBusUtil

/** Turns the system's Bluetooth broadcasts (BluetoothUtil.makeFilters) into BlueToothEvents. */
class BTBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> BlueToothEvent(1)
            BluetoothAdapter.ACTION_STATE_CHANGED -> BlueToothEvent(3).apply {
                switchState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> BlueToothEvent(4)
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> BlueToothEvent(6)
            else -> return
        }
        @Suppress("DEPRECATION")
        event.bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        EventBusUtil.post(event)
    }
}
