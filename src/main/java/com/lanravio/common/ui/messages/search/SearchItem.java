/*
 * Search results report one of three integer kinds through a shared getter.
 */
package com.lanravio.common.ui.messages.search;

public interface SearchItem {
    int TYPE_CHILD_NICKNAME = 0;
    int TYPE_SUBJECT = 1;
    int TYPE_MESSAGE = 2;

    int getType();
}
