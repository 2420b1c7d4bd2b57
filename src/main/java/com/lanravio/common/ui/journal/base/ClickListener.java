/*
 * Callback that BaseListAdapter invokes with the clicked row's ItemClick.
 */
package com.lanravio.common.ui.journal.base;

public interface ClickListener {

    void onClickListener(ItemClick item);

}
