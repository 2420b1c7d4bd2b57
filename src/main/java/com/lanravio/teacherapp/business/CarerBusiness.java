/*
 * Wraps the request for one child's carers in a teacher-app network task. The task keeps the child
 * id given to its constructor and, in doNetworkTask, passes it to GetChildCarer.getCarers. It
 * returns the list that call gives back and lets any exception propagate.
 */
package com.lanravio.teacherapp.business;

import com.lanravio.common.network.carers.GetChildCarer;
import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;

import java.util.List;

/**
 * Carers of the children.
 */
public class CarerBusiness {

    /**
     * Loads the carers of one child.
     */
    public static class LoadCarers extends NetworkAsyncTaskTeacher<List<ChildCarer>> {

        /**
         * Set by the constructor and read only when the request runs.
         */
        protected long childId;

        public LoadCarers(long childId) {
            this.childId = childId;
        }

        @Override
        protected List<ChildCarer> doNetworkTask() throws Exception {
            return GetChildCarer.getCarers(childId);
        }
    }
}
