/*
 * Single-method callback that takes a post id as a long.
 */
package com.lanravio.teacherapp.ui.childprofile.post;

public interface OnDeletePostDialogClick {

    void onPostDeleteYesClick(long postId);
}
