/*
 * Group subclass that adds nothing to what Group defines.
 */
package com.lanravio.common.pojo;

public class TeacherGroup extends Group {
}
