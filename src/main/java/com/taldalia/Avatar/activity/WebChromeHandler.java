package com.taldalia.Avatar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.common.util.DialogUtils;

import demo.example.com.libex.log.LogUtil2;

/** 设置网络显示客户端 WebChromeClient     */
class WebChromeHandler extends WebChromeClient {

    // log信息标签tag
    private final String tag = "LeeWebChromeClient";
    /**
     * Used only as the owner of the alert and confirm dialogs shown below.
     */
    private Context context;    // 上下文

    /**
     * May stay null; progress and title are then only logged and passed to the base class.
     */
    private ProgressTitleListener callback;    // 回调

    // 构造方法
    WebChromeHandler(Context context) {
        this.context = context;
    }

    /** * 设置回调     */
    public void setCallback(ProgressTitleListener callback) {
        this.callback = callback;
    }

    /** 控制台信息 */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Error-level console messages go to the error log and every other level to the debug log,
        // both with the message, line and source.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
            LogUtil2.logErrorTagged(tag, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        else
            LogUtil2.logDebugTagged(tag, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());

        // The base result is returned, so the default console handling is unchanged.
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * <pre>
     *
     * 弹出Alert框Open the report JavaScript alert dialog.</br>
     *
     * @param view       The WebView that initiated the callback.</br>
     *                   当前的WebView</br>
     *
     * @param url        The url of the page requesting the dialog.</br>
     *                   加载的URL</br>
     *
     * @param message    Message to be presented to the user.</br>
     *                   js 中的调用 alert 传递的值</br>
     *
     * @param result     A JsResult used to send the user's response
     *                   to the JavaScript.</br>
     *                   confirm()处理用户点击确定按钮后的情况</br>
     *                   cancel()处理用户点击取消按钮后的情况</br>
     *
     * @return 如果WebChromeClient 处理了 alert 消息 返回True
     * 否则false 将提示默认显示 alert 信息</br>
     *
     * </pre>
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LogUtil2.logDebugTagged(tag, "弹出了提示框");
        // The positive button confirms and dismissal cancels; no negative listener is passed, and
        // the title is empty.
        DialogUtils.showCancelableDialog(context, "", message,
                new DialogInterface.OnClickListener() {
                    /**  只是响应 {@link DialogInterface#BUTTON_POSITIVE} 肯定按钮的点击*/
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();//处理结果为确定
                    }
                }, null,
                new DialogInterface.OnDismissListener() {
                    /** 退出键取消 */
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();//处理结果为取消
                    }
                }, false);
        // Returning true hands the result to the dialog, so the page waits for confirm or cancel
        // from it.
        return true;    //返回true，浏览器将不再显示alert 对话框
    }


    /**
     * 回退，向前刷新时需要知道是否离开页面
     * Tell the client to display a javascript confirm dialog to the user.
     * If the client returns {@code true}, {@code result.confirm()} or {@code result.cancel()}
     * must be called to notify WebCore.
     * <p>
     * Unlike the other javascript dialogs, the client can ignore this request.
     * If the client returns {@code false}, the dialog will be dismissed.
     *
     * @param view    The WebView that initiated the callback.
     * @param url     The url of the page requesting the dialog.
     * @param message Message to be presented to the user.
     * @param result  A JsResult used to send the user's response to
     *                javascript.
     * @return boolean Whether the client will handle the confirm dialog.
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        LogUtil2.logDebugTagged(tag, "弹出了离开确认框");
        // Leaving the page is always approved without asking the user, so back, forward and reload
        // never stop on a beforeunload prompt.
        result.confirm();
        return true;
    }


    /**
     * 弹出Confirm框
     * <p>
     * Tell the client to display a confirm dialog to the user.
     * If the client returns true, WebView will assume that the client will
     * handle the confirm dialog and call the appropriate JsResult method.
     * If the client returns false, a default value of false will be returned
     * to javascript. The default behavior is to return false.
     *
     * @param view    The WebView that initiated the callback.
     * @param url     The url of the page requesting the dialog.
     * @param message Message to be presented to the user.
     * @param result  A JsResult used to send the user's response to
     *                javascript.
     * @return boolean Whether the client will handle the confirm dialog.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        LogUtil2.logDebugTagged(tag, "弹出了确认框");

        // The positive button confirms and the negative button cancels. The dialog is not
        // cancelable, so a button is the only way out and each press answers the page once.
        DialogUtils.showCancelableDialog(context, "Confirm", message,
                new DialogInterface.OnClickListener() {
                    /**  只是响应 {@link DialogInterface#BUTTON_POSITIVE} 肯定按钮的点击*/
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                },
                new DialogInterface.OnClickListener() {
                    /**  只是响应 {@link DialogInterface#BUTTON_NEGATIVE} 否定按钮的点击 */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                },
                null, false);
        // Returning true keeps WebView from showing its own confirm dialog.
        return true;
    }


    /**
     *
     * 弹出输入框
     * <pre>
     *  @param view          The WebView that initiated the callback.请求 WebView
     *
     *  @param url           The url of the page requesting the dialog.加载的 URL
     *
     *  @param message       Message to be presented to the user.JS中传递的 message
     *
     *  @param defaultValue  The default value displayed in the prompt dialog.
     *                       JS中传递的defaultValue
     *
     *  @param result        A JsPromptResult used to send the user's reponse to
     *                       javascript.
     *                       JsPromptResult 用于接受 javascript的回调
     *
     *  @return boolean      Whether the client will handle the prompt dialog.
     *                       WebChromeClient 是否处理 confirm 消息
     *
     * </pre>
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogUtil2.logDebugTagged(tag, "弹出了输入框");
        // Returning true claims the prompt, so the system prompt dialog is not shown. No input is
        // asked for, so the prompt is answered at once as cancelled (null to the page).
        result.cancel();
        return true;  //返回false 系统依旧会继续调用默认的处理对话框
    }


    /** 进度改变 */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil2.logDebugTagged(tag, "onProgressChanged>>" + newProgress);
        // Listener is optional; without one progress is only logged.
        if (callback != null)
            callback.onProgress(newProgress);
        // The listener sees the new progress before the base class does.
        super.onProgressChanged(view, newProgress);
    }


    /** Title改变 */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtil2.logDebugTagged(tag, "onReceivedTitle>>" + title);
        // Listener is optional; the title may be null and is forwarded as is.
        if (callback != null)
            callback.onTitle(title);
        super.onReceivedTitle(view, title);
    }

    /** 进度和Title监听 */
    interface ProgressTitleListener {
        /** 进度回调 */
        void onProgress(int newProgress);

        /** Title回调 */
        void onTitle(String title);
    }

}
