/*
 * Keeps one kindergarten for the app in a lazily created singleton. LoadKindergartenDataTask
 * fetches the kindergarten list and stores its first entry there, and getKindergarten returns it
 * to any caller afterwards.
 */
package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.kindergartens.GetKindergartens;
import com.lanravio.common.pojo.Kindergarten;

import java.util.List;

/**
 * This singleton keeps the kindergarten of the signed-in user.
 */
public class KindergartenBusiness {

    private static volatile KindergartenBusiness instance = null;

    /**
     * volatile so that a value written by the loading task is seen by readers on other threads.
     */
    private volatile Kindergarten kindergarten;

    public static KindergartenBusiness getInstance() {
        KindergartenBusiness result = instance;
        if (result == null)
            synchronized (KindergartenBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new KindergartenBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @return the kindergarten loaded last; null until LoadKindergartenDataTask succeeded
     */
    public Kindergarten getKindergarten() {
        return kindergarten;
    }

    /**
     * Loads the kindergartens of the session and keeps the first one.
     */
    abstract public static class LoadKindergartenDataTask extends NetworkAsyncTask<List<Kindergarten>> {

        @Override
        protected List<Kindergarten> doNetworkTask() throws Exception {
            List<Kindergarten> kindergartens = GetKindergartens.getKindergartens();
            // A null or empty answer keeps the kindergarten stored before rather than clearing it,
            // and the full list is still returned to the task.
            if (kindergartens != null && !kindergartens.isEmpty()) {
                getInstance().kindergarten = kindergartens.get(0);
            }
            return kindergartens;
        }
    }
}
