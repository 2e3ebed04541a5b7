package com.zenvono.pay.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密工具类
 * Triple DES (3DES) encryption utility class
 * Implements DESede (Triple DES) encryption and decryption algorithms
 * Uses static methods for convenient encryption and decryption operations
 * 
 * 3DES加密工具类
 * 三重数据加密算法(3DES)加密工具类
 * 实现DESede(三重DES)加密解密算法
 * 使用静态方法进行便捷的加密解密操作
 */
public final class Des3Util extends BaseCipher {

    /**
     * 加密字节数组
     * Encrypts byte array using Triple DES algorithm
     * 
     * 使用三重DES算法加密字节数组
     * 
     * @param data Data to encrypt 待加密数据
     * @param key Encryption key 加密密钥
     * @return Encrypted byte array 加密后的字节数组
     */
    @SuppressLint("TrulyRandom")
	@Override
    public final byte[] encryptBytes(byte[] data, byte[] key) {
        try {
            // Without a mode or padding, the provider's default transformation is used, so the
            // other side must match those defaults. Any failure, including a key the provider
            // rejects, returns null rather than throwing.
            SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
            // 实例化Cipher对象，它用于完成实际的加密操作 | Instance Cipher object for encryption
            Cipher cipher = Cipher.getInstance("DESede");
            // 初始化Cipher对象，设置为加密模式 | Initialize Cipher in encryption mode
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // 执行加密操作 | Perform encryption
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密字节数组
     * Decrypts byte array using Triple DES algorithm
     * 
     * 使用三重DES算法解密字节数组
     * 
     * @param encryptedData Data to decrypt 待解密数据
     * @param key Decryption key 解密密钥
     * @return Decrypted byte array 解密后的字节数组
     */
    @Override
    public final byte[] decryptBytes(byte[] encryptedData, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            // 初始化Cipher对象，设置为解密模式 | Initialize Cipher in decryption mode
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // A wrong key or damaged input fails here and is reported as null, never as an
            // exception.
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 字符串处理（UTF-8）
     * Processes string using Triple DES algorithm
     * 
     * 使用三重DES算法处理字符串
     * 
     * @param stringKey first string argument 第一个字符串参数
     * @param stringData second string argument 第二个字符串参数
     * @return Resulting string 处理后的字符串
     */
    public static final String encrypt(String stringKey, String stringData) {
        // The parameter order is key first, then data; the instance call below takes data first,
        // then key. Returns null on any failure.
        try {
            Des3Util des3Util = new Des3Util();
            LogUtil.i("Des3Util", "5555555555555555555555555");
            String result = des3Util.encrypt(stringData, stringKey, "UTF-8");
            LogUtil.i("Des3Util", "66666666666666666666666");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字符串处理（UTF-8）
     * Processes string using Triple DES algorithm
     * 
     * 使用三重DES算法处理字符串
     * 
     * @param stringKey first string argument 第一个字符串参数
     * @param ciphertextStr second string argument 第二个字符串参数
     * @return Resulting string 处理后的字符串
     */
    public static final String decrypt(String stringKey, String ciphertextStr) {
        try {
            // Takes the same key-first order as encrypt, swapped for the instance call. Returns
            // null on any failure.
            return new Des3Util().decrypt(ciphertextStr, stringKey, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
