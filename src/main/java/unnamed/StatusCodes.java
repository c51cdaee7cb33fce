/*
 * Constant status codes: strings written like hexadecimal numbers, plus one int.
 */
package unnamed;

public class StatusCodes {
	
	public static final String CODE_0X01 = "0x01";
	public static final String CODE_0X02 = "0x02";
	public static final String CODE_0X03 = "0x03";
	public static final String CODE_0X04 = "0x04";
	public static final String CODE_0X05 = "0x05";
	public static final String CODE_0X06 = "0x06";
	public static final String CODE_0X07 = "0x07";
	public static final String CODE_0X08 = "0x08";
	public static final String CODE_0X09 = "0x09";
	/**
	 * After 0x09 the strings jump to 0x10, with no 0x0a through 0x0f; parsing them as hex would
	 * give 9 then 16, so treat them as labels matched with equals.
	 */
	public static final String CODE_0X10 = "0x10";
	public static final String CODE_0X11 = "0x11";
	public static final String CODE_0X12 = "0x12";
	public static final String CODE_0X13 = "0x13";
	public static final String CODE_0X14 = "0x14";
	public static final String CODE_0X15 = "0x15";
	public static final String CODE_0X16 = "0x16";
	public static final String CODE_0X17 = "0x17";
	public static final String CODE_0X18 = "0x18";
	public static final String CODE_0X19 = "0x19";
	public static final String CODE_0X20 = "0x20";
	public static final String CODE_0X21 = "0x21";
	public static final String CODE_0X22 = "0x22";
	public static final String CODE_0X23 = "0x23";
	public static final String CODE_0X24 = "0x24";
	public static final String CODE_0X25 = "0x25";
	public static final String CODE_0X26 = "0x26";
	public static final String CODE_0X27 = "0x27";
	public static final String CODE_0X28 = "0x28";
	public static final String CODE_0X29 = "0x29";
	
	public static final String CODE_0X30 = "0x30";
	public static final String CODE_0X31 = "0x31";
	public static final String CODE_0X32 = "0x32";
	
	/**
	 * Unlike the string codes this is an int, so it is compared with == and can never equal any of
	 * the strings above.
	 */
	public static final int CODE_801 = 801;

}
