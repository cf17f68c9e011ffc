// Stand-in for the GL bitmap-font text renderer (not available here). It loads the font from
// assets, so a missing font is seen, and draws nothing.
package app.text;

import android.content.Context;
import android.graphics.Typeface;

public class TextPainter {
    public TextPainter() {
    }

    public TextPainter(String charset) {
    }

    public void load(Context ctx, String assetPath, int size, int color, boolean stroke, float strokeWidth,
            int strokeColor, float shadowDx, int shadowDy, float shadowRadius, int shadowColor) {
        Typeface.createFromAsset(ctx.getAssets(), assetPath);
    }

    public void drawText(int id, String text, float x, float y, float w, float h, float scale, float spacing,
            int color, float alpha, int align) {
    }
}
