/*
 * Builds and toggles a full-screen overlay holding a web page of other games, with a header image
 * above it and a close button at its top-right corner. create measures everything from the screen
 * size, collects matching installed packages into the page's query string and wires up the
 * WebView. show and hide then attach and detach that same container on the parent layout, and
 * visible records which of them ran last. Play Store links opened inside the page are sent to the
 * store app, and the panel page is loaded again.
 */
package app.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.ralrozo.swiped.GameActivity;
import com.ralrozo.swiped.R;

import java.util.List;

/**
 * Static single panel. create must run before show or hide, since both use container and
 * parentLayout.
 */
public class MoreGamesPanel {


    /**
     * Set only by create. hide and show read both, and container is the one view that is added to
     * or removed from parentLayout.
     */
    private static RelativeLayout container, parentLayout;
    private static boolean visible;
    static WebView webView;
    private static String moreGamesUrl = "https://publisher.example/mobileads/moregames/an/an_moregames_v2.php?";

    /**
     * A list of matching package names, each ending in '~', rebuilt from empty on every create.
     */
    private static String installedApps;

    /**
     * Returns the text between "?id=" and the next "&". For example, "details?id=a.b&hl=en" gives
     * "a.b". With no "&" after it, the id runs to the end: "details?id=a.b" gives "a.b".
     */
    private static String extractAppId(String url) {
        // Everything up to and including '?id='. Replacing it with nothing leaves the id and any
        // later query.
        String afterId = url.substring(0, url.indexOf("?id=") + 4);
        afterId = url.replace(afterId, "");
        if (afterId.indexOf("&") < 0) return afterId;
        // Runs from the first '&' to the end, so removing it keeps only the id.
        String queryTail = afterId.substring(afterId.indexOf("&"), afterId.length());
        afterId = afterId.replace(queryTail, "");
        return afterId;
    }

    /**
     * Detaches the container. Pair it with show, which adds the container again.
     */
    public static void hide() {
        parentLayout.removeView(container);
        container.setVisibility(View.INVISIBLE);
        visible = false;
    }

    @SuppressLint("SuspiciousIndentation")
    public static void create(Context context, int buttonBackground,
                              int panelBackground, RelativeLayout parent, int screenWidth, int screenHeight) {
        parentLayout = parent;
        // Example for 1000 by 1600: the panel is 840 by 1280 at left 80, the header image is 840
        // by round(132 * 840 / 1024) = 108, and panelY = round(160 + 54) = 214.
        int panelWidth = Math.round(0.84f * screenWidth);
        int panelHeight = Math.round(screenHeight * 0.8f);
        int imageWidth = Math.round(panelWidth);
        int imageHeight = Math.round(132f * imageWidth / 1024f);
        int panelX = Math.round(0.08f * screenWidth);
        int panelY = Math.round((screenHeight - panelHeight) / 2f + imageHeight * 0.5f);
        container = new RelativeLayout(context);
        RelativeLayout webLayout = new RelativeLayout(context);
        ImageView background = new ImageView(context);
        // Check all the games installed
        installedApps = "";
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            String s = packageInfo.packageName;
            // insert in the URL...
            if (s.contains("ralrozo") || s.contains("igt")) {
                String podStr = s.replace("com.ralrozo.an.", "");
                installedApps += podStr + "~";
            }
        }
        // Layout container, which is the whole panel
        LayoutParams containerLayoutParams = new LayoutParams(screenWidth, screenHeight);
        container.setLayoutParams(containerLayoutParams);
        container.setBackgroundColor(Color.argb(180, 0, 0, 0));
        // Layout of the web panel
        LayoutParams panelLayoutParams = new LayoutParams(panelWidth, panelHeight);
        panelLayoutParams.leftMargin = panelX;
        panelLayoutParams.topMargin = panelY;
        background.setImageResource(panelBackground);
        LayoutParams backgroundLayoutParams = new LayoutParams(imageWidth, imageHeight);
        backgroundLayoutParams.leftMargin = panelX;
        // The header sits directly above the panel. With the numbers above, its top margin is 214
        // - 108 = 106.
        backgroundLayoutParams.topMargin = panelY - imageHeight;
        // Layout of the close button
        Button closeButton = new Button(context);
        int buttonWidth = Math.round(imageWidth * 0.12f);
        int buttonHeight = Math.round(imageWidth * 0.12f);
        closeButton.setBackgroundResource(buttonBackground);
        LayoutParams closeButtonLayoutParams = new LayoutParams(buttonWidth, buttonHeight);
        // Centres the square button on the panel's top-right corner. A 101 pixel button gives left
        // 80 + 840 - 50 = 870 and top 214 - 50 = 164.
        closeButtonLayoutParams.leftMargin = panelX + panelWidth
                - (buttonWidth / 2);
        closeButtonLayoutParams.topMargin = panelY - (buttonHeight / 2);
        // Close button OnClick
        closeButton.setOnClickListener(MoreGamesPanel::onCloseClicked);
        webView = new WebView(context);
        String appName = context.getPackageName();
        appName = appName.replace("com.ralrozo.an.", "");
        // Query: src is this package name without the shared prefix, insts is the "~" list, and w
        // is the screen width. They replace any query a previous create added.
        moreGamesUrl = moreGamesUrl.substring(0, moreGamesUrl.indexOf("?") + 1) + "src=" + appName + "&insts=" + installedApps+"&w="+screenWidth;


        // The first load uses the query built just above.
        webView.loadUrl(moreGamesUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // Clears the failed page, then shows the bundled error page from the app's assets.
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/errorpage.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Play Store links are opened in the store app
                if (url.contains("play.google") == true) {
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + extractAppId(url)));
                        AppContext.getContext().startActivity(viewIntent);
                    } catch (Exception e) {
                        if (GameActivity.isPlayStoreInstalled(AppContext.getContext()) == true)
                            Toast.makeText(AppContext.getContext(), "Can't open Playstore", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(AppContext.getContext(), "Playstore not Installed", Toast.LENGTH_SHORT).show();
                    }
                    // Reloads the panel page so the WebView does not stay on the store link.
                    webView.loadUrl(moreGamesUrl);
                    return;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, which is what routes
                // store links through onPageStarted.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Layout of the web view inside the panel, which it fills
        LayoutParams webViewLayoutParams = new LayoutParams(panelWidth, panelHeight);
        webLayout.addView(webView, webViewLayoutParams);
        container.addView(background, backgroundLayoutParams);
        container.addView(webLayout, panelLayoutParams);
        container.addView(closeButton, closeButtonLayoutParams);
        // create leaves the panel detached and hidden. show attaches it.
        visible = false;
    }

    /**
     * True between show and the next hide. create sets it to false.
     */
    public static boolean isVisible() {
        return visible;
    }

    /**
     * Plays the button sound when game sound is on, then detaches the panel.
     */
    private static void onCloseClicked(View v) {
        if (GameActivity.isGameSoundOn()) {
            SoundManager.playSound(R.raw.button_sud);
        }
        MoreGamesPanel.hide();
    }

    /**
     * Attaches the container built by create. Adding it while it is still attached makes addView
     * throw, so show must follow either create or hide.
     */
    public static void show() {
        parentLayout.addView(container);
        container.setVisibility(View.VISIBLE);
        visible = true;
    }

}
