/*
 * Draws every menu screen of the game through static helpers and one instance draw method that
 * dispatches on a shared screen state. initData fills the rank tables and scroll starts,
 * loadResources registers the images under the ids the drawers pass, and updateScreenMetrics fills
 * the background crop that the exit dialog reads; each must run before the screens that depend on
 * it. Scroll positions, thresholds and score rows are all static and shared; only the badge pulse
 * and the select indexes live in an instance. Coordinates are in a 320x480 virtual screen, and
 * scrolling advances by GameRenderer.frameTime minus lastFrameTime.
 */
package com.ralrozo.swiped;

import android.content.Context;
import android.graphics.Color;

import app.game.FontManager;
import app.game.ScreenImages;
import render.SpriteDrawer;

public class MenuScreens {


    /**
     * True selects the local list: drawHighScores reloads scores and picks the phone tab image,
     * and drawScoreList draws the local rows. False shows the online status or list.
     */
    public static boolean localTab = true;

	/**
	 * Top y of the scrolling About text. It is 0 until initData sets 308, and afterwards only
	 * drawAbout moves and wraps it.
	 */
	static float scrollY = 0;
	/**
	 * Help glide direction: -1 idle, 0 or 1 gliding. It is 0 until initData sets -1, so a help
	 * page drawn before that sees direction 0 and, with velocity 0, drops to idle on its first
	 * frame.
	 */
	static int helpScrollDir;
	/**
	 * Per-frame change of helpScrollOffset. With a non-negative frame step, its sign has to match
	 * helpScrollDir: a positive value in direction 0, or a negative one in direction 1, is reset
	 * to 0 on the next frame.
	 */
	static float helpScrollVelocity;
	/**
	 * Top of the help image in virtual pixels; both help pages clamp it to -578..0 before drawing.
	 */
	static float helpScrollOffset;
	/**
	 * Indexed [gameType][step]: seven rows for modes 0 to 6, each with four ascending thresholds,
	 * filled by initData.
	 */
	static int[][] rankThresholds = new int[7][4];
	/**
	 * Five names indexed by rank 0 to 4; null until initData runs.
	 */
	private static String[] rankNames = new String[5];

	/**
	 * Set together by updateScreenMetrics from computeRect and read by drawExitDialog for its
	 * tint; all 0 before the first update.
	 */
	public static float bgLeft = 0;
	public static float bgRight = 0;
	public static float bgTop = 0;
	public static float bgBottom = 0;
	public static float scaleRatio = 0;
	public static float unusedRatio = 0;

	/**
	 * When true, drawAbout stops moving scrollY but keeps drawing and wrapping it.
	 */
	static boolean scrollPaused = false;

	/**
	 * Parallel arrays: index i of names, scores and levels forms row i, and drawScoreList reads
	 * all ten entries on both tabs.
	 */
	public static String[] playerNames = new String[10];
	public static long[] playerScores = new long[10];
	public static int[] playerLevels = new int[10];

	/**
	 * Opaque colour used for highlighted values and the online status messages.
	 */
	static int highlightColor = Color.argb(255, 255, 209, 0);
	static int shadowColor = Color.argb(255, 0, 0, 0);
	/**
	 * Follows lastScoreStatus as seen by drawScoreList on the online tab: set on status 1, cleared
	 * on status 0, and left unchanged on status 2 or on the local tab.
	 */
	public static boolean connectionFailed = false;
	static boolean scoresReady = false;
	static float unusedOffset = 0;

    /**
     * Screen number that draw dispatches on. It is static, so every MenuScreens shares it.
     */
    private static int screenState;

    int selectIndexA = 0;
    int selectIndexB = 0;
    /**
     * Current width of the pulsing badge. It starts at 64 and moves toward the band of 80% to 110%
     * of the fitted width, then stays inside it.
     */
    float badgeWidth = 64.0f;
    /**
     * True shrinks and false grows. It starts true, so the first call shrinks the badge if its
     * width is above 80%.
     */
    boolean badgeShrinking = true;

    public MenuScreens(Context context)
    {
    	// screenState is static, so creating a new MenuScreens resets the screen for every user of the
    	// class.
    	screenState = 0;
	}

