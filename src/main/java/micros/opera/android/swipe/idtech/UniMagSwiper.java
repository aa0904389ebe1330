/*
 * Drives a magnetic-stripe reader through the uniMagReader SDK and turns its events into calls on
 * the generic swiper callback. Construction creates the reader, copies a bundled XML configuration
 * into app-private storage, gives its path to the reader and registers for events; listen() then
 * starts a swipe and shutdown() stops it and unregisters. The SDK reports through the inner
 * message handler, which posts its dialogs, toasts and callback calls to androidHandler so they
 * run on the thread whose looper created that Handler. The swipe and timeout prompts share one
 * dialog slot, currDialog, which each new prompt replaces.
 */
package micros.opera.android.swipe.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import micros.opera.android.R;
import micros.opera.android.swipe.BaseSwiperImpl;
import micros.opera.android.swipe.Swiper;

public class UniMagSwiper extends BaseSwiperImpl {

    /** UniMag swiper device identifier. */
    private static final String DEVICE_ID = "UniMag";

    /** The uni mag msg handler. */
    private UniMagMsgHandler uniMagMsgHandler;

    /** Flag to indicate that the swiper is connected. */
    private volatile boolean isConnected = false;

    /** The uni mag reader. */
    private uniMagReader myUniMagReader;

    /** The android handler. */
    Handler androidHandler = new Handler();

    /** The current dialog being displayed (if any) */
    private AlertDialog currDialog = null;

    /** Constructor then calls initialize swiper */
    public UniMagSwiper(Activity parentActivity, Swiper.SwiperCallback callback) {
        super(parentActivity, callback);
        // Setup runs in the constructor, so the reader is configured and registered as soon as the
        // object exists; initialize() is left empty.
        initializeSwiper(parentActivity);
    }

    /**
     * Initialize reader -- create the reader with the message handler, load
     * the configuration file and register for events
     * 
     * @param activity
     *            the android activity
     */
    private void initializeSwiper(Activity activity) {

        uniMagMsgHandler = new UniMagMsgHandler();

        // Called only from the constructor, so the reader field is still null here and a new
        // reader is always built with the fresh handler.
        if (myUniMagReader == null) {
            myUniMagReader = new uniMagReader(uniMagMsgHandler, activity);
        }

        String fileNameWithPath = getFileFromRaw(activity);
        // A failed copy (null path) and a path whose file is missing both end up as a null path
        // handed to the reader.
        if (!isFileExist(fileNameWithPath)) {
            fileNameWithPath = null;
        }
		
		// The path is set before the load call so that the load uses it.
		myUniMagReader.setXMLFileNameWithPath(fileNameWithPath);
        myUniMagReader.loadingConfigurationXMLFile(false);

        myUniMagReader.setVerboseLoggingEnable(true);

        // Registration comes last, after configuration is loaded and logging is enabled.
        myUniMagReader.registerListen();

    }

    /**
     * checks if path to file exists.
     * 
     * @param fileNameWithPath
     *            full path to file
     * @return true if the file exists
     */
    private boolean isFileExist(final String fileNameWithPath) {
        boolean dataIsExist = false;
        // A null path yields false without touching File, which is how a failed copy is reported.
        if (fileNameWithPath != null) {
            File usbDataFile = new File(fileNameWithPath);
            if (usbDataFile.exists()) {
                dataIsExist = true;
            }
        }
        return dataIsExist;
    }

    /**
     * Gets the file name and path to the umcfg file from raw.
     * 
     * @param activity
     *            the activity
     * @return the full path to umcfg.4.2.2.xml
     */
    private String getFileFromRaw(Activity activity) {
        // This name is only the starting value; success replaces it with the full path and any
        // exception replaces it with null.
        String fileNameWithPath = "umcfg.4.2.2.xml";
        try {
            // reading the default config xml from raw
            InputStream inputStream = activity.getResources().openRawResource(
                R.raw.umcfg);
            // The buffer is sized from available() and filled by a single read.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // remove the existed file
            activity.deleteFile(fileNameWithPath);

            // write umcfg.4.2.2.xml to internal storage
            FileOutputStream out = activity.openFileOutput(fileNameWithPath,
                Context.MODE_PRIVATE);

            out.write(buffer);
            out.close();

            // The path is rebuilt from the parent and name of getFilesDir(), the same directory
            // openFileOutput() wrote into, e.g. <parent>/files/umcfg.4.2.2.xml.
            File internalPath = activity.getFilesDir();
            fileNameWithPath = internalPath.getParent() + File.separator
                    + internalPath.getName();
            fileNameWithPath = fileNameWithPath + File.separator
                    + "umcfg.4.2.2.xml";
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells initializeSwiper that no configuration file is available.
            fileNameWithPath = null;
        }
        return fileNameWithPath;
    }

    @Override
    public void listen() {
        // The base class's listen runs first, then the reader starts waiting for a swipe.
        super.listen();
        myUniMagReader.startSwipeCard();
    }

