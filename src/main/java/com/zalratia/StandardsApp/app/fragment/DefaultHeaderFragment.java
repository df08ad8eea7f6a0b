/*
 * Header fragment that subclasses extend, providing a logo, title, back button and a search
 * overlay over a flat pool of objectives. Subclasses call initDefaultHeader once their view
 * exists. It binds the header views and, when the layout has a search overlay, wires up the search
 * field, cancel button and result list. After activateSearchMode hides the header and shows the
 * overlay, each text change starts a SearchStandardsTask. That task builds Group headers and
 * matching objectives in the background and replaces activeSearchObjectives, the list shown by the
 * results adapter. deactivateSearchMode restores the header, clears the results and re-enables the
 * item list.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.DetailContentActivity;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.BreadcrumbHelper;
import com.zalratia.StandardsApp.helper.DeviceHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.helper.SiteHelper;
import com.zalratia.StandardsApp.model.Group;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.Standard;
import com.zalratia.StandardsApp.widget.ObjectivesArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DefaultHeaderFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "DefaultHeaderFragment";
	private static final boolean DEBUG = false;

	/**
	 * These flags remember what callers hid, so leaving search mode makes visible only the header
	 * parts that should be visible.
	 */
	private boolean headerItemsHidden = false;
	private boolean logoAndBreadcrumbsHidden = false;

	public static interface OnDefaultHeaderBackButtonClickListener {
		public void onDefaultHeaderBackButtonClicked();
	}

	/**
	 * Stays -1 until set; ItemsFragment reads it when it builds its adapter.
	 */
	private int listIconImageResource = -1;

	private ImageView logo = null;
	private TextView heading = null;
	private ImageView backButton = null;

	/**
	 * transitioningToSearch keeps activateSearchMode from running twice, and searchActive gates
	 * both the text watcher and late search results.
	 */
	private boolean transitioningToSearch = false;
	private boolean searchActive = false;
	private RelativeLayout searchOverlayLayout = null;
	private EditText searchField = null;
	private Button searchCancelButton = null;
	private ObjectivesArrayAdapter searchResultsListAdapter = null;
	private ListView searchResultsListView = null;
	private TextView noSearchResultsLabel = null;
	/**
	 * allSearchObjectives is the pool that gets searched; activeSearchObjectives holds the current
	 * results, mixing Group headers and Objective items.
	 */
	private ArrayList<Objective> allSearchObjectives = null;
	private ArrayList<Object> activeSearchObjectives = null;
	/**
	 * Upper bound on how many search entries around a tapped result are passed to the detail
	 * screen.
	 */
	private final int MAX_OBJECTIVES_TO_VIEW_DETAILED = 150;


	/**
	 * getView() must be non-null here, so this is called from onViewCreated or later. Each header
	 * lookup is null-checked, so layouts without a logo, heading or back button still work.
	 */
	protected void initDefaultHeader() {


		if (allSearchObjectives == null) {
			allSearchObjectives = new ArrayList<Objective>();
		}

		if (activeSearchObjectives == null) {
			activeSearchObjectives = new ArrayList<Object>();
		}

		logo = (ImageView) getView().findViewById(R.id.logo);
		if (logo != null) {
			logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SiteHelper.logoClicked(getActivity());
				}
			});
		}

		heading = (TextView) getView().findViewById(R.id.heading);
		if (heading != null) {
			heading.setTypeface(FontHelper.getViewTitleTypeface(getActivity()));
		}

		backButton = (ImageView) getView().findViewById(R.id.backButton);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (backButtonClickListener != null) {
						backButtonClickListener.onDefaultHeaderBackButtonClicked();
					} else {
						// With no listener set, the desired back count is reset to zero before
						// going back; the activities' onStart compares that count with the current
						// one before chaining further back presses.
						BreadcrumbHelper.setDesiredBacks(0);
						getActivity().onBackPressed();
					}
				}
			});
		}

		searchOverlayLayout = (RelativeLayout) getView().findViewById(R.id.searchOverlayLayout);
		// Search members are assigned only inside this branch, so activating or deactivating
		// search and setSearchListOnItemClickListener require a layout that contains the overlay.
		if (searchOverlayLayout != null) {
			searchOverlayLayout.setVisibility(View.GONE);

			searchField = (EditText) getView().findViewById(R.id.searchEditText);

			searchField.setSingleLine(true);
			searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {

					// Text changes made while search is inactive, such as the clearing in
					// deactivateSearchMode, start no search.
					if (searchActive) {
						handleSearch(searchField.getText().toString());
					}
				}
			});

			searchCancelButton = (Button) getView().findViewById(R.id.cancelButton);
			searchCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deactivateSearchMode();
				}
			});

			noSearchResultsLabel = (TextView) getView().findViewById(R.id.noSearchResultsLabel);
			noSearchResultsLabel.setVisibility(View.GONE);

			// The adapter gets activeSearchObjectives itself, so results are shown by changing
			// that list and calling notifyDataSetChanged.
			searchResultsListAdapter = new ObjectivesArrayAdapter(getActivity(), R.layout.list_item_objective, activeSearchObjectives, false, null);
			searchResultsListView = (ListView) getView().findViewById(R.id.searchResultsList);
			searchResultsListView.setAdapter(searchResultsListAdapter);

			// On large tablets the result list only gets single-choice mode and this fragment's
			// click handler is not attached; other handlers can be added through
			// setSearchListOnItemClickListener.
			if (DeviceHelper.isLargeTablet(getActivity())) {
				searchResultsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else {
				searchResultsListView.setOnItemClickListener(this);
			}


		}


	}

	public void setTitle(String title) {
		if (heading != null) {
			heading.setText(title);
		}
	}

	public String getTitle() {
		return (heading != null ? heading.getText().toString() : "");
	}

	/**
	 * Requires that initDefaultHeader found a logo, back button and heading.
	 */
	public void hideHeaderItems() {
		headerItemsHidden = true;
		logo.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		heading.setVisibility(View.GONE);
	}

	public void showHeaderItems() {
		headerItemsHidden = false;
		logo.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		heading.setVisibility(View.VISIBLE);
	}

	public void hideLogoAndBreadcrumbs() {
		logoAndBreadcrumbsHidden = true;
		logo.setVisibility(View.GONE);
	}

	public void showLogoAndBreadcrumbs() {
		logoAndBreadcrumbsHidden = false;
		logo.setVisibility(View.VISIBLE);
	}




	private OnDefaultHeaderBackButtonClickListener backButtonClickListener = null;
	public void setOnBackButtonClickListener(OnDefaultHeaderBackButtonClickListener clickListener) {
		this.backButtonClickListener = clickListener;
	}

	public boolean isSearchActive() {
		return searchActive;
	}
	public void activateSearchMode() {
		// Ignored while search is already opening or open; only deactivateSearchMode resets the
		// flag.
		if (!transitioningToSearch) {

			//analytics
			AnalyticsHelper.trackSearchView(getActivity());

			transitioningToSearch = true;
			logo.setVisibility(View.GONE);
			heading.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			searchOverlayLayout.setVisibility(View.VISIBLE);
			noSearchResultsLabel.setVisibility(View.GONE);
			if (DeviceHelper.isLargeTablet(getActivity())) {
				searchResultsListView.setItemChecked(-1, true);
			}
			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			searchField.requestFocus();
			mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
			// The underlying item list is disabled so that taps reach only the overlay.
			ListView listView = (ListView) getView().findViewById(R.id.itemList);
			if (listView != null) {
				listView.setEnabled(false);
			}
			searchActive = true;
		}
	}
	public void deactivateSearchMode() {
		searchOverlayLayout.setVisibility(View.GONE);
		if (!headerItemsHidden) {
			heading.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
		if (!headerItemsHidden && !logoAndBreadcrumbsHidden) {
			logo.setVisibility(View.VISIBLE);
		}
		transitioningToSearch = false;
		// searchActive is cleared before the field is emptied, so the resulting text change starts
		// no search and any search still running drops its results.
		searchActive = false;
		searchField.setText("");
		activeSearchObjectives.clear();
		searchResultsListAdapter.notifyDataSetChanged();

		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchField.getWindowToken(),0);

		ListView listView = (ListView) getView().findViewById(R.id.itemList);
		if (listView != null) {
			listView.setEnabled(true);
		}

	}

	/**
	 * Tags each objective with its standard's name, changing the shared objects, and appends
	 * objectives standard by standard so each standard's objectives stay together. The search
	 * relies on that order to insert one Group header per run. A null list leaves the pool empty,
	 * and the list is created if needed.
	 */
	public void setAllSearchObjectivesFromStandards(List<Standard> standards) {
		if (allSearchObjectives == null) {
			allSearchObjectives = new ArrayList<Objective>();
		}
		allSearchObjectives.clear();
		if (standards != null) {

			for (Standard standard : standards) {
				for (Objective objective : standard.getObjectives()) {
					objective.setStandardName(standard.getName());
				}
				allSearchObjectives.addAll(standard.getObjectives());

			}
		}
	}

	/**
	 * Replaces the pool with the given objectives; unlike the standards variant, it leaves their
	 * standard names untouched.
	 */
	public void setAllSearchObjectives(List<Objective> newObjectives) {
		if (allSearchObjectives == null) {
			allSearchObjectives = new ArrayList<Objective>();
		}
		allSearchObjectives.clear();
		allSearchObjectives.addAll(newObjectives);
	}

	private class SearchStandardsTask extends AsyncTask<String,Void,ArrayList<Object>> {
		// each search keeps its own term, so a later one can't change what this one reports
		private String curSearchTerm = "";

		@Override
		protected ArrayList<Object> doInBackground(String... strings) {


			ArrayList<Object> searchResults = new ArrayList<Object>();

			String searchTerm = strings[0];

			curSearchTerm = searchTerm;

			// An empty term yields an empty list, which onPostExecute treats as no search and so
			// hides the no-results label.
			if (searchTerm.length() > 0) {
				String groupName = "";
				boolean addedGroup = false;
				int numStandards = 0;
				String curStandardName = "";
				// Dots and hyphens are stripped from the term and from names, so "1.2" becomes
				// "12" and matches a name "A-1-2", which becomes "A12". Descriptions are matched
				// against the raw term. containsIgnoreCase returns false when the text is null.
				String sanitizedSearchTerm = searchTerm.replace(".","").replace("-","");
				for (Objective objective : allSearchObjectives) {
					// numStandards counts runs of standard names across the whole pool, not only
					// among matches.
					if (!curStandardName.equals(objective.getStandardName())) {
						curStandardName = objective.getStandardName();
						numStandards++;
					}
					String sanitizedName = objective.getName().replace(".","").replace("-","");
					String sanitizedOriginal = null;
					if (objective.getOriginal_name() != null) {
						sanitizedOriginal = objective.getOriginal_name().replace(".","").replace("-","");
					}
					if (StringUtils.containsIgnoreCase(sanitizedName, sanitizedSearchTerm) ||
							StringUtils.containsIgnoreCase(objective.getShort_description(), searchTerm) ||
							(sanitizedOriginal != null && StringUtils.containsIgnoreCase(sanitizedOriginal, sanitizedSearchTerm)) ||
							StringUtils.containsIgnoreCase(objective.getDescription(), searchTerm)) {
						// A Group header is added whenever a match belongs to a different standard
						// than the last header added.
						if (!groupName.equals(objective.getStandardName())) {
							addedGroup = true;
							groupName = objective.getStandardName();
							Group group = new Group();
							group.setName(groupName);
							searchResults.add(group);
						}
						searchResults.add(objective);
					}
				}

				// When the pool holds a single standard, its lone header sits at index 0 and is
				// removed, leaving only objectives.
				if (numStandards == 1 && addedGroup) {
					if (searchResults.size() > 0) {
						searchResults.remove(0);
					}
				}

			}

			return searchResults;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> searchResults) {
			// results that arrive after the search was cancelled are dropped
			if (!searchActive) {
				return;
			}

			activeSearchObjectives.clear();
			activeSearchObjectives.addAll(searchResults);
			searchResultsListAdapter.notifyDataSetChanged();

			if (searchResults.size() == 0 && curSearchTerm != null && curSearchTerm.length() > 0) {
				noSearchResultsLabel.setVisibility(View.VISIBLE);
			} else {
				noSearchResultsLabel.setVisibility(View.GONE);
			}

		}
	}

	private void handleSearch(String searchTerm) {
		new SearchStandardsTask().execute(searchTerm);
	}

	/**
	 * The position indexes the mixed result list, so the returned item may be a Group or an
	 * Objective.
	 */
	public Object getSearchListItem(int position) {
		return activeSearchObjectives.get(position);
	}

	public void setSearchListOnItemClickListener(AdapterView.OnItemClickListener listener) {
		searchResultsListView.setOnItemClickListener(listener);
	}


	public int getListIconImageResource() {
		return listIconImageResource;
	}

	public void setListIconImageResource(int listIconImageResource) {
		this.listIconImageResource = listIconImageResource;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.searchResultsList) {

			if (!DeviceHelper.isLargeTablet(getActivity())) {
				Object object = activeSearchObjectives.get(position);
				// Taps on Group headers are ignored.
				if (object instanceof Objective) {
					Objective objective = (Objective) object;
					ArrayList<Objective> objectives = new ArrayList<Objective>();

					// Limit the detail list to a window around the clicked position
					if (activeSearchObjectives.size() > MAX_OBJECTIVES_TO_VIEW_DETAILED) {
						// Worked example with 200 results: position 10 gives start -65 and end 85,
						// and the underrun shifts the window to 0..150. Position 190 gives
						// 115..265, and the overrun of 65 moves start to 50 and end to 199. Group
						// entries inside the window are skipped.
						int half = (MAX_OBJECTIVES_TO_VIEW_DETAILED / 2);
						int start = position - half;
						int end = position + half;
						if (start < 0) {
							int underrun = start * -1;
							end += underrun;
							start = 0;
						}
						if (end >= activeSearchObjectives.size()) {
							int overrun = end - activeSearchObjectives.size();
							start -= overrun;
							if (start < 0) {
								start = 0;
							}
							end = activeSearchObjectives.size() - 1;
						}

						for (int i = start; i <= end; i++) {
							Object searchObject = activeSearchObjectives.get(i);
							if (searchObject instanceof Objective) {
								objectives.add((Objective) searchObject);
							}
						}
					} else {
						for (Object searchObject : activeSearchObjectives) {
							if (searchObject instanceof Objective) {
								objectives.add((Objective) searchObject);
							}
						}
					}
					// The tapped objective and its neighbouring objectives are passed to
					// DetailContentActivity as "detailItem" and "detailItems".
					Intent intent = new Intent(getActivity(), DetailContentActivity.class);
					intent.putExtra("detailItem", objective);
					intent.putExtra("detailItems", objectives);
					startActivity(intent);
				}
			}
		}
	}
}
