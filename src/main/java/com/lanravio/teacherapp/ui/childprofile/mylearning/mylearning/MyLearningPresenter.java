/*
 * Downloads a child's learning history on a background thread, tags its colors and learning areas,
 * and feeds it to a MyLearningView. The constructor subscribes at once. The observer shows
 * progress when subscribed and fills the list in onNext. In onComplete it builds the PathView,
 * flattens the tree into unpackCurriculums and marks learned nodes. Clicking a node that has
 * children replaces the list with those children and extends the path. pathView stays null until
 * loading completes, and each caller except setPathSection checks for that.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning;

import com.lanravio.common.network.curriculums.GetCurriculums;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.ui.childprofile.mylearning.custom.PathView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyLearningPresenter {

    /**
     * The latest downloaded tree. It is null until onNext and is also what the search screen
     * receives.
     */
    private Curriculums curriculums;

    private final MyLearningView myLearningView;

    private PathView pathView;

    /**
     * Every node of the tree in pre-order, filled once in onComplete, so that marckLearned can
     * visit parents and children in plain loops.
     */
    private final List<Curriculum> unpackCurriculums;

    private Observer<Curriculums> observer;

    public MyLearningPresenter(MyLearningView myLearningView, long childId) {
        this.myLearningView = myLearningView;
        unpackCurriculums = new ArrayList<>();
        initObserver();
        // Subscribing here means that creating the presenter starts the network call. The fragment
        // only creates it for a nonzero child id.
        downloadCurriculums(childId).subscribe(observer);
    }

    public void clickedItem(ItemClick<?> item) { // Обрабатываем клик
        // The cast assumes the adapter wraps Curriculum items. Clicks on leaves, whose next list
        // is empty, change nothing.
        Curriculum clickItem = (Curriculum) item.getItem();
        if (!clickItem.getNextList().isEmpty()) { // Если элемент содержит дочерние - показываем их
            myLearningView.updateList(clickItem.getNextList());
            // pathView is created in onComplete, so it is null until loading finishes.
            if (pathView != null) {
                pathView.setPathImage();
                pathView.setPath(clickItem);
            }
        }
    }

    public Curriculums provideCurriculums() {
        return curriculums;
    }

    /**
     * Unlike clickedItem, there is no pathView check here, so this needs loading to have
     * completed.
     */
    public void setPathSection(Curriculum curriculum) {
        pathView.setPathImage();
        pathView.setPath(curriculum);
    }

    private void initObserver() {
        observer = new Observer<Curriculums>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The disposable is registered with the view first, so the fragment's onPause can
                // cancel the download.
                myLearningView.addDispose(d);
                myLearningView.showProgress();
                myLearningView.hideLayout();
            }

            @Override
            public void onNext(Curriculums value) {
                curriculums = value;
                myLearningView.updateList(curriculums.getCurriculums());
            }

            @Override
            public void onError(Throwable e) {
                // After an error onComplete is not called, so pathView remains null.
                myLearningView.hideProgress();
                myLearningView.showErro(e);
            }

            @Override
            public void onComplete() {
                myLearningView.hideProgress();
                myLearningView.showLayout();
                // Built only here, after the tree is final, which is why pathView is null before
                // completion or after an error.
                pathView = new PathView(curriculums, myLearningView);
                unpackCurriculums(curriculums.getCurriculums());
                marckLearned();
            }
        };
    }


    /**
     * Depth-first pre-order: each node is added before its children. For A with children B and C,
     * where B has child D, the list becomes A, B, D, C. Both branches add the node; they differ
     * only in the recursion.
     */
    private void unpackCurriculums(List<Curriculum> curriculums) { // Является рекурсивным методом разворачивающим элементы списка
        for (Curriculum curriculum : curriculums) {
            if (curriculum.getNextList().isEmpty()) {
                unpackCurriculums.add(curriculum);
            } else {
                unpackCurriculums.add(curriculum);
                unpackCurriculums(curriculum.getNextList());
            }
        }
    }

    private void marckLearned() { // Метод проставляет выучные элементы во всем списке
        // First pass: mark each node whose id is in the server's history list. A null history list
        // marks nothing.
        for (Curriculum curriculum : unpackCurriculums) {
            if (curriculums.getHistorySelectedItems() != null) {
                if (curriculums.getHistorySelectedItems().contains(curriculum.getId())) {
                    curriculum.setHistorySelected(true);
                }
            }
        }
        // Second pass: a parent is marked when every direct child is marked. Pre-order visits
        // parents before children, so one pass lifts marks one level. For A→B→D with only D
        // marked, pass one marks B and pass two marks A. Four passes carry marks at most four
        // levels up.
        for (int i = 0; i != 4; i++) { // Цикл для проставления классам если все дочерние выучены у него еще нет - четыре раза
            for (Curriculum curriculum : unpackCurriculums) {
                if (!curriculum.getNextList().isEmpty()) {
                    boolean done = true;
                    for (Curriculum child : curriculum.getNextList()) {
                        if (!child.isHistorySelected()) {
                            done = false;
                            break;
                        }
                    }
                    if (done) { // Если все дочерние выучены проставляем у родителя
                        curriculum.setHistorySelected(true);
                    }
                }
            }
        }
    }

    private Observable<Curriculums> downloadCurriculums(long childId) {
        // The blocking getLearningHistory call runs on the io scheduler and results are delivered
        // on the main thread, so the observer's view calls run on the UI thread.
        return Observable.
                fromCallable(() -> GetCurriculums.getLearningHistory(String.valueOf(childId))).
                map((Curriculums map) -> {
                    // This inner stream runs synchronously on the same io thread via blockingGet.
                    // Each top-level item gets the fixed color, and its direct children are
                    // flagged as learning areas, which the view holder uses to color their text.
                    // Deeper levels are left untouched.
                    List<Curriculum> lastList = Observable.
                            fromIterable(map.getCurriculums()).
                            map((Curriculum curriculum) -> {
                                curriculum.setColor("#51c0e1");
                                if (!curriculum.getNextList().isEmpty()) { // Проверяем есть ли в списке другие вложенные списки
                                    List<Curriculum> nextList = curriculum.getNextList();
                                    for (Curriculum curriculum1 : nextList) {
                                        curriculum1.setLearningArea(true);
                                    }
                                }
                                return curriculum;
                            }).
                            toList().
                            blockingGet();
                    map.setCurriculums(lastList);
                    return map;
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The path is cleared before the search screen opens. pathView is null until loading
     * completes, hence the check.
     */
    public void onSearchClick() {
        if (pathView != null) {
            pathView.clearPath();
        }
        myLearningView.showSearchFragment();
    }
}
