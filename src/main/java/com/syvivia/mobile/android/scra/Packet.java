/*
 * Plain mutable holder for one packet's bytes, id, number, payload length, index and two
 * checksums.
 */
package com.syvivia.mobile.android.scra;

public class Packet
{
	public byte[] msg;
	
	public byte packetId = -1;
	public byte packetNum = -1;
	public int payloadLength = 0;
	public int msgIndex;
	
	public byte checksum_calc = (byte)0x00;
	public byte checksum = (byte)0x00;
}
