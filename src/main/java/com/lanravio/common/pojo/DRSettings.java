/*
 * Says whether the daily report is enabled for one kindergarten and holds its categories as
 * CategoryRes objects. The list is stored as given: nothing here sorts or filters it, so any order
 * by priority comes from whoever fills it.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Daily report settings of a kindergarten: the enabled categories, in the order of their priority.
 */
public class DRSettings implements Serializable {

    private boolean enabled;
    private int kindergartenId;
    private List<CategoryRes> categoryResList;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(int kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    public List<CategoryRes> getCategoryResList() {
        return categoryResList;
    }

    public void setCategoryResList(List<CategoryRes> categoryResList) {
        this.categoryResList = categoryResList;
    }
}
