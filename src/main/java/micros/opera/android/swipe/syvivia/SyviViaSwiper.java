package micros.opera.android.swipe.syvivia;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.syvivia.mobile.android.scra.SyviViaSCRA;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import micros.opera.android.R;
import micros.opera.android.swipe.BaseSwiperImpl;
import micros.opera.android.swipe.Swiper;

/**
 * Interface to a SyviVia Bluetooth swiper device
 * <p>
 */
public class SyviViaSwiper extends BaseSwiperImpl {

    /** The identifier of the current device. */
    private String currentDeviceId;

    /** The flag to tell if SyviVia swiper is currently initializing */
    private boolean isInitializing = false;

    /** Flag to tell if we are shutting down */
    private volatile boolean isShuttingDown = false;

    /** Flag to tell if we already showed disconnected notification */
    private volatile boolean isDisconnectNotificationShown = false;

    /** Flag to tell if we are reacquiring */
    private AtomicBoolean isReacquiring = new AtomicBoolean(false);

    /** The SyviVia swiper instance */
    private SyviViaSCRA syviViaSwiper;

    /** The SyviVia handler callback */
    private Handler syviViaHandler;

    /** The receiver of the device picker's selection, while it waits for one */
    private BluetoothConnectActivityReceiver mBluetoothPickerReceiver;

    /**
     * The Constructor
     * <p>
     * 
     * @param parentActivity
     *            The parent activity
     * @param callback
     *            The callback
     */
    public SyviViaSwiper(Activity parentActivity, Swiper.SwiperCallback callback) {
        // The handler is built first because SyviViaSCRA reports all device events through it. It
        // runs on the constructing thread's looper.
        super(parentActivity, callback);
        syviViaHandler = new Handler(new SCRAHandlerCallback());
        syviViaSwiper = new SyviViaSCRA(syviViaHandler);
    }

    @Override
    public void initialize() {

        // isInitializing is cleared only in initiateConnection. While the device picker is open,
        // further initialize() calls do nothing.
        if (!isInitializing) {
            isInitializing = true;
            // if no device id set, let the "picker" pick
            // we'll know by the BluetoothConnectActivityReceiver

            if (currentDeviceId == null) {
                pickDevice();
                // else, initiate standard connection
            } else {
                initiateConnection(currentDeviceId);
            }
        }
    }

    /**
     * Initiate a connection to a given device address using SCRA SDK routines
     * 
     * @param deviceId
     *            the device id
     */
    void initiateConnection(String deviceId) {

        if (!syviViaSwiper.isDeviceConnected()) {
            // BT PARAMETERS
            syviViaSwiper.setDeviceType(2);

            // SET THE DEVICE ADDRESS
            syviViaSwiper.setDeviceID(deviceId);

            // SET NOTIFICATION LISTENERS
            syviViaSwiper.listenForEvents(7L);

            // OPEN THE DEVICE
            syviViaSwiper.openDevice();
            // Only a device that was actually opened is recorded, and later reconnects reuse it.
            currentDeviceId = deviceId;

        }
        // Cleared on both paths, including when the device was already connected.
        isInitializing = false;
    }

