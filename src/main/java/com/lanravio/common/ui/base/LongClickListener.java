/*
 * Callback contract for a long press on a list row, given as an ItemClick.
 */
package com.lanravio.common.ui.base;

public interface LongClickListener {
    void onLongClickListener(ItemClick i);
}
