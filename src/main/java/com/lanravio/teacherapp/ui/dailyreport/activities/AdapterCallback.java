/*
 * Callback through which an adapter passes a single ActivityRes back to its host.
 */
package com.lanravio.teacherapp.ui.dailyreport.activities;

import com.lanravio.common.pojo.ActivityRes;

public interface AdapterCallback {
    void onMethodCallback(ActivityRes items);
}
