/*
 * Shows objectives in a list whose adapter wraps the same ArrayList this fragment owns, so
 * setListItems replaces that list's contents in place and then notifies the adapter. onViewCreated
 * must run before setListItems, getListItem or setListOnItemClickListener, because it creates the
 * list, adapter and ListView they use. On large tablets the list keeps one checked row, which is
 * cleared whenever new data arrives. When the adapter's search field gains focus, the adapter
 * calls back here and the header switches to search mode.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.DeviceHelper;
import com.zalratia.StandardsApp.widget.ObjectivesArrayAdapter;

import java.util.ArrayList;

public class ObjectivesFragment extends DefaultHeaderFragment implements ObjectivesArrayAdapter.ObjectivesSearchFieldHandler {

    private ArrayList<Object> listItems = null;
    private ObjectivesArrayAdapter listAdapter = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(true);

        listItems   = new ArrayList<Object>();
        // The last argument registers this fragment as the adapter's search-field handler, which
        // is how onObjectivesSearchFieldHasFocus gets called.
        listAdapter = new ObjectivesArrayAdapter(getActivity(), R.layout.list_item_objective, listItems, true, this);

        listView = (ListView) getView().findViewById(R.id.itemList);
        listView.setAdapter(listAdapter);

        // set selection mode if on tablet
        if (DeviceHelper.isLargeTablet(getActivity())) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        initDefaultHeader();
    }

    // this method sets the adapter data
    public <T> void setListItems(ArrayList<T> newItems) {
        listItems.clear();
        listItems.addAll(newItems);

        // clear selection (if tablet layout)
        if (DeviceHelper.isLargeTablet(getActivity())) {
            // Checking position -1 in single-choice mode leaves no row checked.
            listView.setItemChecked(-1, true);
        }

        listAdapter.notifyDataSetChanged();
    }

    // this method returns the item at the given position
    public Object getListItem(int position) {
        // A position outside the current items throws IndexOutOfBoundsException.
        return listItems.get(position);
    }

    // this method sets the click listener for the list
    public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void onObjectivesSearchFieldHasFocus() {
        activateSearchMode();
    }
}
