/*
 * Shows a URL in an in-app WebView under a title bar whose colors, back icon and layout come from
 * Intent extras. Callers use a startAct overload to pack the extras. onCreate then runs initView,
 * which builds the WebView and adds it to the blank container, and then initWebView, which
 * configures the WebView and loads the URL. http and https links stay inside the WebView, while
 * other schemes go through openApp to an external activity and downloads are handed to a browsable
 * ACTION_VIEW intent. The return icon and the back key walk the WebView history first, and
 * onDestroy detaches and destroys the WebView.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsUtils;

public class RsWebviewActivity extends Activity {

    /**
     * Intent extra keys read by initView and initWebView. TITLELAYOUT is read in initView, but no
     * startAct overload puts it, so a caller who wants a custom bar must build its own Intent.
     */
    public static final String TITLECOLOR = "titlecolor";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String BARCOLOR = "barcolor";
    public static final String BACKRES = "backRes";
    public static final String TITLELAYOUT = "titlelayout";
    private RelativeLayout rl_bar;
    private TextView tvTitle;
    /**
     * Created in initView with the application context and set to null in onDestroy. initWebView
     * dereferences it, so it can only run after initView.
     */
    WebView mWebview;
    String mUri;
    private LinearLayout ll_blank_view;
    private ProgressBar pb_webview;
    private ImageView ivReturn;
    private String mTitle = "";

    /**
     * Bar color, title color and back image are resource ids, and 0 for any of them keeps the
     * layout default because initView skips zero values.
     */
    public static void startAct(Activity context, String url, String title, int barcolor, int titlecolor, int backImgRes) {
        Intent intent = new Intent(context, RsWebviewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(BARCOLOR, barcolor);
        intent.putExtra(TITLECOLOR, titlecolor);
        intent.putExtra(BACKRES, backImgRes);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Puts no TITLE extra, so initView sets a null title and the bar shows no text until the page
     * reports one.
     */
    public static void startAct(Activity context, String url, int barcolor, int titlecolor, int backImgRes) {
        Intent intent = new Intent(context, RsWebviewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(BARCOLOR, barcolor);
        intent.putExtra(TITLECOLOR, titlecolor);
        intent.putExtra(BACKRES, backImgRes);
        context.startActivity(intent);
    }

    /**
     * Passes 0 as the back image, so the asset icon set in initView stays.
     */
    public static void startAct(Activity context, String url, int barcolor, int titlecolor) {
        startAct(context, url, barcolor, titlecolor, 0);
    }

    /**
     * Passing 0 for every style value leaves the bar, title and back icon as the layout defines
     * them.
     */
    public static void startAct(Activity context, String url) {
        startAct(context, url, 0, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name at runtime through RsUtils, so a resource with exactly
        // this name must exist.
        setContentView(RsUtils.getRrsourceId(this, "layout", "rs_webviewlayout"));
        // initView creates mWebview and initWebView configures it, so this order cannot be
        // swapped.
        initView();
        initWebView();
    }

    private void initWebView() {
        WebSettings webSetting = mWebview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // A wide viewport combined with overview mode makes pages open zoomed out to the screen
        // width, and the user can still zoom.
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        mUri = getIntent().getStringExtra(URL);
        Log.i("draravio", "webview url is " + mUri);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, and because "https" also
                // starts with "http", the first test covers both schemes. Empty or other URLs go
                // to openApp. When it returns true the WebView does not load the URL, and when it
                // returns false the WebView tries the URL itself.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                    return false;
                }
                return openApp(url);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is ignored so the bar keeps its current text.
                if (title != null) {
                    tvTitle.setText(title);
                }
            }
        });
        mWebview.loadUrl(mUri);
        // On every progress step the bar text is replaced with the WebView's current page title.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (pb_webview != null) {
                    tvTitle.setText(view.getTitle());
                    // The bar is hidden once the page reports 100, and progress values keep being
                    // written to it afterwards.
                    if (newProgress == 100) {
                        pb_webview.setVisibility(View.GONE);// 加载完网页进度条消失
                    }
                    if (pb_webview != null) {
                        pb_webview.setProgress(newProgress);
                    }
                }
            }
        });
        // The WebView does not fetch downloads itself. The URL goes to any app that handles a
        // browsable ACTION_VIEW, and if none is installed the event is only logged.
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("draravio", "no activity to open download " + url);
                }

            }
        });
    }

    private void initView() {
        // Every view is found by resource name through RsUtils rather than through generated ids.
        ll_blank_view = (LinearLayout) findViewById(RsUtils.getRrsourceId(this, "id", "ll_blank_view"));
        rl_bar = (RelativeLayout) findViewById(RsUtils.getRrsourceId(this, "id", "rl_bar"));
        ivReturn = (ImageView) findViewById(RsUtils.getRrsourceId(this, "id", "ivReturn"));
        // The default back icon is decoded from an asset file, and a non-zero BACKRES extra
        // replaces it further down.
        ivReturn.setImageBitmap(AppUtils.getImageFromAssetsFile(this, "rs_return_back_black.png"));
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back through WebView history first, and the screen only finishes when there
                // is no earlier page.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();   //后退
                } else {
                    finish();
                }
            }
        });
        tvTitle = (TextView) findViewById(RsUtils.getRrsourceId(this, "id", "tvTitle"));
        pb_webview = (ProgressBar) findViewById(RsUtils.getRrsourceId(this, "id", "pb_webview"));
        //创建出来
        mWebview = new WebView(getApplicationContext());
        //设置布局参数
        mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //将WebView 添加到我们定义好的xml文件中
        ll_blank_view.addView(mWebview);
        mTitle = getIntent().getStringExtra(TITLE);
        tvTitle.setText(mTitle);
        // Color extras are color resource ids resolved through ContextCompat.getColor, and 0 keeps
        // the color from the layout.
        int barcolor = getIntent().getIntExtra(BARCOLOR, 0);
        if (barcolor != 0) {
            rl_bar.setBackgroundColor(ContextCompat.getColor(this, barcolor));
        }
        int titleColor = getIntent().getIntExtra(TITLECOLOR, 0);
        if (titleColor != 0) {
            tvTitle.setTextColor(ContextCompat.getColor(this, titleColor));
        }
        int backRes = getIntent().getIntExtra(BACKRES, 0);
        if (backRes != 0) {
            ivReturn.setImageResource(backRes);
        }
        // A title layout removes every child of rl_bar, including the built-in title and return
        // views, and puts the inflated view in their place.
        int layout = getIntent().getIntExtra(TITLELAYOUT, 0);
        if (layout != 0) {
            View titleBar = LayoutInflater.from(this).inflate(layout, null);
            rl_bar.removeAllViews();
            rl_bar.addView(titleBar);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked, loading stopped and JavaScript disabled before the view is
        // detached. removeView comes before destroy because a WebView should be out of its parent
        // when it is destroyed.
        if (ll_blank_view != null && mWebview != null) {
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);

            mWebview.clearHistory();

            mWebview.clearView();

            mWebview.removeAllViews();

            ll_blank_view.removeView(mWebview);
            mWebview.destroy();
        }
        // The field is cleared so later code can check it against null rather than touch a
        // destroyed WebView.
        mWebview = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ba = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While history exists, the back key goes to the previous page and the event is
            // consumed. Otherwise the key falls through to the default handling.
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return ba;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据URL打开App
     */
    private boolean openApp(String url) {
        // 根据url跳转对应的app应用
        boolean success = false;
        // Empty URLs and http, https or ftp URLs return false so the WebView handles them itself.
        // For any other scheme, the intent's component and selector are cleared so only its URI
        // decides which activity opens it. Any exception, including no matching activity, leaves
        // the result false.
        if (!TextUtils.isEmpty(url)) {
            try {
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    success = true;

                }
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * Returns true when the package manager finds the package name and false when it throws
     * NameNotFoundException.
     */
    private boolean isAppInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
