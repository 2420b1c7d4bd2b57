/*
 * Derives a child's attendance status, effective place and effective group from its fields,
 * falling back to the kindergarten's default attendance when no presence is recorded.
 */
package com.lanravio.common.business;

import com.lanravio.common.pojo.Child;

/**
 * This class stores methods used to retrieve information related
 * to a Child from his parameters (currentPlace, Presence, ...)
 */
public class ChildHelper {

    public static final int SIGNED_IN = 1;
    public static final int SIGNED_OUT = 2;
    public static final int ABSENT = 3;

    private ChildHelper() {}

    /**
     * A current place id other than 0 or -1 means signed in, whatever the presence says; e.g.
     * place 5 gives SIGNED_IN, while place 0 with presence status ABSENT gives ABSENT.
     */
    public static int getStatus(Child child) {
        if (child.getCurrentPlaceId() != 0 && child.getCurrentPlaceId() != -1)
            return SIGNED_IN;
        else if (child.getPresence() == null) { // no presence: fall back to the kindergarten's default attendance
            if (KindergartenBusiness.getInstance().getKindergarten() != null && (KindergartenBusiness.getInstance().getKindergarten() == null || !KindergartenBusiness.getInstance().getKindergarten().getDefaultAttendance().equals("ABSENT")))
                return SIGNED_OUT;
            else
                return ABSENT;
        } else {
            if (child.getPresence().getStatus().equals("ABSENT"))
                return ABSENT;
            else
                return SIGNED_OUT;
        }
    }

    public static long getPlace(Child child) {
        if (getStatus(child) != ABSENT)
            return child.getCurrentPlaceId();
        else {
            // An absent child at place 0 is reported as place -1, so 0 comes back only for
            // children who are not absent.
            if (child.getCurrentPlaceId() == 0)
                return -1;
            else
                return child.getCurrentPlaceId();
        }
    }

    public static long getCurrentGroup(Child child) {

        // A temporary group id of 0 means none, so the regular group applies; e.g. temporary 7
        // overrides group 3.
        if (child.getTemporaryGroupId() == 0)
            return child.getGroupId();
        else
            return child.getTemporaryGroupId();
    }

}
