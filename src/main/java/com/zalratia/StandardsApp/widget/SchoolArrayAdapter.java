/*
 * Backs a spinner whose list mixes Strings and School objects. Position 0 and every School can be
 * selected, while Strings elsewhere act as disabled labels. Dropdown rows use a custom layout
 * whose alignment and color follow that rule. The closed spinner reuses the platform spinner item
 * with black text, and setSchools swaps the list that the overrides read from.
 */
package com.zalratia.StandardsApp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.School;

import java.util.List;

public class SchoolArrayAdapter extends ArrayAdapter<Object>
{
	private static final String TAG = "SchoolArrayAdapter";
	private static final boolean DEBUG = false;
	private Activity activity;
	private List<Object> items;

	public SchoolArrayAdapter(final Activity activity, final List<Object> items)
	{
		super(activity, android.R.layout.simple_spinner_item, items);
		this.items = items;
		this.activity = activity;
	}

	/**
	 * After this call, getCount, getItem, isEnabled and the row text all read from the given list.
	 */
	public void setSchools(final List<Object> schools)
	{
		this.items = schools;
		notifyDataSetChanged();
	}

	@Override public int getCount()
	{
		return items.size();
	}

	/**
	 * Returns true only for a School. A String is shown as its text, while null or any other type
	 * sets no text, so a recycled row keeps what it showed before.
	 */
	private boolean updateTextView(final TextView textView, final int position)
	{
		boolean isSchool = false;
		final Object obj = items.get(position);
		if (obj != null)
		{
			if (obj instanceof String)
			{
				textView.setText("" + obj);
			}
			else if (obj instanceof School)
			{
				final School school = (School) obj;
				textView.setText(school.school_name);
				isSchool = true;
			}
		}

		return isSchool;
	}

	@Override public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			final LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.view_schools_spinner_item, parent, false);
		}

		final TextView title = (TextView) row.findViewById(R.id.titleLabel);
		final boolean isSchool = updateTextView(title, position);

		// Position 0 is styled like a School even when it holds a String, which matches isEnabled.
		if (!isSchool && position != 0)
		{
			title.setGravity(Gravity.LEFT);
			title.setTextColor(activity.getResources().getColor(R.color.schoolDropDownDisabledColor));
		}
		else
		{
			title.setGravity(Gravity.CENTER);
			title.setTextColor(activity.getResources().getColor(R.color.schoolDropDownEnabledColor));
		}
		return row;
	}

	@Override public Object getItem(final int position)
	{
		return items.get(position);
	}

	@Override public boolean isEnabled(final int position)
	{
		final Object obj = items.get(position);
		// Example: for ["Choose", "Region", school], only positions 0 and 2 are enabled.
		return position == 0 || obj != null && obj instanceof School;
	}

	@Override public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// The superclass fills the row from getItem, which reads the current list, and then
		// updateTextView sets the school name or string.
		TextView v = (TextView) super.getView(position, convertView, parent);
		if (v == null)
		{
			v = new TextView(activity);
		}
		updateTextView(v, position);
		v.setTextColor(Color.BLACK);

		return v;
	}
}