    private void showSwipeDialog() {
        // Replaces any prompt still on screen so only the newest one is visible.
        dismissCurrDialog();
        currDialog = new AlertDialog.Builder(getParentActivity()).create();
        currDialog.setTitle(getParentActivity().getString(
            R.string.swipe_prompt_title));
        currDialog.setMessage(getParentActivity().getString(
            R.string.swipe_prompt_message));
        currDialog.setButton(
            getParentActivity().getString(R.string.swipe_prompt_cancel_btn),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel stops the reader's swipe wait before closing the prompt.
                    stopListening();
                    dialog.dismiss();
                }
            });
        currDialog.show();
    }

    private void showTimeoutDialog() {
        dismissCurrDialog();
        currDialog = new AlertDialog.Builder(getParentActivity()).create();
        currDialog.setTitle(getParentActivity().getString(
            R.string.swipe_timeout_prompt_title));
        currDialog.setMessage(getParentActivity().getString(
            R.string.swipe_timeout_prompt_message));
        currDialog.setButton(getParentActivity().getString(R.string.yes_btn),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes restarts the swipe through listen(); only the No button dismisses this
                    // dialog explicitly.
                    listen();
                }
            });
        currDialog.setButton2(getParentActivity().getString(R.string.no_btn),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        currDialog.show();
    }

    private void dismissCurrDialog() {
        // The slot is cleared only while its dialog is showing; a dialog closed by its own button
        // stays referenced until the next prompt replaces it.
        if (currDialog != null && currDialog.isShowing()) {
            currDialog.dismiss();
            currDialog = null;
        }
    }

    @Override
    public void stopListening() {
        // Stops only the current swipe; the event registration stays, unlike in shutdown().
        myUniMagReader.stopSwipeCard();
    }

    @Override
    public boolean isConnected() {
        // Reflects the last connect or disconnect message; false until the first connect event.
        return isConnected;
    }

    @Override
    public void initialize() {
        // do nothing
    }

    @Override
    public void shutdown() {
        // The swipe is stopped before the listener is unregistered.
        myUniMagReader.stopSwipeCard();
        myUniMagReader.unregisterListen();
    }

    @Override
    public String getWebDeviceId() {
        return DEVICE_ID;
    }

    /**
     * 
     * Private inner class UniMagMsgHandler.
     * <p>
     * Handles messages from the swipe reader
     * 
     */
    private class UniMagMsgHandler implements uniMagReaderMsg {

        /**
         * Auto-configuration, calibration, command-result and several other SDK messages are
         * ignored.
         */
        @Override
        public void onReceiveMsgAutoConfigCompleted(StructConfigParameters parameters) {

        }

        @Override
        public void onReceiveMsgAutoConfigProgress(int percent) {

        }

        @Override
        public void onReceiveMsgAutoConfigProgress(int percent, double result,
                String profileName) {

        }

        @Override
        public void onReceiveMsgCardData(final byte flagOfCardData, final byte[] cardData) {

            // Posting moves decoding, dialog dismissal and the callback onto the Handler's thread.
            androidHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Only bit 0x04 of the flag is kept, so flag is 0 or 4; e.g. a flag of 0x06
                    // gives 4 and 0x02 gives 0.
                    byte flag = (byte) (flagOfCardData & 0x04);

                    String _strMSRData = null;

                    // Both branches decode the bytes the same way with the platform default
                    // charset; the split only separates the two cases.
                    if (flag == 0) {

                        // not encrypted, convert to String directly
                        _strMSRData = new String(cardData);

                    }

                    if (flag == 4) {

                        // encrypted data
                        _strMSRData = new String(cardData);
                    }
                    // dismiss prompt
                    dismissCurrDialog();

                    // track data
                    getCallback().handleTrackData(_strMSRData);

                }
            });

        }

        @Override
        public void onReceiveMsgCommandResult(int commandId, byte[] result) {

        }

        @Override
        public void onReceiveMsgConnected() {
            // Set before posting, so isConnected() reports true even before the toast appears.
            isConnected = true;
            androidHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getParentActivity(),
                        R.string.device_connected, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onReceiveMsgDisconnected() {
            isConnected = false;
            androidHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getParentActivity(),
                        R.string.device_disconnected, Toast.LENGTH_SHORT).show();
                    // A disconnect is both shown to the user and reported to the callback as an
                    // error.
                    getCallback().onError(Swiper.SwiperCallback.ERR_SWIPER_DISCONNECTED);
                }
            });
        }

        @Override
        public void onReceiveMsgFailureInfo(int index, String message) {
            // The failure index is ignored; the message is only logged, and the callback gets the
            // generic unable-to-read error.
            Log.e("OPERA", "uniMag error: " + message);
            androidHandler.post(new Runnable() {

                @Override
                public void run() {
                    getCallback().onError(Swiper.SwiperCallback.ERR_UNABLE_TO_READ);
                }
            });
        }

        @Override
        public void onReceiveMsgProcessingCardData() {

        }

        @Override
        public void onReceiveMsgSDCardDFailed(String message) {

        }

        @Override
        public void onReceiveMsgTimeout(String message) {
            Log.i("OPERA", "uniMag timed out.");
            androidHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The timeout is reported to the callback first, then the dialog offers to
                    // retry.
                    getCallback().onError(Swiper.SwiperCallback.ERR_SWIPER_TIMEOUT);
                    showTimeoutDialog();
                }
            });
        }

        @Override
        public void onReceiveMsgToCalibrateReader() {

        }

        @Override
        public void onReceiveMsgToConnect() {

        }

        @Override
        public boolean getUserGrant(int type, String message) {
            // Every grant request from the SDK is approved without asking the user.
            return true;
        }

        @Override
        public void onReceiveMsgToSwipeCard() {
            androidHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The swipe prompt appears whenever the reader asks for a card.
                    showSwipeDialog();
                }
            });
        }
    }
}
