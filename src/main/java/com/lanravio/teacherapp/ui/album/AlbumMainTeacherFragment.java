/*
 * Lists album categories with preview thumbnails and opens the one tapped. refreshData rebuilds
 * the category list from the current teacher's groups and the known teachers, redraws it at once
 * with empty previews, then starts one LoadPreviewTask per category. Each task stores its pictures
 * in the previews map and redraws again, so thumbnails appear row by row as replies arrive.
 * CategoryAdapter reads categories and previews directly rather than keeping copies. Tasks are
 * tracked in pendingTasks and removed when they finish.
 */
package com.lanravio.teacherapp.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.pictures.GetPreviewPictures;
import com.lanravio.teacherapp.pojo.AlbumCategory;
import com.lanravio.teacherapp.pojo.AlbumPictureModel;
import com.lanravio.teacherapp.ui.base.TeacherMainActivityFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Album overview: one row per category (all pictures, each of the teacher's groups, each
 * teacher) with a few preview thumbnails. A tap opens the category in an AlbumTeacherFragment.
 */
public class AlbumMainTeacherFragment extends TeacherMainActivityFragment {

    /**
     * AlbumTeacherFragment treats id -1 as all pictures and type 2 as a group; other types are a
     * teacher's pictures.
     */
    private static final long ALL_ID = -1L;
    /**
     * These hold the same values as AlbumCategory.TYPE_TEACHER and TYPE_GROUP, so categories built
     * here carry the types that any code using those constants expects.
     */
    private static final int TYPE_TEACHER = 1;
    private static final int TYPE_GROUP = 2;

    private final List<AlbumCategory> categories = new ArrayList<>();
    /**
     * AlbumCategory does not override equals or hashCode, so keys match by identity. getView finds
     * a preview only through the very object held in categories.
     */
    private final Map<AlbumCategory, List<GalleryPicture>> previews = new HashMap<>();
    private CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_main, container, false);
        ListView list = (ListView) view.findViewById(R.id.albumCategories);
        adapter = new CategoryAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(onCategoryClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            TextViewCustom titleTv = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
            if (titleTv != null) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(R.string.Album);
            }
        }
    }

    @Override
    public void refreshData() {
        // Clearing both lists first drops rows and previews from an earlier refresh, so repeated
        // calls do not duplicate rows.
        categories.clear();
        previews.clear();
        // The All row goes first and carries TYPE_GROUP. It still loads the general preview
        // because LoadPreviewTask tests the id before the type.
        categories.add(newCategory(ALL_ID, TYPE_GROUP, getString(R.string.All)));
        Teacher current = TeacherBusiness.getInstance().getCurrentTeacher();
        if (current != null) {
            List<Group> groups = GroupBusiness.getInstance().getTeacherGroups(current, false);
            if (groups != null) {
                for (Group group : groups) {
                    categories.add(newCategory(group.getId(), TYPE_GROUP, group.getName()));
                }
            }
        }
        List<Teacher> teachers = TeacherBusiness.getInstance().getTeachers();
        // When no teacher list is loaded, only the current teacher gets a row. If there is no
        // current teacher either, no teacher rows are added.
        if (teachers == null || teachers.isEmpty()) {
            teachers = new ArrayList<>();
            if (current != null) {
                teachers.add(current);
            }
        }
        for (Teacher teacher : teachers) {
            categories.add(newCategory(teacher.getId(), TYPE_TEACHER, teacher.getName()));
        }
        // The adapter is null until onCreateView has run, so a refresh before the view exists
        // fills the lists without redrawing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each row gets its own request. With the All row, two groups and three teachers, six
        // tasks start.
        for (AlbumCategory category : categories) {
            LoadPreviewTask task = new LoadPreviewTask(category);
            pendingTasks.add(task);
            task.execute();
        }
    }

    private static AlbumCategory newCategory(long id, int type, String name) {
        AlbumCategory category = new AlbumCategory();
        category.setId(id);
        category.setType(type);
        category.setName(name);
        return category;
    }

    private final AdapterView.OnItemClickListener onCategoryClickListener = (parent, view, position, id) -> {
        // If the fragment is no longer attached to an activity, the tap is ignored. position
        // indexes categories directly, matching the order in which CategoryAdapter serves the
        // rows.
        if (getActivity() == null) {
            return;
        }
        // Using replace together with addToBackStack lets Back return to this overview.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, AlbumTeacherFragment.newInstance(categories.get(position)), AlbumTeacherFragment.TAG)
                .addToBackStack(AlbumTeacherFragment.TAG)
                .commit();
    };

    private class LoadPreviewTask extends NetworkAsyncTaskTeacher<AlbumPictureModel> {
        private final AlbumCategory category;

        LoadPreviewTask(AlbumCategory category) {
            this.category = category;
        }

        @Override
        protected AlbumPictureModel doNetworkTask() throws Exception {
            if (category.getId() == ALL_ID) {
                return GetPreviewPictures.loadPrimaryPart();
            } else if (category.getType() == TYPE_GROUP) {
                return GetPreviewPictures.loadPrimaryGroupPart(category.getId());
            } else {
                return GetPreviewPictures.loadPrimaryTeacherPart(category.getId());
            }
        }

        @Override
        protected void onPostExecute(AlbumPictureModel model) {
            super.onPostExecute(model);
            // When checkNetworkException reports no problem, the pictures are stored under this
            // task's own category object and the list redraws. The task leaves pendingTasks in
            // either case.
            if (!checkNetworkException(model, exception)) {
                previews.put(category, model.getPictures());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public AlbumCategory getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, since categories have no stable ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_category, parent, false);
            }
            AlbumCategory category = getItem(position);
            ((TextView) row.findViewById(R.id.categoryName)).setText(category.getName());
            LinearLayout previewLayout = (LinearLayout) row.findViewById(R.id.categoryPreviews);
            // A recycled row still holds the previous category's thumbnails, so they are removed
            // before new ones are added.
            previewLayout.removeAllViews();
            List<GalleryPicture> pictures = previews.get(category);
            if (pictures != null) {
                // Thumbnails are 64 dp square: at a density of 2.0 that is 128 pixels per side.
                int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
                for (GalleryPicture picture : pictures) {
                    ImageView image = new ImageView(parent.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    previewLayout.addView(image, new LinearLayout.LayoutParams(size, size));
                    // Loads the preview URL when one is set, otherwise the full picture URL.
                    Glide.with(parent.getContext())
                            .load(picture.getPreviewURL() != null ? picture.getPreviewURL() : picture.getUrl())
                            .into(image);
                }
            }
            return row;
        }
    }
}
