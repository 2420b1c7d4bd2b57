/*
 * Fetches the full daily report for a child and date, sending childId and the date as yyyy-MM-dd
 * in the query string. The whole response is handed to GeneralParser.parserItem.
 */
package com.lanravio.common.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.GeneralParser;
import com.lanravio.common.pojo.GeneralDailyRes;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRDaily extends Webservice<GeneralDailyRes> {

    public static GeneralDailyRes getItem(Long childId, DateTime time) throws CommonKindieException {
        return new GetDRDaily().getObjects("daily-report/full?childId=" + childId + "&date=" + time.toString("yyyy-MM-dd"));
    }

    @Override
    public GeneralDailyRes parseJsonFromServer (JSONObject data) throws JSONException {
        return GeneralParser.parserItem(data);
    }
}
