/*
 * Robolectric tests that build the launcher activity once per test instance and check its WebView
 * settings, the retry panel shown after a failed load, the hand-off of links to a browser, and the
 * start of App Center. One helper replays a page load through the activity's own WebViewClient,
 * and another checks the visibility of the web view, retry panel and spinner together.
 */
package com.cydalin.aseccss;

import static android.view.View.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PORTAL = "https://webportal.example/PSLMobile";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
            RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.cydalin.aseccss")).setup().get();
    private final WebView web = activity.mainWebView;

    /**
     * Calls the client in the order a real load takes: started, error, finished. The request is a
     * dynamic proxy where getUrl returns the portal URI and every other call, such as
     * isForMainFrame, answers mainFrame, so this one flag decides whether the error counts as a
     * main-frame failure.
     */
    private void loadWithFailure(boolean mainFrame) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PORTAL, null);
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(PORTAL) : mainFrame),
                new WebResourceError() {
                    @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
                    @Override public CharSequence getDescription() { return "down"; }
                });
        client.onPageFinished(web, PORTAL);
    }

    /**
     * Arguments are View visibility constants, given in the order web view, retry panel, spinner.
     */
    private void assertShown(int webView, int panel, int spinner) {
        assertEquals(webView, web.getVisibility());
        assertEquals(panel, activity.cltryconnect.getVisibility());
        assertEquals(spinner, activity.findViewById(R.id.pgbarmain).getVisibility());
    }

    @Test
    public void startsAsLauncherAndLoadsThePortal() {
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertTrue(!web.getSettings().supportZoom());
        assertShown(VISIBLE, INVISIBLE, VISIBLE);
    }

    @Test
    public void failedLoadShowsRetryPanelAndTryAgainReloads() {
        loadWithFailure(true);
        assertShown(INVISIBLE, VISIBLE, GONE);

        // Loading about:blank first means the next getLastLoadedUrl check can only pass if the
        // click loaded the portal again.
        web.loadUrl("about:blank");
        activity.btntrygain.performClick();
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertShown(INVISIBLE, INVISIBLE, VISIBLE);

        // a failed subresource
        loadWithFailure(false);
        assertShown(VISIBLE, INVISIBLE, GONE);
    }

    @Test
    public void openWebsiteHandsTheLinkToTheBrowser() {
        activity.openWebsite("https://example.org/");

        // Robolectric starts no real activity; getNextStartedActivity returns the intent that the
        // activity tried to start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());
    }

    @Test
    public void startsAppCenterAnalyticsAndCrashes() {
        // isEnabled returns a future, and get() waits for its boolean result.
        assertTrue(AppCenter.isConfigured() && Analytics.isEnabled().get() && Crashes.isEnabled().get());
    }
}
