/*
 * Holds a list of path ids and a list of path titles in private fields with no accessors.
 */
package com.lanravio.common.pojo.curriculum;

import java.util.List;

public class PostInfo {
    private List<Integer> pathId;
    private List<String> pathTitle;


}
