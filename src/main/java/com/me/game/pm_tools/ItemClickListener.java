/*
 * Click callback carrying the clicked view, its position and its data item.
 */
package com.me.game.pm_tools;

import android.view.View;

/** 通用版点击监听器 */
public interface ItemClickListener<T> {

    void onItemClick(View v, int pos, T data);
}
