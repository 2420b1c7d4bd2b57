/*
 * Observable base for businesses that return lists of child containers, optionally forcing a
 * reload.
 */
package com.lanravio.common.business;

import com.lanravio.common.pojo.ChildContainer;

import java.util.List;
import java.util.Observable;

public abstract class ContainerBusiness<T extends ChildContainer> extends Observable {
    abstract public List<T> getContainers(boolean forceReload);
}
