/*
 * Keeps shared instances per class, keyed by the class's hash code. Instances are created by
 * reflection through a no-argument constructor, which may be private. get returns a cached
 * instance if one exists, and otherwise a new one that is not stored. getOrCreate with create true
 * stores what it builds, so later calls get the same object.
 */
package com.zendarel.ta.common.display;

import android.util.SparseArray;

import com.zendarel.ta.lib.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 对象共享缓存。
 */
public class ObjectCache {
    private SparseArray<Object> objects = new SparseArray<Object>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        Object cached = objects.get(type.hashCode());
        if (cached != null) {
            return (T) cached;
        }
        return getOrCreate(type, false);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getOrCreate(Class<T> type, boolean create) {
        Object result = null;
        Logger.debug("ObjectMap(%s) Size %s", hashCode(), objects.size());
        if (create) {
            result = objects.get(type.hashCode());
            if (result != null) {
                Logger.debug("Hit the Object(%d) Cache.", result.hashCode());
                return (T) result;
            }
        }

        // Any constructor failure is printed and null is returned. An exception thrown by the
        // constructor arrives wrapped in InvocationTargetException.
        if (result == null) {
            try {
                Constructor<T> cons = type.getDeclaredConstructor();
                cons.setAccessible(true);
                result = cons.newInstance();
                if (create) {
                    Logger.debug("Set the Object(%d) to Cache.", type.hashCode());
                    objects.put(type.hashCode(), result);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return (T) result;
    }

    /**
     * Removes the class from the cache, so the next getOrCreate with create true builds a new
     * instance.
     */
    public void remove(Class type) {
        objects.remove(type.hashCode());
    }

    public void clear() {
        objects.clear();
    }

}
