/*
 * Declares one method through which an implementing type supplies a tag string.
 */
package com.lanravio.common.pojo;

public interface DailyReportTagger {
    String getTag();
}
