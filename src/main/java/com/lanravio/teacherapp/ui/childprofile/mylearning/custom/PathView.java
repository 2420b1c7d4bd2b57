/*
 * Builds and keeps a clickable breadcrumb of the curriculum levels the user has entered, shown
 * through MyLearningView. The text starts with a curriculums label; setPath appends a shortened
 * title and records its id in a level-indexed list, and setPathImage appends a coloured '>'
 * separator. Clicking the label or a title cuts the text back to that point, clears the ids of
 * deeper levels and shows the matching list of curriculums. textSize tracks the end position used
 * for spans and deletions, and nesting1 to nesting4 hold where each level's title ends.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.custom;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.MyLearningView;
import com.lanravio.teacherapp.ui.dailyreport.learning.custom.MyClickableSpan;

import java.util.ArrayList;
import java.util.List;

public class PathView {
    public static final int START_PATH_VALUE = R.string.curriculums;

    private SpannableStringBuilder pathText;
    private MyLearningView myLearningView;
    private Curriculums curriculums;
    private Curriculum curriculumById;

    /**
     * Slot n holds the id chosen at level n, -1 when empty; setPath starts at level 1 so slot 0 is
     * never filled, and five slots fit levels up to 4.
     */
    private List<Integer> idList = new ArrayList<>();
    private int textSize;
    private int level;
    private int nesting1;
    private int nesting2;
    private int nesting3;
    private int nesting4;

    public PathView(Curriculums curriculums, MyLearningView myLearningView) {
        this.myLearningView = myLearningView;
        this.curriculums = curriculums;
        initPath();
    }

    private void initPath() {
        for (int i = 0; i < 5; i++) {
            idList.add(-1);
        }
        pathText = new SpannableStringBuilder();
        pathText.append(myLearningView.provideContext().getResources().getString(R.string.curriculums)).append(" ");
        pathText.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                level = 0;
                setIdList(level);
                // Deletes everything after the label and its space, returning the breadcrumb to
                // the top level.
                pathText.delete(myLearningView.provideContext().getResources().getString(R.string.curriculums).length()+1, textSize);
                myLearningView.setPath(pathText);
                textSize = pathText.length();
                myLearningView.updateList(curriculums.getCurriculums());
            }
        }, 0, myLearningView.provideContext().getResources().getString(R.string.curriculums).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textSize = pathText.length();
        myLearningView.setPath(pathText);
        level = 0;
    }



    public void setPath(Curriculum curriculum) {

        String title = newTitlePath(curriculum.getTitle());
        // textSize grows by the title only, so after the append it is one less than the text
        // length and marks the end of the title, not its trailing space.
        textSize += title.length();
        pathText.append(title).append(" ");

        myLearningView.setPath(pathText);

        // Pre-increments so the first title chosen goes to level 1.
        idList.set(++level, curriculum.getId());
        setClickPathItem(curriculum, title);
    }

    private String newTitlePath(String title) {
        // Example: a 50-character title keeps characters 0 to 16, then "...", then characters 47
        // to 49, because once i passes 15 it jumps to length minus 4 and the loop's increment adds
        // one more.
        if(title.length() > 40) {
            char[] old = title.toCharArray();
            String nevvy = "";
            for(int i = 0; i < old.length; i++) {
                nevvy += old[i];
                if(i > 15 && i < old.length - 4) {
                    nevvy.trim();
                    i = old.length - 4;
                    nevvy += "...";
                }
            }
            title = nevvy;
        }
        return title;
    }

    public String getPathString() {
        return pathText.toString().trim();
    }


    public void setPathImage() {
        // When this follows setPath, the 3 covers the title's trailing space plus the two appended
        // characters, so both spans run over that space and the '>'.
        textSize += 3;
        pathText.append("> ");
        pathText.setSpan(new ForegroundColorSpan(Color.parseColor("#51c0e1")), textSize - 3, textSize - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pathText.setSpan(new RelativeSizeSpan(1.3f), textSize - 3, textSize - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        myLearningView.setPath(pathText);
    }

    private void setClickPathItem(final Curriculum curriculum, final String title) {
        if(level == 1) {
            // Saved so a later click on this title can cut the text back to its end.
            nesting1 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(1, nesting1);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    myLearningView.updateList(curriculumById.getNextList());
                }
            }, textSize - title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(level == 2) {
            nesting2 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(2, nesting2);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    myLearningView.updateList(curriculumById.getNextList());
                }
            }, textSize - title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(level == 3) {
            nesting3 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(3, nesting3);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    myLearningView.updateList(curriculumById.getNextList());
                }
            }, textSize - title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(level == 4) {
            nesting4 = textSize;
            pathText.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    setButtonPath(4, nesting4);
                    setCurriculumById(curriculums.getCurriculums(), curriculum);
                    myLearningView.updateList(curriculumById.getNextList());
                }
            }, textSize - title.length(), textSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        myLearningView.setPath(pathText);
        myLearningView.setMovementMethod();
    }

    public void clearPath() {
        // Resets to the root: every id slot is emptied and the text is cut back to the label and
        // its space.
        for(int i = 0; i < idList.size(); i++) {
            idList.set(i, -1);
        }
        level = 0;

        pathText.delete(myLearningView.provideContext().getResources().getString(R.string.curriculums).length()+1, textSize);
        textSize = pathText.length();
        myLearningView.setPath(pathText);
    }

    private void setButtonPath(int setLevel, int position) {
        level = setLevel;
        setIdList(level);
        // Removes text from the end of the clicked title up to textSize, then adds a space and
        // sets textSize one below the new length, as setPath does.
        pathText.delete(position, textSize);
        myLearningView.setPath(pathText.append(" "));
        textSize = pathText.length() - 1;
    }

    public List<Integer> getIdList() {
        // Returns only filled slots, in level order, giving the ids along the current path.
        List<Integer> ids = new ArrayList<>();
        for(int i = 0; i < idList.size(); i++) {
            if(idList.get(i) != -1) {
                ids.add(idList.get(i));
            }
        }
        return ids;
    }

    /**
     * Depth-first search through every nested list; it does not stop at a match, so the last node
     * found with the same id is the one kept.
     */
    private void setCurriculumById(List<Curriculum> l, Curriculum cur) {
        for(Curriculum curriculum : l) {
            if(curriculum.getId() == cur.getId()) {
                curriculumById = curriculum;
            }
            if(curriculum.getNextList() != null) {
                setCurriculumById(curriculum.getNextList(), cur);
            }
        }
    }

    /**
     * Clears the ids deeper than the given level, keeping that level and the ones above it.
     */
    public void setIdList(int level) {
        for(int i = level+1; i < idList.size(); i++) {
            idList.set(i, -1);
        }
    }
}
