/*
 * Shows a fixed five-page pager of video thumbnails. Each page's image is chosen by its position,
 * and a tap opens VideoActivity with the URL that MasteryVideoHelper returns for that position.
 */
package com.zalratia.StandardsApp.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.VideoActivity;
import com.zalratia.StandardsApp.helper.MasteryVideoHelper;

public class MasteryVideoPagerAdapter extends PagerAdapter {

    private static final String TAG = "MasteryVideoPagerAd";
    private static final boolean DEBUG = false;

    private Context context;
    LayoutInflater layoutInflater;

    public MasteryVideoPagerAdapter(Context context)
    {
        this.context = context;
        // The inflater is fetched once and reused for every page.
        layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount()
    {
        // Must match the five image branches (positions 0–4) in instantiateItem.
        return 5;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View v = layoutInflater.inflate(R.layout.page_mastery_video, container, false);
        // The position is stored as a string tag and parsed back on click; the listener reads the
        // tag from the clicked view, so each page opens its own video.
        v.setTag("" + position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                int index = Integer.parseInt(tag.toString());

                Log.d(TAG, "index: " + index);
                String videoURL = MasteryVideoHelper.getVideoURLForIndex(index);
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("url", videoURL);

                context.startActivity(intent);
            }
        });

        ImageView image = (ImageView) v.findViewById(R.id.image);
        if (position == 0)
            image.setImageResource(R.drawable.vp_nutshell);
        else if (position == 1)
            image.setImageResource(R.drawable.vp_resource_pins);
        else if (position == 2)
            image.setImageResource(R.drawable.vp_valley_middle_school);
        else if (position == 3)
            image.setImageResource(R.drawable.vp_report_card);
        else if (position == 4)
            image.setImageResource(R.drawable.vp_educators_saying);

        // Added explicitly because inflation used attachToRoot false.
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast assumes the layout's root view is a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((RelativeLayout) object);
    }
}
