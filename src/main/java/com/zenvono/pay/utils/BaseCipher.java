package com.zenvono.pay.utils;

import android.util.Base64;

public abstract class BaseCipher {

	/**
	 * 加密
	 *
	 * @param content
	 * @param key
	 * @param charset
	 * @return 加密结果，失败时为 null
	 */
	public final String encrypt( String content, String key, String charset) {
		try {
			// The key is encoded with charset, and the output is Base64 with no line wrapping.
			return Base64.encodeToString(encryptBytes(content.getBytes(), key.getBytes(charset)), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e("SecurityUtil", e.toString());
		}
		return null;
	}
	/**
	 * 解密
	 *
	 * @param content
	 * @param key
	 * @param charset
	 * @return 解密结果，失败时为 null
	 */
	public final String decrypt( String content,  String key, String charset) {
		try {
			// Any exception, including malformed Base64 input, makes this return null.
			return new String(decryptBytes(Base64.decode(content, Base64.DEFAULT), key.getBytes(charset)), charset);
		} catch (Exception e) {
			LogUtil.e("SecurityUtil", e.toString());
		}
		return null;
	}
	/**
	 * 加密字节数据
	 */
	protected abstract byte[] encryptBytes( byte[] content,  byte[] key);

	/**
	 * 解密字节数据
	 */
	protected abstract byte[] decryptBytes(byte[] content, byte[] key) ;
}
