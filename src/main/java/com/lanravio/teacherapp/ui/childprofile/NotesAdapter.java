/*
 * List adapter that turns notes into rows showing the title, the text, the author teacher's name
 * and picture, and the creation date. setNotes replaces the whole list, and getNotes returns that
 * same list so callers can add or remove notes in place and then call notifyDataSetChanged. A null
 * list behaves as an empty one.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.common.ui.CalendarTitleFormatter;
import com.lanravio.common.utils.GlideUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.pojo.Note;

import java.util.Calendar;
import java.util.List;

public class NotesAdapter extends BaseAdapter {

	List<Note> notes;

	private Activity activity;

	public NotesAdapter(final Activity activity) {
		this.activity = activity;
	}

	public List<Note> getNotes(){
		return notes;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (notes == null) {
			return 0;
		}
		return notes.size();
	}

	@Override
	public Note getItem(int position) {
		// With no list, every position yields null, which getView skips.
		if (notes == null) {
			return null;
		}
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (notes == null) {
			return 0;
		}
		// Row ids are the note ids.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// Rows are inflated once and then reused; the holder stored in the view tag saves repeated
		// lookups.
		if (rowView == null) {

			holder = new ViewHolder();
			// specify layout
			rowView = activity.getLayoutInflater().inflate(R.layout.item_note, null);
			// initialize controls
			holder.bodyText = (TextView) rowView.findViewById(R.id.bodyText);
			holder.titleText = (TextView) rowView.findViewById(R.id.titleText);
			holder.teacherName =  (TextView) rowView.findViewById(R.id.teacherName);
			holder.teacherPicture = (ImageView) rowView.findViewById(R.id.teacherPicture);
			holder.creationDate = (TextView) rowView.findViewById(R.id.creationDate);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		Note note = getItem(position);
		if (note != null) {
			// When no teacher matches the author id, the name and picture are cleared.
			Teacher teacher = TeacherBusiness.getInstance().getTeacherForId(note.getAuthorTeacherId());

			holder.titleText.setText(note.getTitle());
			holder.bodyText.setText(note.getText());
			if ( teacher != null) {
				holder.teacherName.setText(teacher.getName());
				Glide.with(activity).load(teacher.getProfilePictureUrl()).bitmapTransform(GlideUtils.roundTransformation).into(holder.teacherPicture);
			} else {
				holder.teacherName.setText(null);
				// Clearing the pending Glide load keeps a recycled row's earlier request from
				// putting another teacher's picture back.
				Glide.clear(holder.teacherPicture);
				holder.teacherPicture.setImageDrawable(null);
			}
			// The date text is the weekday string from CalendarTitleFormatter, followed by a space
			// and the day and month in dd.MM form.
			Calendar now = Calendar.getInstance();
			now.setTime(note.getCreationDate().toDate());
			String date = CalendarTitleFormatter.getDayOfWeekString(rowView.getContext(), now) + note.getCreationDate().toString(" dd.MM");
			holder.creationDate.setText(date);



		}
		return rowView;
	}

	static class ViewHolder {
		TextView teacherName;
		ImageView teacherPicture;
		TextView creationDate;
		TextView titleText;
		TextView bodyText;
	}


}
