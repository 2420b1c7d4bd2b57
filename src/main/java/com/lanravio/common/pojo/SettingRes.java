/*
 * ChildContainer subclass that adds no fields or behaviour of its own.
 */
package com.lanravio.common.pojo;

public class SettingRes extends ChildContainer {
}
