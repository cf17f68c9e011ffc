/*
 * Computes screen-scaled rectangles for a HUD panel and its button, plus a UV crop region and an
 * aspect ratio that all instances share through static fields. Sizes are given for a 320 wide
 * screen and scaled to GameActivity.screenWidth, so the screen size must be set before the
 * constructor or initUvRegions runs. Each constructor call recomputes the shared UV fields.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.ralrozo.swiped.GameActivity;

public class HudLayout {
    static float uvLeft, uvTop, uvRight, uvBottom, aspectRatio; // screen UV region
    boolean pressed, showing;
    Context context;
    Paint paint;
    float  progress, offsetX, offsetY, alpha,panelWidth,panelHeight,cornerRadius,ratio;
    short index;
    BitmapFactory.Options decodeOptions;
    Rect bounds, buttonBounds, panelBounds;
    Path path;
    long startTime = 0, lastTick = 0;

    /**
     * On a 640 wide screen scaleToScreen doubles each value, so the panel is 320 by 200 with a
     * corner radius of 28.
     */
    public HudLayout(Context context) {
        this.panelWidth =  scaleToScreen(160f);
        this.panelHeight =  scaleToScreen(100f);
        this.cornerRadius =  scaleToScreen(14f);
        this.showing = true;
        this.context = context;
        // Refreshes the static UV fields, so every new instance overwrites them for all the
        // others.
        HudLayout.initUvRegions();
        // Decodes at full size with no density scaling, into 16-bit RGB_565 bitmaps, which have no
        // alpha channel.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inDensity = 0;
        decodeOptions.inDither = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        paint = new Paint();
        paint.setAntiAlias(true);
        startTime = 0;
        lastTick = 0;
        progress = 0f;
        index = 0;
        offsetX = 0f;
        offsetY = 0f;
        pressed = false;
        alpha = 0f;
        path = new Path();
        ratio = 0f;
        bounds = new Rect();
        panelBounds = new Rect();
        // panelBounds starts at 0, 0, so its right and bottom equal the panel width and height.
        panelBounds.right = (int) (panelBounds.left + panelWidth);
        panelBounds.bottom = (int) (panelBounds.top + panelHeight);
        float buttonWidth = scaleToScreen(160f);
        float buttonHeight = scaleToScreen(16f);
        buttonBounds = new Rect();
        // The button is a strip along the panel's bottom edge. At 640 wide it is 320 by 32, with
        // its top at 200 - 32 = 168.
        buttonBounds.top = (int) (panelBounds.bottom - buttonHeight);
        buttonBounds.right = (int) (buttonBounds.left + buttonWidth);
        buttonBounds.bottom = (int) (buttonBounds.top + buttonHeight);

    }


    public static void initUvRegions(){
        float video_w = GameActivity.screenWidth;
        float video_h = GameActivity.screenHeight;
        float[] uv = HudLayout.computeUvRegions(video_w, video_h);
        uvLeft = uv[0];
        uvTop = uv[1];
        uvRight = uv[2];
        uvBottom = uv[3];

        // Height over width, divided by 1.5. A 720 by 1280 screen gives 1280 / 720 / 1.5, about
        // 1.185.
        aspectRatio = (float) GameActivity.screenHeight / (float) GameActivity.screenWidth / 1.5f;

    }

    // scales a value given for a 320 wide screen to the screen width
    private static float scaleToScreen(float value) {
        return value * GameActivity.screenWidth / 320f;
    }
    /**
     * For 720 by 1280, uv_left is (1280 - 720) / 1280 / 2 = 0.21875 and uv_right is 0.78125. That
     * keeps the middle 0.5625 of the width over the full height.
     */
    public static float[] computeUvRegions(float video_w, float video_h) {
        float uv_left, uv_top, uv_right, uv_bottom;

        // crops both sides equally so the region keeps the screen's width to height ratio
        uv_left = (video_h - video_w) / video_h / 2.0f;
        uv_top = 0f;
        uv_right = 1.0f - uv_left;
        uv_bottom = 1.0f;
        return new float[]{uv_left, uv_top, uv_right, uv_bottom};
    }

}
