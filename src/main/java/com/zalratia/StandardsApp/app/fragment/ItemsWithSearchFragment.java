/*
 * Shows a list of TitleIconItem entries in a ListView through an ItemsArrayAdapter. A host can
 * replace the contents, read items by position and attach a click listener. onViewCreated builds
 * the backing list and the adapter, so setListItems, getListItem and setListOnItemClickListener
 * work only after it has run. The adapter reports search-field focus back through
 * onItemsSearchFieldHasFocus, which switches the header into search mode.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.TitleIconItem;
import com.zalratia.StandardsApp.widget.ItemsArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that has a list of items and supports search.
 */
public class ItemsWithSearchFragment extends DefaultHeaderFragment implements ItemsArrayAdapter.ItemsSearchFieldHandler {

	/**
	 * Backing list shared with the adapter, which holds this same reference.
	 */
	private ArrayList<TitleIconItem> listItems = null;
	private ItemsArrayAdapter listAdapter = null;

	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_items, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
		
		listItems = new ArrayList<TitleIconItem>();
		listAdapter = new ItemsArrayAdapter(getActivity(), R.layout.list_item_title_icon_variable_height, listItems, true, this, getListIconImageResource());

		listView = (ListView) getView().findViewById(R.id.itemList);
		listView.setAdapter(listAdapter);

		initDefaultHeader();
	}
	
	public <T> void setListItems(List<T> items) {
		
		List<TitleIconItem> newItems = (List<TitleIconItem>)items;		
		// Emptied and refilled in place rather than replaced, because the adapter reads this same
		// list. A null argument leaves it empty, so passing null after three items shows zero
		// rows.
		listItems.clear();		
		if (newItems != null) {
			listItems.addAll(newItems);
		}
		
		// The icon resource is reapplied on every update, before the adapter is told to redraw.
		listAdapter.setIconImageResource(getListIconImageResource());
		listAdapter.notifyDataSetChanged();
	}

	public TitleIconItem getListItem(int position) {
		return listItems.get(position);
	}
	
	public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

    @Override
    public void onItemsSearchFieldHasFocus() {
        activateSearchMode();
    }

}
