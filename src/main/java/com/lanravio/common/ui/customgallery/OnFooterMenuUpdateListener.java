/*
 * Lets a fragment ask the host to refresh its footer selection controls.
 */
package com.lanravio.common.ui.customgallery;

public interface OnFooterMenuUpdateListener {
  void onFooterMenuUpdate();
}
