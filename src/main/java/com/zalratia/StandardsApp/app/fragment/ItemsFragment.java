/*
 * List fragment with the default header that shows TitleIconItem entries in a ListView backed by
 * listItems. Callers replace the content with setListItems, attach a tap handler and read tapped
 * entries back with getListItem. onViewCreated builds the list and adapter, then calls
 * initDefaultHeader to wire the header and search overlay.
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

public class ItemsFragment extends DefaultHeaderFragment {

	private ArrayList<TitleIconItem> listItems = null;
	private ItemsArrayAdapter listAdapter = null;
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_items, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
		listItems = new ArrayList<TitleIconItem>();
		// The icon resource is read only here, so setListIconImageResource affects the adapter
		// only if it is called before the view is created.
		listAdapter = new ItemsArrayAdapter(getActivity(), R.layout.list_item_title_icon_variable_height, listItems, false, null, getListIconImageResource());

		listView = (ListView) getView().findViewById(R.id.itemList);
		listView.setAdapter(listAdapter);

		initDefaultHeader();

	}

	/**
	 * The cast is unchecked, so elements must be TitleIconItem instances. They are copied into the
	 * adapter's list, and a null argument simply empties it.
	 */
	public <T> void setListItems(ArrayList<T> items) {
		ArrayList<TitleIconItem> newItems = (ArrayList<TitleIconItem>) items;
		listItems.clear();
		if (newItems != null) {
			listItems.addAll(newItems);
		}
		listAdapter.notifyDataSetChanged();
	}


	/**
	 * The index refers to the items currently shown, matching adapter positions.
	 */
	public TitleIconItem getListItem(int index) {
		return listItems.get(index);
	}

	public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}


}
