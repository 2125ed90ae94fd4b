/*
 * Switches which fragment is visible in R.id.fragment_container. Each key's fragment is created
 * through FragmentUtil.initFragmentByKey the first time it is shown and is kept in a SparseArray
 * after that, so later shows reuse it and its state survives switches. Only the fragment shown
 * last is tracked, and it is hidden in the same transaction that adds or shows the next one.
 */
package com.evrotia.app.gzrffc.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.evrotia.app.gzrffc.R;

/**
 * 在R.id.fragment_container中切换Fragment。每个key的Fragment只创建一次并缓存，切换时隐藏当前的、
 * 显示目标的，不会销毁
 */
public class CacheFragmentTransaction {

    private FragmentManager manager;
    private SparseArray<Fragment> fragments;
    /**
     * Fragment from the last committed show; null until the first show succeeds.
     */
    private Fragment current;

    /**
     * @param initialCapacity 缓存的初始容量
     */
    public CacheFragmentTransaction(FragmentActivity activity, int initialCapacity) {
        manager = activity.getSupportFragmentManager();
        fragments = new SparseArray<Fragment>(initialCapacity);
    }

    /**
     * 显示key对应的Fragment，key没有对应的Fragment时不做任何事
     */
    public void show(int key) {
        Fragment fragment = fragments.get(key);
        FragmentTransaction ft = manager.beginTransaction();
        if (fragment == null) {
            fragment = FragmentUtil.initFragmentByKey(key);
            if (fragment == null) {
                return;
            }
            fragments.put(key, fragment);
            ft.add(R.id.fragment_container, fragment);
        } else {
            ft.show(fragment);
        }
        // Showing the key that is already current skips the hide, so one fragment is never both
        // shown and hidden in the same transaction.
        if (current != null && current != fragment) {
            ft.hide(current);
        }
        ft.commit();
        current = fragment;
    }
}