    /**
     * Reads gameType, bestLevel and topScore from GameActivity on every call, and draws the label,
     * the value and the rank text in the top area.
     */
    static void drawHighScoreHeader() {

        int bestValue, currentScore ;
        currentScore = GameActivity.bestLevel;

        // Modes 0 to 2 rank by level and modes 3 to 6 rank by top score, which is the same split
        // used by the threshold rows in initData. gameType must be 0 to 6, or the threshold lookup
        // below throws.
        if (GameActivity.gameType < 3)
        {
            bestValue = GameActivity.bestLevel;
            // The two label lines sit 12 apart at x 220; only the second word changes with the
            // mode.
            FontManager.buttonFont.drawText(10, "Highest", 220,
                    10, 100, 50, 0.35f, -3f, -1, 255, 0);
            FontManager.buttonFont.drawText(10, "LEVEL", 220,
                    22, 100, 50, 0.35f, -4f, -1, 255, 0);
        }
        else
        {
        	// Score modes compare topScore after an int cast, while the text below prints topScore
        	// uncast.
        	bestValue = (int)GameActivity.topScore;
            FontManager.buttonFont.drawText(10, "Highest", 220,
                    10, 100, 50, 0.35f, -3f, -1, 255, 0);
            FontManager.buttonFont.drawText(10, "SCORE", 220,
                    22, 100, 50, 0.35f, -4f, -1, 255, 0);
        }

        // Current rank index from the thresholds of the current game mode
        int rank = 0;

        // Ranks are found by comparing against the four ascending thresholds of the mode. Below
        // entry 0 is rank 0, and at or above entry 3 is rank 4. The chain only works if each row
        // stays ascending. Example in Classic: level 7 is at least 6 and below 9, so it is rank 2.
        if (bestValue >= rankThresholds[GameActivity.gameType][0] && bestValue < rankThresholds[GameActivity.gameType][1])
        {
            rank = 1;
        }
        else if (bestValue >= rankThresholds[GameActivity.gameType][1] && bestValue < rankThresholds[GameActivity.gameType][2])
        {
            rank = 2;
        }
        else if (bestValue >= rankThresholds[GameActivity.gameType][2] && bestValue < rankThresholds[GameActivity.gameType][3])
        {
            rank = 3;
        }
        else if (bestValue >= rankThresholds[GameActivity.gameType][3])
        {
            rank = 4;
        }

        // Ranks 0 to 3 have a next threshold to show. Rank 4 has none, so it shows a fixed title
        // instead.
        if (rank < 4)
        {
            String description;
            if (GameActivity.gameType < 3)
            {
                FontManager.buttonFont.drawText(30, "" + GameActivity.bestLevel, 260,
                        17, 100, 50, 0.5f, -4f, highlightColor, 255, 2);
                // For rank r, entry r is the next threshold up, because rank r was reached at
                // entry r-1. Level 7 gives rank 2, so the text asks for level 9 and then shows
                // rankNames[2] followed by rankNames[3].
                description = "Your Current Rank is\n\nReach Level " + rankThresholds[GameActivity.gameType][rank] + " to be promoted to";
            }
            else
            {
                FontManager.buttonFont.drawText(30, "" + GameActivity.topScore, 260,
                        17, 100, 50, 0.4f, -4f, highlightColor, 255, 2);
                // Example in the 1-minute Time Attack: topScore 18000 is at least 15000 and below
                // 20000, so rank 1 asks for 20000 and names Good Learner, then Skilled Gamer.
                description = "Your Current Rank is\n\nGet Score " + rankThresholds[GameActivity.gameType][rank] + " to be promoted to";
            }

            GameBoard.drawMultiline(description, 160, 41, 0.4f, highlightColor, 0, 15);
            // rank is below 4 in this branch, so rank + 1 is at most 4 and stays inside
            // the five rank names.
            GameBoard.drawMultiline(rankNames[rank] + "\n\n" + rankNames[rank + 1], 160, 55, 0.4f, -1, 0, 15);
        }
        else
        {
            if (GameActivity.gameType < 3)
            {
                FontManager.buttonFont.drawText(30, "" + GameActivity.bestLevel, 260,
                        22, 100, 50, 0.4f, -4f, highlightColor, 255, 2);
            }
            else
            {
                FontManager.buttonFont.drawText(30, "" + GameActivity.topScore, 260,
                        22, 100, 50, 0.4f, -4f, highlightColor, 255, 2);
            }

            // No threshold is read at rank 4, so rankThresholds is never indexed past entry 3.
            GameBoard.drawMultiline("Your Current Rank is", 160, 46, 0.4f, highlightColor, 0, 20);
            FontManager.buttonFont.drawText(30, "Legendary Wizard", 160,
                    62, 200, 50, 0.5f, -4f, -1, 255, 2);
        }
    }