    /**
     * Schedules a reconnect to the previous device address after a short delay,
     * unless already connected, reacquiring or shutting down.
     */
    void reinitiateConnection() {
        // Each call starts its own Timer. The task runs 2000 ms later on that timer's thread, not
        // on the UI thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // No reconnect is tried after shutdown, while one is in progress, or once the
                // device reports itself connected.
                if (!isShuttingDown && !isConnected() && isReacquiring.compareAndSet(false, true)) {
                    Log.i("OPERA", "Reacquiring connection...");

                    initiateConnection(currentDeviceId);
                    isReacquiring.set(false);
                }
            }

        };
        timer.schedule(task, 2000);
    }

    @Override
    public void stopListening() {
        // do nothing
    }

    @Override
    public boolean isConnected() {
        return syviViaSwiper.isDeviceConnected();
    }

    /**
     * Closes the device.
     */
    @Override
    public void shutdown() {
        // Set before closing, so the disconnect message from closeDevice does not schedule a
        // reconnect.
        isShuttingDown = true;
        syviViaSwiper.closeDevice();
        if (mBluetoothPickerReceiver != null) {
            getParentActivity().unregisterReceiver(mBluetoothPickerReceiver);
            mBluetoothPickerReceiver = null;
        }
    }

    /**
     * Code for sending intent to Programmatically Launch Bluetooth Device Picker
     * with BroadcastReceiver
     * 
     */
    private void pickDevice() {

        mBluetoothPickerReceiver = new BluetoothConnectActivityReceiver();
        // The receiver is registered before the picker starts, so a fast selection is not missed.
        getParentActivity()
                .registerReceiver(
                    mBluetoothPickerReceiver,
                    new IntentFilter(
                        "android.bluetooth.devicepicker.action.DEVICE_SELECTED"));

        Intent pickerIntent = new Intent("android.bluetooth.devicepicker.action.LAUNCH")
                .putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false)
                .putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0)
                .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        getParentActivity().startActivity(pickerIntent);
    }

    @Override
    public String getWebDeviceId() {
        // This swiper has no web device id; callers always get null.
        return null;
    }

    /**
     * This class is instantiated in the pickDevice method and fires there upon
     * the closing of the Bluetooth picker method by the user. returns the
     * bluetooth device and initiates the connection
     */
    private class BluetoothConnectActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("android.bluetooth.devicepicker.action.DEVICE_SELECTED"
                    .equals(intent.getAction())) {

                // It unregisters on the first selection, so each pickDevice call handles exactly
                // one pick.
                context.unregisterReceiver(this);
                mBluetoothPickerReceiver = null;
                BluetoothDevice btDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Toast.makeText(context, "Connecting to " + btDevice.getName(),
                    Toast.LENGTH_SHORT).show();

                initiateConnection(btDevice.getAddress());
            }
        }

    }

    /**
     * The Class SCRAHandlerCallback.
     */
    private class SCRAHandlerCallback implements Handler.Callback {

        /**
         * Instantiates a new SCRA handler callback.
         */
        public SCRAHandlerCallback() {
            // no op
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Handler.Callback#handleMessage(android.os.Message)
         */
        @Override
        public boolean handleMessage(Message msg) {

            try {
                Log.i("OPERA", "callback!");
                switch (msg.what) {
                case 1:
                    /* Device status message */
                    switch (msg.arg1) {
                    case 1:
                        /* Device is connected */
                        Log.i("OPERA", "DEVICE CONNECTED");
                        // Reset on connect, so the next disconnect shows its toast again.
                        isDisconnectNotificationShown = false;
                        Toast.makeText(getParentActivity(),
                            R.string.device_connected, Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        /* Device is connecting */
                        Log.i("OPERA", "DEVICE CONNECTING");
                        break;
                    case 0:
                        /*
                         * Device is disconnected; notify once and try to
                         * reconnect.
                         */
                        Log.i("OPERA", "DEVICE DISCONNECTED");
                        // The toast shows once per disconnect, but every disconnect message
                        // schedules another reconnect attempt.
                        if (!isDisconnectNotificationShown) {
                            Toast.makeText(getParentActivity(),
                                R.string.device_disconnected, Toast.LENGTH_SHORT).show();
                            isDisconnectNotificationShown = true;
                        }

                        reinitiateConnection();   
                        break;
                    }

                    break;

                case 3:
                    /* Inbound data message */
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        String track1 = syviViaSwiper.getTrack1();
                        // Non-empty inbound data is passed on as the full response, unless track 1
                        // reads exactly "%E?". Either way the message counts as handled.
                        if (!"%E?".equals(track1)) {
                            Log.i("OPERA", "Transfer ended!!!!");
                            if ( getCallback() != null) {
                            	getCallback().handleTrackData(syviViaSwiper.getResponseData());
                            }
                        }
                        return true;
                    }
                    break;
                case 2:
                    /* Data transfer status message */
                    if (msg.obj != null) {
                        Log.i("OPERA", "DEVICE DATA TRANSFER START");
                        return true;
                    }

                    break;

                default:
                    if (msg.obj != null) {
                        return true;
                    }
                    break;

                }

            } catch (Exception ex) {
                Log.e("OPERA", ex.getMessage());
            }

            // Returning false lets the Handler's own handleMessage run. Exceptions are only logged
            // and end up here too.
            return false;
        }
    }

}
