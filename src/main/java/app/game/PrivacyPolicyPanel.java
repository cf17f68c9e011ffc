/*
 * Builds a full-screen dimmed overlay holding a web view of the privacy policy page and a close
 * button. It is kept in static fields, so one panel is shared. create must run first, since hide
 * and show use parentLayout and panelLayout. show calls hide before attaching, and links
 * containing "support" open outside the app while the policy page is loaded again.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ralrozo.swiped.GameActivity;
import com.ralrozo.swiped.R;

public class PrivacyPolicyPanel {

    /**
     * True only after show, until the next hide.
     */
    public static boolean isShowing;
    public static RelativeLayout panelLayout;
    public static RelativeLayout parentLayout;

    /**
     * Hide the popup panel
     */
    public static void hide() {
        isShowing = false;
        // Removing a view that is not a child does nothing, which lets show call this first.
        parentLayout.removeView(panelLayout);
        panelLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Create the popup panel
     *
     * @param context          the activity context
     * @param parent           the parent RelativeLayout
     * @param screenWidth      the screen width
     * @param screenHeight     the screen height
     */
    public static void create(final Context context, RelativeLayout parent,
                              int screenWidth, int screenHeight) {
        parentLayout = parent;
        // For 1000 by 1600 the panel is 840 by 1344 at left 80 and top 128, leaving an 8% margin
        // on each side.
        int panelWidth = Math.round(0.84f * screenWidth);
        int panelHeight = Math.round(0.84f * screenHeight);
        int panelX = Math.round(0.08f * screenWidth);
        int panelY = Math.round(0.08f * screenHeight);
        panelLayout = new RelativeLayout(context);
        RelativeLayout webLayout = new RelativeLayout(context);
        // Layout of the close button
        Button closeButton = new Button(context);
        // The button is square and sized from the width only: 0.09375 * 1000 rounds to 94.
        int buttonWidth = Math.round(0.09375f * screenWidth);
        int buttonHeight = Math.round(0.09375f * screenWidth);
        closeButton.setBackgroundResource(R.drawable.btn_close);
        LayoutParams closeButtonLayoutParams = new LayoutParams(buttonWidth, buttonHeight);
        // Centres the button on the panel's top-right corner: 80 + 840 - 47 = 873 across and 128 -
        // 47 = 81 down.
        closeButtonLayoutParams.leftMargin = panelX + panelWidth - (buttonWidth / 2);
        closeButtonLayoutParams.topMargin = panelY - (buttonHeight / 2);
        // Close button OnClick
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameActivity.isGameSoundOn()) {
                    SoundManager.playSound(R.raw.button_sud);
                }
                PrivacyPolicyPanel.hide();
            }
        });
        // Layout container, which is the whole panel
        LayoutParams panelLayoutParams = new LayoutParams(screenWidth, screenHeight);
        panelLayout.setLayoutParams(panelLayoutParams);
        // Alpha 180 of 255 lets what lies behind show through, darkened.
        panelLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));
        // Layout of the web panel
        RelativeLayout.LayoutParams innerPanelLeyoutParams = new RelativeLayout.LayoutParams(
                panelWidth, panelHeight);
        innerPanelLeyoutParams.leftMargin = panelX;
        innerPanelLeyoutParams.topMargin = panelY;
        WebView webView = new WebView(context);
        String policyUrl = "https://www.publisher.example/fb/app_privacy_policy_noscores.html";
        webView.loadUrl(policyUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Replaces a failed load with the bundled error page from the app's assets.
                webView.loadUrl("file:///android_asset/errorpage.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link opens in whatever app handles ACTION_VIEW, and the policy page is
                // loaded again. Returning true stops the WebView from loading the link itself.
                if (url.contains("support")) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(viewIntent);
                    String policyUrl = "https://www.publisher.example/fb/app_privacy_policy_noscores.html";
                    webView.loadUrl(policyUrl);
                    return true;
                }
                // Any other link gets the default handling, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Layout of the web view inside the panel, which it fills
        LayoutParams webViewLayoutParams = new LayoutParams(panelWidth, panelHeight);
        webLayout.addView(webView, webViewLayoutParams);
        // The web view fills webLayout, which the panel margins place. The button is added last,
        // so it draws over the page.
        panelLayout.addView(webLayout, innerPanelLeyoutParams);
        panelLayout.addView(closeButton, closeButtonLayoutParams);
    }

    /**
     * Show the popup panel
     */
    public static void show() {
        // Detaches first, so a second show does not add panelLayout to the parent twice.
        hide();
        isShowing = true;
        parentLayout.addView(panelLayout);
        panelLayout.setVisibility(View.VISIBLE);
    }

}
