package com.zenvono.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method uses the same private "config" preferences file, so keys share one namespace.
 * Reading a key with a different type than it was saved as throws ClassCastException.
 */
public class ConfigPrefs {  
     
    /**  
     * 往preference中写入String类型数据  
     * @param context  
     * @param key  
     * @param value  
     */
    public static void saveString(Context context, String key, String value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		 // commit() writes synchronously and blocks the caller until the value is stored. Its
		 // boolean result is ignored.
		 pre.edit().putString(key, value).commit();
    }  
    
    /**  
     * 往preference中写入Long类型数据  
     * @param context  
     * @param key  
     * @param value  
     */
    public static void saveLong(Context context, String key, long value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		 pre.edit().putLong(key,value).commit();
    } 
    
    
    /**  
     * 往preference中写入int 类型数据  
     * @param context  
     * @param key  
     * @param value  
     */
    public static SharedPreferences saveInt(Context context, String key, int value) {
        // Returns the preferences so the caller can read back straight away.
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		 pre.edit().putInt(key,value).commit();
		 return pre;
    }  
    
    /**  
     * 往preference中写入boolean类型数据  
     * @param context  
     * @param key  
     * @param value  
     */
    public static SharedPreferences saveBoolean(Context context, String key, boolean value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		 pre.edit().putBoolean(key,value).commit();
		 return pre;
    }
    /**  
     * 从preference 获取 String 类型数据  
     * @param context  
     * @param key  
     * @param value 默认值
     */
    public static String getString(Context context, String key, String value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The default is returned only when the key is absent.
		return pre.getString(key,value);
    }
    /**  
     * 从preference 获取 Integer 类型数据  
     * @param context  
     * @param key  
     * @param value 默认值
     */
    public static int getInt(Context context, String key, int value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return pre.getInt(key,value);
    }
    /**  
     * 从preference 获取 Boolean 类型数据  
     * @param context  
     * @param key  
     * @param value 默认值
     */
    public static boolean getBoolean(Context context, String key, boolean value) {  
        SharedPreferences pre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return pre.getBoolean(key,value);
    }
}
