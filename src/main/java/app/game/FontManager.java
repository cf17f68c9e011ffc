package app.game;

import android.graphics.Color;

import app.text.TextPainter;

public class FontManager {
    public static TextPainter buttonFont;
    public static TextPainter settingsFont;
    public static TextPainter textFont;
    public static TextPainter titleFont;

    /**
     * Must run after AppContext.getInstance, since every load reads the shared context. Each
     * constructor string lists the characters given to that painter. settingsFont gets only the
     * capitals A to Y and a space.
     */
    public static void initFonts(){
        titleFont = new TextPainter("ABCDEFGHIJKLMNOPQRSTUVWXY.oabcedfghijkmln:qrstuvwxyz1234567890 p-%&$+!?/,*=");
        titleFont.load(AppContext.getContext(), "Fonts/script1rager.ttf", 40, Color.rgb(255,255,255), true, 4f, Color.rgb(148,54,44),1, 1, 1f, Color.rgb(148,54,44));
        settingsFont = new TextPainter("ABCDEFGHIJKLMNOPQRSTUVWXY ");
        settingsFont.load(AppContext.getContext(), "Fonts/CarterOne.ttf", 30, Color.WHITE, true, 2f, Color.BLACK, 2f, 1, 1f, Color.DKGRAY);

        buttonFont = new TextPainter("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 %.-&$+!:?/,*=");
        buttonFont.load(AppContext.getContext(), "Fonts/PoetsenOne.ttf", 30, Color.WHITE, true, 3f, Color.rgb(50,50,50), 1, 1, 1f, Color.DKGRAY);
        textFont = new TextPainter();
        textFont.load(AppContext.getContext(), "Fonts/Merkin.ttf", 30, Color.WHITE, true, 3f, Color.BLACK, 2f, 1, 1f, Color.DKGRAY);

    }
}
