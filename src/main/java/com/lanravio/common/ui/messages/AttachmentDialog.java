/*
 * Frameless, translucent dialog offering three attachment sources, media, documents and album,
 * plus cancel, each reported to the hosting context through OnButtonClickListener. Media, album
 * and cancel dismiss the dialog and then call the listener. The document choice first checks
 * write-storage permission: when it is granted addDocuments is called at once, otherwise the
 * permission is requested under REQUEST_WRITE_ACCESS and addDocuments follows only when a grant
 * comes back through onRequestPermissionsResult.
 */
package com.lanravio.common.ui.messages;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanravio.common.R;
import com.lanravio.common.utils.exceptions.CastListenerException;

public class AttachmentDialog extends DialogFragment {
    private static final String TAG = "AttachmentDialog";

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_ACCESS = 1234;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void addPhotos();
        void addDocuments();
        void addAlbum();
        void onDismiss();
    }

    public static AttachmentDialog newInstance() {
        return new AttachmentDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the context, so the host has to implement
        // OnButtonClickListener; any other context throws CastListenerException.
        if (context instanceof OnButtonClickListener) {
            listener = (OnButtonClickListener) context;
        } else {
            throw new CastListenerException(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside does not close the dialog; its own buttons dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_choose_attachment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout layoutMedia = view.findViewById(R.id.ll_add_media);
        LinearLayout layoutDocument = view.findViewById(R.id.ll_add_document);
        LinearLayout layoutAlbum = view.findViewById(R.id.ll_add_album);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        layoutMedia.setOnClickListener(view1 -> {
            dismiss();
            listener.addPhotos();
        });
        layoutDocument.setOnClickListener(view1 -> {
            checkWritePermission();
            dismiss();
        });
        tvCancel.setOnClickListener(view1 -> {
            dismiss();
            listener.onDismiss();
        });
        layoutAlbum.setOnClickListener(view1 -> {
            dismiss();
            listener.addAlbum();
        });
    }

    private void checkWritePermission() {
        if (isWritePermissionGranted()) {
            listener.addDocuments();
        } else {
            // The request goes through the hosting activity with REQUEST_WRITE_ACCESS;
            // addDocuments is not called on this path and only follows a granted result.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_ACCESS

            );
        }
    }

    private Boolean isWritePermissionGranted() {
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_ACCESS: {
                // An empty result means the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first entry is checked, matching the single permission that was
                    // requested.
                    listener.addDocuments();
                }
                break;
            }
        }
    }

    /**
     * Adds the dialog through a transaction that tolerates state loss and runs it at once, so it
     * is attached when the method returns; an IllegalStateException from the manager is logged and
     * swallowed, so the caller gets no error.
     */
    public void show(FragmentManager manager) {
        try {
            FragmentTransaction tr = manager.beginTransaction();
            tr.add(this, TAG);
            tr.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.e(TAG, "show: ignored", e);
        }
    }
}
