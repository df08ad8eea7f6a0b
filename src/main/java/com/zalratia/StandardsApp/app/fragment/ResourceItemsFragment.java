/*
 * Lists resource items with a title and an icon, using a private ArrayAdapter that reads the same
 * ArrayList this fragment fills through setListItems. The row layout is the variable-height
 * title/icon layout by default, or a multiline layout looked up by name when BuildHelper reports
 * an NGSS build. Both onViewCreated and getView make that choice in the same way. Rows reuse
 * recycled views through a ViewHolder kept in each view's tag. onViewCreated must run before the
 * other public methods, because they use the list, adapter or ListView it creates.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.ResourceItem;

import java.util.ArrayList;

public class ResourceItemsFragment extends DefaultHeaderFragment {

    private ArrayList<ResourceItem> listItems = null;
    private ListAdapter listAdapter = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(true);

        listItems   = new ArrayList<ResourceItem>();
        int resource = R.layout.list_item_title_icon_variable_height;
        if (BuildHelper.buildingForNgss()) {
            // The NGSS layout is resolved from its type/name string through the cached
            // AndroidResourceHelper lookup, so that helper must already be initialized.
            resource = AndroidResourceHelper.getInstance().getResourceId("layout/list_item_title_icon_multiline");
        }
        listAdapter = new ListAdapter(getActivity(), resource, listItems);

        listView = (ListView) getView().findViewById(R.id.itemList);
        listView.setAdapter(listAdapter);

        initDefaultHeader();
    }

    // this method sets the adapter data
    public <T> void setListItems(ArrayList<T> items) {
        // The cast is unchecked, so callers must pass ResourceItem elements. A wrong element type
        // shows up as a ClassCastException when a row is bound, not here.
        ArrayList<ResourceItem> newItems = (ArrayList<ResourceItem>) items;
        listItems.clear();
        listItems.addAll(newItems);
        listAdapter.notifyDataSetChanged();
    }

    // this method returns the item at the given position
    public DetailItem getListItem(int position) {
        // The ResourceItem is returned through its DetailItem type. An out-of-range position
        // throws IndexOutOfBoundsException.
        return listItems.get(position);
    }

    // this method sets the click listener for the list
    public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Caches a row's title and icon views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }

    private class ListAdapter extends ArrayAdapter<ResourceItem> {

        private ArrayList<ResourceItem> items;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<ResourceItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;

            if (view == null) {
                holder = new ViewHolder();
                int resource = R.layout.list_item_title_icon_variable_height;
                if (BuildHelper.buildingForNgss()) {
                    resource = AndroidResourceHelper.getInstance().getResourceId("layout/list_item_title_icon_multiline");
                }
                // The row is inflated without a parent, so its root layout parameters from XML are
                // not applied against the ListView.
                view = inflater.inflate(resource, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.icon  = (ImageView) view.findViewById(R.id.icon);

                // The typeface is set once per inflated row, because recycled rows keep it.
                holder.title.setTypeface(FontHelper.getCellTitleTypeface(getActivity()));

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            ResourceItem item = items.get(position);
            if (item != null && holder != null) {
                // Each &amp; entity in the name is shown as a plain ampersand, e.g. "Tips &amp;
                // Tools" becomes "Tips & Tools".
                holder.title.setText(item.getName().replace("&amp;", "&"));

                // set the table icon if resource is linked; the list icon if not
                if (item.getLink() != null && item.getLink().length() > 0) {
                    holder.icon.setImageResource(R.drawable.icon_table);
                }
                else {
                    // A list icon resource of -1 or lower means none, and the icon view then keeps
                    // whatever image it already shows.
                    if (getListIconImageResource() > -1) {
                        holder.icon.setImageResource(getListIconImageResource());
                    }
                }
            }

            return view;
        }
    }
}
