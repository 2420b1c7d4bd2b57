package com.lanravio.common.pojo;

/**
 * A place children are signed in to. type is "NORMAL" or "NAP_ROOM"; a temporary place carries
 * its validity date. nameRes is the string resource of a place made by the app itself, 0 otherwise.
 */
public class Place extends ChildContainer {

    public static final String TYPE_NAP_ROOM = "NAP_ROOM";

    private String address;
    private String type;
    /**
     * Kept as a string and not parsed here.
     */
    private String validityDate;
    private int nameRes;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    /**
     * False for a null type and for any value other than exactly "NAP_ROOM", as equals is
     * case-sensitive.
     */
    public boolean isNapRoom() {
        return TYPE_NAP_ROOM.equals(type);
    }
}
