/*
 * Hosts an in-app web page viewer whose WebView can be parked in the shared WebViewState singleton
 * and attached again when the same URL is opened later. onCreate reads the URL, a content type and
 * an optional profile from the intent. It then calls initViews, initButtons and loadPage in that
 * order, because loadPage uses the webView and progressBar that initViews creates. The toolbar
 * offers history navigation, reload, and two publishing actions: sharing the page as a link
 * digest, or capturing a screenshot for cropping. Both publishing actions end by opening
 * PublishSegmentFragment with the profile attached. The inner web and chrome clients keep the
 * progress bar and the title in step with the page.
 */
package com.zendarel.ta.biz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.biz.widget.MyProgress;
import com.zendarel.ta.biz.widget.browser.WebChromeClientFactory;
import com.zendarel.ta.biz.widget.browser.selection.SelectionBridgeWebView;
import com.zendarel.ta.biz.widget.browser.selection.SelectionWebViewClient;
import com.zendarel.ta.biz.widget.CropImageView.CropImageActivity2;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.WebViewState;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.photo.link.LinkInfo;
import com.zendarel.ta.lib.photo.link.SourceMatcher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    protected TextView titleView;
    /**
     * Compared with WebViewState's stored URL in both initViews and loadPage to decide whether the
     * parked WebView is reused or a new one is built.
     */
    String url = "";

    /**
     * Read from the browser_content_type extra: value 1 shows the left button that parks the
     * WebView, and any other value hides it. It is also saved as the WebViewState mode when
     * parking.
     */
    private int contentType = 0;

    private RelativeLayout backgroundLayout;
    private MyProgress progressBar;
    SelectionBridgeWebView webView;

    /**
     * Supplies the digest text and the candidate image list that shareLink reads.
     */
    LinkInfo linkInfo = new LinkInfo();

    private BrowserWebViewClient webViewClient = new BrowserWebViewClient(this);
    private BrowserChromeClient chromeClient = new BrowserChromeClient();
    /**
     * Posted two seconds after a fresh load, and removed in onDestroy so it does not fire after
     * the activity is gone.
     */
    private final ReloadRunnable reloadRunnable = new ReloadRunnable(this);

    /**
     * Optional parcel from the intent, forwarded to PublishSegmentFragment by shareLink and
     * onActivityResult only when it is not null.
     */
    EntitySimpleProfile profile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_browser_layout2);

        url = getIntent().getStringExtra("browser_url");
        contentType =getIntent().getIntExtra("browser_content_type", 0);
        profile = getIntent().getParcelableExtra("entity_simple_profile");
        initViews();
        initButtons();
        loadPage(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (MyProgress) findViewById(R.id.pb_bar);

        progressBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        progressBar.setProgressColor(getResources().getColor(R.color.progress_color));

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the WebView between the header and bottom bars. These params are applied only to
        // a newly created WebView; a reused one keeps the params it already carries.
        lparams.addRule(RelativeLayout.BELOW, R.id.header_nav);
        lparams.addRule(RelativeLayout.ABOVE, R.id.bottom_nav);
        // reuse the web view kept from a previous visit of the same page
        if (!url.equals(WebViewState.getInstance().getUrl())) {
            webView = new SelectionBridgeWebView(this);
            webView.setLayoutParams(lparams);
        } else {
            webView = (SelectionBridgeWebView) WebViewState.getInstance().getWebView();
            // A parked WebView may still sit in the layout of the activity that parked it, and a
            // View can have only one parent, so it is detached before the addView below.
            RelativeLayout parent = (RelativeLayout) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
        }
        webView.setBackgroundColor(getResources().getColor(R.color.light_gray_bg_color));
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
        backgroundLayout.addView(webView);
        // Clients and the selection listener are set on every pass, because a reused WebView would
        // otherwise still point at those of the earlier activity.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setSelectionListener(new BrowserSelectionListener(this));

        // Before KitKat, automatic image loading starts off, and onPageFinished switches it on
        // once a page finishes loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.getSettings().setLoadsImagesAutomatically(true);
        else
            webView.getSettings().setLoadsImagesAutomatically(false);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnForward).setOnClickListener(this);
        findViewById(R.id.btnRefreshOrStopLoading).setOnClickListener(this);
        findViewById(R.id.btn_link).setOnClickListener(this);
        findViewById(R.id.btn_clipper).setOnClickListener(this);
    }

    private void initButtons() {
        Button lb = (Button) findViewById(R.id.btn_left);
        Button rb = (Button) findViewById(R.id.btn_right);
        if (contentType == 1) {
            lb.setText(getString(R.string.browser_back));
            lb.setOnClickListener(this);
            lb.setVisibility(View.VISIBLE);
        } else {
            lb.setVisibility(View.GONE);
        }

        Button cb = (Button) findViewById(R.id.btn_close);
        cb.setText(getString(R.string.browser_close));
        cb.setOnClickListener(this);

        rb.setVisibility(View.VISIBLE);

        Drawable more = getResources().getDrawable(R.drawable.ic_nav_more_white_selector);
        // setCompoundDrawables draws a drawable only within explicit bounds, so the bounds are set
        // to the drawable's minimum width and height first.
        more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
        rb.setCompoundDrawables(null, null, more, null);

        rb.setOnClickListener(this);
    }

    private void loadPage(Bundle savedInstanceState) {
        // Different URL: any parked WebView belongs to another page, so it is destroyed and the
        // singleton reset before the new WebView loads.
        if (!url.equals(WebViewState.getInstance().getUrl())) {
            if (WebViewState.getInstance().getWebView() != null) {
                WebViewState.getInstance().getWebView().reload();
                WebViewState.getInstance().getWebView().destroy();
                WebViewState.getInstance().reset();
            }
            if (!FileUtils.isBlank(url)) {
                webView.loadUrl(url);
                webView.reload();
                // A non-blank URL also schedules reloadRunnable to run 2000 ms later.
                ThreadHelper.postDelayed(2000L, reloadRunnable);
            }
        } else {
            // Same URL: the reused WebView already holds the page, so only the saved title is
            // shown and the progress bar hidden. Saved state is restored only when the activity is
            // being recreated.
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);

            setActivityTitle(WebViewState.getInstance().getTitle());
            progressBar.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending reload first, so the runnable cannot reach the WebView after it is
        // released below.
        ThreadHelper.removeCallbacks(reloadRunnable);
        backgroundLayout.removeAllViews();

        if (chromeClient != null)
            chromeClient = null;

        if (webViewClient != null)
            webViewClient = null;

        if (webView != null) {
            RelativeLayout parent = (RelativeLayout) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            // A WebView still held by WebViewState is kept alive for reuse; any other WebView is
            // destroyed here.
            if (WebViewState.getInstance().getWebView() != webView)
                webView.destroy();
            webView = null;
        }

    }

    @Override
    boolean needsLogin() {
        return false;
    }

    @Override
    public void onClick(View view) {
        MessageBoxDialog dialog = getMenuDialog();
        switch (view.getId()) {
            case R.id.btn_left:
                // Parks this WebView together with its URL, mode and title. The next
                // BrowserActivity opened on the same URL then reuses it through initViews and
                // loadPage.
                WebViewState.getInstance().setWebView(webView);
                WebViewState.getInstance().setReady(true);
                WebViewState.getInstance().setUrl(url);
                WebViewState.getInstance().setMode(contentType);
                WebViewState.getInstance().setTitle(titleView.getText().toString().trim());
                finish();
                break;
            case R.id.btn_close:
                webView.reload();
                // Close drops the parked state so the page is not reused. A parked WebView other
                // than this one is destroyed at once.
                if (WebViewState.getInstance().getWebView() != null) {
                    WebViewState.getInstance().getWebView().reload();
                    if (WebViewState.getInstance().getWebView() != webView)
                        WebViewState.getInstance().getWebView().destroy();
                }
                WebViewState.getInstance().reset();
                finish();
                break;
            case R.id.btn_right:
                // The right button shows a two-item list whose choice CopyUrlClickListener
                // handles.
                new AlertDialog.Builder(this)
                        .setItems(new String[]{"复制链接", "取消"}, new CopyUrlClickListener(this))
                        .show();
                break;
            case R.id.btnBack:
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.btnForward:
                if (webView.canGoForward())
                    webView.goForward();
                break;
            case R.id.btnRefreshOrStopLoading:
                webView.reload();
                break;
            case R.id.btn_link:
                dialog.setHeaderText(getString(R.string.browser_link_web));
                dialog.setMessage(getString(R.string.browser_link_web_msg));
                // Each confirm dialog hands this activity to its right-button listener:
                // WebRefreshClickListener for the link action and BrowserButtonListener for the
                // clip action.
                dialog.setRightClickListener(new WebRefreshClickListener(this));
                dialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                break;
            case R.id.btn_clipper:
                dialog.setHeaderText(getString(R.string.browser_clip_web));
                dialog.setMessage(getString(R.string.browser_clip_web_msg));
                dialog.setRightClickListener(new BrowserButtonListener(this));
                dialog.showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a WebLinkDigest from the current page URL and title and opens PublishSegmentFragment
     * with it. When linkInfo has images, SourceMatcher picks one for the page URL, and
     * loadImageSync blocks the calling thread until that image loads or fails.
     */
    final void shareLink() {
        Bundle bundle = new Bundle();
        WebLinkDigest weblink = new WebLinkDigest();
        weblink.digest = linkInfo.getImageUrl();
        if(linkInfo.getImages().size()>0) {
            weblink.imageURL = SourceMatcher.pickImageUrl(webView.getUrl(), linkInfo.getImages());
            Bitmap bmp = ImageLoader.getInstance().loadImageSync(weblink.imageURL, ImageOptions.getPlainOptions());
            if (bmp != null) {
                // store the picked image locally and reference it as a file uri
                String pic = FileUtils2.getImageCachePath(MyApplication.getInstance(), System.currentTimeMillis() + ".jpg");
                // imageURL switches to the local copy only if the JPEG write succeeds, and gains
                // the file prefix when the path lacks it. For example, a cache path such as
                // /cache/123.jpg becomes filePrefix plus /cache/123.jpg. If the write fails, the
                // remote URL stays.
                if (pic != null && FileUtils2.writeBytesToFile(BitmapUtils.compressToJpegBytes(bmp), pic)) {
                    if(pic.startsWith(UriPrefixes.filePrefix))
                        weblink.imageURL = pic;
                    else
                        weblink.imageURL = UriPrefixes.filePrefix+pic;
                }
            }
        }
        weblink.url = webView.getUrl();
        weblink.title = webView.getTitle();
        bundle.putParcelable("weblink", weblink);
        if(profile!=null)
            bundle.putParcelable("entity_simple_profile", profile);
        ActivityLauncher.open(this, PublishSegmentFragment.class.getName(), bundle);

    }

    /**
     * Saves the WebView's drawing cache as a PNG in the cache directory under a millisecond
     * timestamp name. It then starts CropImageActivity2 with request code 10002, whose result
     * onActivityResult handles.
     */
    final void captureAndCrop() {
        String origFileName  ="/" + System.currentTimeMillis() + ".jpg";
        Uri uri = FileUtils.getCacheUri(MyApplication.getInstance(), origFileName);
        String origFile = FileUtils2.getFilePathFromUri(MyApplication.getInstance(), uri);
        // The drawing cache is enabled only around the capture and switched off right after
        // saving.
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        BitmapUtils.saveBitmapAsPng(origFile, webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);

        Intent intent = new Intent(this, CropImageActivity2.class);
        intent.putExtra("image-path", origFile);
        intent.putExtra("scale", false);
        intent.putExtra("scaleUpIfNeeded", false);
        // The aspect extras are the WebView's pixel size; for example, a 1080 by 1500 view passes
        // aspectX 1080 and aspectY 1500.
        intent.putExtra("aspectX", webView.getWidth());
        intent.putExtra("aspectY", webView.getHeight());
        intent.putExtra("outputX", 0);
        intent.putExtra("outputY", 0);
        startActivityForResult(intent, 10002);
    }

    @Override
    public void setActivityTitle(String title) {
        super.setActivityTitle(title);
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request 10002 with returned data is handled. Its path gets the file prefix
        // when missing and is passed as photo_path to PublishSegmentFragment.
        if (requestCode == 10002 && data != null) {
            String path = data.getStringExtra("image-path");
            if (!path.startsWith(UriPrefixes.filePrefix))
                path = UriPrefixes.filePrefix + path;

            Bundle bundle = new Bundle();
            bundle.putString("photo_path", path);
            if(profile!=null)
            bundle.putParcelable("entity_simple_profile", profile);
            ActivityLauncher.open(this, PublishSegmentFragment.class.getName(), bundle);

        }
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Disables the transition animation for every activity started for a result from here,
        // including the crop screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // With at most one fragment on the back stack, Back steps through the WebView history
        // first and finishes the activity once there is none. Deeper stacks pop a fragment through
        // the default handling.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        } else {
            super.onBackPressed();
        }

    }

    private class BrowserWebViewClient extends SelectionWebViewClient {
        public BrowserWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);// 显示进度条
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both the finish and error callbacks hide the progress bar, so it does not stay
            // visible after a failed load.
            progressBar.setVisibility(View.GONE);
            // Turns image loading on for the pre-KitKat case set up in initViews.
            if (!view.getSettings().getLoadsImagesAutomatically())
                view.getSettings().setLoadsImagesAutomatically(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
        }
    }

    private class BrowserChromeClient extends WebChromeClientFactory {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (BrowserActivity.this != null)
                setProgress(newProgress * 1000);

            // The custom bar takes WebView's raw 0 to 100 progress value.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title goes through setActivityTitle to the base activity and the header
            // TextView; btn_left later saves that text into WebViewState.
            setActivityTitle(title);

        }
    }
}
