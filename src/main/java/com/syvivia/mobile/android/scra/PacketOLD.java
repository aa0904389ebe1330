/*
 * Describes a packet with a four-byte start header, a payload buffer and checksum fields, and
 * decodes Manchester-coded bytes into nibbles. The no-argument determinePayloadLength reads the
 * length from header bytes 2 and 3 and passes them to the two-argument form. That form sets
 * payloadLength and allocates a payload array of exactly that size, so it must run before the
 * payload is filled.
 */
package com.syvivia.mobile.android.scra;

class PacketOLD
{
    static String DEBUG_TAG = "AudioReader";
    
    public final static int SOP_LENGTH = 4;
    public final static int CHECKSUM_LENGTH = 2;
    
    public final int[] LENGTH_LOOKUP = {0, 2, 4, 8, 16, 32, 64, 128, 
    									256, 512, 1024, 2048, 4096, 8192, 16384, 32768};
    
    public byte [] sop = new byte [SOP_LENGTH];
    
    public byte packetId;
    
    public int STATUS;
    public byte error;
    
    public byte [] payload;
    public int payloadLength;
    
    public byte [] checksumArray = new byte[CHECKSUM_LENGTH];
    public short checksum;
    
    public PacketOLD(){}
    
    public int determinePayloadLength()
    {
    	int dplStatus;
    	
    	if(this.sop != null && this.sop.length == SOP_LENGTH)
    	{
	    	// Header byte 3 is the high byte and byte 2 the low byte of the length.
	    	dplStatus = determinePayloadLength(this.sop[3], this.sop[2]);
    	}
    	else
    	{	
    		dplStatus = -1;
    	}
    	
    	return dplStatus;
    }
    
    public int determinePayloadLength(byte payloadLengthMSB, byte payloadLengthLSB)
    {
    	int dplStatus;
    	
    	// Unsigned big-endian 16-bit value: MSB 0x01 and LSB 0x02 give 258. Masking with 0xFF
    	// keeps negative bytes from sign-extending, so the result always lies in 0..65535.
    	payloadLength = ((payloadLengthMSB & 0xFF) << 8) | (payloadLengthLSB & 0xFF);
    	// allocate the payload buffer for the current payload length
		if(payloadLength >= 0)
		{
			payload = new byte[payloadLength];
			dplStatus = payloadLength;
		}
		else
		{
			dplStatus = error;
		}
		
		return dplStatus;
    }
	
	public static byte manchesterByteToNibble(byte dataByte)
	{
		byte tempData = 0;
		byte tempMaskedData;
		// going through the manchester encoded byte four crumbs at a time
		
		for(byte x = 4; x > 0; x--)
		{
			tempData <<= 1;
			// Takes bit pairs from the highest pair down. Only a 10 pair yields a 1 bit, so 0x9A
			// (10 01 10 10) becomes 0x0B.
			tempMaskedData = (byte)((dataByte >> ((x*2)-2)) & 0x03);

			switch(tempMaskedData)
			{
				case 2:
					tempData |= 0x01;
					break;
				default:
					// do nothing
					break;
			}
		}
		
		return tempData;
	}
}
