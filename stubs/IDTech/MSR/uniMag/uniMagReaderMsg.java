/*
 * Stand-in for the audio-jack card reader SDK's listener interface (the reader is a device and is
 * not rebuilt here): the calls that the reader makes to the app.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {

	void onReceiveMsgAutoConfigCompleted(StructConfigParameters parameters);

	void onReceiveMsgAutoConfigProgress(int percent);

	void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);

	void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

	void onReceiveMsgCommandResult(int commandId, byte[] result);

	void onReceiveMsgConnected();

	void onReceiveMsgDisconnected();

	void onReceiveMsgFailureInfo(int index, String message);

	void onReceiveMsgProcessingCardData();

	void onReceiveMsgSDCardDFailed(String message);

	void onReceiveMsgTimeout(String message);

	void onReceiveMsgToCalibrateReader();

	void onReceiveMsgToConnect();

	boolean getUserGrant(int type, String message);

	void onReceiveMsgToSwipeCard();
}
