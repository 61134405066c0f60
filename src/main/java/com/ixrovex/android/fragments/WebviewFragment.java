/*
 * Shows one web page inside an embedded WebView with scripts, zoom and wide viewports turned on;
 * the page address comes in through newInstance's argument bundle. onCreate reads the address
 * before onCreateView builds the views and prepareViews loads it. AppWebViewClients keeps ordinary
 * links inside the view and turns intent links that name an http scheme into an external http view
 * request. It also shows the loading dialog from page start to page finish.
 */
package com.ixrovex.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewFragment extends BaseFragment {

    private static final String KEY_URL = "key_url";

    @BindView(R.id.webview)
    WebView webview;

    private View view;
    private AppProgressDialog appProgressDialog;
    private String selected_url;
    private String selected_title;

    public WebviewFragment() {
        // Required empty public constructor
    }


    /**
     * The address travels in the arguments, so it is restored when the system recreates the
     * fragment.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, selected_url stays null.
        if (getArguments() != null) {
            this.selected_url = getArguments().getString(KEY_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
        return view;
    }

    @Override
    protected void initComponents() {
        // Binds the @BindView field before anything reads webview.
        ButterKnife.bind(this, view);
        appProgressDialog = new AppProgressDialog(getActivity(), view.findViewById(R.id.dialog_loading));
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void prepareViews() {
        webview.setWebViewClient(new AppWebViewClients());
        // Wide viewport with overview mode starts pages zoomed out to fit the screen width; zoom
        // works by pinch, with the on-screen buttons hidden.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setAllowFileAccess(true);
        webview.loadUrl(selected_url);
    }

    @Override
    protected void setListeners() {

    }

    public class AppWebViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("intent://") && url.contains("scheme=http")) {
                String myurl = Uri.decode(url);
                Pattern p = Pattern.compile("intent://(.*?)#");
                Matcher m = p.matcher(myurl);

                // If no # follows, nothing is opened, but the load is still consumed.
                if (m.find()) {
                    url = m.group(1);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                    startActivity(intent);
                }

            } else {
                // Every other URL loads in this same view; returning true stops the WebView from
                // also handling it.
                view.loadUrl(url);
                return true;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start shows the dialog and each finish dismisses it.
            appProgressDialog.show();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            appProgressDialog.dismiss();

        }
    }
}
