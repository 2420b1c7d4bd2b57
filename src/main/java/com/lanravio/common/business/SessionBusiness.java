package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.session.GetSession;
import com.lanravio.common.pojo.Session;

/**
 * Session of the signed-in user.
 */
public class SessionBusiness {

    /**
     * Loads the current session; its self link points at the signed-in teacher or carer.
     */
    abstract public static class GetSessionTask extends NetworkAsyncTask<Session> {

        @Override
        protected Session doNetworkTask() throws Exception {
            // Nothing is kept; every run fetches the session again.
            return GetSession.getSession();
        }
    }
}
