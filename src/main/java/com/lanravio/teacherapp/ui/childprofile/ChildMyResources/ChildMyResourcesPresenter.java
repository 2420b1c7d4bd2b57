/*
 * Loads a child's resource links page by page on a background thread and passes the results to a
 * ChildMyResourcesView on the main thread. It tracks the next page number, whether the server
 * reported the last page, and a loading flag that the view's scroll listener reads and sets to
 * keep page requests from overlapping.
 */
package com.lanravio.teacherapp.ui.childprofile.ChildMyResources;

import com.lanravio.common.network.resources.GetChildResources;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChildMyResourcesPresenter {
    private final ChildMyResourcesView view;
    private int currentPage = 1;
    private boolean isLastPage = false;
    private boolean isLoading = false;

    /**
     * Starts the first load at once, so the view must already be able to show progress and take
     * disposables when this constructor runs.
     */
    public ChildMyResourcesPresenter(ChildMyResourcesView view, Long childId) {
        this.view = view;
        loadResources(childId);
    }

    public void loadResources(long childId) {
        // Resets the counter so a refresh starts over; after a successful load it becomes 2.
        currentPage = 1;
        Disposable d = Observable.fromCallable(() -> GetChildResources.getChildResources(childId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> view.showProgressBar(true))
                .doAfterTerminate(() -> view.showProgressBar(false))
                .subscribe(response -> {
                    view.setResourcesList(response.getResources());
                    setLastPage(response.isLastPage());
                    updatePageCounter();
                    }, //onSuccess
                        view::showError // onError
                );
        view.addDisposable(d);
    }

    /**
     * With the counter at 2 after the first load the offset is (2 - 1) * 30 = 30, then 60 on the
     * following call.
     */
    public void loadMoreResources(long childId) {
        // The counter already points past the last loaded page; the call takes the offset of its
        // first item, in pages of 30.
        Disposable d = Observable.fromCallable(() -> GetChildResources.getChildResources(childId, (currentPage - 1) * 30))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> view.showProgressBar(true))
                .doAfterTerminate(() -> view.showProgressBar(false))
                .subscribe(response -> {
                    view.addItemsToResourcesList(response.getResources());
                    setLastPage(response.isLastPage());
                    updatePageCounter();
                    // Cleared on success and on error, so later pages can still load.
                    setLoading(false);
                    }, //onSuccess
                        throwable -> {
                            setLoading(false);
                            view.showError(throwable);
                        } // onError
                );
        view.addDisposable(d);
    }

    public void updatePageCounter() {
        // Advanced once after each successful load and never on error, so a failed page is
        // requested with the same offset next time.
        currentPage += 1;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
