/*
 * Holds one printer entry's id, name and model, plus the BluetoothDevice for a Bluetooth printer,
 * all set and read through plain accessors with no checks.
 */
package hzy.app.networklibrary.bean;

import android.bluetooth.BluetoothDevice;

/** A printer row; a Bluetooth printer keeps its device (not serialised). */
public class DayinjiListInfoBean {
    private int id;
    private String name;
    private String model;
    /**
     * Being transient, this field is left out by Java serialization and by Gson's default
     * settings, so a copy rebuilt that way has a null device.
     */
    private transient BluetoothDevice bluetoothDevice;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public BluetoothDevice getBluetoothDevice() { return bluetoothDevice; }
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) { this.bluetoothDevice = bluetoothDevice; }
}
