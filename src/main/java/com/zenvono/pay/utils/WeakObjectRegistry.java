/*
 * Hands out int handles equal to an object's hashCode and maps them back while only weak
 * references are held. Registering a second object with the same hashCode replaces the first
 * entry. Cleared references are removed when they are resolved.
 */
package com.zenvono.pay.utils;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class WeakObjectRegistry {
    private static SparseArray<WeakReference<?>> weakRefs;
    static {
        weakRefs = new SparseArray<>();
    }
    public static int register(Object object) {
		int hashCode=object.hashCode();
        weakRefs.put(hashCode, new WeakReference<>(object));
		return hashCode;
    }
    public static Object resolve(int hash) {
        WeakReference<?> weakRef = weakRefs.get(hash);
        if (weakRef != null && weakRef.get() != null) {
            return weakRef.get();
        } else {
            if (weakRef != null) {
                weakRefs.remove(hash);
            }
            return null;
        }
    }
}
