/*
 * Robolectric tests for the scan-code pay dialog, each starting from a dialog that setUp has built
 * and shown. The tests read its views by resource name and reach the JavaScript bridge object
 * registered on its WebView. Where an effect may arrive later, they drain the main looper before
 * asserting. The tests cover the shown pay fields, the swap from progress view to page, dismissal
 * from the close control and from the bridge, reload and back navigation, dialing, and clipboard
 * copy.
 */
package com.obnetia.framework.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.util.ResourcesUtil;
import com.obnetia.openapi.JyslSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DcPayScanCodeDialogTest {
    /**
     * The page the dialog is expected to load; the first test compares it with the WebView's last
     * loaded URL.
     */
    private static final String URL = "https://pay.example.com/scan?order=42";

    private Activity activity;
    private DcPayScanCodeDialog dialog;
    private WebView webView;

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity);
        DcPayParam param = new DcPayParam();
        param.setRoleName("Hero");
        param.setPrice(30);
        // The pay values and URL go in through a static setter before the dialog is constructed
        // and shown; the first test expects role "Hero", price "30" and this URL to appear.
        DcPayScanCodeDialog.setDcPayParam(param, URL);
        dialog = new DcPayScanCodeDialog(activity);
        dialog.show();
        // Looked up after show(), when the dialog's content is in place.
        webView = (WebView) view("dc_webview_view");
    }

    private View view(String name) {
        // Resolves the id by name in the activity's package through ResourcesUtil, then searches
        // the dialog's views for it.
        return dialog.findViewById(ResourcesUtil.getViewID(activity, name));
    }

    private DcPayScanCodeDialog.webplugin bridge() {
        // Returns the object registered on the WebView under the JavaScript name "webplugin", or
        // null if nothing was added under that name; the cast expects the dialog's nested
        // webplugin class.
        return (DcPayScanCodeDialog.webplugin) Shadows.shadowOf(webView).getJavascriptInterface("webplugin");
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so work queued there finishes before the next
        // assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsParamsAndLoadsPageBehindProgressUntilFinished() {
        assertEquals("Game", ((TextView) view("dcsdk_id_gamename")).getText().toString());
        assertEquals("Hero", ((TextView) view("dcsdk_id_rolename")).getText().toString());
        assertEquals("30", ((TextView) view("dcsdk_id_price")).getText().toString());
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(bridge() != null);
        View progress = view("dcsdk_scancode_load");
        // Before the page finishes, the progress view shows and the WebView is not yet visible.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(webView.getVisibility() == View.VISIBLE);

        // The finish callback is driven by hand because Robolectric loads no real page; the swap
        // is checked only after idling.
        shadow.getWebViewClient().onPageFinished(webView, URL);
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void closeControlDismisses() {
        // performClick returns true only when a click listener ran, so this also checks that one
        // was attached.
        assertTrue(view("dc_Exit_Dlalog").performClick());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bridgeCloseWebDismisses() {
        // The closeweb call's effect is checked only after idling the main looper.
        bridge().closeweb();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bridgeRefreshReloadsAndBackFollowsHistory() {
        ShadowWebView shadow = Shadows.shadowOf(webView);
        bridge().refresh();
        idle();
        assertEquals(1, shadow.getReloadInvocations());

        // With no history, back must not call goBack; with history it calls it once, and the
        // dialog stays showing.
        shadow.setCanGoBack(false);
        bridge().back();
        idle();
        assertEquals(0, shadow.getGoBackInvocations());
        shadow.setCanGoBack(true);
        bridge().back();
        idle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bridgeCallPhoneDialsAndCopyFillsClipboard() {
        // No idling here: the dial intent and the clipboard are checked right after each call,
        // with the intent taken as the next activity the test activity started.
        bridge().callphone("tel:10086");
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // The copied text must become the first item of the clipboard's primary clip.
        bridge().copy("ORDER-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORDER-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
