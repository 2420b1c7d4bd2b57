/*
 * Fetches a kindergarten's daily report settings and turns the response's flags into a DRSettings.
 * Each enabled category becomes a CategoryRes with a fixed name and priority. The overall enabled
 * flag and the kindergarten id are copied as well.
 */
package com.lanravio.common.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.CategoryRes;
import com.lanravio.common.pojo.DRSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDRSetting extends Webservice<DRSettings> {

    public static DRSettings getSettings(long mKindergartenId) throws CommonKindieException {
        return new GetDRSetting().getObjects("kindergartens/" + mKindergartenId + "/daily-report-settings");
    }

    @Override
    public DRSettings parseJsonFromServer(JSONObject data) throws JSONException {

        DRSettings res = new DRSettings();
        List<CategoryRes> result = new ArrayList<CategoryRes>();

        // Boolean.valueOf is true only for the text "true" in any letter case. A JSON true
        // stringifies to that text, while a missing key or any other value counts as false.
        if (Boolean.valueOf(data.optString("activities"))) {
            // The list follows the order of these checks, not priority order. The priorities run
            // activities 1, meals 2, bathroom 3, mood 4, naps 5, medication 6 and notes 7, so
            // ordering for display needs a sort by priority.
            CategoryRes work = new CategoryRes();
            work.setName("activities");
            work.setPriority(1);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("bathroom"))) {
            CategoryRes work = new CategoryRes();
            work.setName("bathroom");
            work.setPriority(3);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("meals"))) {
            CategoryRes work = new CategoryRes();
            work.setName("meals");
            work.setPriority(2);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("medication"))) {
            CategoryRes work = new CategoryRes();
            work.setName("medication");
            work.setPriority(6);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("mood"))) {
            CategoryRes work = new CategoryRes();
            work.setName("mood");
            work.setPriority(4);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("naps"))) {
            CategoryRes work = new CategoryRes();
            work.setName("naps");
            work.setPriority(5);
            result.add(work);
        }

        if (Boolean.valueOf(data.optString("notes"))) {
            CategoryRes work = new CategoryRes();
            work.setName("notes");
            work.setPriority(7);
            result.add(work);
        }

        // When the flag is not "true", enabled keeps whatever value DRSettings starts with.
        if (Boolean.valueOf(data.optString("enabled"))) {
            res.setEnabled(true);
        }

        // A missing or non-numeric kindergarten value becomes 0.
        res.setKindergartenId(data.optInt("kindergarten", 0));

        res.setCategoryResList(result);

        return res;
    }
}
