package com.lanravio.common.network;

import com.lanravio.common.network.utils.Link;
import com.lanravio.common.network.utils.LinkHeader;
import com.lanravio.common.network.utils.LinkHeaderParser;
import com.lanravio.common.pojo.PaginatedResource;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;

/**
 * A list request whose next page is announced in the HTTP Link header (rel="next"); the absolute
 * URL is stored as the result's linkNext and fetched later with getObjectsFromUrl.
 */
public abstract class GetPaginatedResource<T extends PaginatedResource> extends Webservice<T> {

    @Override
    protected T responseOk(HttpResponse resp) throws IOException {
        T resource = super.responseOk(resp);
        // A null body skips the Link headers.
        if (resource == null) {
            return null;
        }
        LinkHeaderParser lhp = new LinkHeaderParser();
        // Every Link header and every link is read; with several rel="next" links, the last one
        // wins.
        for (Header header : resp.getHeaders("Link")) {
            LinkHeader lh = lhp.parse(header.getValue());
            for (Link link : lh.getLinks()) {
                // The constant goes first so a link without a rel does not throw.
                if ("next".equals(link.getRelationship())) {
                    resource.setLinkNext(link.getHref());
                }
            }
        }
        return resource;
    }
}
