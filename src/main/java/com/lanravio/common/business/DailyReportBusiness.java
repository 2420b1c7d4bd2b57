package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.daily.GetDRDaily;
import com.lanravio.common.network.daily.GetDRSetting;
import com.lanravio.common.pojo.DRSettings;
import com.lanravio.common.pojo.GeneralDailyRes;

import org.joda.time.DateTime;

/**
 * This singleton keeps the daily-report settings of the kindergarten. The settings are static,
 * so the teacher app's subclass reads what these tasks stored.
 */
public class DailyReportBusiness {

    private static volatile DailyReportBusiness instance = null;

    /**
     * Static, so a subclass instance reads the same settings the task stored.
     */
    private static volatile DRSettings settings;

    protected DailyReportBusiness() {
    }

    /**
     * Always creates the base class, never a subclass.
     */
    public static DailyReportBusiness getInstance() {
        DailyReportBusiness result = instance;
        if (result == null)
            synchronized (DailyReportBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new DailyReportBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @return the settings loaded last; null until LoadDRSettingsTask succeeded
     */
    public DRSettings getSettings() {
        return settings;
    }

    /**
     * Loads and keeps the daily-report settings of a kindergarten.
     */
    abstract public static class LoadDRSettingsTask extends NetworkAsyncTask<DRSettings> {

        private final long kindergartenId;

        /**
         * The Long is unboxed here, so a null id throws NullPointerException when the task is
         * built.
         */
        public LoadDRSettingsTask(Long kindergartenId) {
            this.kindergartenId = kindergartenId;
        }

        @Override
        protected DRSettings doNetworkTask() throws Exception {
            DRSettings result = GetDRSetting.getSettings(kindergartenId);
            // A null answer keeps the previous settings instead of clearing them.
            if (result != null) {
                settings = result;
            }
            return result;
        }
    }

    /**
     * Loads the whole daily report of one child for one day.
     */
    abstract public static class GetDailyForChildAsyncTask extends NetworkAsyncTask<GeneralDailyRes> {

        protected Long childId;
        protected DateTime date;

        public GetDailyForChildAsyncTask(Long childId, DateTime date) {
            this.childId = childId;
            this.date = date;
        }

        @Override
        protected GeneralDailyRes doNetworkTask() throws Exception {
            // Nothing is stored; the report is only returned.
            return GetDRDaily.getItem(childId, date);
        }
    }
}
