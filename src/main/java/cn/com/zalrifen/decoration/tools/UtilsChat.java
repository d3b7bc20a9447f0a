/*
 * Low-level byte helpers that work in little-endian order (lowest byte first), plus a head-image
 * lookup table. `int2Byte` and `byte2int` are inverses for 4-byte arrays, and `completeAllbyte`
 * concatenates byte arrays.
 */
package cn.com.zalrifen.decoration.tools;

import cn.com.zalrifen.decoration.R;

public class UtilsChat {

	public static String bytes2Hex(byte[] src){

		char[] res = new char[src.length*3];
		char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		for(int i=0,j=0; i<src.length; i++){
			// The unsigned shift plus mask turns negative bytes into the right nibble, so byte -1
			// yields "FF" with the high digit first.
			res[j++] = hexDigits[src[i]>>>4 & 0x0f];
			res[j++] = hexDigits[src[i] & 0x0f];
			if(i%4==0){
				System.out.println("/n");
			}
		}

		return new String(res);
	}

	/**
	 * Writes into the first two slots of the given array, low byte first; 0x1234 gives b[0]=0x34
	 * and b[1]=0x12. The array must have at least two elements.
	 */
	public static byte[] putShort(byte b[], short s) {
		b[1]=(byte) (s>>8);
		b[0]=(byte) (s>>0);
		return b;
	}

	public static int byte2int(byte[] bytes) {
		int out = 0x00;
		for(int i=0; i<bytes.length; i++){
			// Byte i contributes at bit 8*i, so {0x04,0x03,0x02,0x01} becomes 0x01020304.
			out+=(bytes[i]&0xff)<<(8*(i));
		}
		return out;
	}

	public static void setStringNull(String ... args){
		for (int i = 0; i < args.length; i++) {
			args[i]=null;
		}
	}

	public static void setByteToNull(byte[] ... args){
		for (int i = 0; i < args.length; i++) {
			args[i]=null;
		}
	}

	/**
	 * The first pass sizes the result exactly, and the second copies the arrays in argument order;
	 * a null argument throws `NullPointerException`.
	 */
	public static byte[] completeAllbyte(byte[] ... args){
		int length=0;
		for (int i = 0; i < args.length; i++) {
			length+=args[i].length;
		}
		byte[] bytes=new byte[length];
		int position=0;
		for (int i = 0; i < args.length; i++) {
			for(int j = 0; j < args[i].length;j++){
				bytes[position++]= args[i][j];
			}
		}
		return bytes;
	}

	public static byte[] int2Byte(int value) {
		byte src[] = new byte[4];
		int temp;
		for (int i = 0; i < src.length; i++) {
			// Takes byte i from bit 8*i, so 0x01020304 becomes {0x04,0x03,0x02,0x01}, matching
			// `byte2int`.
			temp = value>>i*8&0x000000ff;
			src[i]=(byte) temp;
		}
		return src;
	}

	public static class Heard{
		static int[] heardIDRes={R.drawable.default_head_big};
		static int[] heardIDResLeft={R.drawable.default_head_big};

		public static int[] heardID=new int[1];//头像的下标

		public static int getResByID(int heardid,boolean isLeft){
			// Both tables hold one entry, so only index 0 is in range.
			return isLeft?heardIDResLeft[heardid]:heardIDRes[heardid];
		}
	}

}
