/*
 * Callback that BaseListAdapter calls with each row tap's details.
 */
package com.lanravio.common.ui.base;

public interface ClickListener {
  void onClickListener(ItemClick i);
}
