/*
 * Keeps an image's natural size and the rectangle it is drawn in. When the ratio is kept, sizes
 * pass through SpriteDrawer.computeDisplaySize. Every writer of drawY adds a 3 unit downward
 * shift. The helper methods map sizes and points from natural or base units into that rectangle.
 */
package app.game;

import render.SpriteDrawer;

public class Sprite {

    public final int id;
    public final float naturalWidth;
    public final float naturalHeight;
    public float posX;
    public float posY;
    /**
     * The start size, fixed for the object's life. scaledWidth and scaledHeight divide by it.
     */
    private final float baseWidth;
    private final float baseHeight;
    private final float targetWidth;
    private final float targetHeight;
    private float currentHeight;
    private float currentWidth;
    public float drawWidth;
    public float drawHeight;
    public float drawX;
    public float drawY;
    public String fileName;

    public Sprite(int id, String fileName, float naturalWidth, float naturalHeight, float startX, float startY,
                  float startWidth, float startHeight, float targetWidth, float targetHeight) {
        this.naturalWidth = naturalWidth;
        this.naturalHeight = naturalHeight;
        this.id = id;
        this.fileName = fileName;
        this.posX = startX;
        this.posY = startY;
        this.baseWidth = startWidth;
        this.baseHeight = startHeight;
        this.currentWidth = startWidth;
        this.currentHeight = startHeight;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        float[] displaySize = SpriteDrawer.computeDisplaySize(startWidth, startHeight);
        this.drawWidth = displaySize[0];
        this.drawHeight = displaySize[1];
        this.drawX = this.posX - (this.drawWidth / 2);
        this.drawY = this.posY - (this.drawHeight / 2) + 3;
        // Runs last and overwrites the position and draw rectangle set just above.
        this.animateScale(targetWidth, targetHeight);

    }

    /**
     * Tries 100%, 95%, 90%, 85% and 80% of the current size and stops at the first size whose
     * drawn width and height are both under the target. If none is, the 80% size stays. Each try
     * calls setDisplay at (160, 130) with top-left alignment, so the sprite ends up there.
     */
    private void animateScale(float targetWidth, float targetHeight) {
        float scale = 0.05f;
        float scaledWidth = currentWidth;
        float scaledHeight = currentHeight;
        for (int i = 0; i < 5; i++) {
            scaledWidth = currentWidth - (currentWidth * (i * scale));
            scaledHeight = currentHeight - (i * scale * currentHeight);
            this.setDisplay(true, 160, 130, scaledWidth, scaledHeight, 0f, 0);
            if (this.drawHeight < targetHeight && this.drawWidth < targetWidth) {
                break;
            }
        }
        this.currentWidth = scaledWidth;
        this.currentHeight = scaledHeight;
    }

    public float scaledHeight(float newHeight) {
        // Scales the drawn height by newHeight over the base height. drawHeight 100, baseHeight 50
        // and newHeight 25 give 50.
        return (this.drawHeight * newHeight / this.baseHeight);
    }

    public float scaledWidth(float newWidth) {
        return (this.drawWidth * newWidth / this.baseWidth);
    }

    public float screenX(float naturalX) {
        // Maps an x in natural image units onto the screen. With drawX 10, drawWidth 200 and
        // naturalWidth 100, an x of 50 becomes 10 + 50 * 2 = 110.
        return (this.drawX + naturalX * this.drawWidth / this.naturalWidth);
    }

    public float screenY(float naturalY) {
        return (this.drawY + naturalY * this.drawHeight / this.naturalHeight);
    }

    public void setPosition(float x, float y, float alignX, float alignY) {
        // An align of 0 puts the left or top edge at the point, 0.5 centres it, and 1 puts the
        // right or bottom edge there.
        this.drawX = x - alignX * this.drawWidth;
        this.drawY = y - alignY * this.drawHeight + 3;
        this.posY = y;
        this.posX = x;
    }

    public void setDisplay(boolean keepRatio, float x, float y, float width, float height, float alignX, float alignY) {

        // With keepRatio, SpriteDrawer chooses the final size. Otherwise width and height are used
        // as given.
        if (keepRatio) {
            float size[] = SpriteDrawer.computeDisplaySize(width, height);
            this.drawWidth = size[0];
            this.drawHeight = size[1];
        } else {
            this.drawWidth = width;
            this.drawHeight = height;
        }
        this.drawX = x - alignX * this.drawWidth;
        this.drawY = y - alignY * this.drawHeight + 3;
        this.posY = y;
        this.posX = x;
    }

}
