package com.lanravio.teacherapp.ui.childprofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.pojo.event.ProfilePicture;
import com.lanravio.common.utils.GlideUtils;
import com.lanravio.teacherapp.R;

/**
 * Table row used in about child fragment. There are four types of row.
 * Normal Mode - Display left (label) and right (value).
 * Phone mode - Display left (label) and right (value) with phone icon and clickable.
 * Boolean mode - Display left (name) and right (checkbox).
 * Photo mode - Display left (label) and right (photo).
 */
public class ChildProfileTableRow extends LinearLayout {

	public static final int NORMAL_MODE = 1;
	public static final int PHONE_MODE = 2;
	public static final int BOOLEAN_MODE = 3;
	public static final int PHOTO_MODE = 4;

	private TextView tvLabel;
	private TextView tvValue;
	private ImageView imageValue;
	private CheckBox cbValue;

	/**
	 * Constructor
	 *
	 * @param context context
	 * @param mode    Table mode
	 */
	public ChildProfileTableRow(Context context, int mode) {
		super(context);
		// The row fills its parent's width and takes only the height its content needs.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initViews(mode);
	}

	// Inflate elements on mode
	protected void initViews(int mode) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		switch (mode) {
			case NORMAL_MODE:
				inflater.inflate(R.layout.table_row_fragment_about, this, true);
				tvValue = findViewById(R.id.value);
				break;
			case PHONE_MODE:
				inflater.inflate(R.layout.table_row_fragment_about_phone_style, this, true);
				tvValue = findViewById(R.id.value);
				break;
			case BOOLEAN_MODE:
				inflater.inflate(R.layout.table_row_fragment_about_boolean, this, true);
				cbValue = findViewById(R.id.cb_value);
				break;
			case PHOTO_MODE:
				inflater.inflate(R.layout.table_row_fragment_about_photo, this, true);
				imageValue = findViewById(R.id.photo);
				break;
		}
		// Every mode's layout must provide R.id.label; the value view found depends on mode, so
		// only the matching setter may be called for it.
		tvLabel = findViewById(R.id.label);
		setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum of 1 lets the inflated children split the row by fractional layout weights.
		setWeightSum(1);
	}

	/**
	 * Set row values for display
	 *
	 * @param left  Label.
	 * @param right Value.
	 */
	public void setValues(String left, String right) {
		tvLabel.setText(left);
		tvValue.setText(right);
	}

	/**
	 * Set row value for display
	 *
	 * @param left  Label.
	 * @param right Value.
	 */
	public void setValues(String left, boolean right) {
		tvLabel.setText(left);
		cbValue.setChecked(right);
	}

	/**
	 * Only for PHOTO_MODE rows, since imageValue is set only in that mode; the photo is loaded
	 * with rounding.
	 */
	public void setImageValue(ProfilePicture profilePicture) {
		Glide.with(getContext()).load(profilePicture.getUrl()).bitmapTransform(GlideUtils.roundTransformation
		).into(imageValue);

	}
}
