/*
 * Builds a contact request form beneath a promotional header and an auto-advancing video carousel,
 * and sends the entered values through ContactHelper. setupView finds each view, styles the labels
 * and fills the role spinner. It also hides the school spinner, its labels and its progress bar
 * until a five-character zip brings back a school list. A handler reschedules
 * animateVideoViewPager every few seconds until the first touch on the pager sets pagerMoved. On
 * submit the fields are gathered into a parameter map; a successful send clears the form on the UI
 * thread, while an encoding failure shows an alert.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.ContactHelper;
import com.zalratia.StandardsApp.helper.DisplayHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.model.School;
import com.zalratia.StandardsApp.model.SchoolsForZip;
import com.zalratia.StandardsApp.view.MasteryVideoPagerAdapter;
import com.zalratia.StandardsApp.widget.SchoolArrayAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that displays the Mastery form.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MasteryFormFragment extends DefaultHeaderFragment {

    private static final boolean DEBUG = false;

    private static final String TAG = "MasteryFormFragment";
	
    /**
     * Set by the first touch on the pager; once it is true, the next scheduled run stops
     * rescheduling, which ends the carousel. Only stopVideoPagerAnimation clears it.
     */
    private boolean pagerMoved = false;
    /**
     * Milliseconds between automatic page changes, and also the delay before the first one.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 3500;
    /**
     * Page count at which the carousel wraps back to the first page; it is a fixed value here, not
     * read from the adapter.
     */
    private static final int NUM_VIDEOS = 5;
	
    private ViewPager videoViewPager = null;
    private MasteryVideoPagerAdapter videoPagerAdapter = null;
    private CirclePageIndicator videoViewPagerIndicator = null;
    
    private EditText nameField = null;
    private Spinner roleField = null;
    private EditText titleField = null;
    private EditText emailField = null;
    private EditText phoneField = null;
    private EditText zipField = null;
    private Spinner schoolField = null;
    private TextView schoolNotListedLabel = null;
    private ProgressBar schoolProgressBar = null;
    private TextView schoolLabel = null;
    
    /**
     * Spinner rows that mix String headings with School entries, hence the Object element type;
     * rebuilt on each successful zip lookup.
     */
    private ArrayList<Object> schools = null;
    private SchoolArrayAdapter schoolArrayAdapter = null;
	
	/**
	 * Handler that carries the delayed carousel runs; both start and stop go through it.
	 */
	private Handler h = new Handler();
	// Advances the video pager until the user touches it
	private Runnable animateVideoViewPager = new Runnable() {
            public void run() {
                            
                if (!pagerMoved) {
                    
                    // Wraps around: from page 4, nextItem becomes 5, which equals NUM_VIDEOS, so
                    // it resets to 0.
                    int nextItem = videoViewPager.getCurrentItem() + 1;
                    if (nextItem == NUM_VIDEOS) {
                        nextItem = 0;
                    }
                    videoViewPager.setCurrentItem(nextItem, true);
                    // Reschedules itself only while the pager is untouched, so a touch breaks the
                    // chain at the next run.
                    h.postDelayed(animateVideoViewPager, ANIM_VIEWPAGER_DELAY);
                }                                             
            }
        };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mastery_form, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);

        initDefaultHeader();
        setTitle("Mastery");
        
        setupView();
	}

	/**
	 * Optional views are configured only when the layout contains them, which lets
	 * MasteryInstructionsFragment run this same setup on its own layout.
	 */
	public void setupView() {
       
        TextView headerLabel = (TextView) getView().findViewById(R.id.headerLabel);
        if (headerLabel != null) {
            headerLabel.setTypeface(FontHelper.getViewTitleTypeface(getActivity()));
        }

        TextView subtitleLabel = (TextView) getView().findViewById(R.id.subtitleLabel);
        if (subtitleLabel != null) {
            subtitleLabel.setTypeface(FontHelper.getViewSummaryTypeface(getActivity()));
            subtitleLabel.setMovementMethod(LinkMovementMethod.getInstance());
            // Parses a fixed HTML snippet; its link becomes a URLSpan, which the
            // LinkMovementMethod set above makes tappable.
            Spannable s = (Spannable)Html.fromHtml("See why teachers in <b>38,000+ schools</b> in all <b>50 states &amp; D.C.</b> have joined the community! <b><a href=\"http://www.teachercommunity.example/?event_source=ios-commoncore\">Learn More.</b>");
            // Adds an UnderlineSpan over each link after its URLSpan, and its draw state turns
            // underlining off, so the link is drawn bold without an underline.
            for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                       tp.setUnderlineText(false);
                    }
                 }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }
            subtitleLabel.setText(s);
        }

        videoViewPager = (ViewPager) getView().findViewById(R.id.videoViewPager);
        if (videoViewPager != null) {
            videoPagerAdapter = new MasteryVideoPagerAdapter(getActivity());
            videoViewPager.setAdapter(videoPagerAdapter);
            // Only records that the user touched the pager; returning false lets the pager still
            // handle swipes.
            videoViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    pagerMoved = true;
                    return false;
                }        
            });
 
            videoViewPagerIndicator = (CirclePageIndicator) getView().findViewById(R.id.videoViewPagerIndicator);
            videoViewPagerIndicator.setViewPager(videoViewPager);
            videoViewPagerIndicator.setFillColor(getView().getResources().getColor(R.color.videoPageIndicatorFillColor));
            videoViewPagerIndicator.setPageColor(getView().getResources().getColor(R.color.videoPageIndicatorDefaultColor));
            // Dot radius is 4 dp, converted to pixels for this screen's density.
            videoViewPagerIndicator.setRadius(DisplayHelper.convertDpToPixel(4, getActivity()));
            videoViewPagerIndicator.setStrokeWidth(0);
            videoPagerAdapter.notifyDataSetChanged();       
            
            // Schedules the first advance after ANIM_VIEWPAGER_DELAY; this is reached only when
            // the pager exists.
            startVideoPagerAnimation();
        }
        
        TextView requestLabel = (TextView) getView().findViewById(R.id.requestLabel);
        if (requestLabel != null) {
            requestLabel.setTypeface(FontHelper.getViewImpactTypeface(getActivity()));
        }

        updateFormLabelFont(R.id.nameLabel);
        updateFormLabelFont(R.id.roleLabel);
        updateFormLabelFont(R.id.titleLabel);        
        updateFormLabelFont(R.id.emailLabel);            
        updateFormLabelFont(R.id.phoneLabel);                    
        updateFormLabelFont(R.id.zipLabel);                            
        updateFormLabelFont(R.id.schoolLabel);     
        
        nameField = (EditText) getView().findViewById(R.id.nameField);
        roleField = (Spinner) getView().findViewById(R.id.roleField);
        titleField = (EditText) getView().findViewById(R.id.titleField);     
        emailField = (EditText) getView().findViewById(R.id.emailField);    
        phoneField = (EditText) getView().findViewById(R.id.phoneField);      
        zipField = (EditText) getView().findViewById(R.id.zipField);           
        schoolField = (Spinner) getView().findViewById(R.id.schoolField);         

        if (roleField != null) {
            // Role choices come from a string-array resource; handleFormSubmit treats position 0
            // as no choice.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.mastery_roles, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roleField.setAdapter(adapter);
        }
        
        if (zipField != null) {
            zipField.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // Fires each time the text reaches exactly five characters. Typing four
                    // characters does nothing, and the fifth starts the request; deleting back to
                    // four and typing again fires it once more.
                    if (s.length() == 5) {
                        Log.d(TAG, "find schools for zip: " + s.toString());
                        updateSchoolsForZip(s.toString(), zipField);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                    
                }

                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    
                }
                
            });
        }
        
        // The school label, spinner, not-listed link and progress bar all start hidden; a
        // successful lookup shows the first three.
        schoolLabel = (TextView) getView().findViewById(R.id.schoolLabel);     
        if (schoolLabel != null) {
            schoolLabel.setVisibility(View.GONE);
        }
        
        if (schoolField != null) {
            schools = new ArrayList<Object>();
            // The adapter wraps this same schools list, so in-place edits followed by
            // notifyDataSetChanged refresh the spinner.
            schoolArrayAdapter = new SchoolArrayAdapter(getActivity(), schools);        
            schoolField.setAdapter(schoolArrayAdapter);        
            schoolField.setVisibility(View.GONE);            
        }
        
        schoolNotListedLabel = (TextView) getView().findViewById(R.id.schoolNotListedLabel);
        if (schoolNotListedLabel != null) {
            schoolNotListedLabel.setTypeface(FontHelper.getViewSubTitleTypeface(getActivity()));
            schoolNotListedLabel.setMovementMethod(LinkMovementMethod.getInstance());
            Spannable s = (Spannable)Html.fromHtml("Don't see your school listed? <b><a href=\"https://www.teachercommunity.example/learn-more/missing-school.html\">Contact Us</b>");
            for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    public void updateDrawState(TextPaint tp) {
                       tp.setUnderlineText(false);
                    }
                 }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }
            schoolNotListedLabel.setText(s);   
            schoolNotListedLabel.setVisibility(View.GONE);     
        }
        
        schoolProgressBar = (ProgressBar) getView().findViewById(R.id.schoolProgressBar);
        if (schoolProgressBar != null) {
            schoolProgressBar.setVisibility(View.GONE);  
        }

        View submitButton = getView().findViewById(R.id.submitButton);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {

                    handleFormSubmit();
                    
                }
            });
        }
        
	}
	
    /**
     * Removes any pending run before posting, so repeated calls keep a single pending run rather
     * than several chains advancing the pager.
     */
    public void startVideoPagerAnimation() {
        if (h != null) {
            h.removeCallbacks(animateVideoViewPager);
            h.postDelayed(animateVideoViewPager, ANIM_VIEWPAGER_DELAY);
        }
    }

    /**
     * Cancels pending runs and clears pagerMoved, so a later startVideoPagerAnimation resumes
     * advancing even after the pager was touched.
     */
    public void stopVideoPagerAnimation() {
        if (h != null) {
            h.removeCallbacks(animateVideoViewPager);
        }
        pagerMoved = false;
    }

    private void updateFormLabelFont(int resourceId) {

        TextView formLabel = (TextView) getView().findViewById(resourceId);
        if (formLabel != null) {
            formLabel.setTypeface(FontHelper.getViewSubTitleTypeface(getActivity()));
        }
        
    }
    
    /**
     * Clears the text fields and returns both spinners to position 0, which handleFormSubmit
     * treats as no selection; once schools are loaded, that school row is the "Select Your School"
     * prompt.
     */
    private void resetForm() {
        
        nameField.setText("");
        roleField.setSelection(0);
        titleField.setText("");
        emailField.setText("");
        phoneField.setText("");
        zipField.setText("");
        schoolField.setSelection(0);
        
    }
    
    /**
     * Shows the progress bar, hides the keyboard, then asks ContactHelper for schools. The
     * callback hides the progress bar whatever the outcome, and rebuilds the list only on success.
     */
    private void updateSchoolsForZip(String zip, EditText zipField) {
        
        // Skips everything when the fragment has no activity, since both the system service and
        // ContactHelper are given the activity.
        if (getActivity() != null) {
            
            schoolProgressBar.setVisibility(View.VISIBLE);  
            
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard tied to the zip field's window once the fifth character is
            // in.
            imm.hideSoftInputFromWindow(zipField.getWindowToken(), 0);
            
            ContactHelper.getSchoolsForZip(zip, getActivity(), new ContactHelper.StatesResponseHandler() {
                
                @Override
                public void onStatesReceived(boolean success, SchoolsForZip response) {
                    
                    if (response != null) {
                        Log.d(TAG, "schools found: " + success + ", matching: " + response.schools.size() + ", nearby: " + response.nearby_schools.size());
                    }
                    
                    schoolProgressBar.setVisibility(View.GONE);  
                    
                    // Builds the spinner rows in order: prompt, "Matching Schools" heading,
                    // matching schools, "Nearby Schools" heading, nearby schools. For example, two
                    // matches and one nearby school give six rows, with the prompt at position 0.
                    if (success && schoolField != null) {
                        schools.clear();
                        schools.add("Select Your School");
                        schools.add("Matching Schools");
                        schools.addAll(response.schools);
                        schools.add("Nearby Schools");
                        schools.addAll(response.nearby_schools);                        
                        schoolArrayAdapter.notifyDataSetChanged();                      
                        schoolField.setVisibility(View.VISIBLE);
                        schoolLabel.setVisibility(View.VISIBLE);
                        schoolNotListedLabel.setVisibility(View.VISIBLE);                        
                    }

                }
                
            });
            
        }
        
    }

    private void handleFormSubmit() {
        
        try {

            String roleStr = "";
            // Position 0 is the placeholder, so a role is sent only when a later row is chosen;
            // otherwise it stays an empty string.
            if (roleField.getSelectedItemPosition() > 0) {
                roleStr = roleField.getSelectedItem().toString();
            }
            
            String schoolId = "";
            // Same rule as for role: position 0 sends an empty id, and any later selection is cast
            // to School and its id is turned into text.
            if (schoolField.getSelectedItemPosition() > 0) {
                School school = (School) schoolField.getSelectedItem();
                schoolId = ""+school.id; 
            }
            
            // Each value goes in as a string under a fixed key, with empty strings for blank
            // fields or unselected spinners.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", nameField.getText().toString());
            params.put("title", titleField.getText().toString());
            params.put("role", roleStr);
            params.put("email", emailField.getText().toString());
            params.put("phone", phoneField.getText().toString());
            params.put("school", schoolId);
            params.put("zip", zipField.getText().toString());
            
            // Within this try block, only this call can raise the UnsupportedEncodingException
            // caught below.
            ContactHelper.submitRequest(params, getActivity(), new ContactHelper.ContactHelperHandler() {
                
                @Override
                public void onSubmissionComplete(boolean success) {
                    // no activity once the user has left the form
                    if (success && getActivity() != null) {
                        // Posting through runOnUiThread keeps the view updates on the UI thread,
                        // whichever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                resetForm();
                            }
                        });
                    }
                }
            });
                       
        } catch (UnsupportedEncodingException e) {
            // An encoding failure shows an alert and leaves the form's contents in place.
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Submit Failed");
            builder.setMessage("There was a problem submitting this form. Please try again later.");
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();        
            dialog.show();      
        }
        
    }
    
}
