/*
 * Adapts title/icon items for a ListView and can place a search row first that acts like a button:
 * when it would gain focus it drops focus and calls the handler instead. getCount, getItemViewType
 * and getView share the same one-row offset, so with the search row shown, position n displays
 * items[n-1]. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.zalratia.StandardsApp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.model.TitleIconItem;

import java.util.ArrayList;

public class ItemsArrayAdapter extends ArrayAdapter<TitleIconItem>
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TitleIconItem> items;
	private boolean displaySearchField = false;
	private ItemsSearchFieldHandler searchFieldHandler = null;
	/**
	 * -1 means each row shows its item's own icon. Any value above -1 is drawn on every row
	 * instead.
	 */
	private int iconImageResource = -1;

	public ItemsArrayAdapter(final Context context, final int textViewResourceId, final ArrayList<TitleIconItem> items,
			final boolean displaySearchField, final ItemsSearchFieldHandler searchFieldHandler,
			final int iconImageResource)
	{
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.displaySearchField = displaySearchField;
		this.searchFieldHandler = searchFieldHandler;
		this.iconImageResource = iconImageResource;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only rows bound after this call show the new icon, because no data-change notification is
	 * sent.
	 */
	public void setIconImageResource(final int iconImageResource)
	{
		this.iconImageResource = iconImageResource;
	}

	@Override public int getViewTypeCount()
	{
		return displaySearchField ? 2 : 1;
	}

	@Override public int getItemViewType(final int position)
	{
		// With the search row, position 0 is type 0 and every other position is type 1. Without
		// it, every position is type 0, and getView reads type 0 accordingly.
		return displaySearchField && position == 0 ? 0 : !displaySearchField ? 0 : 1;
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

			// Type 0 means the search row only when displaySearchField is set. Otherwise type 0 is
			// an ordinary item row.
			if (type == 1 || !displaySearchField)
			{
				final int layout = R.layout.list_item_title_icon_variable_height;
				convertView = inflater.inflate(layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title.setTypeface(FontHelper.getCellTitleTypeface(context));
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_item_search, null);
				holder.searchEditText = (EditText) convertView.findViewById(R.id.searchEditTextPlaceholder);
				holder.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override public void onFocusChange(final View v, final boolean hasFocus)
					{
						if (hasFocus)
						{
							// Focus is given up at once, so the field never keeps it, and each
							// focus gain becomes one handler call.
							v.clearFocus();
							if (searchFieldHandler != null)
							{
								searchFieldHandler.onItemsSearchFieldHasFocus();
							}
						}
					}
				});

				holder.searchField = convertView.findViewById(R.id.searchField);
				holder.searchField.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View v)
					{
						searchFieldHandler.onItemsSearchFieldHasFocus();
					}
				});
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: with the search row, position 3 reads items.get(2), while position 0 gives -1
		// and binds no item.
		int itemPosition = position;
		if (displaySearchField)
		{
			itemPosition--;
		}

		if (itemPosition >= 0)
		{
			final TitleIconItem item = items.get(itemPosition);
			if (item != null && holder != null)
			{
				holder.title.setText(item.getName());
				if (iconImageResource > -1)
				{
					holder.icon.setImageResource(iconImageResource);
				}
				else
				{
					holder.icon.setImageResource(item.getIconResource());
				}
			}
		}
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView title;
		public ImageView icon;
		public View searchField;
		public EditText searchEditText;
	}

	public interface ItemsSearchFieldHandler
	{
		public void onItemsSearchFieldHasFocus();
	}
}
