package com.lanravio.common.pojo;

/**
 * One page of a list the server returns page by page; linkNext is the absolute URL of the next
 * page, null on the last one.
 */
public class PaginatedResource {

    /**
     * Follow this URL as it is to load the next page, and stop when it is null.
     */
    private String linkNext;

    public String getLinkNext() {
        return linkNext;
    }

    public void setLinkNext(String linkNext) {
        this.linkNext = linkNext;
    }
}
