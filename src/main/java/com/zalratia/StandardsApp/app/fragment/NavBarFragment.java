/*
 * Shows a bar of three image buttons for standards, resources and mastery, plus a
 * recommended-items view, and tracks which of the three is selected. Each option button swaps its
 * background among hover, active and inactive drawables as touches arrive. A click marks that
 * button selected, sets the other two inactive and then notifies the registered listener.
 * curOption holds the selection, starting at STANDARDS, and decides which drawable a released
 * button returns to. The mastery button is hidden at creation but exposed through a getter, as is
 * the recommended-items view.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratia.StandardsApp.R;

/**
 * Fragment that displays the nav bar with buttons for standards, resources, mastery, and recommended items.
 */
public class NavBarFragment extends Fragment {

	private static final boolean DEBUG = false;

	private static final String TAG = "NavBarFragment";
	
	/**
	 * Selectable options; exactly one is current at a time, held in curOption.
	 */
	public enum Option { STANDARDS, RESOURCES, MASTERY };

	private ImageView standardsButton = null;
	private ImageView resourcesButton = null;
	private ImageView masteryButton = null;
	
	private View recItemsButton = null;

	private Option curOption = Option.STANDARDS;

	/**
	 * Optional listener; every click path checks it for null, so clicks before registration only
	 * update the buttons.
	 */
	private OnNavBarFragmentClickListener clickListener = null;

	public interface OnNavBarFragmentClickListener {
		/**
		 * Called after the new selection has been applied, so getCurOption already returns the
		 * clicked option.
		 */
		public void onOptionClicked();
		public void onRecItemsButtonClicked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nav_bar, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		standardsButton = (ImageView) getView().findViewById(
				R.id.standardsButton);
		standardsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				standardsSelected();
				if (clickListener != null) {
					clickListener.onOptionClicked();
				}
			}
		});
		// Shows the hover drawable on press and restores active or inactive on release or cancel; returning
		// false keeps the click listener firing.
		standardsButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					standardsTouched();
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					standardsReleased();
				}
				return false;
			}
		});
		resourcesButton = (ImageView) getView().findViewById(
				R.id.resourcesButton);
		resourcesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resourcesSelected();
				if (clickListener != null) {
					clickListener.onOptionClicked();
				}
			}
		});
		resourcesButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resourcesTouched();
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					resourcesReleased();
				}
				return false;
			}
		});
		masteryButton = (ImageView) getView()
				.findViewById(R.id.masteryButton);
		masteryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				masterySelected();
				if (clickListener != null) {
					clickListener.onOptionClicked();
				}
			}
		});
		masteryButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					masteryTouched();
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					masteryReleased();
				}
				return false;
			}
		});
        // Hidden with INVISIBLE rather than GONE, so it still takes up its layout space; a caller
        // can reach it through getMasteryButton.
        masteryButton.setVisibility(View.INVISIBLE);

		recItemsButton = getView().findViewById(R.id.recItemsButton);
		recItemsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onRecItemsButtonClicked();
				}
			}
		});
		
		// Applies the backgrounds for the default STANDARDS choice; it must run after all three
		// buttons are found, because standardsSelected sets each of them.
		standardsSelected();
	}

	public Option getCurOption() {
		return curOption;
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnOptionClickListener(
			OnNavBarFragmentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ImageView getMasteryButton() {
		return masteryButton;
	}

	public View getRecItemsButton() {
		return recItemsButton;
	}

	private void standardsTouched() {
		// Shown only while pressed; a release or a selection replaces it.
		standardsButton.setBackgroundResource(R.drawable.button_standards_hover);
	}

	private void standardsReleased() {
		// When standards is pressed and lifted while RESOURCES is current, the look goes hover,
		// then inactive here on release, then active when the click runs standardsSelected. On a
		// cancel no click follows, so the button keeps its earlier look.
		if (curOption == Option.STANDARDS) {
			standardsButton
					.setBackgroundResource(R.drawable.button_standards_active);
		} else {
			standardsButton
					.setBackgroundResource(R.drawable.button_standards_inactive);
		}
	}

	private void standardsSelected() {
		// Sets all three backgrounds, not just this one, so the previous selection loses its
		// active look.
		standardsButton.setBackgroundResource(R.drawable.button_standards_active);
		resourcesButton
				.setBackgroundResource(R.drawable.button_resources_inactive);
		masteryButton
				.setBackgroundResource(R.drawable.button_mastery_inactive);
		curOption = Option.STANDARDS;
	}

	private void resourcesTouched() {
		resourcesButton.setBackgroundResource(R.drawable.button_resources_hover);
	}

	private void resourcesReleased() {
		if (curOption == Option.RESOURCES) {
			resourcesButton
					.setBackgroundResource(R.drawable.button_resources_active);
		} else {
			resourcesButton
					.setBackgroundResource(R.drawable.button_resources_inactive);
		}
	}

	private void resourcesSelected() {
		standardsButton
				.setBackgroundResource(R.drawable.button_standards_inactive);
		resourcesButton.setBackgroundResource(R.drawable.button_resources_active);
		masteryButton
				.setBackgroundResource(R.drawable.button_mastery_inactive);
		curOption = Option.RESOURCES;
	}

	private void masteryTouched() {
		masteryButton.setBackgroundResource(R.drawable.button_mastery_hover);
	}

	private void masteryReleased() {
		if (curOption == Option.MASTERY) {
			masteryButton.setBackgroundResource(R.drawable.button_mastery_active);
		} else {
			masteryButton
					.setBackgroundResource(R.drawable.button_mastery_inactive);
		}
	}

	private void masterySelected() {
		standardsButton
				.setBackgroundResource(R.drawable.button_standards_inactive);
		resourcesButton
				.setBackgroundResource(R.drawable.button_resources_inactive);
		masteryButton.setBackgroundResource(R.drawable.button_mastery_active);
		curOption = Option.MASTERY;
	}

}
