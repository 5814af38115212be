/*
 * Forwards page-load events from a WebView to an optional PageListener, and logs resource loads
 * and load errors. Page start and page finish are passed on to the listener when one is set.
 * Navigation is decided in shouldOverrideUrlLoading, where the listener's answer is inverted to
 * choose whether this client loads the URL into the same WebView itself. With no listener, every
 * navigation is loaded explicitly and reported as handled.
 */
package com.taldalia.Avatar.activity;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import demo.example.com.libex.log.LogUtil2;

/* 设置网页显示客户端 */
public class WebPageClient extends WebViewClient {

    /**
     * 页面改变监听
     */
    private PageListener listener;

    /**
     * Package-private and empty; the listener is attached later through setListener and may stay
     * null, so every callback checks it first.
     */
    WebPageClient() {
    }

    /**
     * 设置监听，用于界面改变
     */
    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        LogUtil2.logDebugTagged("LeeWebViewClient", "onLoadResource");
    }

    /**
     * 在页面加载结束时调用
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil2.logDebugTagged("setWebViewClient", "onPageFinished");
        if (listener != null)
            listener.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    /**
     * 在页面开始加载时调用
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil2.logDebugTagged("setWebViewClient", "onPageStarted");
        if (listener != null)
            listener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil2.logErrorTagged("LeeWebViewClient", "onReceivedError>>\nWebResourceRequest>>" + request + "\nWebResourceError>>" + error);
    }

    /**
     * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,非接管模式则返回false
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil2.logDebugTagged("LeeWebViewClient", "shouldOverrideUrlLoading");
        // Defaults to true, so that with no listener the URL is always loaded here and the
        // navigation is reported as handled.
        boolean isOverride = true;
        if (listener != null)
            isOverride = !listener.shouldOverride(url);
        if (isOverride)
            //使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
            view.loadUrl(url);
        // Example: with no listener, or a listener answering false, loadUrl(url) runs and true is
        // returned. A listener answering true gives false and no loadUrl call.
        return isOverride;
    }

    /**
     * 页面监听
     */
    interface PageListener {
        /**
         * 页面改变
         */
        void onPageStarted(WebView view, String url, Bitmap favicon);

        /**
         * 页面加载完成
         */
        void onPageFinished(WebView view, String url);

        /**
         * 是否在进Url加载时进行拦截
         * 为false 进行WebView组件加载，true直接做其他处理
         */
        boolean shouldOverride(String url);

    }
}
