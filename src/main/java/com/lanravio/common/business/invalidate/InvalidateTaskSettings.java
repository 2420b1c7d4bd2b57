/*
 * Callbacks for session invalidation: hooks around execution, a typed result list, and a logout
 * action.
 */
package com.lanravio.common.business.invalidate;

import java.util.List;

public interface InvalidateTaskSettings<T> {

    void onPreExecute();

    void onPostExecute(List<T> array);

    void logoutSession();

}
