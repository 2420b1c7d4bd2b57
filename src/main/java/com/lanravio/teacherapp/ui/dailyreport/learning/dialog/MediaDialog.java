/*
 * Shows a full-screen dialog with camera, album, photo/video library and cancel options. The host
 * activity must implement OnChooseMediaDialogListener, which is captured in onAttach. Each media
 * option calls its matching callback and then dismisses the dialog, while cancel only dismisses.
 * onCreateDialog makes the window background transparent, and onStart stretches the window to fill
 * its parent.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click.OnChooseMediaDialogListener;

public class MediaDialog extends DialogFragment {
    private View camera;
    private View album;
    private View photoVideo;
    private Button cancel;

    /**
     * Assigned in onAttach and null before it; the click handlers assume it is set.
     */
    private OnChooseMediaDialogListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_show_media, container, false);
        camera = rootView.findViewById(R.id.cameraMedia);
        photoVideo = rootView.findViewById(R.id.photoVideoLibraryMedia);
        album = rootView.findViewById(R.id.albumMedia);
        cancel = rootView.findViewById(R.id.cancelMedia);

        // Runs after all four views are found, since each handler is attached to one of them.
        initListener();

        return rootView;
    }

    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        photoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host callback runs before dismiss, so the host handles the choice while the
                // dialog is still attached.
                listener.photoVideoLibraryClick();
                dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick();
                dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraClick();
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, and the exception is
            // rethrown with the activity's toString in its message.
            listener = (OnChooseMediaDialogListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The default dialog from DialogFragment is kept and only its window background is
        // changed.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // resized only when one exists.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
