/*
 * Drives the HtmlWebView activity through Robolectric shadows to check its web page screen. The
 * page helper starts the activity directly with a title resource and a URL. The first test instead
 * reaches it from the main menu after installing the phone apps and granting permissions. The
 * shadow WebView loads nothing, so each test feeds events to the view's WebChromeClient and
 * WebViewClient by hand. It then reads back what the activity did through getLastLoadedUrl, the
 * URL box, the GO/RE button and toasts.
 */
package com.taldalia.Avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.untils.SystemReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Main page → menu → 常见问题: the page, its title and GO/RE button, links, back, and the page's JS dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HtmlWebViewTest {
    /**
     * Builds and fully sets up the activity with the extras the menu passes, TITLE as a string
     * resource id and URL as given, so a test can skip the splash and main page.
     */
    private static Activity page(String url) {
        return Robolectric.buildActivity(HtmlWebView.class, new Intent(Host.app(), HtmlWebView.class)
                .putExtra("TITLE", R.string.faq).putExtra("URL", url)).setup().get();
    }

    @Test
    public void faqFromMenuLoadsItsPageWithTitleLinksAndBack() {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        // Menu item 0 is the entry that opens this page; the activity returned is the HtmlWebView
        // it started.
        Activity page = Host.fromMenu(Host.start(SplashActivity.class), 0);
        WebView web = (WebView) page.findViewById(R.id.HTMLWebViewInfo);
        ShadowWebView shadow = shadowOf(web);
        EditText urlEdit = (EditText) page.findViewById(R.id.HTMLWebViewUrl);
        Button go = (Button) page.findViewById(R.id.HTMLWebViewGo);
        assertEquals("常见问题", ((TextView) page.findViewById(R.id.TitleText)).getText().toString());
        assertEquals(SystemReporter.getFaqUrl(), shadow.getLastLoadedUrl());

        // Progress below 100 counts as still loading, so the click that follows is refused with a
        // toast and loads nothing.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        go.performClick();
        assertEquals("LOANGING ,CANT GO!", ShadowToast.getTextOfLatestToast());
        shadow.getWebChromeClient().onReceivedTitle(web, "常见问题");
        // The box must end up showing the later title, so a title received while loading replaces
        // the one before it.
        shadow.getWebChromeClient().onReceivedTitle(web, "常见问题 - 分身"); // a second title, while the box shows the first
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("常见问题 - 分身", urlEdit.getText().toString());
        assertEquals("RE", go.getText().toString());
        // Loading another address first shows that RE reloads the URL the activity was started
        // with, not the view's current page or the title in the box.
        web.loadUrl("about:blank");
        go.performClick();
        assertEquals(SystemReporter.getFaqUrl(), shadow.getLastLoadedUrl());
        urlEdit.setText("www.payservice.example/html/conditions.html"); // typed after the page loaded
        go.performClick();
        assertEquals("http://www.payservice.example/html/conditions.html", shadow.getLastLoadedUrl());

        String link = "https://www.payservice.example/html/privacy.html";
        // Returning true means the activity handles the link itself: it loads it in the same view
        // and copies it into the box.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        assertEquals(link, urlEdit.getText().toString());
        // The shadow's history starts empty, so two entries are pushed to make going back
        // possible; the back key then calls goBack once and reports the key as handled.
        shadow.pushEntryToHistory(SystemReporter.getFaqUrl());
        shadow.pushEntryToHistory(link);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void jsConfirmReturnsWhatTheUserChoseAndPromptReturns() {
        Activity page = page(SystemReporter.getFaqUrl());
        WebView web = (WebView) page.findViewById(R.id.HTMLWebViewInfo);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Runs the confirm dialog twice, once per button, with a fresh JsResult and flag each time
        // so one round cannot leak into the next.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            boolean[] confirmed = new boolean[1];
            // JsResult calls this receiver when the dialog is answered, so confirmed[0] becomes
            // true only after a confirm.
            JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
            assertTrue(chrome.onJsConfirm(web, SystemReporter.getFaqUrl(), "删除?", result));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // The dialog's click work may be posted, so the main looper is idled before the result
            // is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, confirmed[0]);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, shadowOf(result).wasCancelled());
        }
        // Returning true with the result already cancelled shows that prompts are answered by
        // cancelling them, with no input dialog to click.
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        assertTrue(chrome.onJsPrompt(web, SystemReporter.getFaqUrl(), "名字?", "", prompt));
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void addressWithoutSchemeGetsHttp() {
        Activity page = page("www.payservice.example/html/faq.html");
        WebView web = (WebView) page.findViewById(R.id.HTMLWebViewInfo);
        assertEquals("http://www.payservice.example/html/faq.html", shadowOf(web).getLastLoadedUrl());
        EditText urlEdit = (EditText) page.findViewById(R.id.HTMLWebViewUrl);
        Button go = (Button) page.findViewById(R.id.HTMLWebViewGo);
        urlEdit.setText("www.payservice.example/html/privacy.html");
        go.performClick();
        assertEquals("http://www.payservice.example/html/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
