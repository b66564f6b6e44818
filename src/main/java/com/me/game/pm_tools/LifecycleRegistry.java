/*
 * Keeps items of type T in a list deduplicated by identity, plus maps that group items by key and
 * by Context and record each item's keys. Null entries met while scanning a list are removed.
 * removeByContext unwinds one Context's items from the list and from the key lists recorded for
 * them in keysByItem, dropping key lists that end up empty.
 */
package com.me.game.pm_tools;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 生命周期持有泛型类 */
public class LifecycleRegistry<T> {

    public List<T> items = new ArrayList<T>();

    public Map<Object, List<T>> listsByKey = new ConcurrentHashMap<Object, List<T>>();

    public Map<T, List<Object>> keysByItem = new ConcurrentHashMap<T, List<Object>>();

    public Map<Context, List<T>> itemsByContext = new ConcurrentHashMap<Context, List<T>>();

    private boolean isItemsEmpty() {
        return items.isEmpty();
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    public synchronized void addItem(T o) {
        if (containsAndPrune(items, o)) {
            return;
        }

        items.add(o);
    }

    public synchronized void addItemTo(List<T> list, T o) {
        if (containsAndPrune(list, o)) {
            return;
        }

        list.add(o);
    }

    /**
     * Matches by identity, not equals(); nulls are pruned only up to the match, so for [null, A,
     * null] and A the first null is dropped, true is returned and the last null stays.
     */
    public boolean containsAndPrune(List list, T o) {
        // 迭代器
        Iterator iterator = list.iterator();

        //是否无效，无效则删除
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }
            //且不要重复添加
            if (o == item) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only items and listsByKey are cleared; keysByItem and itemsByContext keep their entries.
     */
    public void clearAll() {
        items.clear();
        listsByKey.clear();
    }

    /** 释放指定键下持有的所有引用 */
    public void clearKey(Object key) {
        // The removed list object is also cleared, so any other holder of it sees it empty.
        List<T> itemList = listsByKey.remove(key);
        if (itemList != null) {
            itemList.clear();
        }
    }

    /**
     * A key list is dropped when it is missing or when this removal empties it; each item's key
     * list is cleared after use.
     */
    public void removeByContext(Context context) {
        List<T> list = itemsByContext.remove(context);
        if (list != null) {
            for (T o : list) {
                items.remove(o);
                List<Object> keys = keysByItem.remove(o);
                if (keys != null) {
                    for (Object key : keys) {
                        List<T> itemList = listsByKey.get(key);
                        if (itemList != null) {
                            itemList.remove(o);
                            if (itemList.isEmpty()) {
                                listsByKey.remove(key);
                            }
                        } else {
                            listsByKey.remove(key);
                        }
                    }
                    keys.clear();
                }
            }
        }
    }

    public synchronized void removeItem(T o) {
        removeFrom(items, o);
    }

    /**
     * Removes every identical occurrence of o along with every null, and prints rather than throws
     * any error.
     */
    public synchronized void removeFrom(List<T> list, T o) {
        try {
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                T item = iterator.next();
                if (item == null) {
                    iterator.remove();
                    continue;
                }
                if (o == item) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the reference exists and its referent has not been cleared.
     */
    public static boolean isReferenceAlive(Reference reference) {
        return reference != null && reference.get() != null;
    }

    //递归向上查找可执行方法
    private void invokeInHierarchy(final Object o, final Class c, Method method, Object... params) {
        try {

            if (c == Object.class) {
                return;
            }

            Class[] types = method.getParameterTypes();

            c.getDeclaredMethod(method.getName(), types).invoke(o, params);

        } catch (Exception e) {

            Class superClass = c.getSuperclass();

            if (superClass != Object.class) {
                //递归向上查找
                invokeInHierarchy(o, superClass, method, params);
            }
        }
    }
}