    /**
     * Draws the dialog and lays out its three buttons in the same pass. Their bounds exist only
     * after the first draw, and they stay as last set once the dialog is no longer drawn.
     */
    public static void drawExitDialog()
    {
        // Draw tinted black overlay to display dialog
        SpriteDrawer.drawSprite(1936530002, "tint_black.jpg", false,
                    0, 0, 320, 480, bgLeft, bgTop,
                    bgRight, bgBottom, 0.85f, 0f, 0f);

        // The panel is drawn after the tint so it sits on top. The button bounds below are given
        // in the panel's own coordinates through screenX, screenY and the scaled sizes, so they
        // move with the position set here.
        ScreenImages.exitScreenImage.setPosition(160, 240, 0.5f, 0.5f);
        SpriteDrawer.drawSprite(ScreenImages.exitScreenImage.id, ScreenImages.exitScreenImage.fileName,
            false, ScreenImages.exitScreenImage.posX, ScreenImages.exitScreenImage.posY,
            ScreenImages.exitScreenImage.drawWidth, ScreenImages.exitScreenImage.drawHeight, 0.5f, 0.5f);

        // The title image, both text lines and the first button share panel x 128, so they line up
        // on one vertical axis.
        SpriteDrawer.drawImage(-15618055, ScreenImages.exitScreenImage.screenX(128), ScreenImages.exitScreenImage.screenY(50),
            ScreenImages.exitScreenImage.scaledWidth(128), ScreenImages.exitScreenImage.scaledHeight(64), 0.5f, 0.5f);

        FontManager.buttonFont.drawText(50, "* Thanks for Playing Swiped *", ScreenImages.exitScreenImage.screenX(128),
            ScreenImages.exitScreenImage.screenY(10), 250, 50, 0.34f, -4f, Color.YELLOW, 255, 0);

        FontManager.buttonFont.drawText(50, "Do You want to exit Swiped ?", ScreenImages.exitScreenImage.screenX(128),
            ScreenImages.exitScreenImage.screenY(80), 250, 50, 0.4f, -4f, -1, 255, 0);

        // The first button takes its size from the cancel image at 60%, while the exit and cancel
        // buttons use 45%.
        float[] size = SpriteDrawer.getImageSize(-1770283475, "btn_exitcancel.png");

        // The three buttons share panel y 117. The side buttons sit 83 panel units to the left and
        // right of x 128, at 45 and 211.
        GameRenderer.moreIgtButton.setBounds(ScreenImages.exitScreenImage.screenX(128),
            ScreenImages.exitScreenImage.screenY(117),
            ScreenImages.exitScreenImage.scaledWidth(size[0] * 0.6f),
            ScreenImages.exitScreenImage.scaledHeight(size[1] * 0.6f), 0.5f, 0.5f);
        // Visibility is forced on at every draw, and nothing here turns it off when the dialog
        // closes.
        GameRenderer.moreIgtButton.setVisible(true);
        GameRenderer.moreIgtButton.draw();

        size = SpriteDrawer.getImageSize(-1770283475, "btn_exit.png");

        GameRenderer.exitButton.setBounds(ScreenImages.exitScreenImage.screenX(45),
            ScreenImages.exitScreenImage.screenY(117),
            ScreenImages.exitScreenImage.scaledWidth(size[0] * 0.45f),
            ScreenImages.exitScreenImage.scaledHeight(size[1] * 0.45f), 0.5f, 0.5f);
        GameRenderer.exitButton.setVisible(true);
        GameRenderer.exitButton.draw();

        size = SpriteDrawer.getImageSize(-1770283475, "btn_exitcancel.png");

        GameRenderer.exitCancelButton.setBounds(ScreenImages.exitScreenImage.screenX(211),
            ScreenImages.exitScreenImage.screenY(117),
            ScreenImages.exitScreenImage.scaledWidth(size[0] * 0.45f),
            ScreenImages.exitScreenImage.scaledHeight(size[1] * 0.45f), 0.5f, 0.5f);
        GameRenderer.exitCancelButton.setVisible(true);
        GameRenderer.exitCancelButton.draw();
    }

    /**
     * Draws the fixed parts of the score screen, then hands over to drawScoreList for the rank
     * header and the rows.
     */
    public static void drawHighScores() {

    	// The local scores are reloaded on every call, before anything is drawn.
    	if (localTab) GameActivity.loadScores();
        SpriteDrawer.drawImage(-768369415, 0, 0, 321, 480);

        FontManager.buttonFont.drawText(10, "Name", 60,
            182, 100, 50, 0.35f, -5f, -1, 255, 0);
        FontManager.buttonFont.drawText(10, "Score", 165,
            182, 100, 50, 0.35f, -5f, -1, 255, 0);
        FontManager.buttonFont.drawText(10, "Level", 255,
            182, 100, 50, 0.35f, -5f, -1, 255, 0);
        // Modes outside 0 to 6 get no title.
        switch (GameActivity.gameType)
        {
            case 0:
                FontManager.titleFont.drawText(10, "Classic", 85,
                    14, 100, 50, 0.35f, -7f, -1, 255, 0);
                break;
            case 1:
                FontManager.titleFont.drawText(10, "Score Panic", 85,
                    14, 100, 50, 0.33f, -7f, -1, 255, 0);
                break;
            case 2:
                FontManager.titleFont.drawText(10, "Fruit Mania", 85,
                    14, 100, 50, 0.33f, -7f, -1, 255, 0);
                break;
            // The Time Attack titles use a wider 120 box and a smaller 0.3 size than the other
            // modes.
            case 3:
                FontManager.titleFont.drawText(10, "Time Attack - 1 Min", 85,
                        14, 120, 50, 0.3f, -7f, -1, 255, 0);
                break;
            case 4:
                FontManager.titleFont.drawText(10, "Time Attack - 5 Min", 85,
                        14, 120, 50, 0.3f, -7f, -1, 255, 0);
                break;
            case 5:
                FontManager.titleFont.drawText(10, "Time Attack - 10 Min", 85,
                        14, 120, 50, 0.3f, -7f, -1, 255, 0);
                break;
            case 6:
                FontManager.titleFont.drawText(10, "Time Attack - 30 Min", 85,
                        14, 120, 50, 0.3f, -7f, -1, 255, 0);
                break;
        }

        
        // Both tab images use the same position and size, so localTab only swaps the picture.
        if(localTab == true)
        	SpriteDrawer.drawSprite(-1770283475,"myphonetab.png",false,158, 90, 304, 50, 0.0f, 0.0f, 1.0f, 1.0f,0.5f, 0.0f);
        else
        	SpriteDrawer.drawSprite(-1770283475,"onlinetab.png",false,158, 90, 304, 50, 0.0f, 0.0f, 1.0f, 1.0f,0.5f, 0.0f);
        
        		
        		
        drawScoreList();
    }

