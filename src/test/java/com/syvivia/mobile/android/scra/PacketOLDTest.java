/*
 * determinePayloadLength reads the third and fourth sop bytes low byte first: 0xC8, 0x01 gives
 * 0x01C8, which is 456, and payload is sized to match.
 */
package com.syvivia.mobile.android.scra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The packet header's two length bytes give the payload's length. */
public class PacketOLDTest {

	@Test
	public void payloadLengthComesFromTheHeaderBytes() {
		PacketOLD packet = new PacketOLD();
		packet.sop = new byte[] {0, 0, (byte) 0xC8, 0x01};
		assertEquals(0x01C8, packet.determinePayloadLength());
		assertEquals(0x01C8, packet.payload.length);
	}
}
