/*
 * Creates the two shared Sprite images, each with a starting centre of (160, 240). initImages must
 * run before either field is read.
 */
package app.game;

public class ScreenImages {
    public static Sprite emptyImage;
    public static Sprite exitScreenImage;

    public static void initImages() {
        emptyImage = new Sprite(1000, "empty", 260, 260, 160, 240, 260, 260, 300, 300);
        exitScreenImage = new Sprite(1936530002,"exit_screen.jpg", 256,122, 160, 240, 256,122,320,320);

    }
}
