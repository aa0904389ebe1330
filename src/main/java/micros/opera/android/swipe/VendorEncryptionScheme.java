package micros.opera.android.swipe;

/**
 * The value here will be sent to the server to indicate the type of encryption it should expect 
 * 
 *
 */
public enum VendorEncryptionScheme {
	/**
	 * None carries a null code, so getVendorCode() can return null.
	 */
	None(null),
	SyviviaUsingSyviviaV1("01"),
	IngenicoUsingSyviviaV1("11"),
	Equinox("22"),
	IDTECH("34");
	
	private String vendorCode;
	
	VendorEncryptionScheme(String vendorCode){
		this.vendorCode = vendorCode;
	}
	
	public String getVendorCode(){
		return vendorCode;
	}
}