    /**
     * Draws the rank header first, then the rows. The header is drawn even while the online list
     * is still connecting or has failed.
     */
    static void drawScoreList()
    {
        drawHighScoreHeader();
        
        if(localTab == true)
        {
	        // Each row draws the name at x 35, the score at x 165 and the level at x 255; the last
	        // two share x with the Score and Level labels.
	        int offY = 200;
	                 
	        // Ten rows are drawn, 18 apart, from y 200 down to y 362.
	        for (int idx = 0; idx < 10; idx++)
	        {
	            // The string concatenation renders an empty (null) name slot as the text null.
	            FontManager.buttonFont.drawText(20, "" +  playerNames[idx], 35,
	                offY, 100, 50, 0.4f, -4f, highlightColor, 255, 2);
	                FontManager.buttonFont.drawText(30, String.valueOf(playerScores[idx]), 165,
	                		offY, 100, 50, 0.4f, -4f, highlightColor, 255, 0);
	                FontManager.buttonFont.drawText(30, String.valueOf(playerLevels[idx]), 255,
	                		offY, 100, 50, 0.4f, -4f, highlightColor, 255, 0);
	
	                offY += 18;
	        }
        }
        else
        {
        	// 0: connecting, 1: failed, 2: loaded
        	if(GameActivity.lastScoreStatus == 0)
        	{
        		// This is cleared while connecting, so a failure from an earlier attempt is not
        		// kept.
        		connectionFailed = false;
        		// The message sits at y 282, inside the band the rows would use.
        		FontManager.buttonFont.drawText(40, "Connecting, Please wait...", 160,
        				282, 300, 100, 0.5f, -4f, highlightColor, 255, 0);
        	}
        	// Status 2 is tested on its own and status 1 is chained to it, so any value other than
        	// 0, 1 or 2 leaves only the header on screen.
        	if(GameActivity.lastScoreStatus == 2)
        	{
        		int offY = 200;
    	                 
    	        for (int idx = 0; idx < 10; idx++)
    	        {
    	            // Online rows start the name at x 40, five to the right of the local rows, and
    	            // pass the name without the empty-string join.
    	            FontManager.buttonFont.drawText(30, playerNames[idx], 40,
    	                offY, 100, 50, 0.4f, -4f, highlightColor, 255, 2);
    	                FontManager.buttonFont.drawText(30, String.valueOf(playerScores[idx]), 165,
    	                		offY, 100, 50, 0.4f, -4f, highlightColor, 255, 0);
    	                FontManager.buttonFont.drawText(30, String.valueOf(playerLevels[idx]), 255,
    	                		offY, 100, 50, 0.4f, -4f, highlightColor, 255, 0);
    	                offY += 18;
    	        }
        	}
        	else if(GameActivity.lastScoreStatus == 1)
        	{
        		connectionFailed = true;
        		connectionFailed = true;
        		FontManager.buttonFont.drawText(40, "Connection failed", 160,
        				282, 260, 100, 0.5f, -4f, highlightColor, 255, 0);
        	}
        }
       
    }

    /**
     * Draws only static text over the settings background: a title and four labels 60 apart, at y
     * 142, 202, 262 and 322.
     */
    public static void drawSettings()
    {
        SpriteDrawer.drawBackground(944943444, false, 0, 0, 320, 480);

        String title = "Settings";

        FontManager.titleFont.drawText(10, title, 160, 20, 100, 50, 0.45f, -7f, -1, 255, 0);

        FontManager.settingsFont.drawText(20, "GAME SOUND", 190,
                142, 150, 100, 0.5f, -4f, -1, 255, 1);

        FontManager.settingsFont.drawText(20, "SPECIAL SOUND", 190,
            202, 150, 100, 0.5f, -4f, -1, 255, 1);

        // This label gets a 250-wide box where the other three use 150.
        FontManager.settingsFont.drawText(30, "ONLINE SCORE", 190,
            262, 250, 100, 0.5f, -4f, -1, 255, 1);
        
        FontManager.settingsFont.drawText(20, "PLAIN MODE", 190,
                322, 150, 100, 0.5f, -4f, -1, 255, 1);
    }

    public static int getScreenState()
    {
        return screenState;
    }

    /**
     * Reads GameActivity.screenWidth and screenHeight, so it has to run after they are known.
     * GameBoard.computeGemSize is called last, after every field here is updated.
     */
    public static void updateScreenMetrics()
    {
        float[] dim = computeRect(GameActivity.screenWidth, GameActivity.screenHeight);

        // computeRect returns the background texture's left, top, right and bottom, the u0, v0, u1
        // and v1 that drawExitDialog passes on.
        bgLeft = dim[0];
        bgTop = dim[1];
        bgRight = dim[2];
        bgBottom = dim[3];
        // This is the height-to-width ratio relative to 3:2. 320x480 gives 1.0 and 480x854 gives
        // about 1.19. The cast keeps the division in floating point.
        scaleRatio = GameActivity.screenHeight / (float) GameActivity.screenWidth / 1.5f;
        GameBoard.computeGemSize();
    }

