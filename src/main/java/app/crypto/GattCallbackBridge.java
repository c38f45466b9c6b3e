/*
 * Turns each Bluetooth GATT callback into a task run on a TaskExecutor, so the work happens on
 * that executor and not on the thread that delivered the callback. Each overridden callback first
 * calls the base class, then builds a local GattTask subclass that captures the callback's
 * arguments, and offers it to the executor. When the task runs, it forwards the event to the
 * shared GattCallbackDelegate, which receives every callback shown here.
 */
package app.crypto;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.lang.ref.WeakReference;

public class GattCallbackBridge extends GattCallbackBase {
    /**
     * Only a weak reference is kept, so this bridge does not by itself keep the executor
     * reachable; each callback dereferences it at the moment of offering.
     */
    private final WeakReference<TaskExecutor> handlerRef;
    private final GattCallbackDelegate delegate;

    /**
     * The same delegate is used for every event and is also passed to each task's GattTask
     * constructor as its GattStateListener.
     */
    public GattCallbackBridge(TaskExecutor handler, GattCallbackDelegate callbacks) {
        this.handlerRef = new WeakReference<>(handler);
        this.delegate = callbacks;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The base class sees the event first; the delegate only hears of it later, when the
        // executor runs the task.
        super.onConnectionStateChange(gatt, status, newState);

        // The local class reads status and newState from the enclosing method's parameters, which
        // Java requires to be effectively final, so the queued task reports the values of this
        // exact callback.
        class ConnectionStateTask extends GattTask {
            public ConnectionStateTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                getDelegate(GattCallbackBridge.this).onConnectionStateChanged(gatt, status, newState);
            }
        }

        // Tasks are queued in the order the callbacks arrive, and the executor decides when they
        // run.
        handlerRef.get().offerTask(new ConnectionStateTask(gatt, delegate));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        class ServicesDiscoveredTask extends GattTask {
            public ServicesDiscoveredTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                getDelegate(GattCallbackBridge.this).onServicesDiscovered(gatt, status);
            }
        }

        handlerRef.get().offerTask(new ServicesDiscoveredTask(gatt, delegate));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        class CharacteristicWriteTask extends GattTask {
            public CharacteristicWriteTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                // Characteristic writes report only completion: the written characteristic and its
                // status are not passed on.
                getDelegate(GattCallbackBridge.this).onWriteCompleted(gatt);
            }
        }

        handlerRef.get().offerTask(new CharacteristicWriteTask(gatt, delegate));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

        class MtuChangedTask extends GattTask {
            public MtuChangedTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                getDelegate(GattCallbackBridge.this).onMtuChanged(gatt, mtu, status);
            }
        }

        handlerRef.get().offerTask(new MtuChangedTask(gatt, delegate));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The value is read here, during the callback, rather than inside the task, so the task
        // forwards what was read when this notification arrived instead of reading the
        // characteristic later.
        final byte[] value = characteristic.getValue();

        class CharacteristicChangedTask extends GattTask {
            public CharacteristicChangedTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                getDelegate(GattCallbackBridge.this).onValueChanged(gatt, value);
            }
        }

        handlerRef.get().offerTask(new CharacteristicChangedTask(gatt, delegate));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        class DescriptorWriteTask extends GattTask {
            public DescriptorWriteTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                // Descriptor writes use the same onWriteCompleted call as characteristic writes,
                // so the delegate cannot tell the two apart and gets no status.
                getDelegate(GattCallbackBridge.this).onWriteCompleted(gatt);
            }
        }

        handlerRef.get().offerTask(new DescriptorWriteTask(gatt, delegate));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);

        class RemoteRssiTask extends GattTask {
            public RemoteRssiTask(BluetoothGatt gatt, GattStateListener listener) {
                super(gatt, listener);
            }

            @Override
            public void executeWithGatt(BluetoothGatt gatt) {
                getDelegate(GattCallbackBridge.this).onRemoteRssi(gatt, rssi, status);
            }
        }

        handlerRef.get().offerTask(new RemoteRssiTask(gatt, delegate));
    }

    // Accessor for the delegate used by the local task classes
    public static GattCallbackDelegate getDelegate(GattCallbackBridge self) {
        // Static, taking the bridge explicitly, so each local task class can reach the private
        // delegate through GattCallbackBridge.this.
        return self.delegate;
    }
}
