/*
 * Three values select what a search covers: child nicknames, subjects or messages.
 */
package com.lanravio.common.ui.messages.search;

public enum SearchMode {
    CHILD_NICKNAME,
    SUBJECT,
    MESSAGES
}
