/*
 * Shows attachments in a grid and opens LearningAlbumActivity in pager mode when one is tapped.
 * getInstance shuffles the given list, stores it in the fragment arguments and prepares the click
 * listener. onCreateView reads the list back, hands it to a LearningAlbumAdapter and attaches the
 * listener, building it anew if the field is empty. The listener sends the same list plus the
 * tapped item with its grid position, so the pager opens on that item.
 */
package com.lanravio.common.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.MainActivityFragment;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LearningAlbumFragment extends MainActivityFragment {

    public static final String ATTACHMENTS = "attachments";
    protected List<AttachmentLearningAlbum> attachments;
    protected AdapterView.OnItemClickListener onPictureClickListener;
    protected TextViewCustom title;
    protected ProgressBar progressBar;
    private GridView grid;
    private Context context;
    private LearningAlbumAdapter adapter;

    public static LearningAlbumFragment getInstance(List<AttachmentLearningAlbum> attachments) {
        LearningAlbumFragment fragment = new LearningAlbumFragment();
        Bundle args = new Bundle();
        // Shuffles the caller's list in place, so the caller's own order changes too; the grid and
        // the pager both use this shuffled order.
        Collections.shuffle(attachments);
        args.putSerializable(ATTACHMENTS, (Serializable) attachments);
        fragment.setArguments(args);

        // The listener is kept in a field, not in the arguments; onCreateView builds it again
        // when the fragment is recreated from saved state.
        fragment.onPictureClickListener = openPager(fragment, attachments);


        return fragment;
    }

    private static AdapterView.OnItemClickListener openPager(LearningAlbumFragment fragment, List<AttachmentLearningAlbum> attachments) {
        // The grid position is written into the attachment itself before it goes into the intent,
        // and LearningAlbumActivity reads it back to pick the starting page; ALBUM_TYPE false
        // makes that activity show the pager instead of another grid.
        return ((collection, view1, position, id) -> {
            Intent intent = new Intent(fragment.getContext(), LearningAlbumActivity.class);
            intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENTS, (Serializable) attachments);
            AttachmentLearningAlbum attachment = (AttachmentLearningAlbum) collection.getItemAtPosition(position);
            attachment.setPosition(position);
            intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENT, attachment);
            intent.putExtra(LearningAlbumActivity.ALBUM_TYPE, false);
            fragment.getContext().startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on the host activity's action bar holding a titleTv view; on every resume it is
        // made visible and set to the attachments string.
        TextViewCustom textView = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.attachments);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null);
        context = view.getContext();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        grid = (GridView) view.findViewById(R.id.photoGrid);
        // Reads the list stored by getInstance; the arguments bundle keeps it when the fragment is
        // recreated.
        attachments = (List<AttachmentLearningAlbum>) getArguments().getSerializable(ATTACHMENTS);
        adapter = new LearningAlbumAdapter(getActivity());
        getActivity().setTitle(R.string.attachments);
        grid.setAdapter(adapter);
        if (onPictureClickListener == null) {
            onPictureClickListener = openPager(this, attachments);
        }
        grid.setOnItemClickListener(onPictureClickListener);

        // Setting the list notifies the adapter, which makes the grid draw its cells.
        adapter.setAttachments(attachments);

        return view;
    }

    @Override
    protected void deleteSessions(LanraVioNetworkException exceptionError) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears pending video thumbnail work; the adapter is created in onCreateView, so this
        // expects the view to have been created.
        adapter.onPause();
    }

    @Override
    public void refreshData() {
        // Only the field is reassigned; the adapter keeps the list handed to it in onCreateView.
        attachments = (List<AttachmentLearningAlbum>) getArguments().getSerializable(ATTACHMENTS);
    }
}
