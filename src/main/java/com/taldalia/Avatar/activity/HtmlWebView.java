/*
 * A screen that shows a web page in a WebView, with an address box and a single button whose label
 * doubles as state. The intent extras choose the title ("TITLE", falling back to the about string)
 * and the first address ("URL"). The chrome handler writes load progress into the button label and
 * swaps the address box text for the page title, keeping the real URL in the box's tag. The page
 * client sets the button to "RE" when a page finishes. onClick reads the label to choose between
 * loading the typed address, reloading the tagged URL or refusing while a page loads, and the back
 * key steps through WebView history before leaving.
 */
package com.taldalia.Avatar.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsHelper;
import com.common.util.DeviceUtils;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.CollectUtils;
import demo.example.com.libex.log.LogUtil2;

/**
 * 显示网页的Activity
 */

public class HtmlWebView extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself; onClick uses it for its toasts.
     */
    private Context context;
    private WebView webView;
    private EditText urlEdit;
    private Button goButton;
    private ImageView backIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5_webview);
        context = this;
        DeviceUtils.setStatusBarColor(this, R.color.TitleBarColor);
        // -1 stands for a missing extra, because getIntExtra returns the default when "TITLE" is
        // absent.
        int titleRes = getIntent().getIntExtra("TITLE", -1);
        TextView title = (TextView) findViewById(R.id.TitleText);
        if (titleRes == -1) {
            title.setText(getString(R.string.about));
        } else {
            title.setText(getString(titleRes));
        }
        backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        ImageView moreIcon = (ImageView) findViewById(R.id.TitleMoreIcon);
        moreIcon.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.HTMLWebViewInfo);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        urlEdit = (EditText) findViewById(R.id.HTMLWebViewUrl);

        goButton = (Button) findViewById(R.id.HTMLWebViewGo);
        goButton.setOnClickListener(this);

        // 处理WebChrome类 用于 进度条 & 标题栏
        WebChromeHandler wch = new WebChromeHandler(context);
        wch.setCallback(new WebChromeHandler.ProgressTitleListener() {
            @Override
            public void onProgress(int percent) {
                // 100 switches the button to "RE". Any other value, such as 45, shows "45%", which
                // onClick treats as a load still running.
                if (percent == 100) {
                    goButton.setText("RE");
                } else {
                    goButton.setText(percent + "%");
                }
            }

            @Override
            public void onTitle(String title) {
                LogUtil2.logDebugTagged("HtmlWebView", "onReceivedTitle title>>" + title);
                String pageUrl = webView.getUrl();
                LogUtil2.logDebugTagged("HtmlWebView", "onReceivedTitle url>>" + pageUrl);
                // The page's URL is kept in the tag before the box is overwritten with the page
                // title, so "RE" reloads the URL and not the title. Showing the title leaves the
                // button as it was.
                urlEdit.setTag(pageUrl);
                // Setting the title fires the TextWatcher below, which would change the label to
                // "GO". Saving the label first and restoring it afterwards undoes that change.
                CharSequence goTxt = goButton.getText();
                urlEdit.setText(title);
                goButton.setText(goTxt);
            }
        });
        webView.setWebChromeClient(wch);

        // A changed address turns the button back to "GO", so a typed address is loaded.
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for programmatic setText calls, such as those in loadUrl and
                // shouldOverride, not only for typing.
                goButton.setText("GO");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 处理Web页面类，用于 页面加载进度 & 沾机跳转
        WebPageClient wpc = new WebPageClient();
        wpc.setListener(new WebPageClient.PageListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                goButton.setText("RE");
            }

            @Override
            public boolean shouldOverride(String url) {
                // Putting the followed link in the box also trips the watcher, so the button reads
                // "GO" until the page finishes.
                urlEdit.setText(url);
                return false;
            }
        });
        webView.setWebViewClient(wpc);

        String url = getIntent().getStringExtra("URL");
        LogUtil2.logDebug("HtmlWebView URL>>>" + url);
        loadUrl(url);


    }

    private void loadUrl(String url) {
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            urlEdit.setText(url);
            webView.loadUrl(url);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.equals(goButton)) {
            LogUtil2.logDebugTagged("HtmlWebView", "mWebGoBtn PRESS");
            CharSequence goTxt = goButton.getText();
            // "GO" loads the typed text (an empty box gets the error toast), "RE" reloads the URL
            // saved in the tag, and any other text, such as a percentage, means a load is running,
            // so the press is refused with a toast.
            if (goTxt.equals("GO")) {
                String url = String.valueOf(urlEdit.getText());
                LogUtil2.logDebugTagged("HtmlWebView", "url>>" + url);
                if (!url.isEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    webView.loadUrl(url);
                } else {
                    GmToast.showToastWithDuration(context, "URL ERROR!", Toast.LENGTH_LONG);
                }
            } else if (goTxt.equals("RE")) {
                // The tag is set only when a title arrives. Until then it is null, and "RE" does
                // nothing.
                String url = (String) urlEdit.getTag();
                LogUtil2.logDebugTagged("HtmlWebView", "url>>" + url);
                if (url != null) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    webView.loadUrl(url);
                }
            } else {
                GmToast.showToastWithDuration(context, "LOANGING ,CANT GO!", Toast.LENGTH_LONG);
            }
        } else if (v.equals(backIcon)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, the back key steps back a page. Only when there is no
        // earlier page does it fall through and leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            LogUtil2.logDebugTagged("onKeyDown", "mTheWebView.goBack()");
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPagePause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageResume(this);
        CollectUtils.tellSystemIfNeed(this);
    }

}
