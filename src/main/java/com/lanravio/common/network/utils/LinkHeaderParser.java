/*
 * Splits a Link header string into Link objects in header order, each holding its URL and its
 * parameters under lowercase names. parse moves one cursor through the string: it finds the next
 * bracketed URL, then reads ';' parameters until a comma outside quotes ends that link.
 * nextSeparator bounds parameter names and unquoted values.
 */
package com.lanravio.common.network.utils;

/**
 * Parses an HTTP Link header (RFC 5988), e.g.
 * {@code <https://host/api/v1/calendar?date=2015-03-02>; rel="previous", <...>; rel="next"}.
 * Commas and semicolons inside the URL brackets or inside quoted values are kept.
 */
public class LinkHeaderParser {

    /**
     * A null header gives an empty LinkHeader. A '<' with no '>' after it stops parsing and keeps
     * the links read so far. For <a>; rel="next", <b>; rel=prev the result is link a with rel next
     * and link b with rel prev.
     */
    public LinkHeader parse(String header) {
        LinkHeader linkHeader = new LinkHeader();
        if (header == null) {
            return linkHeader;
        }
        int pos = 0;
        int length = header.length();
        while (pos < length) {
            int start = header.indexOf('<', pos);
            if (start < 0) {
                break;
            }
            int end = header.indexOf('>', start);
            if (end < 0) {
                break;
            }
            // The URL ends at the first '>' rather than at a ',', so commas inside the brackets
            // stay in it; trim drops spaces at its ends.
            Link link = new Link(header.substring(start + 1, end).trim());
            pos = end + 1;
            // parameters up to the next comma outside quotes
            while (pos < length) {
                char c = header.charAt(pos);
                if (c == ',') {
                    pos++;
                    break;
                }
                if (c != ';') {
                    pos++;
                    continue;
                }
                int eq = header.indexOf('=', pos);
                int nextSep = nextSeparator(header, pos + 1);
                // The '=' found may belong to a later parameter or link, so it counts only when it
                // comes before the next separator. Otherwise the parameter has no value and the
                // cursor jumps to that separator.
                if (eq < 0 || eq > nextSep) {
                    pos = nextSep;
                    continue;
                }
                // Lowercasing lets Rel and rel reach setParameter under one name; it uses the
                // default locale.
                String name = header.substring(pos + 1, eq).trim().toLowerCase();
                int valueStart = eq + 1;
                while (valueStart < length && header.charAt(valueStart) == ' ') {
                    valueStart++;
                }
                String value;
                // A quoted value runs to the closing quote, so ';' and ',' inside it stay in the
                // value. With no closing quote it runs to the end of the header.
                if (valueStart < length && header.charAt(valueStart) == '"') {
                    int close = header.indexOf('"', valueStart + 1);
                    if (close < 0) {
                        close = length;
                    }
                    value = header.substring(valueStart + 1, close);
                    // When the quote was missing, close is length, and Math.min keeps pos at
                    // length.
                    pos = Math.min(close + 1, length);
                } else {
                    int valueEnd = nextSeparator(header, valueStart);
                    value = header.substring(valueStart, valueEnd).trim();
                    pos = valueEnd;
                }
                link.setParameter(name, value);
            }
            linkHeader.getLinks().add(link);
        }
        return linkHeader;
    }

    /**
     * Index of the next ';' or ',' from the given position, or the header length.
     */
    private static int nextSeparator(String header, int from) {
        for (int i = from; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == ';' || c == ',') {
                return i;
            }
        }
        // Returning the length when there is no separator lets callers use the result both as a
        // substring end and as a loop bound.
        return header.length();
    }
}
