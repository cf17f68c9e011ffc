// Stand-in for the GL sprite renderer the game draws through (not available here). It draws
// nothing. It checks that what is loaded exists, answers frame sizes from the atlas JSON in
// assets, and maps touches from the physical screen to the virtual screen. Sizes are in virtual
// units, and the fitted display size of a w x h box is w x h.
package render;

import android.content.Context;
import android.opengl.GLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SpriteDrawer {
    private static final Map<Integer, Map<String, float[]>> atlases = new ConcurrentHashMap<>();
    private static Context context;
    private static float screenWidth, screenHeight;
    private static float virtualWidth = 320, virtualHeight = 480;

    private SpriteDrawer() {
    }

    public static void init(Context ctx, GLSurfaceView view, int width, int height) {
        context = ctx;
        screenWidth = width;
        screenHeight = height;
    }

    public static void setScreenSize(int width, int height, float unused) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void setScreenSize(int mode, int width, int height, boolean flag) {
    }

    public static void setVirtualSize(int width, int height) {
        virtualWidth = width;
        virtualHeight = height;
    }

    public static float toVirtualX(float x) {
        return screenWidth > 0 ? x * virtualWidth / screenWidth : x;
    }

    public static float toVirtualY(float y) {
        return screenHeight > 0 ? y * virtualHeight / screenHeight : y;
    }

    public static void createTextures(int count, int[] ids) {
    }

    // Loaders: a missing asset throws.

    public static void loadTexture(int id, String path, boolean flag) {
        checkAsset(path);
    }

    public static void loadImage(int id, String path, boolean flag) {
        checkAsset(path);
    }

    public static void loadCompressed(int id, String path, boolean flag) {
        checkAsset(path);
    }

    public static void loadAtlas(int id, String imagePath, String jsonPath) {
        checkAsset(imagePath);
        try {
            JSONObject frames = new JSONObject(readAsset(jsonPath)).getJSONObject("frames");
            Map<String, float[]> sizes = new HashMap<>();
            for (Iterator<String> it = frames.keys(); it.hasNext();) {
                String name = it.next();
                JSONObject frame = frames.getJSONObject(name).getJSONObject("frame");
                sizes.put(name, new float[] { (float) frame.getDouble("w"), (float) frame.getDouble("h") });
            }
            atlases.put(id, sizes);
        } catch (JSONException e) {
            throw new RuntimeException("bad atlas " + jsonPath, e);
        }
    }

    private static void checkAsset(String path) {
        try {
            context.getAssets().open(path).close();
        } catch (IOException e) {
            throw new RuntimeException("missing asset " + path, e);
        }
    }

    private static String readAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("missing asset " + path, e);
        }
    }

    // Sizes: {w, h} of an atlas frame in atlas pixels. An unknown atlas or frame throws.

    public static float[] getFrameSize(int atlas, String frame) {
        Map<String, float[]> frames = atlases.get(atlas);
        float[] size = frames == null ? null : frames.get(frame);
        if (size == null) {
            throw new IllegalArgumentException("no frame " + frame + " in atlas " + atlas);
        }
        return size.clone();
    }

    public static float[] getImageSize(int atlas, String frame) {
        return getFrameSize(atlas, frame);
    }

    public static float[] getSpriteSize(int atlas, String frame) {
        return getFrameSize(atlas, frame);
    }

    public static float[] getTextureSize(int atlas, String frame) {
        return getFrameSize(atlas, frame);
    }

    // Fitted display sizes in virtual units.

    public static float[] computeDisplaySize(float w, float h) {
        return new float[] { w, h };
    }

    public static float[] scaleSize(float w, float h) {
        return computeDisplaySize(w, h);
    }

    public static float[] fitSize(float w, float h) {
        return computeDisplaySize(w, h);
    }

    public static float widthOf(float w) {
        return w;
    }

    public static float heightOf(float h) {
        return h;
    }

    public static float widthFor(float w) {
        return w;
    }

    public static float heightFor(float h) {
        return h;
    }

    public static float scaleWidth(float w) {
        return w;
    }

    public static float scaleHeight(float h) {
        return h;
    }

    /** {x, y, w, h} of a w x h box anchored at (x, y) by the fractions ax, ay. */
    public static float[] fitRect(boolean fit, float x, float y, float w, float h, float ax, float ay) {
        float[] size = fit ? computeDisplaySize(w, h) : new float[] { w, h };
        return new float[] { x - ax * size[0], y - ay * size[1], size[0], size[1] };
    }

    // Frames and state.

    public static void beginFrame() {
    }

    public static void endFrame() {
    }

    public static void beginBatch(int mode, int width, int height) {
    }

    public static void endBatch() {
    }

    public static void setClipRect(int mode, int x, int y, int w, int h) {
    }

    // Draws of whole textures or texture regions (u0, v0, u1, v1), anchored by ax, ay.

    public static void drawImage(int id, float x, float y, float w, float h) {
    }

    public static void drawImage(int id, float x, float y, float w, float h, float ax, float ay) {
    }

    public static void drawImage(int id, boolean fit, float x, float y, float w, float h, float ax, float ay) {
    }

    public static void drawImage(int id, float x, float y, float w, float h, float u0, float v0, float u1, float v1) {
    }

    /** Returns {x, y, w, h} of what was drawn. */
    public static float[] drawImage(int id, boolean fit, float x, float y, float w, float h, float u0, float v0,
            float u1, float v1, float ax, float ay) {
        return fitRect(fit, x, y, w, h, ax, ay);
    }

    public static void drawImage(int id, boolean fit, float x, float y, float w, float h, float u0, float v0,
            float u1, float v1, float alpha, float ax, float ay) {
    }

    public static void drawImage(int atlas, String frame, boolean fit, float x, float y, float w, float h, float u0,
            float v0, float u1, float v1, float ax, float ay) {
    }

    public static void fillRect(int id, float x, float y, float w, float h) {
    }

    public static void drawBackground(int id, boolean fit, float x, float y, float w, float h) {
    }

    public static void drawTexture(int id, float x, float y, float w, float h, float u0, float v0, float u1,
            float v1) {
    }

    public static void drawTexture(int id, float x, float y, float w, float h, float u0, float v0, float u1,
            float v1, float ax, float ay) {
    }

    public static void drawTextureAnchored(int id, float x, float y, float w, float h, float u0, float v0,
            float u1, float v1, float ax, float ay) {
    }

    /** rect = {x, y, w, h, u0, v0, u1, v1}. */
    public static void drawTextureRect(int id, float[] rect) {
    }

    public static void drawRegion(int id, float x, float y, float w, float h, float u0, float v0, float u1,
            float v1, float ax, float ay) {
    }

    /** values = {x, y, w, h, u0, v0, u1, v1, ax, ay}. */
    public static void drawSprite(int id, float[] values) {
    }

    public static void drawSprite(int id, float x, float y, float w, float h, float u0, float v0, float u1,
            float v1) {
    }

    public static void drawSprite(int id, float x, float y, float w, float h, float u0, float v0, float u1,
            float v1, float ax, float ay) {
    }

    public static void drawSprite(int id, boolean fit, float x, float y, float w, float h, float u0, float v0,
            float u1, float v1, float alpha, float ax, float ay) {
    }

    public static void drawSpriteFlagged(int id, boolean fit, float x, float y, float w, float h, float u0,
            float v0, float u1, float v1, float ax, float ay) {
    }

    // Draws of atlas frames.

    public static void drawFrame(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float ax, float ay) {
    }

    public static void drawSprite(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float ax, float ay) {
    }

    public static void drawSprite(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float ax, float ay) {
    }

    public static void drawSprite(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float alpha, float ax, float ay) {
    }

    public static void drawAtlasImage(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float ax, float ay) {
    }

    public static void drawAtlasImageAlpha(int atlas, String frame, boolean fit, float x, float y, float w,
            float h, float u0, float v0, float u1, float v1, float alpha, float ax, float ay) {
    }

    public static void addSpriteFile(int atlas, String frame, boolean fit, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float ax, float ay) {
    }

    public static void addSprite(int atlas, float frame, boolean fit, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float ax, float ay) {
    }
}
