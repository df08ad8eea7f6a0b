/*
 * Hosts a WebView that loads a fixed web page with JavaScript, plugins, DOM storage and universal
 * file-URL access enabled, under the shared default header titled "Mastery". A WebChromeClient
 * handles HTML5 fullscreen video. When the page asks for a custom view, the header views and the
 * WebView are hidden and the supplied view is added to the root RelativeLayout at full size. When
 * fullscreen ends, that view is removed and everything is shown again. The WebView is paused and
 * destroyed together with the fragment's view.
 */
package com.zalratia.StandardsApp.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;

public class WebwrapperFragment extends DefaultHeaderFragment {

    private final static boolean DEBUG          = false;
    private final static String TAG = "WebWrapperFragment";

    private RelativeLayout relativeLayout = null;
    private WebView webView;
    private View fullscreenView = null;
    private ImageView logoView  = null;
    private ImageView backButton  = null;
    private TextView heading  = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webwrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get references to header views that are hidden by the fullscreen mode
        logoView   = (ImageView) view.findViewById(R.id.logo);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        heading    = (TextView)  view.findViewById(R.id.heading);

        webView = (WebView) view.findViewById(R.id.webview);
        initDefaultHeader();
        setTitle("Mastery");
        // All four settings are applied before the first loadUrl call, so the first page already
        // runs with them.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDomStorageEnabled(true);

        // override onShowCustomView and onHideCustomView so that video can take over the screen
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // intercept webview video fullscreen mode with callback

                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }
                if (backButton != null) {
                    backButton.setVisibility(View.GONE);
                }
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                // The WebView is hidden rather than removed, so it and its page stay intact for
                // onHideCustomView to show again.
                webView.setVisibility(View.GONE);

                relativeLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The view is kept so onHideCustomView can remove this same instance from the
                // layout.
                fullscreenView = view;
                fullscreenView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onHideCustomView() {

                // remove fullscreen view
                relativeLayout.removeView(fullscreenView);

                // make header views and webview visible again after fullscreen closed
                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                }
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                webView.setVisibility(View.VISIBLE);
            }
        });

        // hardware layer on KitKat and later, software layer before
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = "https://www.examplesoft.example/in-app-messaging/examplesoft/index.html?platform=android&app="
                + "ccss";

        // load messages page according to which subject is being used
        webView.loadUrl(url);

        // The root layout is looked up only after the page load has started. The fullscreen
        // callbacks read it when video enters or leaves fullscreen, so this field must be set by
        // then.
        relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // pause webview, then free it: a new view brings its own
        webView.onPause();
        webView.destroy();

    }
}
