/*
 * Holds one sprite's game state as a flat set of public fields: positions, size, offsets, speeds,
 * frame and timing counters, and many boolean status flags. It has only a constructor, so nothing
 * here checks the values or ties flags to each other. Callers read and write the fields directly.
 */
package app.game;

public class SpriteData {

    public float startX;
    public float startY;
    public float width;
    public float height;
    public float flyTargetX;
    public float animFrame;
    public float flyTargetY;
    public boolean enabled;
    public float offsetX;
    public float offsetY;
    public boolean dragging;
    public boolean visible;
    public boolean locked;
    public boolean paused;
    public boolean hidden;

    public boolean selected;
    public boolean reversed;
    public boolean animating;
    public boolean solved;

    public boolean collided;

    public boolean removed;
    public boolean active;
    public int maxHealth;
    public int animFrameCount;
    public int kind;
    public int state;
    public int target=-1;
    public int level;

    public boolean invincible;
    public int tick;
    public double elapsedTime;
    public double lastTime;


    /**
     * typeId, frameCount, speedX and speedY get their values from initializers, which run before
     * the constructor body. That body does not assign them.
     */
    public int typeId = 0;

    public boolean finished;
    public int frameCount = 0;
    public float speedX = 0f;
    public float speedY = 0f;
    public float velocityY;
    public float flightDistance;
    public float alpha;
    public int rowIndex;
    public boolean touched;
    public boolean marked;
    public boolean flagged;
    public boolean matched;
    public boolean exploding;
    public int delay;
    public boolean removing;
    public boolean highlighted;
    public boolean dropped;
    public int tag;
    public boolean moving;
    public boolean mine;
    public int phase;
    public int refreshCount;
    public boolean tapped;

    /**
     * Non-default starting values are width and height 40, animFrame -1, maxHealth 8, animFrameCount 7 and kind
     * 2. target starts at -1 from its initializer. Every other field holds its Java default or
     * initializer. Fields are public and written directly, with no validation.
     */
    public SpriteData() {
        // None of these stores reads another field, so their order has no effect.
        this.startX = 0;
        this.startY = 0;
        this.width = 40f;
        this.height = 40f;
        this.flyTargetX = 0f;
        this.flyTargetY = 0f;
        this.animFrame = -1f;
        this.enabled = false;
        this.offsetX = 0f;
        this.offsetY = 0f;
        this.dragging = false;
        this.visible = false;
        this.locked = false;
        this.paused = false;
        this.hidden = false;
        this.selected = false;
        this.animating = false;

        this.removed = false;
        this.active = false;

        this.collided = false;
        this.solved = false;
        this.reversed = false;
        this.maxHealth = 8;
        this.animFrameCount = 7;
        this.kind = 2;
        this.invincible = false;
        this.alpha =0f;

    }
}
