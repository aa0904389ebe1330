/*
 * Stand-in for the Bluetooth card reader SDK's reader (the reader is a device and is not rebuilt
 * here): no radio, only the link's states, reported through the handler as messages (what 1:
 * status, arg1 0 disconnected, 1 connected, 2 connecting; what 3: card data, obj the data).
 * swipeCard and dropLink play the device's side for a test or a run.
 */
package com.syvivia.mobile.android.scra;

import android.os.Handler;

public class SyviViaSCRA {

	/** The reader whose device was opened last. */
	private static SyviViaSCRA opened;

	private final Handler handler;
	private String deviceId;
	private volatile boolean connected;
	private volatile String responseData;

	public SyviViaSCRA(Handler handler) {
		this.handler = handler;
	}

	public void setDeviceType(int deviceType) {
	}

	public void setDeviceID(String deviceId) {
		this.deviceId = deviceId;
	}

	public void listenForEvents(long events) {
	}

	public void openDevice() {
		if (deviceId == null) {
			return;
		}
		opened = this;
		sendStatus(2);
		connected = true;
		sendStatus(1);
	}

	public void closeDevice() {
		connected = false;
		sendStatus(0);
	}

	public boolean isDeviceConnected() {
		return connected;
	}

	/** The last card data, as the device sent it. */
	public String getResponseData() {
		return responseData;
	}

	/** Track 1 of the last card data, from '%' to the first '?'; null when it has none. */
	public String getTrack1() {
		int start = responseData == null ? -1 : responseData.indexOf('%');
		int end = start < 0 ? -1 : responseData.indexOf('?', start);
		return end < 0 ? null : responseData.substring(start, end + 1);
	}

	private void sendStatus(int status) {
		handler.obtainMessage(1, status, 0).sendToTarget();
	}

	/** The device: a card swiped while connected. */
	public static void swipeCard(String data) {
		SyviViaSCRA reader = opened;
		if (reader != null && reader.connected) {
			reader.responseData = data;
			reader.handler.obtainMessage(3, data).sendToTarget();
		}
	}

	/** The device: the Bluetooth link dropped. */
	public static void dropLink() {
		SyviViaSCRA reader = opened;
		if (reader != null && reader.connected) {
			reader.connected = false;
			reader.sendStatus(0);
		}
	}
}
