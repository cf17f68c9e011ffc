/*
 * Holds one Android resource id as a compile-time int constant.
 */
package app.work;

public final class ResourceIds {
    public static final int resourceId = 2131427370;
}
