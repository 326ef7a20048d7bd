/*
 * Static formatting helpers for Base64 text, byte sizes, mm:ss times, money amounts and an
 * uppercase MD5 hex digest.
 */
package com.garveto.jinyong.helper;

import android.util.Base64;

import java.security.MessageDigest;

public class StringHelper {
	
	/**
	 * 取得base64编码
	 * 
	 * @param string
	 * @return
	 */
	public static String getBASE64(String string) {
		String base = "";
		try {
			// Uses the platform default charset, and NO_WRAP keeps the output on one line; on any
			// exception, such as a null string, the empty initial value is returned.
			base = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base;
	}

	/**
	 * 格式化KiB
	 * 
	 * @param filesize
	 *            单位byte
	 * @return
	 */
	public static String format2KiB(long filesize) {
		// 1536 bytes gives 1.50KB; the decimal mark follows the default locale.
		return String.format("%.2fKB", filesize / 1024.0);
	}

	/**
	 * 格式化MiB
	 * 
	 * @param filesize
	 * @return
	 */
	public static String format2MiB(long filesize) {
		return String.format("%.2fMB", filesize / (1024.0 * 1024));
	}

	/**
	 * 格式化GiB
	 *
	 * @param filesize
	 * @return
	 */
	public static String format2GiB(long filesize) {
		return String.format("%.2fGB", filesize / (1024.0 * 1024 * 1024));
	}
	/**
	 * 格式化时间
	 *
	 * @param time s
	 * @return
	 */
	public static String formatTime(long time) {
		// Minutes are not wrapped into hours: 125 gives 02:05 and 3725 gives 62:05.
		return String.format("%02d:%02d",time/60,time%60);
	}
	public static String formatMoney(double price){
		return String.format("￥%,.2f",price);
	}
	public static String formatMoney2(double price){
		// Input is in hundredths: 123456 gives 1,234.56, with grouping from the default locale.
		return String.format("%,.2f",price/100);
	}
	public static final String formatMD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			// A 16-byte MD5 digest gives a 32-character string.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int before the shift, so the 0xf mask is needed to
				// keep only its high nibble; 0xAB yields 'A' then 'B'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

 }
