/*
 * Shows the URL from the fragment arguments in a WebView, with back, forward, reload, close and
 * copy-link controls. WebViewState is a shared singleton that keeps a web view, URL and mode
 * between openings. The left button parks this fragment's view and URL there, onStart compares the
 * stored URL with its own, and the close button resets the state. ChromeClient forwards page
 * progress to the activity and the title to the header. WebClient only passes each callback on to
 * WebViewClient. CopyLinkListener reads webView and url directly, so both fields are
 * package-visible.
 */
package com.zendarel.ta.biz.segment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.browser.selection.SelectionBridgeWebView;
import com.zendarel.ta.common.helper.WebViewState;
import com.zendarel.ta.lib.util.FileUtils;

public class BrowserFragment extends BaseFragment implements View.OnClickListener {

    SelectionBridgeWebView webView;
    /**
     * The empty default only holds until onCreate replaces it with the browser_url argument.
     */
    String url = "";

    private WebClient webClient;
    private ChromeClient chromeClient;
    /**
     * 内容类型，为 1 时显示返回按钮
     */
    private int contentType = 0;

    public BrowserFragment() {
        webClient = new WebClient();
        chromeClient = new ChromeClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // browser_url must be supplied: onStart() calls url.equals, so url cannot be null.
        this.url = getArguments().getString("browser_url");
        // A missing browser_content_type gives 0, which hides the left button in onViewCreated.
        contentType = getArguments().getInt("browser_content_type", 0);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // contentView is kept across onCreateView calls, so inflation, client setup and button
        // listeners happen only on the first call. The view returned comes from the base class.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_browser_layout, null);

            webView = ((SelectionBridgeWebView) contentView.findViewById(R.id.browser));

            // web view
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(chromeClient);

            contentView.findViewById(R.id.btnBack).setOnClickListener(this);
            contentView.findViewById(R.id.btnForward).setOnClickListener(this);
            contentView.findViewById(R.id.btnRefreshOrStopLoading).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRightIcon(R.drawable.ic_nav_more_white_selector, this);
        // Only contentType 1 shows the left button, labelled back and wired to this onClick. Any
        // other value hides it.
        if (contentType == 1) {
            leftButton.setText(getString(R.string.browser_back));
            leftButton.setOnClickListener(this);
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }
        Button closeBtn = (Button) contentView.findViewById(R.id.btn_close);
        closeBtn.setText(getString(R.string.browser_close));
        closeBtn.setOnClickListener(this);
        showRightButton();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null stored URL also takes this branch. Example: if the state holds "a" and url is
        // "b", the parked view reloads, the state resets, and "b" is loaded and then reloaded. If
        // url is blank, nothing loads. If the stored URL equals url, the page loads once without
        // the extra reload.
        if (!url.equals(WebViewState.getInstance().getUrl())) {
            if (WebViewState.getInstance().getWebView() != null) {
                //清楚原先页面内容
                WebViewState.getInstance().getWebView().reload();
                WebViewState.getInstance().reset();
            }
            if (!FileUtils.isBlank(url)) {
                webView.loadUrl(url);
                webView.reload();
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // After this the clients and webView are null, so onClick and CopyLinkListener must not
        // run after onDestroy().
        super.onDestroy();

        if (chromeClient != null) {
            chromeClient = null;
        }

        if (webClient != null) {
            webClient = null;
        }

        if (webView != null) {
            webView = null;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.btnForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            // This button only reloads. Nothing here stops a load in progress.
            case R.id.btnRefreshOrStopLoading:
                webView.reload();
                break;
            // Parks this view and URL and marks the state ready, so reopening with the same url
            // skips the reset in onStart().
            case R.id.btn_left:
                WebViewState.getInstance().setWebView(webView);
                WebViewState.getInstance().setReady(true);
                WebViewState.getInstance().setUrl(url);
                WebViewState.getInstance().setMode(contentType);
                getActivity().onBackPressed();
                break;
            // Reloads this view and any parked view, then resets WebViewState before leaving.
            // Nothing is parked for the next opening.
            case R.id.btn_close:
                webView.reload();
                if (WebViewState.getInstance().getWebView() != null) {
                    //清楚原先页面内容
                    WebViewState.getInstance().getWebView().reload();
                }
                WebViewState.getInstance().reset();
                getActivity().onBackPressed();
                break;
            // Item 0 copies the link and item 1 cancels. CopyLinkListener acts only on index 0.
            case R.id.btn_right:
                new AlertDialog.Builder(getActivity()).setItems(new String[]{"复制链接", "取消"}, new CopyLinkListener(this)).show();
                break;
            default:
                // Any other id, including the shared header buttons, goes to BaseFragment.onClick.
                super.onClick(view);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // getActivity() is null once the fragment is detached; progress is skipped then.
            if (getActivity() != null) {
                // Activity progress runs from 0 to 10000, so newProgress (0 to 100) is multiplied
                // by 100. For example, 45 percent becomes 4500.
                getActivity().setProgress(100 * newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page title received replaces the header title through setTitle2.
            setTitle2(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }

    }

    /**
     * Setting any WebViewClient makes the WebView load clicked links itself rather than handing
     * them to another app. Every override here defers to the default, so this client adds only
     * that.
     */
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

    }


}