    public static void initData()
    {
         // This must run before the high score screen is drawn. If the arrays are untouched, every
         // threshold is 0, so any score lands on rank 4 and rankNames holds null.
         scrollY = 308;
         // -1 together with offset 0 starts the help pages idle at the top of their image.
         helpScrollDir = -1;
         helpScrollOffset = 0;

         // Rows 0 to 2 hold level numbers and rows 3 to 6 hold scores. Each row must stay in
         // ascending order for the rank checks in drawHighScoreHeader.
         rankThresholds[0][0] = 3;
         rankThresholds[0][1] = 6;
         rankThresholds[0][2] = 9;
         rankThresholds[0][3] = 12;
         rankThresholds[1][0] = 3;
         rankThresholds[1][1] = 6;
         rankThresholds[1][2] = 9;
         rankThresholds[1][3] = 12;
         rankThresholds[2][0] = 3;
         rankThresholds[2][1] = 6;
         rankThresholds[2][2] = 9;
         rankThresholds[2][3] = 12;
         rankThresholds[3][0] = 15000;
         rankThresholds[3][1] = 20000;
         rankThresholds[3][2] = 28000;
         rankThresholds[3][3] = 35000;
         rankThresholds[4][0] = 70000;
         rankThresholds[4][1] = 100000;
         rankThresholds[4][2] = 125000;
         rankThresholds[4][3] = 150000;
         rankThresholds[5][0] = 150000;
         rankThresholds[5][1] = 200000;
         rankThresholds[5][2] = 250000;
         rankThresholds[5][3] = 300000;
         rankThresholds[6][0] = 400000;
         rankThresholds[6][1] = 600000;
         rankThresholds[6][2] = 750000;
         rankThresholds[6][3] = 900000;

         // Entry 4 matches the fixed Legendary Wizard text in the rank 4 branch of
         // drawHighScoreHeader, so renaming it means changing both.
         rankNames[0] = "Amateur";
         rankNames[1] = "Good Learner";
         rankNames[2] = "Skilled Gamer";
         rankNames[3] = "Master Tactician";
         rankNames[4] = "Legendary Wizard";
	}

    /**
     * Registers every image under a fixed integer id, and the draw methods pass the same literal
     * ids. For example, 1207268486 is sw_poster_hd.jpg, drawn by drawMainMenu, and -15618055 is
     * the title image shared by the main menu and the exit dialog.
     */
    public static void loadResources() {
        // The two help images are drawn 320x1024 by drawHelpRules and drawHelpGameplay.
        SpriteDrawer.loadImage(-1245988488, "Common/helpgamemode_hd.jpg", false);
        SpriteDrawer.loadImage(-128470329, "Common/helpgameplay_hd.jpg", false);
        
        SpriteDrawer.loadImage(1683139034, "Common/sw_abouttext.png", false);
        SpriteDrawer.loadImage(1207268486, "Common/sw_poster_hd.jpg", false);
        SpriteDrawer.loadImage(1207268486, "Common/sw_poster_hd.jpg", false);
        SpriteDrawer.loadImage(-2011143382, "Common/sw_aboutbg.jpg", false);
        // -768369415 backs drawHighScores, 944943444 drawSettings, -804126766 drawSelectBackground
        // and -335332393 drawGameBackground.
        SpriteDrawer.loadImage(-768369415, "Common/highscorebg_hd.jpg", false);
        SpriteDrawer.loadImage(944943444, "Common/sw_settingbg_hd.jpg", false);
        SpriteDrawer.loadImage(-804126766, "Common/sw_selectbg_hd.jpg", false);
        SpriteDrawer.loadImage(-335332393, "Common/newgamebg_hd.jpg", false);

        SpriteDrawer.loadImage(-15618055, "Common/sw_title_hd.png", false);

        // Draw calls reach the textures loaded below through these ids, so each id must match in
        // both places.
        GameBoard.backgroundIds[0] = -1350898964;
        GameBoard.backgroundIds[1] = 391911371;
        GameBoard.backgroundIds[2] = 2134721706;
        GameBoard.backgroundIds[3] = -417435255;
        GameBoard.backgroundIds[4] = 1325375080;
        GameBoard.backgroundIds[5] = -1226781881;
        GameBoard.backgroundIds[6] = 516028454;
        GameBoard.backgroundIds[7] = -2036128507;
        GameBoard.backgroundIds[8] = -293318172;

        // Index i of backgroundIds loads swipedbg(i+1)_hd.jpg, so backgroundIds[0] is the first
        // background.
        SpriteDrawer.loadImage(GameBoard.backgroundIds[0], "Game/swipedbg1_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[1], "Game/swipedbg2_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[2], "Game/swipedbg3_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[3], "Game/swipedbg4_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[4], "Game/swipedbg5_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[5], "Game/swipedbg6_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[6], "Game/swipedbg7_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[7], "Game/swipedbg8_hd.jpg", false);
        SpriteDrawer.loadImage(GameBoard.backgroundIds[8], "Game/swipedbg9_hd.jpg", false);

        GameBoard.spriteIds[0] = -955880958;
        GameBoard.spriteIds[1] = -954957437;
        GameBoard.spriteIds[2] = -954033916;
        GameBoard.spriteIds[3] = -953110395;
        GameBoard.spriteIds[4] = -952186874;
        GameBoard.spriteIds[5] = -951263353;
        GameBoard.spriteIds[6] = -950339832;
        GameBoard.spriteIds[7] = -949416311;
        GameBoard.spriteIds[8] = -948492790;
        GameBoard.spriteIds[9] = 432347062;
        GameBoard.spriteIds[10] = 433270583;
        GameBoard.spriteIds[11] = 434194104;
        GameBoard.spriteIds[12] = 435117625;
        GameBoard.spriteIds[13] = 436041146;
        GameBoard.spriteIds[14] = 436964667;

        // Slots 15 to 21 are filled out of order. spriteIds needs at least 22 entries and
        // backgroundIds at least 9.
        GameBoard.spriteIds[20] = 669506350;
        GameBoard.spriteIds[21] = -581201498;
        GameBoard.spriteIds[15] = 884928869;

        GameBoard.spriteIds[17] = -1910062816;
        GameBoard.spriteIds[18] = -444883123;
        GameBoard.spriteIds[19] = 607990295;
        GameBoard.spriteIds[16] = -1023909321;

        // For i from 0 to 14, index i of spriteIds loads s(i+1).pkm. Slots 15, 16, 20 and 21 are
        // also loaded compressed, while slots 17 to 19 load as ordinary images.
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[0], "Game/s1.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[1], "Game/s2.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[2], "Game/s3.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[3], "Game/s4.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[4], "Game/s5.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[5], "Game/s6.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[6], "Game/s7.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[7], "Game/s8.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[8], "Game/s9.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[9], "Game/s10.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[10], "Game/s11.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[11], "Game/s12.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[12], "Game/s13.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[13], "Game/s14.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[14], "Game/s15.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[20], "Game/disappear_8f.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[21], "Game/wizard_static.pkm", true);
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[15], "Game/witchmini_stc.pkm", true);
        
