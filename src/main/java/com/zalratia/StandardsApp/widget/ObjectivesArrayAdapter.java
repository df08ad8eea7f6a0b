/*
 * Adapts a mixed list of Group and Objective objects for a ListView. Each Group is drawn as a
 * header row and each Objective as a title plus a capitalized short description, both tinted with
 * their group's color. An optional search row at position 0 shifts every item down one place and
 * turns focus or taps into handler calls. getItemViewType picks one of up to three layouts per
 * row, and getView relies on that same numbering when inflating.
 */
package com.zalratia.StandardsApp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.model.Group;
import com.zalratia.StandardsApp.model.Objective;

import java.util.ArrayList;

public class ObjectivesArrayAdapter extends ArrayAdapter<Object>
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Object> items;
	private boolean displaySearchField = false;
	private ObjectivesSearchFieldHandler searchFieldHandler = null;

	public ObjectivesArrayAdapter(final Context context, final int textViewResourceId, final ArrayList<Object> items,
			final boolean displaySearchField, final ObjectivesSearchFieldHandler searchFieldHandler)
	{
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.displaySearchField = displaySearchField;
		this.searchFieldHandler = searchFieldHandler;
		inflater = LayoutInflater.from(context);
	}

	@Override public int getViewTypeCount()
	{
		// The extra view type exists only for the search row.
		return displaySearchField ? 3 : 2;
	}

	@Override public int getItemViewType(final int position)
	{
		// Without the search row, Groups are type 0 and Objectives type 1. With it, the search row
		// is 0, Groups are 1 and Objectives are 2. Example: with the search row shown, position 2
		// tests items.get(1).
		return displaySearchField && position == 0 ? 0 : items.get(displaySearchField ? position - 1 : position)instanceof Group ? !displaySearchField? 0 : 1
				: displaySearchField ? 2 : 1;
	}

	@Override public int getCount()
	{
		int count = items.size();
		if (displaySearchField)
		{
			++count;
		}
		return count;
	}

	@Override public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final int type = getItemViewType(position);

		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();

			// Type 0 is the search row only when that row is shown. The next branch covers Groups
			// under both numberings, and the else branch takes Objectives.
			if (type == 0 && displaySearchField)
			{
				convertView = inflater.inflate(R.layout.list_item_search, null);
				holder.searchEditText = (EditText) convertView.findViewById(R.id.searchEditTextPlaceholder);
				holder.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override public void onFocusChange(final View v, final boolean hasFocus)
					{
						if (hasFocus)
						{
							v.clearFocus();
							if (searchFieldHandler != null)
							{
								searchFieldHandler.onObjectivesSearchFieldHasFocus();
							}
						}
					}
				});

				holder.searchField = convertView.findViewById(R.id.searchField);
				holder.searchField.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v)
					{
						searchFieldHandler.onObjectivesSearchFieldHasFocus();
					}
				});
			}
			else if (type == 1 && displaySearchField || type == 0)
			{
				convertView = inflater.inflate(R.layout.list_item_group, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(FontHelper.getCellTitleTypeface(context));
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_item_objective, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(FontHelper.getCellGroupTypeface(context));
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.desc.setTypeface(FontHelper.getCellDescTypeface(context));
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		int itemPosition = position;
		if (displaySearchField)
		{
			itemPosition--;
		}

		// The upper bound skips positions past the list. Position 0 with the search row gives -1
		// and binds nothing.
		if (itemPosition >= 0 && itemPosition < items.size())
		{
			final Object o = items.get(itemPosition);
			if (o != null && holder != null)
			{
				if (o instanceof Group)
				{
					final Group group = (Group) o;
					holder.title.setText(group.getName());
					holder.title.setTextColor(Group.getColorFromGroupNum(group.getNum()));
				}
				else
				{
					// Any element that is not a Group is cast to Objective, so the list may hold
					// only these two types. holder.desc is filled only by the objective layout.
					final Objective objective = (Objective) o;
					holder.title.setText(objective.getName());
					holder.title.setTextColor(Group.getColorFromGroupNum(objective.getGroup_num()));
					holder.desc.setText(capitalize(objective.getShort_description()));
				}
			}
		}
		return convertView;
	}

	/**
	 * Uppercases only the first character: "abc" gives "Abc" and "a" gives "A", an empty string
	 * stays empty, and null stays null.
	 */
	public static String capitalize(final String s)
	{
		if (s == null)
		{
			return null;
		}
		if (s.length() == 1)
		{
			return s.toUpperCase();
		}
		else if (s.length() > 1)
		{
			return s.substring(0, 1).toUpperCase() + s.substring(1);
		}
		return "";
	}

	public static class ViewHolder
	{
		public TextView title;
		public TextView desc;
		public View searchField;
		public EditText searchEditText;
	}

	public interface ObjectivesSearchFieldHandler
	{
		public void onObjectivesSearchFieldHasFocus();
	}
}
