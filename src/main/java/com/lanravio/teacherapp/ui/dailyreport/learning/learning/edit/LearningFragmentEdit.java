package com.lanravio.teacherapp.ui.dailyreport.learning.learning.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.MediaItem;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.media.journal.JournalMediaListAdapter;

/**
 * Edit screen of a published learning post: lists the post's media, each removable from its row.
 * A single shared instance, like LearningFragment.
 */
public class LearningFragmentEdit extends Fragment {

    private static LearningFragmentEdit instance;
    private final JournalMediaListAdapter mediaAdapter = new JournalMediaListAdapter();

    public static LearningFragmentEdit getInstance() {
        if (instance == null)
            instance = new LearningFragmentEdit();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_edit, container, false);
        RecyclerView mediaRecycler = view.findViewById(R.id.mediaList);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mediaRecycler.setAdapter(mediaAdapter);
        return view;
    }

    /**
     * Removes the tapped media; the bind-time position is used while it still points at the item.
     */
    public void removeMedia(MediaItem item, int position) {
        if (position < mediaAdapter.getItemCount() && mediaAdapter.getItems().get(position) == item)
            mediaAdapter.removeItem(position);
        else
            mediaAdapter.removeItem(item);
    }
}
