/*
 * Asks the host to show a top snackbar for a string resource id.
 */
package com.lanravio.common.ui.customgallery;

public interface OnTopSnackBarShowListener {
  void onTopSnackBarShow(int messageId);
}
