/*
 * Mutable holder for one page of LinksResources and a flag telling whether that page is the last.
 * The list stays null until it is set.
 */
package com.lanravio.common.pojo;

import java.util.List;

public class ResourcesResponse {
    private boolean isLastPage;
    private List<LinksResources> resources;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<LinksResources> getResources() {
        return resources;
    }

    public void setResources(List<LinksResources> resources) {
        this.resources = resources;
    }
}
