/*
 * Reuses the Mastery form's view setup with its own layout, and leaves the video pager still
 * instead of auto-advancing. onViewCreated skips the parent's header setup and title, and goes
 * straight to setupView.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratia.StandardsApp.R;

/**
 * Fragment that displays the Mastery instructions.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MasteryInstructionsFragment extends MasteryFormFragment {

    private static final boolean DEBUG = false;

    private static final String TAG = "MasteryInstructionsFragment";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mastery_instructions, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
        
        setupView();
	}
	
    @Override
    public void setupView() {
        super.setupView();
        // Cancels the auto-advance that super.setupView scheduled, and clears the touched flag.
        stopVideoPagerAnimation();
    }
    
}
