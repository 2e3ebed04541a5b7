package com.zenvono.pay.utils;

import com.zenvono.pay.codec.StringCodec;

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
			return StringCodec.encode(encryptBytes(content.getBytes(), key.getBytes(charset)));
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
			return new String(decryptBytes(StringCodec.decode(content), key.getBytes(charset)), charset);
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
