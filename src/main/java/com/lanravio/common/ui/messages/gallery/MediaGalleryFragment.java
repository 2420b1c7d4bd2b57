/*
 * Shows the attachment list stored in its arguments as a grid. Tapping a cell opens
 * MessagePhotoGalleryActivity with the whole list and the tapped item. getInstance puts the list
 * into the arguments Bundle. onCreateView reads the list back, attaches a MediaGalleryAdapter,
 * wires the click listener and then passes the list to the adapter. onPause passes the pause on to
 * the adapter, which cancels pending thumbnail loads. onResume shows the title on the host
 * activity's titleTv view.
 */
package com.lanravio.common.ui.messages.gallery;

import android.content.Context;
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
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.common.ui.picturegallery.MessagePhotoGalleryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaGalleryFragment extends MainActivityFragment
{
    protected TextViewCustom title;
    protected ProgressBar progressBar;
    protected AdapterView.OnItemClickListener onPictureClickListener;
    protected List<Attachment> attachments;
    public static final String ATTACHMENTS = "attachments";

    private GridView grid;
    private MediaGalleryAdapter adapter;
    private Context context;

    public static MediaGalleryFragment getInstance(List<Attachment> attachments)
    {
        MediaGalleryFragment mediaGalleryFragment = new MediaGalleryFragment();
        Bundle data = new Bundle();
        // The cast throws ClassCastException if the given List implementation is not Serializable.
        data.putSerializable(ATTACHMENTS, (Serializable)attachments);
        mediaGalleryFragment.setArguments(data);

        return mediaGalleryFragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Display title
        TextViewCustom tvTitle = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
        // titleTv is looked up among the host activity's views, so a host without that view would
        // cause a NullPointerException here.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.attachments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_album, null);
        context = rootView.getContext();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        grid = (GridView) rootView.findViewById(R.id.photoGrid);
        // The list is read again from the arguments each time the view is created, so a recreated
        // view gets the same attachments.
        attachments = (List<Attachment>) getArguments().getSerializable(ATTACHMENTS);

        adapter = new MediaGalleryAdapter(getActivity());
        getActivity().setTitle(R.string.attachments);
        grid.setAdapter(adapter);


        // getItemAtPosition returns the adapter's item, and the gallery gets a copy of the full
        // list with the tapped attachment as its starting point.
        onPictureClickListener = (adapterView, view, i, l) ->
        {
            Attachment clickAttachment = (Attachment)adapterView.getItemAtPosition(i);
            MessagePhotoGalleryActivity.start(getContext(), new ArrayList<>(attachments), clickAttachment, true);
        };
        grid.setOnItemClickListener(onPictureClickListener);

        // The list is set after the adapter is attached to the grid, so notifyDataSetChanged fills
        // the visible grid.
        adapter.setAttachments(attachments);

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The adapter is created in onCreateView, so this depends on the view having been created.
        adapter.onPause();
    }

    @Override
    public void refreshData()
    {
        // Only the field is reloaded, from the same arguments Bundle that onCreateView reads.
        attachments = (List<Attachment>) getArguments().getSerializable(ATTACHMENTS);
    }

    @Override
    protected void deleteSessions(LanraVioNetworkException ex) {}
}
