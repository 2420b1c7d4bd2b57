/*
 * Callbacks the presenter uses to replace or extend the shown resource list, report errors and
 * progress, and pass back each request subscription so the view can cancel it.
 */
package com.lanravio.teacherapp.ui.childprofile.ChildMyResources;

import com.lanravio.common.pojo.LinksResources;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface ChildMyResourcesView {
    void setResourcesList(List<LinksResources> resources);
    void addItemsToResourcesList(List<LinksResources> resources);
    void showError(Throwable throwable);
    void addDisposable(Disposable disposable);
    void showProgressBar(boolean show);
    void showEmptyResourcesMessage(boolean show);
}
