/*
 * A dialog asks whether to sign a child out or keep them, and reports the choice to its target
 * fragment through OnChooseSignOutDialogListener. The child comes from the constructor or
 * setChild. It is written to the saved state under "child" and read back in onCreate. onCreate
 * also casts the target fragment to the listener. The buttons then pass the child to that listener
 * and dismiss the dialog. The close button dismisses the dialog without calling the listener.
 */
package com.lanravio.teacherapp.ui.attendance.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravio.common.pojo.Child;
import com.lanravio.teacherapp.R;

public class DialogSignOut extends DialogFragment {

    private ImageButton closeBtn;

    private Button signOutBtn;

    private Button keepBtn;

    private Child child;

    private OnChooseSignOutDialogListener listener;

    /**
     * The child is held in a field and kept in the saved state, so it is restored when the system
     * recreates the fragment.
     */
    public DialogSignOut(Child child) {
        this.child = child;
    }

    /**
     * The system uses this no-argument constructor when it recreates the fragment, and the child
     * is then restored from the saved state in onCreate.
     */
    public DialogSignOut() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the child set by the constructor stays in
        // place. On recreation the saved child replaces the field.
        if (savedInstanceState != null) {
            child = (Child) savedInstanceState.getSerializable("child");
        }

        try {
            // A target that does not implement the interface is rethrown with a message that names
            // the target fragment.
            listener = (OnChooseSignOutDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment() + " must implement OnChooseSignOutDialogListener");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("child", child);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_signout_child, container, false);
        keepBtn = view.findViewById(R.id.keepBtn);
        signOutBtn = view.findViewById(R.id.signOutBtn);
        closeBtn = view.findViewById(R.id.closeBtn);
        // This runs after the three buttons are found, because initListener dereferences each of
        // them.
        initListener();
        return view;
    }

    private void initListener() {
        closeBtn.setOnClickListener(v -> dismiss());
        signOutBtn.setOnClickListener(v -> {
            // The listener is called before dismiss, so it receives the child while the dialog is
            // still attached.
            listener.onSignOutClick(child);
            dismiss();
        });
        keepBtn.setOnClickListener(v -> {
            listener.onKeepClick(child);
            dismiss();
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // With a transparent window background, only the inflated layout is drawn, without the
        // default dialog frame colour.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart because the dialog window exists by then; MATCH_PARENT in
            // both directions fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The value set here replaces the current child and is the one onSaveInstanceState stores.
     */
    public void setChild(Child child) {
        this.child = child;
    }
}
