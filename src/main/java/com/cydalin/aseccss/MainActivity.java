/*
 * Shows one web portal in a WebView, with a spinner while it loads and a retry panel when the main
 * document fails. onCreate wires the views and client and calls loadpage, which clears the error
 * flag and starts the load; the retry button calls loadpage again. The activity and
 * CustomWebViewClient share two int flags: onReceivedError sets errorload, the first
 * onPageFinished clears ShowOrHideWebViewInitialUse, and onPageFinished reads errorload to choose
 * between the WebView and the retry panel.
 */
package com.cydalin.aseccss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

public class MainActivity extends AppCompatActivity {

    WebView mainWebView;

    private ProgressBar spinner;
    /**
     * Stays 1 until the first page finishes; while it is 1, onPageStarted keeps the WebView hidden
     * whatever errorload holds.
     */
    int ShowOrHideWebViewInitialUse = 1;
    /**
     * 1 after a main-frame load error, 0 otherwise; reset at the start of each loadpage call.
     */
    int errorload = 0;

    ConstraintLayout cltryconnect;
    Button btnaseccssfooter;
    Button btntrygain;

    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ctx             =  getApplicationContext();

        mainWebView     = findViewById(R.id.main_webview);
        spinner         = findViewById(R.id.pgbarmain);

        cltryconnect    = findViewById(R.id.cltryconnect);
        btntrygain      = findViewById(R.id.btntrygain);

        // Set before loadpage so the first load's callbacks reach this client.
        mainWebView.setWebViewClient(new CustomWebViewClient());

        loadpage();

        // Example: after a failure errorload is 1; loadpage resets it to 0, so a successful reload
        // shows the WebView in onPageFinished.
        btntrygain.setOnClickListener(view -> loadpage());

        AppCenter.start(getApplication(), "APP_CENTER_SECRET_PLACEHOLDER",
                Analytics.class, Crashes.class);
    }

    public void loadpage() {

        // Without this reset, a past failure would keep the retry panel visible after a successful
        // reload.
        errorload = 0;

        spinner.setVisibility(View.VISIBLE);

        cltryconnect.setVisibility(View.INVISIBLE);

        mainWebView.getSettings().setJavaScriptEnabled(true);

        mainWebView.getSettings().setDomStorageEnabled(true);

        mainWebView.getSettings().setSupportZoom(false);

        mainWebView.getSettings().setBuiltInZoomControls(false);

        mainWebView.loadUrl("https://webportal.example/PSLMobile");
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW for
     * this URI.
     */
    public void openWebsite(String URL) {
        final Uri uri = Uri.parse(URL);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {

            // On the very first load the spinner shows alone until onPageFinished reveals the
            // page.
            if( ShowOrHideWebViewInitialUse == 1 )
                mainWebView.setVisibility(View.INVISIBLE);

            // Later loads show the WebView or the retry panel depending on the last load result
            else if (errorload == 0) {
                webview.setVisibility(View.VISIBLE);
                cltryconnect.setVisibility(View.INVISIBLE);
            } else {
                webview.setVisibility(View.INVISIBLE);
                cltryconnect.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared here so later page starts follow errorload instead of always hiding the
            // WebView.
            ShowOrHideWebViewInitialUse = 0;

            spinner.setVisibility(View.GONE);

            // Example: a main-frame failure set errorload to 1 in onReceivedError, so the WebView
            // hides and the retry panel shows.
            if (errorload == 0) {
                view.setVisibility(View.VISIBLE);
                cltryconnect.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
                cltryconnect.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called for failures of any resource on the page, not only the main
            // document, and it runs before onPageFinished for that load; only a failed main
            // document shows the retry panel.
            if (request.isForMainFrame()) errorload = 1;
            // The spinner hides on any resource error, including subresource failures that leave
            // errorload at 0.
            spinner.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }
}
