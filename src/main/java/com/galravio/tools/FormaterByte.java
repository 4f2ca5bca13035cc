/*
 * Formats byte data as hex text, joins bytes into big-endian integers, and builds zero-padded
 * decimal length fields from a string's GBK byte count.
 */
package com.galravio.tools;

import java.io.UnsupportedEncodingException;

public class FormaterByte {
	
	private final String TAG=this.getClass().getSimpleName();
	
	public String toHexString(byte[] data) {
		StringBuilder stringBuilder = new StringBuilder();
		// Each byte becomes two lowercase hex digits and a space. For example, {0x0A, (byte)0xFF}
		// gives "0a ff ", and an empty array gives "".
		for (int i = 0; i < data.length; i++) {
			int v = data[i] & 0xFF;
			if (v > 0xf) {
				stringBuilder.append(Integer.toHexString(v) + " ");
			} else {
				stringBuilder.append("0" + Integer.toHexString(v) + " ");
			}
		}
		LogSwitch.i(TAG, "toHexString",stringBuilder.toString());
		return stringBuilder.toString();
	}
	
	/**
	 * 两个byte 转化为对应的int类型
	 * @param b1 为高八位
	 * @param b2 为低八位
	 */
	public int byteToInt(byte b1,byte b2){
		int t1=0,t2=0;
		String t1s;
		String t2s;
		// Masking with 0xFF removes sign extension, and the two padded hex pairs are joined before
		// parsing. For example, 0x01 and 0x02 make "0102", which is 258, the same as b1*256+b2.
		t1=b1&0xFF;
		t2=b2&0xFF;
		if(t1>0xf){
			t1s=Integer.toHexString(t1);
		}else{
			t1s="0"+Integer.toHexString(t1);
		}
		if(t2>0xf){
			t2s=Integer.toHexString(t2);
		}else{
			t2s="0"+Integer.toHexString(t2);
		}
		String t3=t1s+t2s;
		return Integer.parseInt(t3, 16);
	}
	
	/**
	 * 将字符串的GBK字节长度左补零到指定位数
	 */
	public String appendZero(int length,String str){
		int strLength = 0;
		try {
			// Counts bytes under GBK, where "ab中" is 4 bytes. With length 4 this returns "0004". A
			// count with more digits than length is returned unpadded. If GBK is unsupported, the
			// count stays 0.
			strLength = str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
		}
		String lengStr=strLength+"";
		int padCount = length-lengStr.length();
		if(lengStr.length()<length){
			for(int i=0;i<padCount;i++){
				lengStr="0"+lengStr;
			}
		}
		return lengStr;
	}
	/**
	 * 将字符串的GBK字节长度加上permLength后左补零到指定位数
	 */
	public String appendZero(int length,String str,int permLength){
		int strLength = 0;
		try {
			// Adds permLength to the GBK byte count before padding, so "ab" with permLength 10 and
			// length 4 gives "0012". Here an unsupported encoding returns "".
			strLength = str.getBytes("GBK").length + permLength;
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		String lengStr=strLength+"";
		int padCount = length-lengStr.length();
		if(lengStr.length()<length){
			for(int i=0;i<padCount;i++){
				lengStr="0"+lengStr;
			}
		}
		return lengStr;
	}
	
	/**
	* 长度为2的byte[]数组，转化为Integer
	**/
	public int byteToInteger(int b0,int b1){
		// Only the low 8 bits of each argument are used, with b0 as the high byte. For example,
		// 0x01 and 0xFF give 511.
		return (b0&0xFF)*256+(b1&0xFF);
	}
	/**
	* 长度为3的byte[]数组，转化为Integer
	**/
	public int byteToInteger(int b0,int b1,int b2){
		return (b0&0xFF)<<16|(b1&0xFF)<<8|(b2&0xFF);
	}
	/**
	* 长度为4的byte[]数组，转化为Integer
	**/
	public int byteToInteger(int b0,int b1,int b2,int b3){
		// b0 fills the top byte, so a b0 of 0x80 or more gives a negative int.
		return (b0&0xFF)<<24|(b1&0xFF)<<16|(b2&0xFF)<<8|(b3&0xFF);
	}
	
	
}
