/*
 * Adds nothing to ChildContainer; all state and behavior is inherited.
 */
package com.lanravio.teacherapp.pojo;

import com.lanravio.common.pojo.ChildContainer;

public class Category extends ChildContainer {

}