        SpriteDrawer.loadCompressed(GameBoard.spriteIds[16], "Game/selectgem.pkm", true);
        
        SpriteDrawer.loadImage(GameBoard.spriteIds[17], "Game/wizard_anim.png", false);
        
        SpriteDrawer.loadImage(GameBoard.spriteIds[18], "Game/witchmini_anim.png", false);
        

        SpriteDrawer.loadImage(GameBoard.spriteIds[19], "Game/rewardtext.png", false);

        SpriteDrawer.loadImage(1664585539, "Game/light_hozr.png", false);

        SpriteDrawer.loadImage(-218161931, "Game/light_vert.png", false);
        SpriteDrawer.loadImage(-2042700106, "Common/lvelup_bg_hd.jpg", false);

        SpriteDrawer.loadImage(-555783181, "Common/pausebg_hd.jpg", false);
    }

    /**
     * Takes effect on the next draw. Nothing else is reset, so scroll positions carry over between
     * screens.
     */
    public static void setScreenState(int newState)
    {
        screenState = newState;
    }

    // Texture coordinates that crop the background horizontally on portrait screens
    private static float[] computeRect(float screenWidth, float screenHeight) {
        // A new array is built on each call. Entries 1 and 3 are always 0 and 1, so only the
        // horizontal span is ever cropped.
        float[] rect = new float[4];
        if (screenWidth < screenHeight) {
            // This is the share of the texture width cropped from each side, so the image keeps
            // its proportions on a tall screen. Example: 320x480 gives (480 - 320) / 480 / 2 =
            // 0.167, which keeps the span from 0.167 to 0.833.
            rect[0] = (screenHeight - screenWidth) / screenHeight / 2.0f;
            rect[1] = 0;
            rect[2] = 1 - rect[0];
            rect[3] = 1;

            // The crop is capped at 50/256 per side. Example: 480x854 gives 0.219, which is cut
            // back to 0.195.
            if (rect[0] > 50f / 256f) {
                rect[0] = 50f / 256f;
                rect[2] = 1 - rect[0];
            }
        } else {
            // Landscape or square screens use the whole texture.
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = 1;
            rect[3] = 1;
        }

        return rect;
    }

    /**
     * Instance entry point that renders the current screenState. States that share a case share a
     * drawer, such as 0 and 20 for the main menu.
     */
    public void draw() {
        // Screen states not listed here draw nothing.
        switch (screenState) {
            case 0:
            case 20:
                drawMainMenu();
                break;
            case 1:
            case 2:
            case 5:
            case 9:
            case 15:
            case 19:
                drawGameBackground();
                break;
            case 3:
                drawSelectBackground();
                break;
            case 4:
                drawSettings();
                break;
            // Seven states, 6 to 8 and 10 to 13, all show the score screen; the mode title comes
            // from gameType, not from the state.
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
                drawHighScores();
                break;
            case 16:
                drawHelpRules();
                break;
            case 17:
                drawHelpGameplay();
                break;
            case 18:
                drawAbout();
                break;
        }
    }

    /**
     * Draws the background in any state, but moves and draws the text only in state 18.
     */
    public void drawAbout() {

        SpriteDrawer.drawImage(-2011143382, 0, 0, 320, 480);

        if (screenState == 18) {
            // The text scrolls 780 units per 15000 units of frame time, so a 16-unit frame moves
            // it by about 0.83.
            final float vel = (GameRenderer.frameTime - GameRenderer.lastFrameTime) / 15000.0f * 780f;
            // The frame step is subtracted only when not paused, but the wrap check below always
            // runs.
            if (!scrollPaused) {
                scrollY -= vel;
            }
            // Once the text has scrolled past -420 it restarts at 308, the same starting point
            // that initData sets.
            if (scrollY < -420f) {
                scrollY = 308;
            }

            // scrollY is truncated to whole pixels when drawn, while the float keeps the
            // fractional steps between frames.
            SpriteDrawer.drawImage(1683139034, 32, (int)scrollY, 256, 512);

            // The top 52 and bottom 160 pixels of the background are drawn again over the
            // scrolling text, so the text only shows between them. The texture limits 0.1 and 0.67
            // are close to 52/480 and 320/480 of the height.
            SpriteDrawer.drawImage(-2011143382, 0, 0, 320, 52, 0f, 0f, 1f, 0.1f);
            SpriteDrawer.drawImage(-2011143382, 0, 320, 320, 160, 0f, 0.67f, 1f, 1f);

            FontManager.titleFont.drawText(10, "About", 160, 25, 100, 50, 0.45f, -7f, -1, 255, 0);
        }
    }

    void drawHelpRules() {
        // Glide step of 0.1 per 60 units of frame time, so a 16-unit frame changes the velocity by
        // about 0.027. At that rate, a velocity of -2 in direction 0 reaches zero after about 75
        // frames.
        final float vel = (GameRenderer.frameTime - GameRenderer.lastFrameTime) / 60.0f * 0.1f;
        // A helpScrollDir of -1 means idle. Direction 0 carries a negative velocity that rises
        // toward zero, and direction 1 carries a positive velocity that falls toward zero.
        // Reaching zero ends the glide and returns to idle.
        if (helpScrollDir >= 0) {
            if (helpScrollDir == 0) {
                helpScrollVelocity += vel;
                if (helpScrollVelocity >= 0) {
                    helpScrollDir = -1;
                    helpScrollVelocity = 0;
                }
            }
            if (helpScrollDir == 1) {
                helpScrollVelocity -= vel;
                if (helpScrollVelocity <= 0) {
                    helpScrollDir = -1;
                    helpScrollVelocity = 0;
                }
            }
            // The offset moves after the velocity update, so the frame that ends the glide adds 0.
            helpScrollOffset += helpScrollVelocity;
        }
        
        // The offset is held between -578 and 0. At -578, the bottom of the 1024-high image sits
        // at y 446.
        if (helpScrollOffset > 0) {
            helpScrollOffset = 0;
        }
        if (helpScrollOffset < -578) {
            helpScrollOffset = -578;
        }

        SpriteDrawer.drawImage(-1245988488, 0, (int)helpScrollOffset, 320, 1024);

        // Draw top and bottom overlay backgrounds
        SpriteDrawer.drawSprite(-1770283475, "helpheadbg.png", false,
            0, -5, 320, 52, 0f, 0f, 1f, 0.4f, 0f, 0f);
        // The two overlays take the top 40% and the lower 60% of the same helpheadbg texture, one
        // for the header strip and one for the footer strip.
        SpriteDrawer.drawSprite(-1770283475, "helpheadbg.png", false,
            0, 405, 320, 77, 0f, 0.4f, 1f, 1f, 0f, 0f);

        // Draw text on top of overlays
        FontManager.titleFont.drawText(10, "Help", 160, 9, 100, 50, 0.4f, -7f, -1, 255, 0);
    }

    /**
     * Uses the same glide and clamp as drawHelpRules with a different image, so a change to the
     * scroll rules has to be made in both.
     */
    void drawHelpGameplay() {
        final float vel = (GameRenderer.frameTime - GameRenderer.lastFrameTime) / 60.0f * 0.1f;
        // This shares all scroll state with drawHelpRules, so switching between the two help pages
        // keeps the same offset and glide.
        if (helpScrollDir >= 0) {
            if (helpScrollDir == 0) {
                helpScrollVelocity += vel;
                if (helpScrollVelocity >= 0) {
                    helpScrollDir = -1;
                    helpScrollVelocity = 0;
                }
            }
            if (helpScrollDir == 1) {
                helpScrollVelocity -= vel;
                if (helpScrollVelocity <= 0) {
                    helpScrollDir = -1;
                    helpScrollVelocity = 0;
                }
            }
            helpScrollOffset += helpScrollVelocity;
        }

        if (helpScrollOffset > 0) {
            helpScrollOffset = 0;
        }
        if (helpScrollOffset < -578) {
            helpScrollOffset = -578;
        }

        SpriteDrawer.drawImage(-128470329, 0, (int) helpScrollOffset, 320, 1024);

        // Draw top and bottom overlay backgrounds
        SpriteDrawer.drawSprite(-1770283475, "helpheadbg.png", false,
            0, -5, 320, 52, 0f, 0f, 1f, 0.4f, 0f, 0f);
        SpriteDrawer.drawSprite(-1770283475, "helpheadbg.png", false,
            0, 405, 320, 77, 0f, 0.4f, 1f, 1f, 0f, 0f);

        FontManager.titleFont.drawText(10, "Help", 160, 9, 100, 50, 0.4f, -7f, -1, 255, 0);
    }

    /**
     * Draws the full-screen poster, then the title image at 256x128 and x 35 on top of it.
     */
    public void drawMainMenu()
    {
        SpriteDrawer.drawImage(
        1207268486, 0, 0, 320, 480);

        SpriteDrawer.drawImage(
        -15618055, 35, 0, 256, 128);
    }

    public void drawGameBackground()
    {
        SpriteDrawer.drawImage(
        -335332393, 0, 0, 320, 480);
    }

    /**
     * Advances the badge pulse by the frame time and draws the badge at the moreGamesButton
     * rectangle; badgeWidth and badgeShrinking carry the pulse between calls.
     */
    public void animateNewBadge() {
        final float vel = 0.008f * (GameRenderer.frameTime - GameRenderer.lastFrameTime);

        // The fitted size is recomputed on every call from half the texture size, so badgeWidth is
        // always compared with the current limits.
        float[] texSize = SpriteDrawer.getTextureSize(-1743015364, "new_but_hd.png");
        float[] drawSize = { texSize[0] * 1.0f * 0.5f, texSize[1] * 1.0f * 0.5f };
        float[] finalSize = SpriteDrawer.fitSize(drawSize[0], drawSize[1]);

        // Pulse the button width between 80% and 110% of its fitted size
        if (badgeWidth < 1.1f * finalSize[0] && !badgeShrinking)
        {
            // The width grows while badgeShrinking is false and shrinks while it is true. The flag
            // flips at the 110% and 80% limits of the fitted width. Each step is 0.016 per unit of
            // frame time, so a 16-unit frame changes the width by about 0.26.
            badgeWidth += 2.0f * vel;
            if (badgeWidth >= 1.1f * finalSize[0]) {
                badgeWidth = 1.1f * finalSize[0];
            }
        }
        else
            badgeShrinking = true;
        // Both blocks run in the same call. When growth reaches 110%, the first block only clamps,
        // this block's else keeps the flag false, and the next call flips it to true in the first
        // else. Starting at 64 with the flag true, a width above 80% shrinks at once, while a
        // width at or below 80% turns to growing on the next call.
        if (badgeWidth > finalSize[0] * 0.8f && badgeShrinking) {
            badgeWidth -= 2.0f * vel;
            if (badgeWidth <= 0.8f * finalSize[0]) {
                badgeWidth = 0.8f * finalSize[0];
            }
        } else {
            badgeShrinking = false;
        }

        // Reads moreGamesButton.rect directly, so that button's bounds must be set before this
        // runs; until then the rect is all zeros.
        float[] rect = GameRenderer.moreGamesButton.rect;

        // Example: rect {100, 400, 80, 40} places the badge at (104, 402).
        float offsetX = rect[0] + 0.05f * rect[2];
        float offsetY = rect[1] + 0.05f * rect[3];
        // The height follows the width so the texture keeps its proportions. The sprite is placed
        // 5% into the button rectangle on each axis.
        float newHeight = (finalSize[1] * badgeWidth) / finalSize[0];
        SpriteDrawer.drawSprite(-1743015364, "new_but_hd.png", false,
                offsetX, offsetY, badgeWidth, newHeight, 0, 0, 1, 1, 0.8f, 0.9f);
    }

    public void drawSelectBackground() {

        SpriteDrawer.drawImage(-804126766, 0, 0, 320, 480);

        FontManager.titleFont.drawText(30, "Select Background", 160, 20, 200, 70, 0.45f, -7f, -1, 255, 0);
        drawSelectFrames();

    }

    public void drawSelectFrames()
    {
        // Columns are 90 apart and rows 124 or 125 apart.
        final float offsetsX[] = {22, 112, 202, 88};
        final float offsetsY[] = {47, 171, 296, 123};

        // Selections form a 3 by 3 grid, so the value must be 0 to 8. For example, 4 gives column
        // 1, row 1. Entry 3 of each offset array is the frame size, 88 by 123, not a position.
        int column = GameRenderer.getSelectedBackground() % 3;
        int row = GameRenderer.getSelectedBackground() / 3;

        // Example: selection 5 gives column 2, row 1, so the frame is drawn at (202, 171) with
        // size 88x123.
        SpriteDrawer.drawSprite(-1770283475, "sw_selectbg_frame.png", false,
                offsetsX[column], offsetsY[row], offsetsX[3],
                offsetsY[3], 0, 0, 1, 1, 0, 0);
    }
}
