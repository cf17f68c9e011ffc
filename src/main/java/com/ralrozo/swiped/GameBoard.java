/*
 * Runs a swipe-to-chain gem game on an 8x8 board, keeping all game state in static fields.
 * drawFrame is the per-frame entry and branches on gamePhase, while update advances the timers and
 * checks each mode's win and loss conditions; both read now and previousFrameTime. onTouch and
 * onTouchMove build a swipe in selectedCells, endSwipe hands it on, and on the next drawFrame
 * resolveChain scores it and empties its cells. refreshBoard then copies cells into backupTiles,
 * where settleGems compacts each column and spawns new tiles; updateBoard animates the fall and
 * loadNextGrid copies the result back. saveProgress writes progress and loadLevel reads it in one
 * fixed preference-key order, and initGame must run first because it creates the cells, particles
 * and preference editors.
 */
package com.ralrozo.swiped;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import anim.Easing;
import app.game.AppContext;
import app.game.FontManager;
import app.game.SoundManager;
import app.game.SpriteData;
import app.text.TextPainter;
import render.SpriteDrawer;

import java.util.Random;

/**
 * All board, score, progress and settings state is held in static fields shared by the whole game,
 * so one game exists per process at a time.
 * The board is an 8x8 grid of 40 px cells. cells is indexed [row][column]; every loop assumes the
 * 8 by 8 grid, so cells, backupTiles and the other per-cell arrays must be at least 8 by 8.
 */
public class GameBoard {
    static int hintDelay;
    /**
     * Sum of the Gem Mania goal targets for the level. startRound or loadLevel build it from
     * levelConfigs[..].goalTargets, and updateProgress divides bonusScore by it in mode 7.
     */
    public static int goalTotal;
    public static int dailyBonus;
    public static int coins;
    public static int gemsCollected;
    public static boolean bombActive;
    public static int highScore;
    public static float fadeAlpha;
    public static boolean menuVisible;
    public static float fadeSpeed;
    public static float popupScale;
    public static int lives;
    public static boolean musicOn;
    public static boolean tutorialDone;
    public static float popupOffsetY;
    public static int idleHintShown;
    public static boolean rateShown;
    public static float shakeAmount;
    public static boolean paused;
    public static float progressBarWidth;
    public static long lastSwipeSoundTime;
    public static int screenWidth;
    public static int activeLevel;
    public static boolean hintVisible;
    public static int screenHeight;
    public static long levelStartTime;
    static Effect[] effects;
    public static int unlockedLevels;
    public static int totalStars;
    static float[][] effectOffsets;
    private static int bonusTimer;
    public static int movesLeft;
    public static long pauseStartTime;
    public static int maxMoves;
    public static int chainRecord;
    static Bundle savedState;
    public static int frameCount;
    /**
     * Running score across levels. levelStartScore marks where the current level began. Outside
     * Score Panic, addChainScore and addChainBonus clamp it at 0, so only mode 8 can show a
     * negative score (drawn in red by drawHud).
     */
    public static int score;
    static SharedPreferences preferences;
    public static int levelCount;
    public static boolean vibrationOn;
    static SharedPreferences.Editor preferencesEditor;
    public static boolean levelComplete;
    public static boolean adsRemoved;
    public static boolean firstLaunch;
    public static boolean levelFailed;
    public static boolean soundLoaded;
    public static boolean shuffling;
    public static boolean hintUsed;
    public static boolean showingHint;
    public static int timedLayoutChoice;
    public static boolean dialogOpen;
    public static long elapsedTime;
    public static boolean newRecord;
    public static long pausedTime;
    public static boolean soundOn;
    private static int shuffleCount;
    static boolean boardReady;
    public static long lastFrameTime; // milliseconds
    public static long lastTouchTime;
    private static int longChainMade;
    static boolean lineBlastTilesFlying;
    public static long lastUpdateTime;
    public static long comboTime;
    private static int idleFrames;
    public static long startTime;
    public static int comboCount;
    static long hintTimer;
    static boolean gameLoaded;
    public static long endTime;
    public static int maxCombo;
    static int loadStep;
    public static long totalPlayTime;
    public static boolean gameOver;
    public static int bombCount;
    public static float scale;
    public static boolean resumed;
    public static int shuffleUses;
    private static float progressPercent;
    static SharedPreferences.Editor statsEditor;
    public static float offsetX;
    public static long bonusEndTime;
    public static boolean bonusActive;
    private static int progressSteps;
    public static float offsetY;
    public static long hintStartTime;
    public static int bonusType;
    private static float progressFraction;
    private static int scrollPosition;
    public static boolean levelUnlocked;
    private static int scrollTarget;
    private static String statusMessage;
    public static long clearStartTime;
    private static int scrollSpeed;
    /**
     * 11 while a level is being played and 12 once updateStatus has moved to a result screen. At
     * 12, update skips every win and loss check, and selectTile and onTouchMove stop playing the
     * swipe sound.
     */
    public static int gameState;
    public static long shuffleStartTime;
    public static int selectedLevel;
    /**
     * One of the MODE_ constants, 6 to 10. It picks the save-key prefix, the timer rules, the
     * progress formula and which end condition update tests.
     */
    public static int gameMode;
    public static long messageTime;
    public static long bestTime;
    public static boolean autoPlay;
    public static boolean animatingFall;
    public static long lastAdTime;
    public static boolean timeWarning;
    public static boolean animatingClear;
    public static int starCount;
    public static boolean swipeInterrupted;
    public static boolean animatingBonus;
    public static boolean animatingSpecial;
    public static boolean rated;
    static Random random;
    public static int playCount;
    public static boolean shareShown;
    /**
     * Score gained during the current level, recomputed as score - levelStartScore after every
     * chain. The level-up screen in drawOverlay drains it to 0 as a tally.
     */
    public static int levelScore;
    public static boolean levelPassed;
    /**
     * Gem Mania progress count. resolveChain and fireSpecialGem add the chain length while a goal
     * type's collected count is under its target + 5, and updateProgress divides it by goalTotal
     * for the bar.
     */
    public static int bonusScore;
    public static int clearedCount;
    public static boolean dataLoaded;
    public static int matchCount;
    public static boolean musicPlaying;
    public static int specialCount;
    public static boolean hintAvailable;
    public static int bombsUsed;
    public static int gemType;
    public static int levelTime;
    static float verticalBeamY;
    public static int gemIndex;
    public static boolean exitRequested;
    static float glowScale;
    public static boolean helpShown;
    public static int messageType;
    static float glowX;
    static int touchX;
    public static int selectedGem;
    public static float scoreScale;
    static float glowY;
    static int touchY;
    public static int pointerX;
    public static float messageX;
    static float glowSpeed;
    static int touchStartX;
    public static int pointerY;
    public static float messageY;
    /**
     * endSwipe sets it to 1 each time it hands a path on for resolving.
     */
    static int swipeEndType;
    public static int targetGem;
    public static float messageAlpha;
    static int[] backgroundIds;
    /**
     * The live board, indexed [row][column]. typeId -1 marks an empty cell whose last gem type is
     * kept in level for drawing; 15 and 21 are the special tiles.
     */
    static SpriteData[][] cells;
    static SpriteData[][] cellsBackUp;
    static LevelConfig[] gameConfigs;
    static int[][] boardValues;
    static int comboStep;
    static int fallStep;
    static int[] levelScores;
    public static int totalScore;
    public static int totalMoves;
    public static int totalTime;
    static int[][] colorTable;
    static int[] colorCounts;
    static int[] colorTargets;
    static int difficulty;
    public static int[][] swapCells;
    public static int swapStep;
    /**
     * Filled by computeSpecialSpawnBounds. Rolls up to [0] make an area-blast tile (21), and rolls
     * above [0] up to [1] make a line-blast tile (15) in spawnBonusGem.
     */
    public static int[] specialSpawnBounds;
    public static int[][] tileMarks;
    public static int removedCount;
    public static int fallingCount;
    public static int newTileCount;
    public static boolean showScore;
    public static boolean showMultiplier;
    public static long scoreTime;
    /**
     * ARGB colour for the points popup: -256 is opaque yellow for a gain and -65536 opaque red for
     * a loss.
     */
    private static int scoreTextColor;
    public static boolean scorePopupVisible;
    public static GameLevelData currentLevelData;
    static int hintStep;
    static int shakeStep;
    /**
     * Two [row, col] pairs, reset to -1 by loadLevel and startRound; -1 means no hint cell.
     */
    public static int[][] hintCells;
    public static int[][] lastPathCells;
    public static int lastChainLength;
    public static int bonusRow;
    public static int bonusCol;
    private static boolean levelSaved;
    public static int[] columnFill;
    public static int[][] explosionCells;
    public static long[] explosionTimes;
    static float[] chainMultipliers;
    /**
     * Set while the clear animation runs after a chain. drawFrame then runs animateCells or
     * updateTiles instead of the fall, and input is ignored.
     */
    public static boolean cascading;
    /**
     * Set by refreshBoard while cleared cells are being refilled. Once cascading ends, drawFrame
     * runs updateBoard until nothing is falling, and updateBoard then clears this flag.
     */
    public static boolean settling;
    public static boolean boardShaking;
    public static boolean boardLocked;
    public static boolean levelSkipped;
    static float beamFramePhase;
    static SharedPreferences settings;
    static String savedLevelData;

    static {
        // Sizes the tables before initGame runs. The grids are created empty, so cells and the
        // other SpriteData grids hold nulls until initGame gives each slot its own object.
        backgroundIds = new int[9];
        spriteIds = new int[22];
        tileTypes = new int[8];
        cellFlags = new int[8][8];
        // Drives the fade of the hint overlay. setPaused starts or stops it, and drawHint reads
        // isOpening and animate from it.
        helper = new Animator();
        // Every method that touches cells assumes initGame has already filled these 64 slots.
        cells = new SpriteData[8][8];
        cellsBackUp = new SpriteData[8][8];
        gameConfigs = new LevelConfig[15];
        boardValues = new int[8][8];
        comboStep = 0;
        fallStep = 0;
        levelScores = new int[37];
        totalScore = 0;
        totalMoves = 0;
        totalTime = 0;
        colorTable = new int[9][13];
        colorCounts = new int[9];
        colorTargets = new int[9];
        difficulty = 1;
        swapCells = new int[2][2];
        swapStep = 0;
        specialSpawnBounds = new int[4];
        tileMarks = new int[8][8];
        removedCount = 0;
        fallingCount = 0;
        newTileCount = 0;
        showScore = true;
        showMultiplier = true;
        scoreTime = 0L;
        scoreTextColor = -256;
        scorePopupVisible = false;
        currentLevelData = new GameLevelData();
        hintStep = 0;
        playerNameSaved = false;
        shakeStep = 0;
        hintCells = new int[2][2];
        // Same 70-slot shape as selectedCells, with one [row, col] pair per path step.
        lastPathCells = new int[70][2];
        lastChainLength = 0;
        bonusRow = 0;
        bonusCol = 0;
        levelSaved = false;
        columnFill = new int[8];
        explosionCells = new int[5][2];
        explosionTimes = new long[5];
        // score multipliers by chain length
        chainMultipliers = new float[]{-0.2F, 0.5F, 1.0F, 1.5F, 1.8F, 2.3F, 3.0F, 4.0F};
        cascading = false;
        boardShaking = false;
        boardLocked = false;
        levelSkipped = false;
        beamFramePhase = 0.0F;
        settings = null;
        savedLevelData = null;
    }

    /**
     * Returns the vertical centre of a row on the 40 px grid below the board top, boardTop (80).
     * For example, row 2 gives 80 + 80 + 20 = 180.
     */
    public static int rowCenterY(int row) {
        return boardTop + row * 40 + 20;
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static int getGameState() {
        return gameState;
    }

    public static int getPhase() {
        return gamePhase;
    }

    /**
     * Per-game screen setup after the switch to the 320x480 virtual screen.
     */
    static void prepareScreen() {
        // Picks the largest gem size that still fits a 40 px cell after the screen switch, so it
        // must run after setScreenSize.
        computeGemSize();
    }

    /**
     * Board touch in virtual pixels. A press starts a new path, a press or move extends it, and
     * the release ends the swipe.
     */
    static void onTouch(int x, int y) {
        // A release takes priority: if touchReleased is set, the swipe ends even when a press flag
        // arrived in the same event. Otherwise touchStarted tells onTouchMove to begin a new path
        // at this cell rather than extend the old one.
        if (GameRenderer.touchReleased) {
            endSwipe();
        } else {
            if (GameRenderer.touchJustPressed) {
                TouchHandler.touchStarted = true;
            }
            onTouchMove(x, y);
        }
    }

    /**
     * Hands the finished path to the next frame, which resolves it.
     */
    static void checkChain() {
        // Resolution is deferred: drawFrame calls resolveChain after the frame's drawing steps and
        // then resets activeCount to 0.
        chainResolvePending = true;
    }

    public static void endSwipe() {
        // A path of zero or one cell is dropped here without scoring. Its cells stay in
        // selectedCells until the next press clears all 70 slots.
        int length = activeCount;
        if (length > 1) {
            // With a chain limit active, the path must be longer than the limit cell's kind to
            // score. Otherwise the limit is cleared and nothing is scored.
            if (specialInChain) {
                if (length > cells[limitTileRow][limitTileCol].kind) {
                    swipeEndType = 1;
                    checkChain();
                } else {
                    specialInChain = false;
                }
            } else {
                swipeEndType = 1;
                checkChain();
            }
        }
    }

    static void onTouchMove(int x, int y) {
        // Touch moves are ignored while paused, after the level ends, and while any dialog, hint,
        // fly-in or other animation is running. They are also ignored unless gamePhase is 2.
        if (!paused && !gameOverPending && !clearing && !dialogOpen && !displayed && !gemsFlyingIn && !cascading && !settling && !areaBlastAnimating && !lineBlastAnimating) {
            if (gamePhase != PHASE_GAME) {
                return;
            }
            // longChainMade records that some path has grown past two cells; it is only ever set
            // to 1 here.
            if (activeCount > 2) {
                longChainMade = 1;
            }
            if (TouchHandler.touchLost) {
                swipeInterrupted = true;
                TouchHandler.touchLost = false;
            }
            // relY is measured from the board's top edge, so rows start at 0 on the first board
            // row.
            int relY = y - boardTop;
            // Division rounding down maps the touch to a 40 px cell. Touches outside the 8x8 grid
            // are dropped.
            int row = Math.floorDiv(relY, 40);
            int col = x / 40;
            if (row >= 0 && row < 8 && col >= 0 && col < 8) {
                if (TouchHandler.touchStarted) {
                    // start a new path at the touched cell
                    activeCount = 0;
                    // Clears all 70 slots, so cells left over from the previous path cannot be
                    // read by resolveChain or drawSelection.
                    for (int n = 0; n < 70; n++) {
                        int[][] path = selectedCells;
                        path[n][0] = -1;
                        path[n][1] = -1;
                    }
                    // The first cell fixes the path's gem type; selectTile compares every later
                    // cell against selectedGemType.
                    selectedGemType = cells[row][col].typeId;
                    TouchHandler.touchStarted = false;
                    int[][] path = selectedCells;
                    path[0][0] = row;
                    path[0][1] = col;
                    pathEndRow = row;
                    pathEndCol = col;
                    activeCount++;
                    // The swipe-start sound is restarted rather than layered, and is skipped when
                    // gameState is 12.
                    if (soundOn && gameState != 12) {
                        SoundManager.stopSound(com.ralrozo.swiped.R.raw.gemswipedfall_sud);
                        SoundManager.playSound(com.ralrozo.swiped.R.raw.gemswipedfall_sud);
                    }
                } else if (activeCount > 0) {
                    // prevRow and prevCol are the current path end, which can be an earlier cell
                    // when the finger has moved back along the path.
                    int prevRow = pathEndRow;
                    int prevCol = pathEndCol;
                    // moving back onto a cell already in the path
                    for (int n = 0; n < activeCount; n++) {
                        int[][] path = selectedCells;
                        // Touching an earlier path cell only moves the pathEndRow/pathEndCol
                        // marker. The cell is not added again. The current end cell is excluded,
                        // so resting on it changes nothing.
                        if (row == path[n][0] && col == path[n][1] && (row != prevRow || col != prevCol)) {
                            pathEndRow = row;
                            pathEndCol = col;
                            return;
                        }
                    }
                    // These centres place the board's top edge boardTop pixels down, as for the touch position.
                    int prevX = columnCenter(prevCol);
                    int prevY = rowCenterY(prevRow);
                    int cellX = columnCenter(col);
                    int cellY = rowCenterY(row);
                    int scanRow;
                    int scanRowAgain = scanRow = row - 1;
                    int adjacent = 0;
                    int lastScanRow;
                    // Scans the 3x3 block around the touched cell for the path end. adjacent
                    // becomes 1 when the end is one of the eight neighbours, so diagonal steps
                    // count as adjacent.
                    while (true) {
                        lastScanRow = row + 1;
                        if (scanRow > lastScanRow) {
                            break;
                        }
                        for (int scanCol = col - 1; scanCol <= col + 1; scanCol++) {
                            if ((scanRow != row || scanCol != col) && scanRow == prevRow && scanCol == prevCol) {
                                adjacent = 1;
                            }
                        }
                        scanRow++;
                    }
                    // If the finger is more than 60 px from the path end's centre, the touch is
                    // marked lost and this move is dropped. On the next move the flag turns into
                    // swipeInterrupted and is cleared.
                    if (Geometry.distance(prevX, prevY, x, boardTop + relY) > 60) {
                        TouchHandler.touchLost = true;
                        return;
                    }
                    if (adjacent == 0) {
                        return;
                    }
                    // A path whose type is a special tile never grows past its first cell, because
                    // this whole block, and with it selectTile, is skipped.
                    int tileType = selectedGemType;
                    if (tileType != TILE_AREA_BLAST && tileType != TILE_LINE_BLAST) {
                        // The finger must be within 25 px of the candidate cell's centre. With 40
                        // px cells, passing close to a corner does not select the diagonal
                        // neighbour.
                        if (Geometry.distance(cellX, cellY, x, boardTop + relY) > 25) {
                            return;
                        }
                        if (Geometry.distanceToSegment(prevX, prevY, cellX, cellY, prevX, prevY, x, relY + boardTop) > 30) {
                            return;
                        }
                        // When selectTile refuses the cell, it is retried once. This happens only
                        // if the touch was not lost, the finger is at least 45 px from the
                        // previous centre, and the cells are still adjacent.
                        if (!selectTile(row, col)) {
                            if (TouchHandler.touchLost) {
                                return;
                            }
                            if (Geometry.distance(prevX, prevY, x, relY + boardTop) < 45) {
                                return;
                            }
                            int adjacentAgain = 0;
                            // scanRowAgain still holds row - 1 from its declaration, so this loop
                            // repeats the first adjacency scan from the top.
                            for (; scanRowAgain <= lastScanRow; scanRowAgain++) {
                                for (int scanCol = col - 1; scanCol <= col + 1; scanCol++) {
                                    if ((scanRowAgain != row || scanCol != col) && scanRowAgain == prevRow && scanCol == prevCol) {
                                        adjacentAgain = 1;
                                    }
                                }
                            }
                            if (adjacentAgain == 0) {
                                return;
                            }
                            // The result of the retry is ignored; the move ends here whether the
                            // cell was taken or not.
                            selectTile(row, col);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Scores a plain chain. It picks a multiplier from chainMultipliers by length, adds length ×
     * pointsPerGem × multiplier to score, and sets the popup text and colour that
     * drawScrollMessage shows.
     */
    static void addChainScore(int length) {
        float multiplier;
        // Each if below overrides the one before it, so lengths 0 and 1 keep a multiplier of 0 and
        // score nothing.
        if (length == 2) {
            multiplier = chainMultipliers[0];
        } else {
            multiplier = 0.0F;
        }
        if (length == 3) {
            multiplier = chainMultipliers[1];
        }
        if (length == 4 || length == 5) {
            multiplier = chainMultipliers[2];
        }
        if (length == 6 || length == 7) {
            multiplier = chainMultipliers[3];
        }
        if (length == 8 || length == 9) {
            multiplier = chainMultipliers[4];
        }
        if (length == 10 || length == 11) {
            multiplier = chainMultipliers[5];
        }
        if (length >= 12 && length <= 14) {
            multiplier = chainMultipliers[6];
        }
        if (length > 14) {
            multiplier = chainMultipliers[7];
        }
        // For example, length 6 with pointsPerGem 100 gives 6 * 100 * 1.5 = 900 points. Length 2
        // gives 2 * 100 * -0.2 = -40.
        float points = length * pointsPerGem * multiplier;
        // Both branches build the same two strings; only the colour differs. A length-2 chain is
        // the only one with a negative multiplier.
        if (multiplier >= 0.0F) {
            scoreTextColor = -256;
            pointsText = "" + (int) points;
            multiplierText = multiplier + "x";
        } else {
            scoreTextColor = -65536;
            pointsText = "" + (int) points;
            multiplierText = multiplier + "x";
        }
        // The float sum is truncated to int. For example, score 300 plus a -40 penalty gives 260;
        // if the sum would drop below 0 outside mode 8, score resets to 0.
        int newScore = score = (int) (score + points);
        if (gameMode != MODE_SCORE_PANIC && newScore < 0) {
            score = 0;
        }
        // levelScore is recomputed after every chain, so the level-up tally always starts from
        // this level's gain.
        levelScore = score - levelStartScore;
    }

    /**
     * Sets the progress bar from the mode's goal. Mode 9 uses elapsed time over maxTime. Modes 6
     * and 10 use score gained this level over scoreTarget. Mode 7 uses bonusScore over goalTotal,
     * and all others use gemsCleared over barMax.
     */
    static void updateProgress() {
        int mode = gameMode;
        if (mode == MODE_TIME_ATTACK) {
            int limit = maxTime;
            progressPercent = (float) (limit - seconds) / limit;
        } else if (mode != MODE_CLASSIC && mode != MODE_CONTINUOUS) {
            if (mode == MODE_GEM_MANIA) {
                progressPercent = (float) bonusScore / goalTotal;
            } else {
                progressPercent = (float) gemsCleared / barMax;
            }
        } else {
            progressPercent = (float) (score - levelStartScore) / scoreTarget;
        }
        if ((progressPercent *= 100.0F) > 100.0F) {
            progressPercent = 100.0F;
        }
        // The bar moves in 16 steps of 11 px, 176 px in all. For example, 47 % gives (int) 7.52 =
        // 7 steps, a width of 77 px and a fraction of 0.4375.
        int steps = (int) (progressPercent * 16.0F / 100.0F);
        progressSteps = steps;
        float barWidth = progressBarWidth = steps * 11;
        progressFraction = steps / 16.0F;
        if (barWidth >= 176.0F) {
            progressBarWidth = 176.0F;
        }
    }

    /**
     * Scores a chain that fired a special tile. chainIndex is the last path index, so the length
     * is chainIndex + 1. Multipliers come from the same table as addChainScore, but with a floor
     * of 1.0 and a flat bonus for the special type.
     */
    static void addChainBonus(int chainIndex, int tileType) {
        // For example, fireSpecialGem passes activeCount, so a 5-cell path scores here as length
        // 6.
        int length = chainIndex + 1;
        float minMultiplier = 1.0F;
        float multiplier;
        if (length == 2) {
            multiplier = 1.0F;
        } else {
            multiplier = 0.0F;
        }
        if (length == 3) {
            multiplier = chainMultipliers[1];
        }
        if (length == 4 || length == 5) {
            multiplier = chainMultipliers[2];
        }
        if (length == 6 || length == 7) {
            multiplier = chainMultipliers[3];
        }
        if (length == 8 || length == 9) {
            multiplier = chainMultipliers[4];
        }
        if (length == 10 || length == 11) {
            multiplier = chainMultipliers[5];
        }
        if (length >= 12 && length <= 14) {
            multiplier = chainMultipliers[6];
        }
        if (length > 14) {
            multiplier = chainMultipliers[7];
        }
        // The 1.0 floor means lengths 1 and 3 score at 1.0 rather than 0 or 0.5. For example,
        // index 2 with pointsPerGem 100 gives 3 * 100 * 1.0 = 300.
        float usedMultiplier = !(multiplier < 1.0F) ? multiplier : minMultiplier;
        float points = length * pointsPerGem * usedMultiplier;
        int bonusPoints;
        // special tiles add a fixed bonus
        if (tileType == TILE_LINE_BLAST) {
            bonusPoints = (int) points + 1500;
            points = bonusPoints;
        } else if (tileType == TILE_AREA_BLAST) {
            bonusPoints = (int) points + 1000;
            points = bonusPoints;
        }
        int newScore = score = (int) (score + points);
        if (gameMode != MODE_SCORE_PANIC && newScore < 0) {
            score = 0;
        }
        levelScore = score - levelStartScore;
        scoreTextColor = -256;
        pointsText = "" + (int) points;
        // multiplierText is blank, so the popup for a special shows only the points.
        multiplierText = "";
    }


	/**
	 * 1-based level number. startRound raises it before setting up a level, loadLevel restores it
	 * from key 0 of the save, and Time Attack fixes it at 6.
	 */
	static int level;
	public static int bonusA;
	/**
	 * In Score Panic this counts up instead: updateTimer sets it to the elapsed seconds since
	 * deadline2, capped at 999.
	 */
	static int seconds; // seconds remaining
	public static int bonusB;
	/**
	 * Gem count for the level: 100 plus 10 for each completed level. Score Panic ends the level
	 * when gemsCleared reaches it, and the HUD shows gemsCleared against it.
	 */
	public static int barMax;
	public static int bonusC;
	public static int baseTime;
	/**
	 * Points per gem before the chain multiplier: 100 in most modes and 50 × level in Score Panic.
	 */
	public static int pointsPerGem;
	public static int cascadeCount;
	public static boolean finished;
	/**
	 * Top edge of the board in virtual pixels. rowCenterY and onTouchMove both measure from here,
	 * so it stays 80 to match the hard-coded 80 in other position maths.
	 */
	public static int boardTop;
	/**
	 * Gems removed this level. resolveChain, fireSpecialGem and the blasts raise it; startRound
	 * resets it, and the level-up screen zeroes it each frame.
	 */
	public static int gemsCleared;
	public static boolean canSwap;
	/**
	 * Set by startRound while the new board flies in from the screen centre. It blocks input, the
	 * idle hint and the end checks until animateGems clears it.
	 */
	public static boolean gemsFlyingIn;
	public static float fallOffset;
	public static int bonusPoints;
	/**
	 * Reused. startRound sets it to the level config's gemTypeCount and uses it as the number of
	 * tile types to pick. In Time Attack, updateTimer overwrites it with the elapsed seconds.
	 */
	public static int countdown;
	public static long lastBeepTime;
	static Particle[] particles;
	public static int secondGoal;
	public static int peakScore;
	static float[][] directions;
	/**
	 * Holds the path end column during a swipe. startRound also seeds it and pathEndRow with
	 * barMax / (1 + goal sum), and settleGems adds pathEndRow to it once per new tile.
	 */
	public static int pathEndCol;
	public static long lastTick;
	public static int streak;
	static Bundle bundleState;
	static SharedPreferences scorePrefs;
	/**
	 * Despite its name, it acts as the play-on flag. update sets it to 0 when a mode's loss
	 * condition holds, every end path tests extraScore <= 0, and loadLevel restores it from save
	 * key 3.
	 */
	public static int extraScore;
	static SharedPreferences.Editor scoreEditor;
	public static boolean timerStartPending;
	public static boolean onlineScoreOn;
	public static boolean isAnimating2;
	/**
	 * Text of the rising points popup. drawScrollMessage draws nothing while it is empty.
	 */
	private static String pointsText;
	public static boolean isRunning;
	public static boolean isTimeout;
	private static String multiplierText;
	public static int scoreMultiplier;
	public static boolean isFrozen;
	public static long lastDropTime;
	public static boolean hasHint;
	/**
	 * Absolute deadline in milliseconds. The countdown modes compute seconds as (timeUpAt - now) /
	 * 1000, and several places push it forward to hold the clock.
	 */
	public static long timeUpAt;
	private static int areaBlastHintShown;
	/**
	 * Time of the last Score Panic drain step. Resetting it to now, as setPaused and update do,
	 * stops the drain from counting the skipped time.
	 */
	public static long lastCheck;
	private static int lineBlastHintShown;
	public static int hintCol;
	static long boardStartTime;
	public static long orbTimer;
	/**
	 * Set by setPaused(true). While set, update keeps timeUpAt at now + seconds, so the countdown
	 * does not move.
	 */
	public static boolean clockHeld;
	/**
	 * Gem sprite width chosen by computeGemSize; baseHeight is the matching height. Many draw
	 * calls use these as the full resting size.
	 */
	public static float baseSize;
	public static boolean canInput;
	public static int bestLevel;
	static SharedPreferences.Editor gameStateEditor;
	public static float boardScale;
	public static long multiTapTime;
	public static boolean isScrolling;
	public static long lastSwapTime;
	private static int majorVersion;
	public static long lastPulseTime;
	private static int minorVersion;
	public static long bonusTime2;
	private static int subVersion;
	/**
	 * 0 start, 1 screen setup, 2 play, 3 pause or options overlay, 4 level up, 5 game over.
	 * drawFrame branches on it.
	 */
	public static int gamePhase;
	public static long eventTime;
	/**
	 * Set while the hint overlay is shown. It blocks all touch moves and hides the HUD.
	 */
	public static boolean displayed;
	public static boolean lineBlastAnimating;
	public static long timerRemaining;
	public static boolean allGoalsMet;
	public static boolean areaBlastAnimating;
	/**
	 * Time Attack length in seconds, taken from GameActivity.timeAttackMinutes × 60. loadLevel
	 * replaces it with the restored seconds.
	 */
	static int maxTime;
	/**
	 * Number of cells in the current path, which is also the next free slot of selectedCells.
	 */
	public static int activeCount;
	public static boolean isBusy;
	public static boolean hasSwipe;
	public static int bonusPending;
	public static boolean hinting;
	public static boolean isLandscape;
	public static int hintMode;
	public static boolean finished2;
	public static boolean hasBonus2;
	/**
	 * Current frame of the area-blast sprite, 0 to 16. fireSpecialGem resets it to 0.
	 */
	public static int areaBlastFrame;
	/**
	 * Row of boardLayout used for the level and index into backgroundIds, 0 to 8. It also picks
	 * the highlight colour in drawSelection.
	 */
	static int layoutIndex;
	static int pathEndRow;
	public static int bestStreak;
	public static int bonusZ;
	/**
	 * Staging grid for the refill. refreshBoard copies cells here, settleGems compacts and refills
	 * it, updateBoard animates it, and loadNextGrid copies it back.
	 */
	static SpriteData[][] backupTiles = new SpriteData[8][8];
	/**
	 * One config per level for levels 1 to 15. Every lookup caps the index at 14, so later levels
	 * reuse the last entry.
	 */
	static LevelConfig[] levelConfigs = new LevelConfig[15];
	static int[][] cellStates;
	public static int comboSize;
	/**
	 * Nine layouts of 13 gem type ids, ending in -1. startRound draws the level's tile types from
	 * the first countdown entries of one row.
	 */
	static int[][] boardLayout = new int[9][13];
	/**
	 * The level's gem type ids, one per probability slot; -1 marks an unused slot. Slot k's
	 * probability in tileProbabilities selects tileTypes[k].
	 */
	static int[] tileTypes;
	static int currentLevel;
	/**
	 * The current path as [row, col] pairs in order, with -1 in unused slots. A path cannot repeat
	 * a cell, since revisits only move the path end.
	 */
	public static int[][] selectedCells = new int[70][2];
	public static int[][] bonusMap = new int[70][2];
	/**
	 * Score at the start of the level. The Classic and Continuous target, levelScore and the HUD
	 * all measure from it.
	 */
	public static int levelStartScore;
	/**
	 * Gems collected per tileTypes slot this level. Gem Mania compares these counts with goals.
	 */
	public static int[] collected = new int[8];
	/**
	 * Up to five Gem Mania goals: [i][0] is the gem type id (-1 for no goal) and [i][1] the count
	 * to collect.
	 */
	public static int[][] goals = new int[5][2];
	/**
	 * Time in milliseconds each goal was last advanced. drawFrame and drawHud blink that goal for
	 * 2 s after it.
	 */
	public static long[] goalBlinkTimes = new long[5];
	static SharedPreferences gameStatePrefs;

	/**
	 * One-time setup. It creates the particles, both preference files, both SpriteData grids and
	 * the level tables, then sets the starting values. Any method that touches cells or the
	 * preferences needs this to have run.
	 */
	public static void initGame(){
		levelStartScore = 0;


		bonusPending = 0;

		particles = new Particle[300];
		directions = new float[8][2];
		
		// comboSize doubles as the loop counter, so it is left at 300 afterwards.
		for(comboSize = 0; comboSize < 300; comboSize++) {
			particles[comboSize] = new Particle();
		}
		
		// Mode 0 is Context.MODE_PRIVATE. Game state and scores use separate preference files;
		// scorePrefs ("scorePref") is the one findScoreRank reads.
		gameStatePrefs = AppContext.getContext().getSharedPreferences("gameStatePref", 0);

		gameStateEditor = gameStatePrefs.edit();
		scorePrefs = AppContext.getContext().getSharedPreferences("scorePref",0);
		scoreEditor = scorePrefs.edit();

		// Starts directly in play phase 2 with Classic mode and the level timer waiting to start.
		gamePhase = 2;
		gameMode = MODE_CLASSIC;
		random = new Random();
		bundleState = new Bundle();

		for (int i = 0; i < 8 ; i++) {
			for (int j = 0; j < 8 ; j++) {
				// Each slot gets its own SpriteData in both grids. Later code copies fields
				// between the grids, so the two never share an object.
				cells[i][j]=new SpriteData();
				backupTiles[i][j] = new SpriteData();
			}			
		}

		// For each row, startRound needs at least countdown distinct values among its first
		// countdown entries, or its retry loop cannot find a free type.
		boardLayout[0][0]=0;
		boardLayout[0][1]=1;
		boardLayout[0][2]=5;
        boardLayout[0][3]=13;
        boardLayout[0][4]=10;
        boardLayout[0][5]=11;
        boardLayout[0][6]=14;
        boardLayout[0][7]=9;
        boardLayout[0][8]=9;
        boardLayout[0][9]=3;
        boardLayout[0][10]=3;
        boardLayout[0][11]=0;
        boardLayout[0][12]=-1;

        boardLayout[1][0]=7;
        boardLayout[1][1]=14;
        boardLayout[1][2]=2;
        boardLayout[1][3]=6;
        boardLayout[1][4]=1;
        boardLayout[1][5]=5;
        boardLayout[1][6]=9;
        boardLayout[1][7]=0;
        boardLayout[1][8]=9;
        boardLayout[1][9]=3;
        boardLayout[1][10]=3;
        boardLayout[1][11]=0;
        boardLayout[1][12]=-1;

        boardLayout[2][0]=8;
        boardLayout[2][1]=4;
        boardLayout[2][2]=9;
        boardLayout[2][3]=7;
        boardLayout[2][4]=13;
        boardLayout[2][5]=11;
        boardLayout[2][6]=10;
        boardLayout[2][7]=3;
        boardLayout[2][8]=7;
        boardLayout[2][9]=0;
        boardLayout[2][10]=0;
        boardLayout[2][11]=2;
        boardLayout[2][12]=-1;

        boardLayout[3][0]=5;
        boardLayout[3][1]=6;
        boardLayout[3][2]=0;
        boardLayout[3][3]=9;
        boardLayout[3][4]=2;
        boardLayout[3][5]=14;
        boardLayout[3][6]=1;
        boardLayout[3][7]=10;
        boardLayout[3][8]=9;
        boardLayout[3][9]=11;
        boardLayout[3][10]=11;
        boardLayout[3][11]=0;
        boardLayout[3][12]=-1;

        boardLayout[4][0]=0;
        boardLayout[4][1]=1;
        boardLayout[4][2]=13;
        boardLayout[4][3]=11;
        boardLayout[4][4]=10;
        boardLayout[4][5]=14;
        boardLayout[4][6]=9;
        boardLayout[4][7]=6;
        boardLayout[4][8]=12;
        boardLayout[4][9]=3;
        boardLayout[4][10]=3;
        boardLayout[4][11]=0;
        boardLayout[4][12]=-1;

        boardLayout[5][0]=1;
        boardLayout[5][1]=2;
        boardLayout[5][2]=14;
        boardLayout[5][3]=0;
        boardLayout[5][4]=10;
        boardLayout[5][5]=11;
        boardLayout[5][6]=13;
        boardLayout[5][7]=5;
        boardLayout[5][8]=9;
        boardLayout[5][9]=3;
        boardLayout[5][10]=3;
        boardLayout[5][11]=0;
        boardLayout[5][12]=-1;

        boardLayout[6][0]=12;
        boardLayout[6][1]=2;
        boardLayout[6][2]=9;
        boardLayout[6][3]=11;
        boardLayout[6][4]=7;
        boardLayout[6][5]=6;
        boardLayout[6][6]=1;
        boardLayout[6][7]=3;
        boardLayout[6][8]=9;
        boardLayout[6][9]=0;
        boardLayout[6][10]=0;
        boardLayout[6][11]=3;
        boardLayout[6][12]=-1;

        boardLayout[7][0]=13;
        boardLayout[7][1]=5;
        boardLayout[7][2]=1;
        boardLayout[7][3]=7;
        boardLayout[7][4]=4;
        boardLayout[7][5]=9;
        boardLayout[7][6]=14;
        boardLayout[7][7]=2;
        boardLayout[7][8]=5;
        boardLayout[7][9]=0;
        boardLayout[7][10]=0;
        boardLayout[7][11]=3;
        boardLayout[7][12]=-1;

        boardLayout[8][0]=12;
        boardLayout[8][1]=2;
        boardLayout[8][2]=1;
        boardLayout[8][3]=0;
        boardLayout[8][4]=10;
        boardLayout[8][5]=11;
        boardLayout[8][6]=13;
        boardLayout[8][7]=5;
        boardLayout[8][8]=9;
        boardLayout[8][9]=3;
        boardLayout[8][10]=0;
        boardLayout[8][11]=3;
        boardLayout[8][12]=-1;
		
		// Levels above 15 use this last entry (index 14) everywhere the table is read.
		levelConfigs[0]=new LevelConfig(   120,    5,    0,    1,    0,    1,   20000,    2,    4,   30,   30,    0,    0,    0);
		levelConfigs[1]=new LevelConfig(   120,    5,    0,    1,    0,    1,   22000,    2,    4,   40,   40,    0,    0,    0);
		levelConfigs[2]=new LevelConfig(   120,    5,    0,    1,    0,    1,   24000,    3,    5,   40,   30,   20,    0,    0);
		levelConfigs[3]=new LevelConfig(   120,    6,    0,    2,    0,    2,   26000,    3,    5,   45,   35,   30,    0,    0);
		levelConfigs[4]=new LevelConfig(   120,    6,    0,    2,    0,    2,   28000,    3,    6,   40,   30,   20,   20,    0);
		levelConfigs[5]=new LevelConfig(   120,    6,    0,    2,    0,    2,   30000,    4,    6,   45,   35,   30,   25,    0);
		levelConfigs[6]=new LevelConfig(   120,    6,    0,    2,    0,    2,   32000,    5,    8,   50,   40,   30,   30,    0);
		levelConfigs[7]=new LevelConfig(   120,    7,    0,    2,    0,    2,   34000,    5,    8,   40,   35,   30,   25,   20);
		levelConfigs[8]=new LevelConfig(   120,    7,    0,    2,    0,    2,   36000,    5,    8,   45,   40,   35,   30,   25);
		levelConfigs[9]=new LevelConfig(   120,    7,    0,    2,    0,    2,   38000,    5,   10,   50,   40,   40,   35,   30);
		levelConfigs[10]=new LevelConfig(  120,    7,    0,    2,    0,    2,  40000,   5,   10,   45,   45,   40,   40,   35);
		levelConfigs[11]=new LevelConfig(  120,    7,    0,    3,    0,    2,  42000,    5,   10,   50,   50,   40,   40,   40);
		levelConfigs[12]=new LevelConfig(  120,    7,    5,    3,    0,    2,  44000,    5,   12,   55,   55,   45,   40,   40);
		levelConfigs[13]=new LevelConfig(  120,    7,    0,    3,    0,    3,  46000,    5,   12,   60,   60,   50,   40,   40);
		levelConfigs[14]=new LevelConfig(  120,    7,    0,    3,    0,    3,  48000,    5,   12,   60,   60,   50,   50,   50);

		// Each row of weights sums to 100, so any roll from 0 to 99 lands on a slot. For example,
		// with level 1's 27, 25, 20, 18, 10, a roll of 50 passes 27, stops at 52 and picks slot 1.
		levelConfigs[0].setTileProbabilities(  27,   25,   20,   18,   10,    0,    0,    0);
		levelConfigs[1].setTileProbabilities(  25,   22,   20,   18,   15,    0,    0,    0);
		levelConfigs[2].setTileProbabilities(  23,   21,   20,   19,   17,    0,    0,    0);
		levelConfigs[3].setTileProbabilities(  30,   25,   18,   12,   10,    5,    0,    0);
		levelConfigs[4].setTileProbabilities(  27,   23,   19,   13,   11,    7,    0,    0);
		levelConfigs[5].setTileProbabilities(  25,   21,   19,   14,   12,    9,    0,    0);
		levelConfigs[6].setTileProbabilities(  24,   20,   19,   15,   12,   10,    0,    0);
		levelConfigs[7].setTileProbabilities(  29,   22,   15,   12,   10,    7,    5,    0);
		levelConfigs[8].setTileProbabilities(  27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[9].setTileProbabilities(  27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[10].setTileProbabilities( 27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[11].setTileProbabilities( 27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[12].setTileProbabilities( 27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[13].setTileProbabilities( 27,   21,   18,   11,    9,    8,    6,    0);
		levelConfigs[14].setTileProbabilities( 27,   21,   18,   11,    9,    8,    6,    0);

		
		for(int i=0;i<300;i++){
			particles[i].active=false;
		}
		// Eight unit vectors, each a combination of ±0.5 and ±0.866, lying 30° or 60° from the
		// axes.
		directions[0][0]=-0.5f;
		directions[0][1]=-0.866f;
		directions[1][0]=-0.866f;
		directions[1][1]=-0.5f;
		directions[2][0]=-0.866f;
		directions[2][1]=0.5f;
		directions[3][0]=-0.5f;
		directions[3][1]=0.866f;
		directions[4][0]=0.5f;
		directions[4][1]=-0.866f;
		directions[5][0]=0.866f;
		directions[5][1]=-0.5f;
		directions[6][0]=0.866f;
		directions[6][1]=0.5f;
		directions[7][0]=0.5f;
		directions[7][1]=0.866f;
		
		score=0;
		maxTime=0;
		level=0;
		
		// Starts positive, which keeps the game in play until update zeroes it.
		extraScore=3;
		pointsPerGem=100;

		finished=false;
		isRunning=false;
		hasBonus2 =false;
		cascading=false;
		timerStartPending=true;
		hasHint=false;
		isAnimating2 =false;
		isTimeout=false;
		majorVersion =1;
		minorVersion=1;
		subVersion=0;
		onlineScoreOn =true;
		hintMode = 0;
		hasSwipe=false;
		bombActive=false;
		hinting=false;
		isBusy =false;
		canSwap =true;
		isScrolling=false;
		clockHeld=false;
		isFrozen=false;
		canInput =false;
		areaBlastAnimating=false;
		lineBlastAnimating=false;
		gemsFlyingIn=false;
		finished2=false;

		areaBlastFrame =0;
		pathEndRow =0;
		gemsCleared=0;
		barMax=100;
		fallOffset=0;
		baseTime=30;
		seconds=30;
		gameState =11;
		pointsText ="";
		multiplierText ="";
		cascadeCount=0;
		boardTop =80;
		activeCount =0;
		lastBeepTime=0;
		layoutIndex=0;
		peakScore =0;
		lastTick =0;
		bonusPoints =0;
		bonusTime2 =0;
		lastSwapTime =0;
		timedLayoutChoice =0;
		streak=0;
		allGoalsMet=false;
		goalTotal =0;
		bonusTime2 =0;
		boardStartTime =0;

		idleHintShown=0;
		areaBlastHintShown=0;
		lineBlastHintShown=0;
		displayed=false;
		bonusScore=0;
		
		for(int i = 0; i < 8 ; i ++)
		  collected[i]=0;
		for(int i=0;i<5;i++){
			goals[i][0]=-1;
			goals[i][1]=0;
			goalBlinkTimes[i]=0;
		}
		for(int i=0;i<70;i++){
			selectedCells[i][0]=-1;
			selectedCells[i][1]=-1;
			bonusMap[i][0]=-1;
			bonusMap[i][1]=-1;
		}
		
		for(int i = 0; i < 8 ; i ++)
			  collected[i]=0;
			
		for(int i = 0; i < 5 ; i ++) {
			goals[i][0]=-1;
			goals[i][1]=0;
		}

		goalTotal =0;
		bonusScore =0;
		
		// Score Panic drain starts counting from this moment.
		lastCheck = System.currentTimeMillis();
	}

	/**
	 * Starts or restarts a game. It reads the four settings from GameActivity, zeroes the per-game
	 * counters and timer state, then either begins a fresh level with startRound or restores the
	 * saved one with loadLevel.
	 */
	public static void resetGame(boolean retry){
		timedLayoutChoice = 0;

		levelStartScore = 0;


		bonusPending = 0;

		// These settings fill soundOn and musicOn; loadLevel and startRound separately fill
		// gameSoundOn and specialSoundOn, which the sound calls read.
		if(GameActivity.isGameSoundOn()){
			soundOn=true;
		} else {
			soundOn=false;
		}
		if(GameActivity.isSpecialSoundOn()){
			musicOn=true;
		} else {
			musicOn=false;
		}
		if(GameActivity.isOnlineScoreOn()){
			onlineScoreOn=true;
		} else {
			onlineScoreOn=false;
		}
		if(GameActivity.isPlainModeOn()){
			hintMode=1;
		} else {
			hintMode=0;
		}

		// countdown starts at 5 here; startRound replaces it with the level's gemTypeCount before
		// picking tile types.
		countdown=5;
		score =0;
		scoreMultiplier = 0;
		
		level=0;

		extraScore=3;

		finished=false;
		isRunning=false;
		hasBonus2 =false;
		cascading=false;
		timerStartPending=true;
		hasHint=false;
		isAnimating2 =false;
		isTimeout=false;

		isLandscape=false;
		hasSwipe=false;
		bombActive=false;
		hinting=false;

		isBusy =false;
		canSwap =true;
		isScrolling=false;
		clockHeld=false;
		isFrozen=false;
		canInput =false;
		areaBlastAnimating=false;
		finished2=false;

		eventTime = 60;
		bonusA =0;
		bonusZ=0;
		bonusB =0;
		bonusC =0;
		hintCol=0;

		bestLevel =0;
		maxCombo=0;
		bombCount=0;
		bestStreak=0;
		areaBlastFrame =0;
		pathEndRow =0;
		gemsCleared=0;
		barMax=100;
		fallOffset=0;
		baseTime=30;
		seconds=30;
		gameState =11;
		peakScore =0;
		cascadeCount=0;
		boardTop =80;
		activeCount =0;
		lastPulseTime =0;
		layoutIndex=0;
		gameOver=false;
		
		lastCheck = System.currentTimeMillis();

		// A retry goes through startRound, passing true only in mode 10; otherwise the level is
		// loaded through loadLevel.
		if(retry){

			if(gameMode == MODE_CONTINUOUS){

				startRound(true);

			}
			else {
				startRound(false);
			}
		}
		else {
			loadLevel();
		}
	}
	
	/**
	 * Fills every cell with a weighted random gem type and puts it at its grid centre. It then
	 * re-rolls the third cell of any run of three equal types in a row or column. Needs
	 * currentLevel and tileTypes set, as startRound does first.
	 */
	static void shuffleBoard(){

		isAnimating2 = false;
		
		for (int j = 0; j < 8 ; j++) {
			for (int i = 0; i < 8 ; i++) {
				// pick a tile type weighted by the level's probabilities
				int k=0;
				// The roll is 0 to 99. The loop adds tileProbabilities slot by slot and stops at
				// the first slot whose running total exceeds the roll.
				int prob=nextPositiveRandom()%100;
				for(int l=0;k<8;k++){
					l+=levelConfigs[currentLevel].tileProbabilities[k];
						if(l>prob){
							break;
						}
				}
				// k is a probability slot, and tileTypes maps it to the gem id startRound picked
				// for the level.
				cells[j][i].typeId = tileTypes[k];
				cells[j][i].startX = columnCenter(i);
				cells[j][i].startY = rowCenterY(j);
			}
		}
		
		// Fix random horizontal
		for (int y = 0; y < 8; y++) {
			// For each start column 0 to 5, it walks x + 1 and x + 2 while they match. Only when
			// both match is the cell at x + 2 re-rolled. For example, A A A B starting at column 0
			// re-rolls column 2, and A A B stops at column 2.
			for (int x = 0; x < 6; x++) {
				int tile = cells[y][x].typeId;
				for(int match = x+1; match <= x+2; match++)
				{
					if((tile == cells[y][match].typeId))
					{			
						if(tile == cells[y][match].typeId && match == x+2)
						{
							int k=0;
							int prob=nextPositiveRandom()%100;
							for(int l=0;k<8;k++){
								l+=levelConfigs[currentLevel].tileProbabilities[k];
									if(l>prob){
										break;
									}
							}
							cells[y][match].typeId = tileTypes[k];
							
						}
					}
					else
					{
						break;
					}
				}
			}
		}

		// Fix random vertical
		for (int x = 0; x < 8; x++) {
			// Same check down each column: a run of three starting at rows 0 to 5 re-rolls the
			// cell at y + 2.
			for (int y = 0; y < 6; y++) {
				int tile = cells[y][x].typeId;
				for(int match = y+1; match <= y+2; match++)
				{
					if((tile == cells[match][x].typeId))
					{
						if(tile == cells[match][x].typeId && match == y+2)
						{
							int k=0;
							int prob=nextPositiveRandom()%100;
							for(int l=0;k<8;k++){
								l+=levelConfigs[currentLevel].tileProbabilities[k];
									if(l>prob){
										break;
									}
							}
							cells[match][x].typeId = tileTypes[k];
						}
					}
					else
					{
						break;
					}
				}
			}
		}

	}


	/**
	 * Returns the 1-based slot in the mode's top-ten table that the current result beats, or -1 if
	 * it beats none. The comparison is strict, so a tie with slot i does not rank above it;
	 * saveScore inserts on ties instead.
	 */
	static int findScoreRank(){
		int rankedScore=score;
		String prefix;
		// Each mode has its own key prefix. Mode 9 is further split by pickedSeconds (60, 300, 600 or
		// 1800), and mode 8 ranks peakScore instead of score.
		if(gameMode == MODE_CLASSIC){
			prefix = "Swipedv1.0.0_cl";
		} else if(gameMode == MODE_TIME_ATTACK){
			int pickedSeconds = GameActivity.timeAttackMinutes * 60; // the duration picked; a restored game's pickedSeconds holds the seconds it had left
			if(pickedSeconds == 60){
				prefix = "Swipedv1.0.0_ta1";
			}
			else if(pickedSeconds == 300){
				prefix = "Swipedv1.0.0_ta5";
			}
			else if(pickedSeconds == 600){
				prefix = "Swipedv1.0.0_ta10";
			}
			else if(pickedSeconds == 1800){
				prefix = "Swipedv1.0.0_ta30";
			}
			else {
				prefix = null;
			}
		}
		else if(gameMode == MODE_SCORE_PANIC){
			rankedScore=peakScore;
			prefix = "Swipedv1.0.0_sp";
		}
		else if(gameMode == MODE_GEM_MANIA){
			prefix = "Swipedv1.0.0_gm";
		}
		else {
			prefix=null;
		}
		for(int i=0; i<10;i++){
			// Missing rows read as 0, so against an empty table any positive result ranks first.
			if(rankedScore>scorePrefs.getLong(prefix+"score"+i, 0)){
				return i+1;
			}
		}
		return -1;
	}

    public static int roundMatches;
    public static int roundBonuses;
    public static int roundSpecials;
    public static float animSpeed;
    public static int chainCount;
    public static int selectedRow;
    public static int selectedCol;
    public static int targetRow;
    public static long lastTime2;
    public static int targetCol;
    public static int moveCount;
    public static int pendingScore;
    /**
     * Set when a level ends, by winning or losing. drawFrame runs animateFalling while it is set,
     * and animateFalling clears it and sets clearing.
     */
    public static boolean gameOverPending;
    /**
     * The stage after the end flight, with the result popup showing. update clears it once
     * popupIndex drops below 0 and then calls updateStatus.
     */
    public static boolean clearing;
    public static long lastFrameTime2;
    public static boolean gameSoundOn;
    /**
     * Reference time in milliseconds. Score Panic counts elapsed seconds from it, Time Attack uses
     * it for countdown, and setPaused and update rebase it.
     */
    public static long deadline2;
    public static long gameOverStartTime;
    /**
     * Current frame time. update stores it first and every animation step reads it.
     */
    public static long now;
    public static int totalMatches;
    public static long previousFrameTime; // milliseconds
    public static int totalCombos;
    public static long sessionStart;
    public static int totalBonuses;
    public static int totalSpecials;
    public static float baseWidth;
    public static float baseHeight;
    /**
     * Index of the bonus popup being shown, or -1 for none. 0 to 4 are praise popups after large
     * clears, and 5 and 6 are the level-end popups.
     */
    public static int popupIndex;
    public static boolean suspended;
    private static int pulseCount;
    public static long pauseStart;
    public static long pauseTotal;
    public static int hintTile;
    /**
     * Set once the player's name is saved at game over. While it is set, update skips all level
     * logic.
     */
    public static boolean playerNameSaved;
    public static boolean frozen;
    public static boolean specialSoundOn;
    /**
     * Swipe sounds waiting to play. playQueuedSwipeSounds plays and removes one per call.
     */
    public static int swipeSoundCount;
    /**
     * Seconds left when the level was won, recorded by update. The level-up screen shows it and
     * drains it as the time bonus.
     */
    public static int secondsLeftAtClear;
    /**
     * 1 when GameActivity's plain mode is on. settleGems then never turns new tiles into specials.
     */
    public static int plainMode;
    static int dragStartX;
    static int dragStartY;
    public static int longestChain;
    static int dragEndX;
    public static int bestChain;
    public static int roundCombos;
    static int[] levelGoals;
    static int[][] matchMap;
    static int[] spriteIds;
    public static int swapCount;
    public static int selectedType;
    static int[] gemCounts;
    static int dragEndY;
    public static int[][] levelGoalTable;
    public static int[][] gemGoalTable;
    /**
     * Score to reach this level in Classic and Continuous, measured from levelStartScore.
     */
    public static int scoreTarget;

    /**
     * Level-start fly-in. Each visible tile moves from its start (160, 240) toward its grid slot,
     * grows with the cosine of the distance left, and is hidden on arrival. Once no tile is still
     * moving, it resets each cell's animation state, clears gemsFlyingIn and saves progress.
     */
    static void animateGems() {
        // Speed grows with the time since previousFrameTime and is capped at 10. For example, 40 ms gives
        // 40 / 20 * 3.5 = 7, and 60 ms gives 10.5, which is capped to 10.
        float accel = (float) (now - previousFrameTime) / 20f * 3.5f;
        if (accel > 10) {
            accel = 10;
        }

        // Reset particles
        for (int i = 0; i < 300; i++) {
            // This pass draws no particles; any left active are switched off.
            if (particles[i].active) {
                particles[i].active = false;
            }
        }

        // Move gems
        boolean allStopped = true;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].visible) {
                    float size0 = baseSize;
                    float endX = cells[i][j].flyTargetX;
                    float endY = cells[i][j].flyTargetY;
                    float startX = cells[i][j].startX;
                    float startY = cells[i][j].startY;
                    // dist is the full start-to-slot distance, the same value startRound stored in
                    // flightDistance.
                    float dist = (float) Math.sqrt((startX - endX) * (startX - endX)
                            + (startY - endY) * (startY - endY));

                    float stepX = (cells[i][j].flyTargetX - cells[i][j].startX);
                    float stepY = (cells[i][j].flyTargetY - cells[i][j].startY);
                    cells[i][j].offsetX += stepX / dist * accel;
                    cells[i][j].offsetY += stepY / dist * accel;

                    float startXPos = cells[i][j].flyTargetX;
                    float startYPos = cells[i][j].flyTargetY;
                    float curX = cells[i][j].offsetX;
                    float curY = cells[i][j].offsetY;
                    float newDist = (float) Math.sqrt((curX - startXPos) * (curX - startXPos)
                            + (curY - startYPos) * (curY - startYPos));
                    // newDist is the distance left to the end point (flyTargetX, flyTargetY). The arrival
                    // test below holds when newDist is within 5 of zero, or when newDist exceeds
                    // flightDistance.
                    float remaining = cells[i][j].flightDistance - newDist;
                    // The angle is 90° × newDist / dist, converted to radians with 3.14 for π.
                    // Size is baseSize × cos(angle): full at the slot and near 0 at the start. For
                    // example, halfway gives cos 45°, about 0.707 of baseSize.
                    float angle = newDist * 90f / dist * 3.14f / 180f;
                    float scale = size0 * (float) Math.cos(angle);
                    if (scale > baseSize) {
                        scale = baseSize;
                    }
                    cells[i][j].width = SpriteDrawer.scaleWidth(scale);
                    cells[i][j].height = SpriteDrawer.scaleHeight(scale);

                    // Gem has arrived (or overshot): restore its size and stop moving it
                    if ((remaining >= cells[i][j].flightDistance - 5
                            && remaining <= cells[i][j].flightDistance + 5)
                            || remaining < 0.0F) {
                        cells[i][j].width = baseSize;
                        cells[i][j].height = baseHeight;
                        cells[i][j].visible = false;
                    }

                    allStopped = false; // at least one gem was still moving this frame
                }
                // Every cell is drawn every frame, including those already arrived, at its current
                // offset.
                drawTile(cells[i][j].typeId, cells[i][j].offsetX, cells[i][j].offsetY,
                        cells[i][j].width, cells[i][j].height, 0.5f, 0.5f);
            }
        }

        // The difference is a whole number of milliseconds, so this holds whenever at least 1 ms
        // has passed.
        if (now - lastDropTime > 0.001) {
            lastDropTime = System.currentTimeMillis();
        }

        // Once every gem has stopped, refill the board for the next round
        if (gemsFlyingIn && allStopped) {
            gemsFlyingIn = false;

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    cells[i][j].enabled = false;
                    // maxHealth gets 2 to 8 as elsewhere; the random value is used only for that.
                    int typeId = nextPositiveRandom() % 7;
                    cells[i][j].maxHealth = typeId + 2;
                    cells[i][j].active = false;
                    cells[i][j].flyTargetX = 0.0F;
                    cells[i][j].flyTargetY = 0.0F;
                    cells[i][j].startX = columnCenter(j);
                    cells[i][j].startY = rowCenterY(i);
                    cells[i][j].state = 0;
                    cells[i][j].level = 0;
                    cells[i][j].locked = false;
                    cells[i][j].solved = false;
                    cells[i][j].frameCount = 0;
                    cells[i][j].animFrame = -1.0F;
                    cells[i][j].paused = false;
                    cells[i][j].animFrameCount = 8;
                    cells[i][j].lastTime = 0.0;
                    cells[i][j].tick = 0;
                    cells[i][j].hidden = false;
                    cells[i][j].selected = false;
                    cells[i][j].visible = false;
                    cells[i][j].finished = false;
                }
            }

            // Classic, Time Attack and Score Panic just save. Continuous also zeroes seconds. Gem
            // Mania is not saved here.
            if (gameMode == MODE_CLASSIC || gameMode == MODE_TIME_ATTACK || gameMode == MODE_SCORE_PANIC) {
                saveProgress();
            } else if (gameMode == MODE_CONTINUOUS) {
                saveProgress();
                seconds = 0;
            }
        }

        // lastFrameTime2 records when the fly-in last ran.
        lastFrameTime2 = now;
    }

    /**
     * Plays one queued swipe sound per call. The long difference beats 0.05 once 1 ms has passed,
     * so in practice one sound plays per frame. The queue shrinks even when sound is off.
     */
    private static void playQueuedSwipeSounds() {
        if (swipeSoundCount <= 0) {
            return;
        }

        long elapsed = now - lastSwipeSoundTime;
        if (elapsed > 0.05) {
            lastSwipeSoundTime = now;
            swipeSoundCount--;
            if (gameSoundOn) {
                SoundManager.playSound(R.raw.gemswiped_sud);
            }
        }
    }

    /**
     * Called at the end of startRound, after level has been raised. Reaching level 11 or 15
     * unlocks the mode's two achievements; Continuous has only the level-15 one, and Time Attack
     * has none here.
     */
    static void unlockLevelAchievements() {
        if (gameMode == MODE_CLASSIC) {
            if (level >= 11) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.ClassicMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.ClassicLegend), false, 0);
            }
        } else if (gameMode == MODE_GEM_MANIA) {
            if (level >= 11) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.GemManiaMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.GemManiaLegend), false, 0);
            }
        } else if (gameMode == MODE_SCORE_PANIC) {
            if (level >= 11) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.ScorepanicMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.ScorepanicLegend), false, 0);
            }
        } else if (gameMode == MODE_CONTINUOUS && level >= 15) {
            GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.continuousLegend), false, 0);
        }
    }

    /**
     * Called once when the end flight finishes. Classic and Continuous submit nothing, Gem Mania
     * submits score, Score Panic submits bestStreak, and Time Attack submits score to the board
     * for its length. Lengths other than 1, 5, 10 or 30 minutes go to the 30-minute board without
     * an achievement.
     */
    static void submitLeaderboardScore() {
        if (gameMode == MODE_CLASSIC) {
            return;
        } else if (gameMode == MODE_GEM_MANIA) {
            GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.GemMania), score);
        } else if (gameMode == MODE_SCORE_PANIC) {
            GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.ScorePanic), bestStreak);
        } else if (gameMode == MODE_TIME_ATTACK) {
            if (maxTime == 60) {
                GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.Time_Min1), score);
                if (score >= 25000) {
                    GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.tim_1minmaster), false, 0);
                }
            } else if (maxTime == 300) {
                GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.Time_Min5), score);
                if (score >= 100000) {
                    GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.tim_5minmaster), false, 0);
                }
            } else if (maxTime == 600) {
                GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.Time_Min10), score);
                if (score >= 200000) {
                    GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.tim_10minmaster), false, 0);
                }
            } else if (maxTime == 1800) {
                GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.Time_Min30), score);
                if (score >= 500000) {
                    GameActivity.getGameServices().unlockAchievement(AppContext.getContext().getString(R.string.tim_30minmaster), false, 0);
                }
            } else {
                GameActivity.getGameServices().submitScore(AppContext.getContext().getString(R.string.Time_Min30), score);
            }
        }
    }

    /**
     * Animates each area-blast tile on the resting board: a 50 px sprite, drawn 5 px above its
     * centre, with the tile's kind number printed beside it.
     */
    static void animateAreaGems() {
        // 8 frames per 800 ms, one frame per 100 ms; 250 ms since the last frame advances 2.5
        // frames.
        float speed = (float) (now - previousFrameTime) / 800f * 8f;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].typeId == TILE_AREA_BLAST) {
                    // animFrameCount is forced to 8 every frame, so this sprite always uses an 8-frame
                    // strip.
                    cells[i][j].animFrameCount = 8;
                    cells[i][j].lastTime = now;

                    // A freshly reset cell has animFrame -1, so it is skipped on its first frame. The
                    // clamp below then brings it to 0.
                    if (cells[i][j].animFrame >= 0 && cells[i][j].animFrame < cells[i][j].animFrameCount) {
                        // Rounds animFrame to the nearest frame of an 8-frame strip. A value of 2.6 picks
                        // frame 3, so u runs from 0.375 to 0.5.
                        float u0 = (float) (int) (cells[i][j].animFrame + 0.5) / cells[i][j].animFrameCount;
                        float u1 = (float) (u0 + 1.0 / cells[i][j].animFrameCount);
                        SpriteDrawer.drawRegion(spriteIds[cells[i][j].typeId], cells[i][j].startX, cells[i][j].startY - 5,
                                50.0f, 50.0f,
                                u0, 0.0f, u1, 1.0f, 0.5f, 0.5f);
                        FontManager.titleFont.drawText(5, "" + cells[i][j].kind, cells[i][j].startX + 12, cells[i][j].startY + 12, 200.0f, 100.0f, 0.3f, -4.0f, -1, 255.0f, 0);
                    }

                    cells[i][j].animFrame += speed;
                    cells[i][j].lastTime = now;

                    if (cells[i][j].animFrame < 0.0F) {
                        cells[i][j].animFrame = 0.0F;
                    }

                    // Wraps at animFrameCount - 1. Rounding still shows the last frame while animFrame is
                    // between 6.5 and 7.
                    if (cells[i][j].animFrame >= cells[i][j].animFrameCount - 1) {
                        cells[i][j].animFrame = 0.0F;
                        cells[i][j].lastTime = now;
                    }
                }
            }
        }
    }

    /**
     * Per-frame update. now and previousFrameTime must be stored first, because the timers and animations
     * here and in animateGems read them.
     */
    static void update(long currentTime, long previousTime) {
        now = currentTime;
        previousFrameTime = previousTime;

        // Pause once more than 7 s have passed since the last pulse
        if (currentTime - boardStartTime > 7000L && idleHintShown <= 0 && !gemsFlyingIn && !gameOverPending && !clearing) {
            // Incrementing idleHintShown stops this from firing again while it stays above zero.
            setPaused(true);
            // hintImageIndex 0 selects the first hint image in drawHint.
            hintImageIndex = 0;
            idleHintShown++;
        }

        // Once the name is saved or frozen is set, the level logic is skipped and the else branch
        // keeps timeUpAt at now + seconds, so no time runs off.
        if (!playerNameSaved && !frozen) {
            if (timerStartPending) {
                if (gameMode == MODE_TIME_ATTACK) {
                    // The deadline includes one extra second. With maxTime 60 it is now + 61000
                    // ms. timerStartPending is cleared below, so this runs once per start.
                    timeUpAt = now + maxTime * 1000 + 1000L;
                    seconds = maxTime;
                } else {
                    timeUpAt = now + baseTime * 1000 + 1000L;
                }
                timerStartPending = false;
            }

            // Recomputing timeUpAt each frame while clockHeld is set keeps seconds where it
            // stopped.
            if (clockHeld) {
                timeUpAt = now + seconds * 1000;
            }

            // Classic and continuous modes: level complete once the score target is reached
            if ((gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS) && gameState == 11
                    && extraScore > 0 && score - levelStartScore >= scoreTarget) {
                // Forcing touchReleased makes the next onTouch end any swipe still in progress.
                if (!GameRenderer.touchReleased) {
                    GameRenderer.touchReleased = true;
                }
                // Completion waits until no match, cascade or animation flag is set, so the end
                // screen never starts mid-move. secondsLeftAtClear records the seconds left at that
                // point.
                if (!settling && !cascading && !areaBlastAnimating && !lineBlastAnimating) {
                    secondsLeftAtClear = seconds;
                    if (!gameOverPending && !clearing) {
                        gameOverPending = true;
                        gameOverStartTime = now;
                        settling = false;
                        cascading = false;
                        isFrozen = false;
                        for (int i = 0; i < 8; i++) {
                            for (int j = 0; j < 8; j++) {
                                // Each cell starts at its grid slot (column * 40 + 20, row * 40 +
                                // 100) and flies to (160, 240). Row 0, column 0 starts at (20,
                                // 100). visible = true hands the cell to animateFalling. This
                                // block is repeated for each end condition, so keep the copies in
                                // step.
                                cells[i][j].flyTargetX = 160.0F;
                                cells[i][j].flyTargetY = 240.0F;
                                float x = cells[i][j].startX = j * 40 + 20;
                                float y = cells[i][j].startY = i * 40 + 80 + 20;
                                cells[i][j].offsetX = x;
                                cells[i][j].offsetY = y;
                                cells[i][j].visible = true;
                                cells[i][j].enabled = false;
                                int typeId = nextPositiveRandom() % 7;
                                cells[i][j].maxHealth = typeId + 2;
                                cells[i][j].active = false;
                                cells[i][j].locked = false;
                                cells[i][j].solved = false;
                                cells[i][j].frameCount = 0;
                                cells[i][j].hidden = false;
                                cells[i][j].paused = false;
                                cells[i][j].marked = false;
                                cells[i][j].marked = false;
                                cells[i][j].flagged = false;
                                cells[i][j].kind = 2;
                            }
                        }
                        if (gameSoundOn) {
                            SoundManager.playSound(R.raw.closing_screen_sud);
                        }
                    }
                }
            }

            // Gem Mania: level complete once five collection goals are met
            if (gameMode == MODE_GEM_MANIA && gameState == 11 && extraScore > 0) {
                // Counts goal and tile-slot pairs whose collection has reached the target; unused
                // goals (type -1) never count.
                int goalsMet = 0;
                for (int g = 0; g < 5; g++) {
                    if (goals[g][0] >= 0) {
                        for (int t = 0; t < 8; t++) {
                            if (tileTypes[t] == goals[g][0]
                                    && collected[t] >= goals[g][1]) {
                                goalsMet++;
                            }
                        }
                    }
                }
                if (goalsMet >= 5) {
                    // allGoalsMet is never cleared here, so once the goals are met the level-complete
                    // path keeps being taken.
                    allGoalsMet = true;
                }

                if (allGoalsMet) {
                    if (!GameRenderer.touchReleased) {
                        GameRenderer.touchReleased = true;
                    }
                    if (!settling && !cascading && !areaBlastAnimating && !lineBlastAnimating) {
                        secondsLeftAtClear = seconds;
                        if (!gameOverPending && !clearing) {
                            gameOverPending = true;
                            // bonusScore takes pendingScore here, and the bar is redrawn from it
                            // before the end flight starts.
                            bonusScore = pendingScore;
                            updateProgress();
                            gameOverStartTime = now;
                            settling = false;
                            cascading = false;
                            isFrozen = false;
                            for (int i = 0; i < 8; i++) {
                                for (int j = 0; j < 8; j++) {
                                    cells[i][j].flyTargetX = 160.0F;
                                    cells[i][j].flyTargetY = 240.0F;
                                    float x = cells[i][j].startX = j * 40 + 20;
                                    float y = cells[i][j].startY = i * 40 + 80 + 20;
                                    cells[i][j].offsetX = x;
                                    cells[i][j].offsetY = y;
                                    cells[i][j].visible = true;
                                    cells[i][j].enabled = false;
                                    int typeId = nextPositiveRandom() % 7;
                                    cells[i][j].maxHealth = typeId + 2;
                                    cells[i][j].active = false;
                                    cells[i][j].locked = false;
                                    cells[i][j].solved = false;
                                    cells[i][j].frameCount = 0;
                                    cells[i][j].hidden = false;
                                    cells[i][j].paused = false;
                                    cells[i][j].marked = false;
                                    cells[i][j].marked = false;
                                    cells[i][j].flagged = false;
                                    cells[i][j].kind = 2;
                                }
                            }
                            if (gameSoundOn) {
                                SoundManager.playSound(R.raw.closing_screen_sud);
                            }
                        }
                    }
                }
            }

            // Mode 8 ends when gemsCleared reaches barMax, but only once no animation is running.
            if (gemsCleared >= barMax && gameMode == MODE_SCORE_PANIC && gameState == 11
                    && !settling && !cascading && !areaBlastAnimating && !lineBlastAnimating && !gameOverPending && !clearing) {
                gameOverPending = true;
                gameOverStartTime = now;
                settling = false;
                cascading = false;
                isFrozen = false;
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        cells[i][j].flyTargetX = 160.0F;
                        cells[i][j].flyTargetY = 240.0F;
                        float x = cells[i][j].startX = j * 40 + 20;
                        float y = cells[i][j].startY = i * 40 + 80 + 20;
                        cells[i][j].offsetX = x;
                        cells[i][j].offsetY = y;
                        cells[i][j].visible = true;
                        cells[i][j].enabled = false;
                        int typeId = nextPositiveRandom() % 7;
                        cells[i][j].maxHealth = typeId + 2;
                        cells[i][j].active = false;
                        cells[i][j].locked = false;
                        cells[i][j].solved = false;
                        cells[i][j].frameCount = 0;
                        cells[i][j].hidden = false;
                        cells[i][j].paused = false;
                        cells[i][j].marked = false;
                        cells[i][j].marked = false;
                        cells[i][j].flagged = false;
                        cells[i][j].kind = 2;
                    }
                }
                if (gameSoundOn) {
                    SoundManager.playSound(R.raw.closing_screen_sud);
                }
            }

            // While the level is ending or input is frozen, lastCheck follows now, so Score Panic
            // drains nothing for this time. The four settings are also re-read every frame.
            if (playerNameSaved || frozen || clearing || gemsFlyingIn || gameOverPending) {
                lastFrameTime2 = lastCheck = now;
                deadline2 = lastCheck - 1;

                gameSoundOn = GameActivity.isGameSoundOn();
                specialSoundOn = GameActivity.isSpecialSoundOn();
                onlineScoreOn = GameActivity.isOnlineScoreOn();
                plainMode = GameActivity.isPlainModeOn() ? 1 : 0;
            }

            if (suspended) {
                // While suspended, this holds the whole seconds since lastTime2.
                deadline2 = (now - lastTime2) / 1000L;
            }

            if (gameState == 11) {
                // Check if time ran out
                if (!settling && !cascading && !areaBlastAnimating && !lineBlastAnimating) {
                    // Loss checks wait until no board animation is running. Score Panic loses at
                    // -1000. With the extra second in timeUpAt, a 60 s Classic level loses once
                    // fewer than 1000 ms remain. Time Attack needs timeUpAt at least 1000 ms past,
                    // since -999 / 1000 truncates to 0.
                    if (gameMode == MODE_SCORE_PANIC && gameState == 11 && score <= -1000) {
                        extraScore = 0;
                    }
                    if (gameMode == MODE_TIME_ATTACK && gameState == 11 && (timeUpAt - now) / 1000L < 0L) {
                        extraScore = 0;
                    }
                    if (gameMode == MODE_CLASSIC && (timeUpAt - now) / 1000L <= 0L && score - levelStartScore < scoreTarget) {
                        extraScore = 0;
                    }
                    if (gameMode == MODE_CONTINUOUS && (timeUpAt - now) / 1000L <= 0L && score - levelStartScore < scoreTarget) {
                        extraScore = 0;
                    }
                    if (gameMode == MODE_GEM_MANIA && (timeUpAt - now) / 1000L <= 0L && !allGoalsMet) {
                        extraScore = 0;
                    }
                }

                // Game over when extraScore <= 0
                if (extraScore <= 0 && !gameOverPending && !clearing) {
                    gameOverPending = true;
                    gameOverStartTime = now;
                    settling = false;
                    cascading = false;
                    isFrozen = false;
                    // Round counters are folded into the lifetime totals only on this losing path.
                    totalMatches += roundMatches;
                    totalCombos += roundCombos;
                    totalBonuses += roundBonuses;
                    totalSpecials += roundSpecials;
                    if (longestChain > bestChain) {
                        bestChain = longestChain;
                    }
                    // Continuous mode keeps its saved-game flag; every other mode clears it here.
                    if (gameMode != MODE_CONTINUOUS) {
                        clearSavedState();
                    }
                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            cells[i][j].flyTargetX = 160.0F;
                            cells[i][j].flyTargetY = 240.0F;
                            float x = cells[i][j].startX = j * 40 + 20;
                            float y = cells[i][j].startY = i * 40 + 80 + 20;
                            cells[i][j].offsetX = x;
                            cells[i][j].offsetY = y;
                            cells[i][j].visible = true;
                            cells[i][j].enabled = false;
                            int typeId = nextPositiveRandom() % 7;
                            cells[i][j].maxHealth = typeId + 2;
                            cells[i][j].active = false;
                            cells[i][j].locked = false;
                            cells[i][j].solved = false;
                            cells[i][j].frameCount = 0;
                            cells[i][j].hidden = false;
                            cells[i][j].paused = false;
                            cells[i][j].flagged = false;
                            cells[i][j].kind = 2;
                        }
                    }
                    if (gameSoundOn) {
                        SoundManager.playSound(R.raw.closing_screen_sud);
                    }
                }

                // Allow input when ready
                if (extraScore > 0 && !settling && !clearing && !cascading
                        && !gameOverPending && !isFrozen && isScrolling) {
                    canInput = true;
                    isScrolling = false;
                }

                // Clearing ends only after popupIndex drops below zero.
                if (popupIndex < 0 && clearing) {
                    clearing = false;
                    // updateStatus moves to phase 4 or 5 and sets gameState to 12.
                    updateStatus();
                }

                if (!gameOverPending && !clearing) {
                    updateTimer();
                }

                if (gameState == 11) {
                    gameOver = true;
                }
            }
        } else {
            timeUpAt = now + seconds * 1000;
        }

        // During the fly-in, the end flight and the result screen, the deadline is pushed forward
        // each frame, so the next level's countdown starts full.
        if (clearing || gemsFlyingIn || gameOverPending) {
            if (gameMode == MODE_TIME_ATTACK) {
                timeUpAt = now + maxTime * 1000 + 1000L;
            } else {
                timeUpAt = now + baseTime * 1000 + 1000L;
            }
        }

        // Runs on every update, including frozen ones.
        playQueuedSwipeSounds();
    }

    public static float swipeStartX;
    public static float swipeStartY;
    public static int bonusCount;
    public static boolean comboActive;
    /**
     * Set while the line-blast beams are still extending. saveProgress refuses to save while it is
     * set.
     */
    public static boolean beamsGrowing;
    public static float scrollOffset;
    public static int levelBonus;
    public static int firstGoal;
    public static int thirdGoal;
    public static int fourthGoal;
    public static int totalBonus;
    public static boolean outOfPlay;
    public static int bonusLevel;
    public static boolean levelWin;
    public static boolean canDrop;
    public static boolean bannerView2;
    public static boolean levelLost;
    public static boolean noMovesLeft;
    public static boolean timeUp;
    public static boolean displayHint;
    private static int chain;
    /**
     * Used by setPaused to hold the gap between now and lastTick across a pause.
     */
    public static long deadline;
    static long tmReferenceTime;
    static boolean aiSwap;
    public static long frameClock;
    public static boolean timerPaused;
    public static int levelBest;
    public static float screenScaleX;
    /**
     * When set, the Classic, Continuous and Gem Mania timers recompute seconds from timeUpAt in
     * updateTimer. loadLevel and startRound set it.
     */
    public static boolean timerRunning;
    public static int bonusState;
    public static float screenScaleY;
    public static boolean hintPending;
    public static float screenScale;
    public static int selectedIndex;
    public static long lastMoveTime;
    public static boolean levelFinished;
    private static String message;
    public static long lastSwipeTime;
    private static int frameCounter;
    public static int viewWidth;
    public static long lastDropCheck;
    public static long timeOffset;
    /**
     * Points lost per elapsed second in Score Panic, 50 × 1.4^level truncated.
     */
    public static int scoreDrainPerSecond;
    public static boolean levelClear;
    public static boolean bannerView;
    public static int penaltyCount;
    public static boolean moveAi;
    public static int cellsCleared;
    public static boolean isDragging;
    public static int hintRow;
    public static int hintCol2;
    public static int bonusRound;
    public static int secondHintRow2;
    public static int lastMatchType;
    public static int secondHintCol2;
    public static int caseCounter;
    static int streakCount;
    public static int pendingClears;
    static int levelY;
    static int levels;
    public static int bonusD;
    static int[] highScores;
    static SpriteData[][] tileMoves;
    static int gridRows;
    static int gridCols;
    private static boolean resyncTimer;
    public static int[][] matchGrid;
    public static int selectedTile;
    /**
     * Mode key prefix for the saved game, set by loadLevel and saveProgress before any key is
     * built.
     */
    static String saveKeyPrefix;

    /**
     * Called by update each playing frame while the level is not ending. It recomputes seconds for
     * the mode and, in Score Panic, applies the score drain.
     */
    public static void updateTimer() {
        if (timerPaused) {
            // while paused, keep the timer references moving with the clock
            long time = now;
            int secs = seconds;
            timeUpAt = secs * 1000 + time;
            if (gameMode == MODE_SCORE_PANIC) {
                deadline2 = time - secs * 1000;
            } else {
                deadline2 = time - countdown * 1000;
            }
            lastCheck = time;
        }

        int secondsDelta = 0;
        if (resyncTimer && (gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS || gameMode == MODE_GEM_MANIA)) {
            timeUpAt = now + seconds * 1000;
            resyncTimer = false;
        }

        // Whole seconds to the deadline, truncated toward zero.
        if (timerRunning && (gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS || gameMode == MODE_GEM_MANIA)) {
            seconds = (int) (timeUpAt - now) / 1000;
        }

        int mode = gameMode;
        if (mode == MODE_SCORE_PANIC) {
            long time = now;
            // Score Panic counts up: seconds is the time elapsed since deadline2.
            seconds = (int) (time - deadline2) / 1000;
            if (seconds > 999)
                seconds = 999;

            long last = lastCheck;
            if ((time - last) > 1000L) {
                // last is earlier than time, so this is negative. For example, 1500 ms since the
                // last check gives -1, and the score then drops by scoreDrainPerSecond per whole
                // second. lastCheck then jumps to now.
                secondsDelta = (int) (last - time) / 1000;
                lastCheck = time;
            }

            score += secondsDelta * scoreDrainPerSecond;
            // Score never goes below -1000, and peakScore keeps the highest score reached.
            if (score < -1000)
                score = -1000;
            if (score > peakScore) peakScore = score;
        }
        // Time Attack computes both elapsed and remaining seconds and refreshes the bar, since its
        // progress depends on time.
        if (mode == MODE_TIME_ATTACK) {
            long time = now;
            countdown = (int) (time - deadline2) / 1000;
            seconds = (int) (timeUpAt - time) / 1000;
            updateProgress();
        }
    }

    /**
     * Animates each line-blast tile on the resting board: a 45 px sprite with its kind number
     * beside it. Its timing comes from lastDropTime rather than previousFrameTime: one frame per
     * 100 ms since then.
     */
    static void animateLineGems() {
        float k = (now - lastDropTime) / 800.0F * 8.0F;
        for (int q = 0; q < 8; q++) {
            for (int q2 = 0; q2 < 8; q2++) {
                if (cells[q][q2].typeId == TILE_LINE_BLAST) {
                    cells[q][q2].animFrameCount = 8;
                    cells[q][q2].typeId = 15;
                    cells[q][q2].lastTime = now;
                    // A freshly reset tile with animFrame -1 is skipped on its first frame; the
                    // clamp below then lifts it to 0.
                    if (cells[q][q2].animFrame >= 0.0F && cells[q][q2].animFrame < cells[q][q2].animFrameCount) {
                        // texture coordinates of the current animation frame
                        float q4 = (float) (int) (cells[q][q2].animFrame + 0.5) / cells[q][q2].animFrameCount;
                        float q5 = (float) (q4 + 1.0 / cells[q][q2].animFrameCount);
                        SpriteDrawer.drawSprite(spriteIds[cells[q][q2].typeId], cells[q][q2].startX, cells[q][q2].startY, 45.0F, 45.0F, q4, 0.0F, q5, 1.0F, 0.5F, 0.5F);
                        TextPainter font = FontManager.titleFont;
                        String text = "" + cells[q][q2].kind;
                        font.drawText(5, text, cells[q][q2].startX + 12.0F, cells[q][q2].startY + 12.0F, 200.0F, 100.0F, 0.3F, -4.0F, -1, 255.0F, 0);
                    }
                    cells[q][q2].animFrame += k;
                    cells[q][q2].lastTime = now;
                    if (cells[q][q2].animFrame < 0.0F) cells[q][q2].animFrame = 0.0F;
                    if (cells[q][q2].animFrame >= cells[q][q2].animFrameCount - 1) {
                        cells[q][q2].animFrame = 0.0F;
                        cells[q][q2].lastTime = now;
                    }
                }
            }
        }
    }

    /**
     * Negates negative draws, so callers can take % n of the result to pick a value from 0 to n -
     * 1.
     */
    public static int nextPositiveRandom() {
        int v = random.nextInt();
        if (v >= 0) return v;
        return -v;
    }

    /**
     * Restores the saved game of the current mode and sets up everything that depends on the
     * level. Keys are the mode prefix plus an index: 0 to 4 for scalars, 5 to 68 for cell types,
     * 69 to 132 for enabled flags, 133 to 140 for tileTypes, 141 to 154 for single values, and in
     * Gem Mania 155 to 159 for goal types and 160 to 167 for collected counts.
     */
    static void loadLevel() {
        now = System.currentTimeMillis();
        gameMode = getGameMode();
        maxTime = GameActivity.timeAttackMinutes * 60;
        allGoalsMet = false;
        setPaused(false);
        comboSize = 1;
        chain = 1;
        pathEndCol = 1;
        multiplierText = "";
        pointsText = "";
        for (int i = 0; i < 8; i++) {
            collected[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            goalBlinkTimes[i] = 0L;
        }
        goalTotal = 0;
        bonusScore = 0;
        if (gameMode == MODE_CLASSIC) {
            saveKeyPrefix = "Swipedv1.0.0_cl_game";
        }
        if (gameMode == MODE_SCORE_PANIC) {
            saveKeyPrefix = "Swipedv1.0.0_sp_game";
        }
        if (gameMode == MODE_TIME_ATTACK) {
            saveKeyPrefix = "Swipedv1.0.0_tm_game";
        }
        if (gameMode == MODE_CONTINUOUS) {
            saveKeyPrefix = "Swipedv1.0.0_cn_game";
        }
        if (gameMode == MODE_GEM_MANIA) {
            saveKeyPrefix = "Swipedv1.0.0_gm_game";
        }
        // With no save, the level defaults to 1.
        level = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf(0), 1);

        int sp1 = level - 1;
        level = sp1;

        barMax = 100;
        // barMax grows 10 per completed level: level 3 gives 100 + 2 × 10 = 120.
        barMax = sp1 * 10 + 100;

        level = sp1 + 1;

        chain = 1;
        comboSize = 1;
        pathEndCol = 1;

        // Continuous mode skips the restore; startRound(true) reads its save instead.
        if (gameMode != MODE_CONTINUOUS) {

            levelStartScore = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((1)), 0);

            score = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((2)), 0);

            extraScore = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((3)), 0);

            gemsCleared = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((4)), 0);

            // Every cell goes back to its grid centre with its animation and state flags cleared
            // before the saved types are read in.
            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    cells[q][q2].startX = columnCenter(q2);
                    cells[q][q2].startY = rowCenterY(q);
                    cells[q][q2].animFrameCount = 8;
                    cells[q][q2].animFrame = -1.0F;
                    cells[q][q2].offsetX = 0.0F;
                    cells[q][q2].offsetY = 0.0F;
                    cells[q][q2].flyTargetX = 0;
                    cells[q][q2].flyTargetY = 0;
                    cells[q][q2].locked = false;
                    int h = nextPositiveRandom();
                    h %= (7);
                    // maxHealth is always in the range 2 to 8 here.
                    cells[q][q2].maxHealth = h + 2;
                    cells[q][q2].selected = false;
                    cells[q][q2].matched = false;
                    cells[q][q2].exploding = false;
                    cells[q][q2].delay = 0;
                    cells[q][q2].removing = false;
                    cells[q][q2].highlighted = false;
                    cells[q][q2].touched = false;
                    cells[q][q2].dropped = false;
                    cells[q][q2].lastTime = 0.0;
                    cells[q][q2].state = 0;
                    cellFlags[q][q2] = -1;
                }
            }

            // saved values follow the first five keys in a fixed order
            int a = 5;

            // Keys 5 to 68 hold one type per cell, row by row. Special tiles restart their 8-frame
            // animation from 0.
            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    cells[q][q2].typeId = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
                    if (cells[q][q2].typeId == TILE_AREA_BLAST) {
                        cells[q][q2].animFrameCount = 8;
                        cells[q][q2].animFrame = 0.0F;
                        cells[q][q2].lastTime = now;
                    }
                    if (cells[q][q2].typeId == TILE_LINE_BLAST) {
                        cells[q][q2].animFrameCount = 8;
                        cells[q][q2].animFrame = 0.0F;
                        cells[q][q2].lastTime = now;
                    }
                    a++;
                }
            }

            // Keys 69 to 132: only a stored 1 enables a cell, which then gets a 4-frame animation
            // starting at 0.
            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    if (gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0) == 1) {
                        cells[q][q2].enabled = true;
                        cells[q][q2].animFrameCount = 4;
                        cells[q][q2].animFrame = 0.0F;
                        cells[q][q2].lastTime = now;
                    }
                    a++;
                }
            }

            // gameexit records the mode id, 6 to 9, for the mode being resumed.
            if (gameMode == MODE_CLASSIC) {
                gameStateEditor.putInt("Swipedv1.0.0_gameexit", 6);
                seconds = baseTime;
                pointsPerGem = 100;
            }
            if (gameMode == MODE_SCORE_PANIC) {
                gameStateEditor.putInt("Swipedv1.0.0_gameexit", 8);
                seconds = 0;
                int lv = level;
                // Score Panic scales with level. Level 3 gives 150 points per gem and a drain of
                // (int)(1.4³ × 50) = (int) 137.2 = 137 per second.
                pointsPerGem = lv * 50;
                scoreDrainPerSecond = (int) (Math.pow(1.4, lv) * 50.0);
            }
            if (gameMode == MODE_TIME_ATTACK) {
                // Time Mode
                gameStateEditor.putInt("Swipedv1.0.0_gameexit", 9);
                // Time Attack always plays as level 6.
                level = 6;
                seconds = maxTime;
                pointsPerGem = 100;
            }
            if (gameMode == MODE_GEM_MANIA) {
                gameStateEditor.putInt("Swipedv1.0.0_gameexit", 7);
                seconds = baseTime;
                pointsPerGem = 100;
            }
            gameStateEditor.commit();

            bonusA = 0;
            bonusD = 0;
            bestStreak = 0;
            for (int i = 0; i < 8; i++)
                tileTypes[i] = -1;
            for (int i = 0; i < 8; i++) {
                tileTypes[i] = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
                a++;
            }

            hintCol = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            bombCount = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            levelBest = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            bonusState = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            bonusZ = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            peakScore = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            // The restored seconds override the per-mode value set above, and baseTime and maxTime
            // later follow it.
            seconds = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            layoutIndex = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bonusA = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bonusD = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bonusB = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bonusC = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bestStreak = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
            a++;

            bonusRound = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);

            a++;

            if (gameMode == MODE_GEM_MANIA) {
                int lv;

                // Levels 16 and up read config 14's goal targets.
                if (level < 16) {
                    lv = level - 1;
                } else {
                    lv = 14;
                }

                for (int i = 0; i < 5; i++) {
                    goals[i][1] = levelConfigs[lv].goalTargets[i];
                    goalTotal += goals[i][1];
                }

                // Keys 155 to 159 hold the goal types in order.
                for (int i = 0; i < 5; i++) {
                    goals[i][0] = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
                    a++;
                }

                int goalIndex = 0;
                // Goals are matched against the tile types in order. goalIndex advances only when
                // the next goal's id appears in tileTypes and that goal has a positive target.
                // Goals in a different order from tileTypes are therefore not counted in
                // bonusScore.
                for (int i = 0; i < 8; i++) {
                    collected[i] = gameStatePrefs.getInt(saveKeyPrefix + String.valueOf((a)), 0);
                    a++;
                    if (goalIndex < 5) {
                        if (tileTypes[i] == goals[goalIndex][0]
                                && goals[goalIndex][1] > 0) {
                            bonusScore += collected[i];
                            goalIndex++;
                        }
                    }
                }
            }
        }

        // From here on the setup is shared with Continuous mode, whose restore was skipped.
        outOfPlay = false;
        countdown = 0;
        gameState = 11;
        bonusCount = 0;
        boardTop = 80;
        penaltyCount = 0;
        cellsCleared = 0;
        lastMatchType = -1;
        chainCount = 0;
        secondsLeftAtClear = 0;
        bonusPending = 0;
        selectedTile = -1;
        swipeStartX = 0.0F;
        swipeStartY = 0.0F;
        aiSwap = false;
        pendingClears = 0;
        selectedIndex = -1;
        hintCells[0][0] = -1;
        hintCells[0][1] = -1;
        hintCells[1][0] = -1;
        hintCells[1][1] = -1;
        hintRow = -1;
        hintCol2 = -1;
        secondHintRow2 = -1;
        secondHintCol2 = -1;
        if (GameActivity.isGameSoundOn())
            gameSoundOn = true;
        else
            gameSoundOn = false;

        if (GameActivity.isSpecialSoundOn())
            specialSoundOn = true;
        else
            specialSoundOn = false;

        if (GameActivity.isOnlineScoreOn())
            onlineScoreOn = true;
        else
            onlineScoreOn = false;

        if (GameActivity.isPlainModeOn())
            plainMode = 1;
        else
            plainMode = 0;

        // Resets the remaining counts and done flags of all 15 configs, not just the current one.
        for (int i = 0; i < 15; i++) {
            levelConfigs[i].firstLeft = levelConfigs[i].firstGoal;
            levelConfigs[i].secondLeft = levelConfigs[i].secondGoal;
            levelConfigs[i].thirdLeft = levelConfigs[i].thirdGoal;
            levelConfigs[i].fourthLeft = levelConfigs[i].fourthGoal;

            levelConfigs[i].firstDone = false;
            levelConfigs[i].secondDone = false;
            levelConfigs[i].thirdDone = false;
            levelConfigs[i].fourthDone = false;
        }
        // baseTime takes the restored seconds, and in Time Attack maxTime follows it, so a resumed
        // game counts down from what was left.
        int startSeconds = baseTime = seconds;
        if (gameMode == MODE_TIME_ATTACK) {
            maxTime = startSeconds;
        }
        int configIndex;
        if (level < 16) {
            configIndex = level - 1;
        } else {
            configIndex = 14;
        }
        scoreTarget = levelConfigs[configIndex].scoreTarget;
        levelBonus = levelConfigs[configIndex].firstGoal;
        firstGoal = levelConfigs[configIndex].firstGoal;
        secondGoal = levelConfigs[configIndex].secondGoal;
        thirdGoal = levelConfigs[configIndex].thirdGoal;
        fourthGoal = levelConfigs[configIndex].fourthGoal;
        currentLevel = configIndex;

        // Goal spacing: barMax divided by the four goal values plus one. For example, goals
        // summing to 9 with barMax 120 give 120 / 10 = 12.
        levels = levelY = barMax / (firstGoal + secondGoal + thirdGoal + fourthGoal + 1);

        scrollOffset = 0.0F;

        for (int i = 0; i < 300; i++) {
            if (particles[i].active) {
                particles[i].active = false;
            }
        }

        caseCounter = 0;
        comboActive = false;
        noMovesLeft = false;
        settling = false;
        timeUp = false;
        canDrop = true;
        isScrolling = false;
        playerNameSaved = false;
        frozen = false;
        suspended = false;
        cascading = false;
        isDragging = false;
        moveAi = false;
        canInput = true;
        hintPending = false;
        paused = false;
        gameOver = false;
        timerRunning = true;
        levelFinished = false;
        levelClear = false;
        showScore = false;
        levelWin = false;
        levelLost = false;
        shuffling = false;
        bombActive = false;
        finished = false;

        // Layout index for streakCount. Score Panic counts down from 8, Time Attack uses
        // layoutIndex, and the others use (level - 1) % 9. For example, level 10 gives 8 in Score
        // Panic and 0 otherwise.
        if (gameMode == MODE_SCORE_PANIC) {
            streakCount = 0 + (8 - ((level - 1) % 9));
        } else if (gameMode == MODE_TIME_ATTACK) {
            streakCount = 0 + (layoutIndex);
        } else {
            streakCount = 0 + ((level - 1) % 9);
        }
        levelStartTime = System.currentTimeMillis();
        lastSwipeSoundTime = System.currentTimeMillis();
        eventTime = System.currentTimeMillis();
        layoutTiles();
        long time = now;
        deadline2 = time;
        lastCheck = time;
        deadline = time - 60L + timeOffset;
        lastMoveTime = time;
        lastSwipeTime = time;
        lastDropCheck = time;
        tmReferenceTime = time;
        countdown = 0;
        comboCount = 0;
        // Gem Mania registers the single wide score tab; the other modes register two pieces,
        // matching the two drawBoardBackground draws.
        if (gameMode == MODE_GEM_MANIA) {
            SpriteDrawer.addSpriteFile(-1770283475, "sw_scoretab.png", false, -2.0F, 0.0F, 320.0F, 87.0F, 0.0F, 0.0F, 0.65F, 1.0F, 0.0F, 0.0F);
        } else {
            SpriteDrawer.addSprite(-1770283475, 2.0303052E09F, false, -2.0F, 0.0F, 96.0F, 87.0F, 0.0F, 0.0F, 0.19F, 1.0F, 0.0F, 0.0F);
            SpriteDrawer.addSprite(-1770283475, 2.0303052E09F, false, 150.0F, 0.0F, 170.0F, 87.0F, 0.66F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F);
        }
        // The bar and the special spawn odds are set last, once the level config fields are in
        // place.
        updateProgress();
        computeSpecialSpawnBounds();
    }

    /**
     * Puts every cell at its grid centre and restarts deadline2 at now. loadLevel relies on it for
     * positions after restoring types.
     */
    static void layoutTiles() {
        deadline2 = now;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells[i][j].startX = columnCenter(j);
                cells[i][j].startY = rowCenterY(i);
            }
        }
    }

    /**
     * Writes the current game under the mode's key prefix and marks it resumable. It writes
     * nothing while a level is ending, shuffling, clearing or animating a blast, so a board in
     * mid-change is never stored. Modes other than 6 to 10 write nothing.
     */
    public static void saveProgress() {
        if (beamsGrowing || levelWin || levelLost || gameOverPending || timeUp || noMovesLeft || shuffling || clearing || levelClear || gemsFlyingIn) {
            return;
        }
        if (gameMode == MODE_CLASSIC) {
            saveKeyPrefix = "Swipedv1.0.0_cl_game";
        } else if (gameMode == MODE_SCORE_PANIC) {
            saveKeyPrefix = "Swipedv1.0.0_sp_game";
        } else if (gameMode == MODE_TIME_ATTACK) {
            saveKeyPrefix = "Swipedv1.0.0_tm_game";
        } else if (gameMode == MODE_CONTINUOUS) {
            saveKeyPrefix = "Swipedv1.0.0_cn_game";
        } else if (gameMode == MODE_GEM_MANIA) {
            saveKeyPrefix = "Swipedv1.0.0_gm_game";
        } else {
            return;
        }

        // Keys 0 to 4 hold level, levelStartScore, score, extraScore and gemsCleared, the same
        // order loadLevel reads.
        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((0)), level);

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((1)), levelStartScore);

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((2)), score);

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((3)), extraScore);

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((4)), gemsCleared);

        // Must follow the exact key order loadLevel reads: types from key 5, enabled flags from 69,
        // tile types from 133, then the single values from 141. Shifting one entry misreads every
        // later key.
        int keyIndex = 5;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), cells[y][x].typeId);
                keyIndex++;
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                boolean t6 = false;
                if (cells[y][x].enabled)
                    t6 = true;
                // Stored as 1 or 0 because the loader treats only 1 as enabled.
                if (t6) {
                    gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), 1);
                } else {
                    gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), 0);
                }
                keyIndex++;
            }
        }

        for (int i = 0; i < 8; i++) {
            gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), tileTypes[i]);
            keyIndex++;
        }

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), hintCol);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bombCount);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), levelBest);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusState);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusZ);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), peakScore);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), seconds);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), layoutIndex);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusA);

        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusD);
        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusB);
        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusC);
        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bestStreak);
        keyIndex++;

        gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), bonusRound);
        keyIndex++;

        if (gameMode == MODE_GEM_MANIA) {
            for (int i = 0; i < 5; i++) {
                gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), goals[i][0]);

                keyIndex++;
            }
            for (int i = 0; i < 8; i++) {
                gameStateEditor.putInt(saveKeyPrefix + String.valueOf((keyIndex)), collected[i]);
                keyIndex++;
            }
        }

        // The mode's gamestate flag is set to 1 here and back to 0 by clearSavedState. gameexit
        // records the mode.
        if (gameMode == MODE_CLASSIC) {
            gameStateEditor.putInt("Swipedv1.0.0_cl_gamestate", 1);
        } else if (gameMode == MODE_SCORE_PANIC) {
            gameStateEditor.putInt("Swipedv1.0.0_sp_gamestate", 1);
        } else if (gameMode == MODE_TIME_ATTACK) {
            gameStateEditor.putInt("Swipedv1.0.0_tm_gamestate", 1);
        } else if (gameMode == MODE_CONTINUOUS) {
            gameStateEditor.putInt("Swipedv1.0.0_cn_gamestate", 1);
        } else if (gameMode == MODE_GEM_MANIA) {
            gameStateEditor.putInt("Swipedv1.0.0_gm_gamestate", 1);
        }

        gameStateEditor.putInt("Swipedv1.0.0_gameexit", gameMode);
        // commit writes all keys at once and synchronously. loadLevel only sees a consistent save
        // after this call.
        gameStateEditor.commit();
    }

		public static boolean blastSoundPending;
		static boolean beamsActive;
		public static float gemSize;
		private static String gamePrefix;
		public static long repeatCount;
		public static long lastAnimTime; // milliseconds
		public static int oldComboCount;
		public static boolean touchHandled;
		public static boolean firstCombo;
		public static int hintGroupId;
		static int comboScore;
		public static float blastX;
		public static int bestStage;
		public static float blastY;
		static float lineBlastFrame;
		static LevelConfig[] cfg;
		static int[][] cellFlags;
		/**
		 * Row and column of the special tile in the current path, set by selectTile. resolveChain
		 * reads them and then zeroes them for the next swipe.
		 */
		public static int limitTileRow;
		public static int repeatId;
		public static int bonus;
		static int[][] cellRanks;
		static int limitTileCol;
		/**
		 * Fade animator for the hint overlay, started and stopped by setPaused and read by
		 * drawHint.
		 */
		public static Animator helper;
		public static int[][] tileMappings;
		/**
		 * Set while the cells hit by an area blast fly to its centre. Frame advance holds during
		 * the flight and resumes when every tile has arrived.
		 */
		public static boolean areaBlastTilesFlying;
		public static boolean areaBlastHoldDone;
		public static boolean lineBlastHoldDone;
		

		/**
		 * Saves the current result into the ten-entry local high-score table for the current mode,
		 * and sends it to the score server when onlineScoreOn is set.
		 */
		static void saveScore() {			
			// The stored name is used for both the table and the upload, with "Player" as the
			// default.
			String playerName = scorePrefs.getString("Swipedv1.0.0_playername", "Player");
			
			// Scores above 999999999 are neither stored nor sent.
			if(score>999999999) {
				return;
			}
			
			String type=null;
			int entryLevel=level;
			int entryScore = score;
			int subScore = 0;
			if(gameMode==MODE_CLASSIC){   //classic
				type = "Swipedv1.0.0_cl";
			}else if(gameMode==MODE_GEM_MANIA){
				type = "Swipedv1.0.0_gm";
			}else if(gameMode==MODE_TIME_ATTACK){   //time attack
				int maxTime = GameActivity.timeAttackMinutes * 60; // the duration picked; a restored game's maxTime holds the seconds it had left
				if(maxTime==60) type = "Swipedv1.0.0_ta1";
				else if(maxTime==5*60) type = "Swipedv1.0.0_ta5";
				else if(maxTime==10*60) type = "Swipedv1.0.0_ta10";
				else if(maxTime==30*60) type = "Swipedv1.0.0_ta30";
				// Time Attack entries are always stored with level 1.
				entryLevel=1;
			}else if(gameMode==MODE_SCORE_PANIC){
				// Mode 8 ranks by peakScore instead of score.
				entryScore = peakScore;
				type = "Swipedv1.0.0_sp";		
			}
			
			long tableScores[] = new long[10];
			String tableNames[] = new String[10];
			int tableLevels[] = new int[10];
			
			for(int i=0;i<10;i++) {
				tableScores[i]=0;
				tableNames[i] = "Player";
				tableLevels[i] = 0;
			}
			
			// Loads all ten rows. Missing rows read as score 0, name "Player" and level 1.
			for(int i=0;i<10;i++) {
				tableScores[i] = scorePrefs.getLong(type + "score"+i, 0);
				tableNames[i] = scorePrefs.getString(type + "name"+i,"Player");	
				tableLevels[i] = scorePrefs.getInt(type + "level"+i,1);
			}
			
			// Inserts at the first slot whose score is at most entryScore, so a tie goes above the
			// older entry. Lower rows shift down one and the tenth falls off. If the result beats
			// no row, the table is rewritten unchanged.
			for(int i=0;i<10;i++) {
				if(entryScore>=tableScores[i]) {
					
					//shift lower ranks down by one
					long p = tableScores[i];
					String u = tableNames[i];
					int s = tableLevels[i];
					// p, u and s carry the displaced row one slot down per step, swapping with the
					// next row's values.
					for(int j=i;j<10;j++) {
						if(j+1<10) {
							long p2 = tableScores[j+1];
							String u2 = tableNames[j+1];
							int s2 = tableLevels[j+1];
						
							tableScores[j+1]=p;
							tableNames[j+1]=u;
							tableLevels[j+1]=s;
							p=p2;
							u=u2;
							s=s2;
						}
					}
					tableNames[i]=playerName;
					tableScores[i] = entryScore;	
					tableLevels[i] = entryLevel;
					break;
				}
			}
		
			for(int i=0;i<10;i++) {
				scoreEditor.putLong(type+"score"+i, tableScores[i]);
				scoreEditor.putString(type+"name"+i, tableNames[i]);
				scoreEditor.putInt(type+"level"+i, tableLevels[i]);
			}
			
			
			//upload to score server
			if(onlineScoreOn){
				String url = "";
			
				// game_type and sub_type encode the mode. For example, Time Attack with maxTime
				// 600 gives 1 and 1, and Gem Mania gives 3 and 0.
				int game_type=3;
				int sub_type=2;
				if(gameMode==MODE_CLASSIC)	{	
					game_type=0;
					sub_type=0;
				}else if(gameMode==MODE_GEM_MANIA) {
					sub_type=0;
				}else if(gameMode==MODE_TIME_ATTACK) {
					game_type=1;
					sub_type=maxTime==10*60?1:0;
					sub_type=maxTime==30*60?2:sub_type;
					sub_type=maxTime==1*60?3:sub_type;
				} else if(gameMode==MODE_SCORE_PANIC) {
					game_type=2;
					sub_type=0;
				} else {
					game_type=0;
					sub_type=0;
				}
				
				String game_and_secret_id="GAME_ID"+game_type+sub_type;
				String secret="SECRET_SALT";
				String name=playerName;
				String scr_type="2";
			
				String encodings="SECRET_SUFFIX";
				// The key is GameActivity.checksum of these fields joined in this exact order, so
				// changing the order or a value changes the key.
				String keySource = scr_type+game_and_secret_id+secret+name+entryScore+subScore+entryLevel+majorVersion+minorVersion+subVersion+encodings;			
				int key = GameActivity.checksum(keySource);
				
				// The name is URI-encoded; all other values are plain decimal text.
				url="https://scores.example/scores/gamescore_swp_an_v1.php?update=1&game_id="
					+"GAME_ID"+"&game_type="+scr_type+"&scr_name="+Uri.encode(name)+"&scr_score="+entryScore+"&scr_subscore="+subScore+
					"&scr_level="+entryLevel+
					"&maj_ver="+majorVersion+"&min_ver="+minorVersion+"&sub_ver="+subVersion+
					"&lang="+0+"&key="+key+"&game_mode="+game_type+"&sub_mode="+sub_type;
			
				GameActivity.fetchScoresAsync(url,true);
			}
			
			// The table edits are committed last, after the upload has been started.
			scoreEditor.commit();
		
		}		


		/**
		 * Tries sizes 40, 38, 36, 34 and 32, keeping the first whose scaled width and height both
		 * fit in 40. If none fits, the 32 result stays.
		 */
		public static void computeGemSize(){
			for(int i=0;i<5;i++){
				gemSize = 40-2*i;
	
				baseSize = SpriteDrawer.widthOf(gemSize);
			
				baseHeight = SpriteDrawer.heightOf(gemSize);
				if(baseSize<=40 && baseHeight<=40) break;
			}
			
		}
		/**
		 * Plays the line blast. The blast sprite runs frames 0 to 7, holds at 8 while the row and
		 * column tiles fly to the blast point, then plays the rest. Once frame 15 is reached and
		 * nothing is flying, it empties the flown cells and starts the refill.
		 */
		static void animateLineBlast(){
			
			float elapsed=now - previousFrameTime;
			// Frames advance with the time since previousFrameTime. For example, 80 ms adds 1.5 frames.
			float frameStep = elapsed/800f*15f;
			
			// Frame values run up to 15 on a sheet of 8 columns by 2 rows: frames 0 to 7 on the
			// top half and 8 to 15 on the bottom.
			if(lineBlastFrame<8+7+1){
	
				int shownFrame = (int)(lineBlastFrame+0.5);
				
				float x1 = (shownFrame)/8f; float y1=0; float x2 = x1+1/8f; float y2=0.5f;
				
				x2=x1+1/8f;
				y1=0; y2=0.5f;

				if(lineBlastFrame==8f){
					x1=0; x2=1/8f;
					y1=0.5f; y2=1;
				}
				
				// The first time frame 8 is reached, the frame is clamped and tile movement
				// starts. lineBlastHoldDone stops this clamp from happening again after lineBlastFrame moves past
				// 8.
				if(lineBlastFrame>=8 && !lineBlastHoldDone){
					if(lineBlastFrame>=8){
						x1=0; x2=1/8f;
						y1=0.5f; y2=1;
					}
					lineBlastFrame=8; lineBlastTilesFlying=true; lineBlastHoldDone=true;
				}
				// After the hold, frames 8 and up take the bottom row: frame 11 gives u from 0.375
				// to 0.5.
				if(lineBlastFrame>=8 && !lineBlastTilesFlying){
				
					x1=(shownFrame-8)/8f;
					x2=x1+1/8f;
					y1=0.5f; y2=1;

				}

				SpriteDrawer.drawSprite(spriteIds[18],false,blastX,blastY,50,50,x1,y1,x2,y2,1,0.5f,.5f);
				
			 if(!lineBlastTilesFlying) {  //only if still rotating
		
				lineBlastFrame+=frameStep;

				if(lineBlastFrame>=8+7) lineBlastFrame=15; 

			 }
			}
			
			int allArrived=0;
			
			
			// Tiles move elapsed / 10 + 0.5 px per frame; 30 ms gives 3.5 px.
			float stepPx = (float)(elapsed/20.0f*2.0f+0.5);
		
			if(gameSoundOn && specialSoundOn){
				if(blastSoundPending){
					SoundManager.playSound(R.raw.witch);
					blastSoundPending=false;
				}
			}

			if(lineBlastTilesFlying){   //accelerate
				allArrived=1;
				
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
				
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0){
									boolean matches=true;
									// Tiles move only when more than 6 ms have passed since
									// lastDropTime, which is reset at the end of this method.
									if(now-lastDropTime>6){
										//distance travelled so far and total distance to the target
										float dx = cells[i][w].offsetX-cells[i][w].flyTargetX;
										float dy = cells[i][w].offsetY-cells[i][w].flyTargetY;
										float d = (float)Math.sqrt(dx*dx+dy*dy);
										
										float dx2 = cells[i][w].startX-cells[i][w].flyTargetX;
										float dy2 = cells[i][w].startY-cells[i][w].flyTargetY;
										float d2 = (float)Math.sqrt(dx2*dx2+dy2*dy2);
										
										// Each tile moves along the unit vector from its start
										// point toward its target (flyTargetX, flyTargetY).
										cells[i][w].offsetX = (float)(cells[i][w].offsetX+(double)(cells[i][w].flyTargetX-cells[i][w].startX)/d2*stepPx);
										cells[i][w].offsetY = (float)(cells[i][w].offsetY+(double)(cells[i][w].flyTargetY-cells[i][w].startY)/d2*stepPx);
										
										// alpha starts at 0, so the first step stores the full
										// distance; after that it holds the distance from the
										// frame before.
										if(cells[i][w].alpha==0) cells[i][w].alpha = d2;
										float s = 1;
										// Size is 8 + 40 × sin(90° × d / d2): large far out and
										// shrinking toward 8 px near the target. Once s drops
										// below 2, the tile counts as arrived.
										if(d<=cells[i][w].alpha) s = (float)((40)*Math.sin(d*90.0/d2*3.14/180));
										
										cells[i][w].width = SpriteDrawer.widthOf(8+s);
										cells[i][w].height = SpriteDrawer.heightOf(8+s);
										
										// On arrival the ordinary type is kept in level for
										// drawing, the matching collected counter rises by one,
										// and typeId becomes -1.
										if(s<2){
											cells[i][w].width=baseSize;
											cells[i][w].height=baseHeight;										
											if(cells[i][w].typeId>=0 && cells[i][w].typeId<15) cells[i][w].level=cells[i][w].typeId;
											for(int q=0;q<8;q++){
												if(cells[i][w].typeId==tileTypes[q]) collected[q]++;
											}
											cells[i][w].typeId=-1;
											matches=false;
										}else cells[i][w].alpha=d;
										
									}
									if(matches){
										if(cells[i][w].typeId>=0) drawTile(cells[i][w].typeId,cells[i][w].offsetX,cells[i][w].offsetY,cells[i][w].width,cells[i][w].height,0.5f,0.5f);
										else drawTile(cells[i][w].level,cells[i][w].offsetX,cells[i][w].offsetY,cells[i][w].width,cells[i][w].height,0.5f,0.5f);
									}
									// Any tile still in flight keeps allArrived at 0, so the
									// animation waits for all of them.
									allArrived=0;
							}
						}
					}
				}

				if(allArrived==1){  //finish animation
						lineBlastTilesFlying=false;
						lineBlastFrame++;
				}
				
			}else{
				allArrived=1;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
						float wd=baseSize;
						float hg=baseHeight;
					
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0)  drawTile(cells[i][w].typeId,cells[i][w].startX,cells[i][w].startY,wd,hg,0.5f,0.5f);
						}
					}
				}
			}
			
			
			if(now-lastDropTime>6) lastDropTime=now;
			if(now-lastAnimTime>50) lastAnimTime=now;

			// Resets the blast flags and empties every cell still visible. refillColumns then
			// marks the fall targets, and refreshBoard copies them into backupTiles and settles
			// the columns.
			if(lineBlastFrame>=8+7 && allArrived==1){
				beamsActive=false;
				cascading=false;
		
				lineBlastAnimating=false;
		
				lineBlastHoldDone=false;
				
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
						if(cells[i][w].visible){
							cells[i][w].visible=false;		
							cells[i][w].alpha=0;							
							if(cells[i][w].typeId>=0){	
								if(cells[i][w].typeId<15) cells[i][w].level=cells[i][w].typeId;
								
							}							
							cells[i][w].typeId=-1;
						}
					}
				}
				
				refillColumns();
				refreshBoard();
			}
			
		}
		
		static void refillColumns() {   //move remaining tiles down over cleared cells
			// Only sets fall targets. Scanning bottom-up, cnt counts the empty cells below each
			// gem, so a gem at row 3 with two empties below targets row 5, y = 5 × 40 + 100 = 300.
			for(int col=0;col<8;col++){
				int cnt=0;
				for(int row=8-1;row>=0;row--){
					if(cells[row][col].typeId<0){
						cnt++;
					}else{	
						cells[row][col].flyTargetX=columnCenter(col);
						cells[row][col].flyTargetY = (row+cnt)*40+80+20;
						cells[row][col].touched = true;
						
					}
				}
			}
		}

		/**
		 * Same scheme as animateLineBlast, with a 64-px sprite. Frames are held at 7 while tiles move,
		 * and the animation ends at frame 15 or later.
		 */
		static void animateAreaBlast(){				
			float elapsed=now - previousFrameTime;

			// Tiles move elapsed / 10 px per frame, at most 4 px.
			float stepPx = elapsed/10.0f;
			
			if(stepPx>4.0f) stepPx =4.0f;
			
			if(areaBlastFrame<=16){
				
				int frame =areaBlastFrame;
				float x1 = (frame)/8f; float y1=0; float x2 = x1+1/8f; float y2=0.5f;
				
				// The first time frame 7 is reached, the frame holds and the 3×3 tiles start
				// flying; areaBlastHoldDone stops a second hold.
				if(frame>=7 && !areaBlastHoldDone){
					areaBlastFrame=7; areaBlastTilesFlying=true; areaBlastHoldDone=true;
				}
				if(areaBlastFrame>=7 && !areaBlastTilesFlying){
					x1=(areaBlastFrame-8)/8f;
					x2=x1+1/8f;
					y1=0.5f; y2=1;
				}
				
				SpriteDrawer.drawSprite(spriteIds[17],false,blastX,blastY,64,64,x1,y1,x2,y2,1,0.5f,.5f);
			
				if(!areaBlastTilesFlying){
					int oldCnt=areaBlastFrame;
					areaBlastFrame=Math.round((float)(areaBlastFrame+0.5f+elapsed/50));
					if(areaBlastFrame-oldCnt>=2) areaBlastFrame = oldCnt+2; //at most two frames per step
					if(areaBlastFrame>16) areaBlastFrame=16;
				}
			}

			int allArrived=0;
			
			if(gameSoundOn && specialSoundOn){
				if(blastSoundPending){
					SoundManager.playSound(R.raw.magician_sud);
					blastSoundPending=false;
				}
			}
			
			if(areaBlastTilesFlying){   //accelerate
				allArrived=1;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){

						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0){
								float size = gemSize;
								
								//distance travelled so far and total distance to the target
								float dx = cells[i][w].offsetX-cells[i][w].flyTargetX;
								float dy = cells[i][w].offsetY-cells[i][w].flyTargetY;
								float d = (float)Math.sqrt(dx*dx+dy*dy);
								
								float dx2 = cells[i][w].startX-cells[i][w].flyTargetX;
								float dy2 = cells[i][w].startY-cells[i][w].flyTargetY;
								float d2 = (float)Math.sqrt(dx2*dx2+dy2*dy2);
								
								cells[i][w].offsetX = cells[i][w].offsetX+(cells[i][w].flyTargetX-cells[i][w].startX)/d2*stepPx;
								cells[i][w].offsetY = cells[i][w].offsetY+(cells[i][w].flyTargetY-cells[i][w].startY)/d2*stepPx;
								
								if(cells[i][w].alpha==0) cells[i][w].alpha = d2;
								float s = 1;
								// Tile size is gemSize × sin(90° × d / d2), shrinking as the tile
								// nears the blast centre.
								if(d<=cells[i][w].alpha)  s = (float)((size)*Math.sin(d*90.0/d2*3.14/180));
									
								cells[i][w].width = SpriteDrawer.widthOf(s);
								cells[i][w].height = SpriteDrawer.heightOf(s);
								
								if(s<2){
									cells[i][w].width=baseSize;
									cells[i][w].height=baseHeight;											
									if(cells[i][w].typeId>=0 && cells[i][w].typeId<15) cells[i][w].level=cells[i][w].typeId;
									for(int q=0;q<8;q++){
										if(cells[i][w].typeId==tileTypes[q]) collected[q]++;
									}
									cells[i][w].typeId=-1;
								}else{
									cells[i][w].alpha=d;
									
									int otype = cells[i][w].typeId;
									// Specials in the block are not drawn in flight. An ordinary
									// tile landing exactly on the target is hidden.
									if(otype!=TILE_AREA_BLAST && otype!=TILE_LINE_BLAST && otype!=TILE_LINE_BLAST){ 
										if(cells[i][w].offsetX==cells[i][w].flyTargetX && cells[i][w].offsetY==cells[i][w].flyTargetY) {
											cells[i][w].visible=false;
										}
										drawTile(cells[i][w].typeId,cells[i][w].offsetX,cells[i][w].offsetY,cells[i][w].width,cells[i][w].height,0.5f,0.5f);
									}
								}
								allArrived=0;
							}
						}
					}
				}
				
				if(allArrived==1){  //finish animation
						areaBlastTilesFlying=false;
						areaBlastFrame++;
				}
				
			}else{

				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
						float wd=baseSize;
						float hg=baseHeight;
						
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0)  drawTile(cells[i][w].typeId,cells[i][w].startX,cells[i][w].startY,wd,hg,0.5f,0.5f);
						}
					}
				}
				allArrived=1;
			}
			
			// Once every tile has arrived and the sprite has reached frame 15, the flown cells are
			// emptied and the refill starts, as in animateLineBlast.
			if(allArrived==1 && areaBlastFrame>=15){
				cascading=false;
				areaBlastAnimating=false;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){

						if(cells[i][w].visible){
							cells[i][w].alpha=0;
							cells[i][w].visible=false;							
							
							if(cells[i][w].typeId>=0) cells[i][w].level=cells[i][w].typeId;
							cells[i][w].typeId=-1;
						}
					}
				}
				
				areaBlastHoldDone=false;
				refillColumns();
				refreshBoard();

			}
		}

		/**
		 * Pauses or resumes the clock and starts or stops the hint overlay through helper. The
		 * hint phases call it with true, and anything that dismisses the hint calls it with false.
		 */
		static void setPaused(boolean pause){
			
			// A request is ignored while suspended if gameOverPending, clearing and settling are all
			// set.
			if(gameOverPending  && clearing && settling){
				if(suspended) return;
			}
			if(pause){			
				helper.setRunning(true);
				displayed=true;
				// deadline stores the time since lastTick, so resuming can rebuild lastTick as now
				// minus that gap.
				deadline = now - lastTick;	
				lastTick = now - deadline;	
				lastFrameTime2 = now - deadline;	
				clockHeld=true;
				suspended=true;
			}else{  
				helper.setRunning(false);
		
				displayed=false;
				
				suspended=false;
				clockHeld=false;
				lastTick = now-deadline;
				// Time Attack rebases lastFrameTime2 on bonusPoints and the other non-Classic
				// modes on seconds; Classic leaves it unchanged.
				if(gameMode==MODE_TIME_ATTACK) lastFrameTime2 = now-bonusPoints;
				else if(gameMode!=MODE_CLASSIC) lastFrameTime2 = now-seconds;
				
				// Restarting lastCheck keeps Score Panic from draining for the paused span.
				lastCheck=now;
			}
		}


		/**
		 * Copies the settled backupTiles back into cells after the fall ends, puts each cell at
		 * its grid centre and clears the copy's enabled and animating flags. While the level is
		 * not finished, it also starts a praise popup sized by cellsCleared.
		 */
		static void loadNextGrid() {
			
			for(int i=0;i<8;i++){
				for(int w=0;w<8;w++){
				
					cells[i][w].typeId = backupTiles[i][w].typeId; 
					cells[i][w].enabled = backupTiles[i][w].enabled;
					cells[i][w].animating = backupTiles[i][w].animating;
					
					cells[i][w].elapsedTime = backupTiles[i][w].elapsedTime;
					
					backupTiles[i][w].enabled=false;
					backupTiles[i][w].animating=false;
										
					cells[i][w].maxHealth = backupTiles[i][w].maxHealth;
					cells[i][w].startX = columnCenter(w);
					cells[i][w].startY = rowCenterY(i);
					cells[i][w].flyTargetX = backupTiles[i][w].flyTargetX; 
					cells[i][w].flyTargetY = backupTiles[i][w].flyTargetY; 
					cells[i][w].rowIndex = backupTiles[i][w].rowIndex;
					cells[i][w].active=false;
					cells[i][w].touched=false;
					cells[i][w].state = backupTiles[i][w].state;
					cells[i][w].level = backupTiles[i][w].level;
					cells[i][w].velocityY = backupTiles[i][w].velocityY;
			
					cells[i][w].visible = false; 
					
					cells[i][w].kind = backupTiles[i][w].kind;
					
					// Disabled cells are marked with animFrame -1. Enabled ones start at animFrame 0 with
					// 4 frames.
					if(!cells[i][w].enabled) {
						cells[i][w].animFrame = -1f;
					}else{
						cells[i][w].animFrame = 0; 
						cells[i][w].animFrameCount = 4;
					}
					
				}
			}
			
			if(!finished){			
				isScrolling=true;
		
				if(cellsCleared>bestStage) bestStage = cellsCleared;
	
				// cellsCleared of 6 to 9 gives popup 0, 10 to 11 gives 1, 12 to 13 gives 2 and 14
				// to 15 gives 3. At 15 or more popup 4 starts last, so at exactly 15 it replaces
				// popup 3.
				if(cellsCleared>=6 && cellsCleared<=9) startPopup(0);
				if(cellsCleared>=10 && cellsCleared<=11) startPopup(1);
				if(cellsCleared>=12 && cellsCleared<=13) startPopup(2);
				if(cellsCleared>=14 && cellsCleared<=15) startPopup(3);

				if(cellsCleared>=15) startPopup(4);
			}
		}

	public static float popupProgress;
	public static boolean menuOpen;
	public static boolean shareShowing;
	private static int hintImageIndex;
	/**
	 * Set by updateStatus on a game over outside Continuous mode. drawOverlay then shows the name
	 * frame in place of the stats.
	 */
	static boolean awaitingPlayerName;
	static int scoreRank;
	public static boolean showClear;
	public static boolean cleared;
	public static long dragStartTime;
	public static boolean swapHighlight;
	private static int pendingBonus;
	public static long swipeStartTime;
	public static long roundStartTime;
	public static boolean hintCached;
	public static int comboChain;
	public static int secondHintRow;
	public static int lastMatchRow;
	public static int secondHintCol;
	public static boolean menuActive;
	public static float pointsTextY;
	public static float pointsTextX;
	static int boardRows;
	static int boardCols;
	public static int placeCount;
	public static boolean isRestart;
	public static int holdIndex;

    /**
     * Starts a level from scratch, or in Continuous mode with keepConfig from the saved level and
     * score. It raises level, sets time and scoring for the mode, picks the level's tile types and
     * Gem Mania goals, shuffles a new board and launches the fly-in from the screen centre.
     */
    static void startRound(boolean keepConfig)
    {
        now = System.currentTimeMillis();
        int idx;

        // 每过一关，bar 的长度增加
        barMax = 100;
        // level still holds the previous level here: after level 1 it gives 110, which matches
        // loadLevel's formula for level 2.
        barMax=barMax+(level*10);

        level++;

        fallOffset = 0;
        bonusPoints = 0;
        comboChain = 0;

        gameMode = getGameMode();
        maxTime = GameActivity.timeAttackMinutes * 60;

        allGoalsMet=false;
        goalTotal = 0;

        bonusScore=0;

        pointsText = "";
        multiplierText = "";

        for (idx = 0; idx < 8; idx++)
        {
            collected[idx] = 0;
        }
        for(idx=0;idx<5;idx++) {
            goals[idx][0] =-1;
            goals[idx][1] =0;
            goalBlinkTimes[idx]=0;
        }

        if (gameMode == MODE_CONTINUOUS)
        {
            if (keepConfig)  // 继续上次保存的进度
            {
                gameStateEditor.putInt("Swipedv1.0.0_gameexit", 0);
                // Reads the Continuous save's level and scores directly from its keys. seconds
                // comes from that level's timeLimit, with config 14 used beyond level 15.
                level = gameStatePrefs.getInt("Swipedv1.0.0_cn_game" + 0, 1);
                levelStartScore = gameStatePrefs.getInt("Swipedv1.0.0_cn_game" + 1, 0);
                score = gameStatePrefs.getInt("Swipedv1.0.0_cn_game" + 2, 0);

                if (level <= 15) {
                    seconds = levelConfigs[level - 1].timeLimit;
                } else {
                    seconds = levelConfigs[15 - 1].timeLimit;
                }
                pointsPerGem = 100;
            } else {
                seconds = baseTime;
                pointsPerGem = 100;
            }
        }
        if (gameMode == MODE_CLASSIC || gameMode == MODE_GEM_MANIA) {
            // The level's time limit, which the level loop further down also sets as baseTime.
            seconds = levelConfigs[Math.min(level, 15) - 1].timeLimit;
            pointsPerGem = 100;
        }
        if (gameMode == MODE_SCORE_PANIC) {
            seconds = 0;
            pointsPerGem = 50 * level;
            // Level 2 gives 100 points per gem and (int)(50 × 1.96) = 98 drained per second.
            scoreDrainPerSecond = (int) (50 * (Math.pow(1.4, level)));
        }

        if (gameMode == MODE_TIME_ATTACK)     {// time mode 时间模式
            // Time Attack takes its layout from the background picked in the menu.
            timedLayoutChoice = GameRenderer.getSelectedBackground();
            level = 6;

            seconds = maxTime;
            pointsPerGem = 100;
        }

        gameOver=false;
        gemsCleared = 0;

        gameState = 11;
        cascadeCount = 0;
        boardTop = 80;
        activeCount = 0;
        bonusRound = 0;
        lastMatchRow=-1;
        chainCount = 0;
        secondsLeftAtClear = 0;
        bonusPending = 0;
        holdIndex=-1;
        swipeStartX= 0;
        swipeStartY = 0;
        awaitingPlayerName = false;

        // 上一局的统计累加到总数
        hintCol+=bonusA;
        bombCount+=bonusZ;
        maxCombo+=bonusB;
        bestLevel+=bonusC;

        // bestStreak keeps the best single-round stage count, and bestStage then restarts at 0.
        if(bestStage>bestStreak)
            bestStreak=bestStage;
        bonusA=0;
        bonusZ=0;
        bonusB=0;
        bonusC=0;
        bestStage=0;  // 只统计一盘的数据
        cellsCleared=0;

        popupIndex=-1;
        hintCells[0][0]=-1;
        hintCells[0][1]=-1;

        hintCells[1][0]=-1;
        hintCells[1][1]=-1;

        hintRow=-1;
        hintCol2=-1;
        secondHintRow=-1;
        secondHintCol=-1;


        // The points popup starts at (100, 80) with full progress.
        pointsTextX=100;
        pointsTextY=80;
        popupProgress=1;

        if(GameActivity.isGameSoundOn()){gameSoundOn=true;}else{gameSoundOn=false;}
        if(GameActivity.isSpecialSoundOn()){
            specialSoundOn=true;
        }else{
            specialSoundOn=false;
        }
        if(GameActivity.isOnlineScoreOn()){onlineScoreOn=true;}else{onlineScoreOn=false;}
        if(GameActivity.isPlainModeOn()){plainMode=1;}else{plainMode=0;}


        // 每次开局都是从头玩
        for (idx = 0; idx < 15; idx++)
        {
            levelConfigs[idx].firstLeft=	levelConfigs[idx].firstGoal ;
            levelConfigs[idx].secondLeft=levelConfigs[idx].secondGoal ;
            levelConfigs[idx].thirdLeft=  levelConfigs[idx].thirdGoal  ;
            levelConfigs[idx].fourthLeft=  levelConfigs[idx].fourthGoal  ;
            levelConfigs[idx].firstDone=false;
            levelConfigs[idx].secondDone=false;
            levelConfigs[idx].thirdDone =false ;
            levelConfigs[idx].fourthDone=false;

        }

        // Walks configs 0 to level - 1, so each field ends at config level - 1. Beyond 15 the
        // target grows by 1000 per level: level 18 gets config 14's target + 3000, and the other
        // fields keep config 14's values.
        for (idx = 0; idx < level; idx++)
        {
            if(idx>=15)
            {  // 超过 15 关后，每关加 1000
                scoreTarget=levelConfigs[15-1].scoreTarget;
                scoreTarget+=(level-15)*1000;

                break;
            }
            scoreTarget=levelConfigs[idx].scoreTarget;

            baseTime = levelConfigs[idx].timeLimit;
            countdown = levelConfigs[idx].gemTypeCount;
            bonus = levelConfigs[idx].firstGoal;
            secondGoal = levelConfigs[idx].secondGoal;
            thirdGoal = levelConfigs[idx].thirdGoal;
            fourthGoal = levelConfigs[idx].fourthGoal;
            currentLevel = idx;
        }

        // The leading 1 keeps the divisor above zero for non-negative config values. With goals 1,
        // 2, 3 and 4 it is 11, and barMax 120 gives 10 by integer division.
        int addOffset=1+bonus+secondGoal+thirdGoal+fourthGoal;
        pathEndCol=barMax/addOffset;
        pathEndRow=pathEndCol;

        for (idx = 0; idx < 8; idx++)
            tileTypes[idx] = -1;
        int layoutRow;
        // Layout row: (level - 1) % 9 in modes 6, 7 and 10; in Time Attack the menu choice, with
        // out-of-range values replaced by 3; in Score Panic 8 - (level - 1) % 9.
        if(gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS || gameMode == MODE_GEM_MANIA){
            layoutIndex=(level-1)%9;
            layoutRow=(level-1)%9;
        }
        else
        {
            if(gameMode == MODE_TIME_ATTACK){  // Timed Attack: 使用菜单选择的布局
                if(timedLayoutChoice<0 || timedLayoutChoice>8){
                    timedLayoutChoice=3;
                }
                layoutRow=timedLayoutChoice;
                layoutIndex=layoutRow;
            }else {
                layoutRow=8-(level-1)%9;
                layoutIndex=layoutRow;
            }
        }

        int goalIndex=0;

        for (idx = 0; idx < countdown; idx++)	// 为每个位置随机选一个不重复的类型
        {
            int foundDuplicate;
            if (tileTypes[idx] < 0) {
                do {
                    // Draws a slot from 0 to countdown - 1 of the layout row and retries until the
                    // type has not been chosen yet; tileTypes starts filled with -1.
                    int slotPos = (nextPositiveRandom() % countdown);
                    int candidateType = boardLayout[layoutRow][slotPos];

                    // 检查 candidateType 是否重复
                    foundDuplicate = 0;
                    // The retry loop exits only when it finds an unused type, so the row's first
                    // countdown entries must contain at least countdown distinct values.
                    for (int k = 0; k < countdown; k++) {
                        if (tileTypes[k] == candidateType) {
                            foundDuplicate = 1;
                            break;
                        }
                    }

                    if (foundDuplicate == 0) {
                        tileTypes[idx] = candidateType;
                        break;
                    }
                } while (true);  // 没找到就重试

                // Only the first 5 chosen types get a goal. Goal counts come from the config at
                // index level-1, capped at 14, and their sum becomes goalTotal.
                if (goalIndex < 5) {
                    int table=level-1;
                    if(table>14){table=14;}
                    goals[goalIndex][0] = tileTypes[idx];
                    goals[goalIndex][1] =levelConfigs[table].goalTargets[goalIndex];
                    goalTotal +=goals[goalIndex][1];
                    goalIndex++;
                }
            }
        }

        areaBlastFrame = 0;
        finished = false;
        settling = false;
        suspended = false;
        cascading = false;
        timerStartPending = true;
        frozen = false;
        isBusy = false;
        shareShowing = false;
        clockHeld = false;
        hasSwipe = false;
        bombActive = false;
        hinting = false;
        canInput = true;
        cleared = false;
        showClear = false;
        paused = false;
        timerRunning = true;
        swapHighlight = false;
        playerNameSaved = false;
        hintCached = false;
        gameOverPending = false;
        clearing = false;
        areaBlastAnimating = false;
        lineBlastAnimating = false;
        menuActive = false;
        menuOpen = false;

        for (idx=0;idx<8;idx++)
        {

            for (int y=0;y<8;y++)
            {

                cells[idx][y].animFrameCount = 8;
                cells[idx][y].animFrame = -1;
                cells[idx][y].flyTargetX = 0;
                cells[idx][y].flyTargetY = 0;
                cells[idx][y].offsetX = 0;
                cells[idx][y].offsetY = 0;
                cells[idx][y].tag = 0;
                cells[idx][y].level = 0;

                cells[idx][y].marked = false;

                int rand1 = nextPositiveRandom() % 7; // 得到 2-8
                cells[idx][y].maxHealth = rand1+2;

                cells[idx][y].moving = false;
                cells[idx][y].locked = false;

                cells[idx][y].touched = false; // 手指是否触摸上

                cells[idx][y].frameCount = 0;
                cells[idx][y].mine = false;
                cells[idx][y].paused = false;

                cells[idx][y].visible = false;
                cells[idx][y].phase = 0 ;
                cells[idx][y].refreshCount = 0;
                cells[idx][y].hidden = false;
                cells[idx][y].tapped = false;

                cells[idx][y].kind = 2;
                cellFlags[idx][y]=-1;
            }
        }


        // shuffleBoard needs tileTypes and currentLevel, both set above.
        shuffleBoard();


        // 所有格子从屏幕中心飞到各自的位置
        for(idx=0;idx<8;idx++){
            for (int y=0;y<8;y++) {
                cells[idx][y].visible = true;
                cells[idx][y].flyTargetX =(float) columnCenter(y);
                cells[idx][y].flyTargetY =(float) rowCenterY(idx);
                cells[idx][y].offsetX =(float) 160 ;
                cells[idx][y].offsetY =(float) 240 ;
                cells[idx][y].startX =(float) 160 ;
                cells[idx][y].startY = (float)240;
                float curx=cells[idx][y].startX-cells[idx][y].flyTargetX;
                float cury=cells[idx][y].startY-cells[idx][y].flyTargetY;
                float distance = (float) Math.sqrt(curx * curx + cury * cury);// 到目标位置的距离
                // animateGems' arrival test compares against flightDistance.
                cells[idx][y].flightDistance = distance;
                cells[idx][y].width =1;
                cells[idx][y].height =1;
            }
        }

        roundStartTime=System.currentTimeMillis();
        lastDropTime = System.currentTimeMillis();
        lastAnimTime = System.currentTimeMillis();

        if (gameSoundOn)
            SoundManager.playSound(R.raw.opening_sud);

        // gemsFlyingIn makes drawFrame run animateGems and blocks touches and end checks until it
        // clears.
        gemsFlyingIn = true;

        long tmcurrent=now;

        // boardStartTime anchors update's 7-second idle hint.
        boardStartTime=tmcurrent;
        lastFrameTime2=tmcurrent;
        lastCheck=tmcurrent;
        deadline=tmcurrent;
        lastPulseTime=tmcurrent;

        bonusTime2 = tmcurrent;
        lastSwipeSoundTime=tmcurrent;


        bonusPoints=0;
        computeSpecialSpawnBounds();
        // Builds the analytics label: for example "GameMode-CL L-4" for Classic level 4, or
        // "GameMode-TA Min-5" for a 5-minute Time Attack.
        String sfn="NONE";
       if(gameMode==MODE_TIME_ATTACK) {              // Timed mode
            sfn="GameMode-TA"+" Min-"+ maxTime/60;
       }else{
           if (gameMode == MODE_CLASSIC) {
               sfn = "CL";
           } else {
               if (gameMode == MODE_CONTINUOUS) {   // Count mode
                   sfn = "CNT";
               } else {
                   if (gameMode == MODE_GEM_MANIA) {    // Gem mode
                       sfn = "GM";
                   } else {
                       if (gameMode == MODE_SCORE_PANIC) {
                           sfn = "SP";
                       }
                   }
               }
           }
           sfn="GameMode-"+sfn+" L-"+level;
       }
        GameActivity.logMenuEvent(sfn);

        // Runs after level has been raised, so the achievements check the new level.
        unlockLevelAchievements();
    }


    /**
     * Draws the board while cascading with pulsePhase 0. Cells paused by refreshBoard play an
     * 8-frame clear effect with their old gem shrinking on top; other cells draw at rest.
     * Cascading ends once no cell is still clearing.
     */
    static void updateTiles() // 消除动画
    {
        float dx = (now - previousFrameTime);
        float totalMovement = 8 * (dx / 800.0f);
        boolean animationFinished = true;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // paused marks a cell being cleared; refreshBoard set its typeId to 20 and kept
                // the old gem in level.
                if (cells[x][y].paused) {
                    if(cells[x][y].animFrame<=7)
                    {
                        float frameStart = cells[x][y].animFrame / 8f;
                        float frameEnd = 0.125f + frameStart;
                        if( cells[x][y].width>=0) {
                            // Width shrinks by elapsed / 10 px per frame, and height follows in
                            // proportion.
                            cells[x][y].width -= dx /10f ;
                            // Height follows width in the baseHeight : baseSize ratio, so the
                            // overlay keeps the tile's shape while it shrinks.
                            cells[x][y].height = cells[x][y].width * baseHeight / baseSize;
                            cells[x][y].startX += dx/20f ;
                            cells[x][y].startY += dx/20f;
                        }
                        // The effect sprite for typeId (20 after refreshBoard) is drawn at full
                        // size in the current frame, and the old gem from level is drawn shrinking
                        // over it.
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].typeId], columnCenter(y), rowCenterY(x),  baseSize,baseHeight, frameStart, 0, frameEnd, 1f, .5f, .5f);
                        if(cells[x][y].level>=0 &&  cells[x][y].level<15 )
                        {
                            SpriteDrawer.drawSprite(spriteIds[cells[x][y].level], new float[] {columnCenter(y), rowCenterY(x),	cells[x][y].width,cells[x][y].height, frameStart, 0, frameEnd, 1f, .5f, .5f});
                        }
                        animationFinished = false;
                    }
                    else{
                        // typeId 20 is outside 0 to 14, so level keeps the cleared gem's type. The
                        // cell is then emptied and unpaused.
                        if(cells[x][y].typeId>=0 && cells[x][y].typeId<15)
                            cells[x][y].level=cells[x][y].typeId;   // 防止下落的时候恢复旧图

                        cells[x][y].typeId=-1;
                        cells[x][y].paused = false;
                    }
                    // Frames advance only once the gem has shrunk to 85 % of baseSize. From then
                    // on each call adds at least one frame: at 30 ms, totalMovement is 0.3 and
                    // frame 2 becomes round(2.8) = 3.
                    if( cells[x][y].width<=(baseSize*.85f)) {
                        cells[x][y].animFrame = Math.round(cells[x][y].animFrame + totalMovement + .5f);
                    }
                }
                else
                {
                    // Resting cells draw frame 0. Specials and type 18 are left to their own draw
                    // passes.
                    if (!cells[x][y].hidden && !cells[x][y].visible && cells[x][y].typeId >= 0 && cells[x][y].typeId != TILE_AREA_BLAST && cells[x][y].typeId != TILE_LINE_BLAST &&cells[x][y].typeId != 0x12)
                    {
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].typeId], columnCenter(y), rowCenterY(x), baseSize, baseHeight, 0,	0, .125f, 1f, .5f, .5f);
                    }
                }
            }
        }
        // Cascading ends only when no cell is still in frames 0 to 7 and neither areaBlastAnimating nor
        // lineBlastAnimating is set.
        if(animationFinished && !areaBlastAnimating && !lineBlastAnimating) {
            cascading = false;
        }
        if (now - deadline2 > 0.006) {
            deadline2 = now;
        }
       bonusTime2 = now;
    }

    /**
     * Stores the mode and whether startGame treats the start as a retry, which resetGame passes on
     * to startRound.
     */
    public static void setMode(int modeId, boolean restart) { gameMode = modeId; isRestart = restart; }

    /**
     * Runs while settling and not cascading. Cells marked touched drop toward flyTargetY, and new
     * tiles in backupTiles fall from above the board to their slots. When nothing is left moving,
     * it ends settling, copies backupTiles into cells with loadNextGrid and may pause once for a
     * special-tile hint.
     */
    static void updateBoard() // 下落动画
    {
        float offset = (now - previousFrameTime);
        // One pixel per 5 ms since previousFrameTime; 150 ms adds 30.
        float fallDistance = 6 * (offset / 30.0f);

        boolean hasFirstFallSpeed=false;
        float firstFallSpeed=1;
        boolean isGoing = false;   // 是否还有格子在下落
        int lastLandedRow;
        int specialFlag=0;
        for (int x = 0; x < 8; x++) {
            lastLandedRow = -1;
            for (int y = 0; y < 8; y++) {

                if (cells[x][y].typeId >= 0 && cells[x][y].touched) {
                    if (cells[x][y].startY >= cells[x][y].flyTargetY) {      // 已到达目标位置
                        cells[x][y].touched = false;
                    } else {
                        if (cells[x][y].startY < cells[x][y].flyTargetY) {
                            float tick = 0;
                            float speedFloat = cells[x][y].startY;
                            // Speed grows with depth: startY 200 gives 200 / 400 * 7 = 3.5 per
                            // frame.
                            float triangle = (speedFloat /400.0f)*100.00f ;
                            tick =triangle*7.0f/100.0f + tick;
                            cells[x][y].velocityY = tick;
                            // The first moving cell's speed this frame caps the speed of every new
                            // tile falling behind it.
                            if(!hasFirstFallSpeed)
                            {
                                hasFirstFallSpeed=true;firstFallSpeed=cells[x][y].velocityY;
                            }

                            cells[x][y].startY = cells[x][y].startY + cells[x][y].velocityY +fallDistance;

                            if (cells[x][y].startY >= cells[x][y].flyTargetY) {
                                cells[x][y].startY = cells[x][y].flyTargetY;
                            }
                        }

                        isGoing = true;
                    }
                    if(!cells[x][y].hidden && cells[x][y].typeId != TILE_AREA_BLAST && cells[x][y].typeId != TILE_LINE_BLAST){
                        if( cells[x][y].typeId != TILE_AREA_BLAST && cells[x][y].typeId != TILE_LINE_BLAST){
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].typeId], cells[x][y].startX, cells[x][y].startY, baseSize, baseHeight, 0, 0, .125f, 1f, .5f, .5f);
                        }
                        else{
                            SpriteDrawer.drawSprite(spriteIds[cells[x][y].typeId], cells[x][y].startX, cells[x][y].startY, 50, 50, 0, 0, .125f, 1f, .5f, .5f);
                        }
                    }
                }
                // New tiles (locked) start above the board. When they reach or pass flyTargetY
                // they snap to their slot centre.
                if (backupTiles[x][y].typeId >= 0 && backupTiles[x][y].locked) {
                    if (backupTiles[x][y].startY >= backupTiles[x][y].flyTargetY) {
                        backupTiles[x][y].startX = 40 * y + 20;
                        backupTiles[x][y].startY = 80 + 40 * x + 20;
                        if (backupTiles[x][y].touched) {
                            backupTiles[x][y].touched = false;
                            if (lastLandedRow != x)  // 每行只计一次
                            {
                                lastLandedRow = x;
                                comboChain++;}
                        }
                    } else {
                        if (backupTiles[x][y].startY < backupTiles[x][y].flyTargetY) {
                            float tick = 0;
                            // frameCount holds the column's empty count from settleGems, so tiles
                            // filling deeper gaps start faster.
                            float speedFloat = (backupTiles[x][y].startY + backupTiles[x][y].frameCount * 40) ;
                            float triangle = (speedFloat /400.0f)*100.00f ;
                            tick =triangle*7.0f/100.0f + tick;

                            backupTiles[x][y].velocityY = tick;
                            // 不超过第一个下落格子的速度
                            if(hasFirstFallSpeed && backupTiles[x][y].velocityY> firstFallSpeed)

                                backupTiles[x][y].velocityY=firstFallSpeed;

                            backupTiles[x][y].startY = backupTiles[x][y].startY + backupTiles[x][y].velocityY + fallDistance;

                            if (backupTiles[x][y].startY >= backupTiles[x][y].flyTargetY) {
                                backupTiles[x][y].startX = 40 * y + 20;
                                backupTiles[x][y].startY = 80 + 40 * x + 20;
                            }
                        }

                        isGoing = true;
                    }

                    SpriteDrawer.drawSprite(spriteIds[backupTiles[x][y].typeId], backupTiles[x][y].startX, backupTiles[x][y].startY, baseSize, baseHeight, 0, 0, .125f, 1f, .5f, .5f);
                }

            }
        }

        if (isGoing == false)   // 没有格子在下落
        {

            settling = false;

            for (int x = 0; x < 8; x++) {    // 清除所有格子的下落标志

                for (int y = 0; y < 8; y++) {
                    cells[x][y].touched = false;
                    cells[x][y].moving = false;
                    backupTiles[x][y].locked = false;
                    // Records whether a special was spawned. If both kinds exist, the last one
                    // scanned wins.
                    if(backupTiles[x][y].typeId==TILE_AREA_BLAST || backupTiles[x][y].typeId==TILE_LINE_BLAST)
                        specialFlag=backupTiles[x][y].typeId;
                }
            }
            finished = false;
            // The copy back happens only after every tile has landed.
            loadNextGrid();


            // Setting idleHintShown to 1 stops update's idle hint once the player has made a move.
            idleHintShown = 1;

            // Runs only while areaBlastHintShown is 0 or less, and the increment stops it from
            // repeating. A 0x15 tile takes precedence over 0x0F.
            if(specialFlag==TILE_AREA_BLAST  && areaBlastHintShown<=0 &&  !gemsFlyingIn && !gameOverPending &&!clearing  )
            {
                setPaused(true); // stop time
                hintImageIndex=1;
                areaBlastHintShown++;

            }
            else {
                if(specialFlag==TILE_LINE_BLAST && lineBlastHintShown<=0 && !gemsFlyingIn && !gameOverPending &&!clearing  )
                {
                    setPaused(true); // stop time
                    hintImageIndex=2;
                    lineBlastHintShown++;

                }
            }

        }

    }

    /**
     * Leaves play for a result phase: 4 (level up) while extraScore is positive, otherwise 5 (game
     * over). On game over the score is capped at 999999999, and outside Continuous mode the result
     * is ranked and the name prompt armed, unless shareShowing is set.
     */
    static void updateStatus()
{

	// gameState 12 stops update's end checks and mutes the swipe sound.
	gameState = 12;
	if(extraScore>0)
	{
		gamePhase=4;

	}else
	{
		if(extraScore<=0)
		{

 			gamePhase = 5;
           if (score >= 999999999)
                score = 999999999;
            if( gameMode == MODE_CONTINUOUS) {       // Count Mode
                gamePhase = 5;
                awaitingPlayerName = false;
            }
           else
			if (!shareShowing)
            {
		       scoreRank  = findScoreRank();
			   awaitingPlayerName=true;
            }


		}
	}

 }

   public static float bounceHeight;
   public static float bounceWidth;
   /**
    * y at which the points popup stops rising, 40 px above where it started.
    */
   public static int pointsTextStopY;
   static float horizontalBeamX;
   static float beamLength;
   static float panelWidth;
   static float panelOffset;
   /**
    * Count of area blasts fired this game, shown on the level-up screen as "Magician";
    * lineBlastCount below is shown as "Mini Witch".
    */
   public static int areaBlastCount;
   public static int lineBlastCount;
   /**
    * Shared pulse state for clearing cells in animateCells: 1 shrink, 2 grow, 0 done. drawFrame
    * picks updateTiles once it is 0.
    */
   static int pulsePhase;
   /**
    * Highest roll that can spawn a special, set by computeSpecialSpawnBounds.
    */
   public static int maxChance;
   public static boolean popupGrowing;
   public static int cellX;
   public static int cellY;


   public static void setPhase(int phase)
   {
      gamePhase = phase;
   }


   /**
    * Compacts each column of backupTiles so gems sit at the bottom and empties at the top. It then
    * fills every empty with a new weighted random type, placed above the board and marked to fall
    * to its slot: locked, touched, with a target and velocity 1.
    */
   static void settleGems()
   {
      for (int col = 0; col < 8; col++) {

         int row = 0;
         while (row < 8) {
            if (backupTiles[row][col].typeId < 0) {
               row++;
               continue;
            }
            // below the first gem, bubble every empty cell up to the top of the column
            for (; row < 8; row++) {
               while (backupTiles[row][col].typeId < 0) {
                  // Each pass rotates rows 0 to row by one step: the empty cell at row moves to
                  // row 0 and every cell above shifts down one. For example, types [A, B, -, C]
                  // become [-, A, B, C].
                  for (int searchRow = row - 1; searchRow >= 0; searchRow--) {
                     boolean tmpEnabled = backupTiles[searchRow][col].enabled;
                     boolean tmpAnimating = backupTiles[searchRow][col].animating;
                     double tmpElapsed = backupTiles[searchRow][col].elapsedTime;
                     int tmpType = backupTiles[searchRow][col].typeId;
                     int tmpHealth = backupTiles[searchRow][col].maxHealth;
                     int tmpKind = backupTiles[searchRow][col].kind;
                     backupTiles[searchRow][col].typeId = backupTiles[searchRow + 1][col].typeId;
                     backupTiles[searchRow][col].enabled = backupTiles[searchRow + 1][col].enabled;
                     backupTiles[searchRow][col].animating = backupTiles[searchRow + 1][col].animating;
                     backupTiles[searchRow][col].elapsedTime = backupTiles[searchRow + 1][col].elapsedTime;
                     backupTiles[searchRow + 1][col].maxHealth = tmpHealth;
                     backupTiles[searchRow + 1][col].kind = tmpKind;
                     backupTiles[searchRow + 1][col].typeId = tmpType;
                     backupTiles[searchRow + 1][col].enabled = tmpEnabled;
                     backupTiles[searchRow + 1][col].animating = tmpAnimating;
                     backupTiles[searchRow + 1][col].elapsedTime = tmpElapsed;
                  }
               }
            }
            break;
         }
      }
      // Second pass: positions reset to grid centres, then every empty gets a new tile.
      for (int col = 0; col < 8; col++) {
         int emptiesLeft = 0;
         int topRowEmpty = 0;
         // After settling, empties sit only at the top of a column, so counting up to the first
         // gem counts all of them. topRowEmpty notes that row 0 was empty.
         for (int row = 0; row < 8; row++) {
            if ((backupTiles[row][col].typeId < 0) && (row == 0)) {
               topRowEmpty = 1;
            }
            if (backupTiles[row][col].typeId < 0) {
               emptiesLeft++;
            }
            if (backupTiles[row][col].typeId >= 0) {
               break;
            }
         }
         // emptyTotal is fixed at the first empty in the column, while emptiesLeft counts down as
         // tiles are placed.
         int emptyTotal = -1;
         int prevRandom = -1;
         for (int row = 0; row < 8; row++) {
            backupTiles[row][col].startX = columnCenter(col);
            backupTiles[row][col].startY = rowCenterY(row);
            if (backupTiles[row][col].typeId < 0) {
               if (topRowEmpty != 0) {
                  // frameCount keeps the column's total number of empties, fixed at the first
                  // empty, while emptiesLeft counts down for placement.
                  if (emptyTotal == -1) {
                     emptyTotal = emptiesLeft;
                  }
                  backupTiles[row][col].solved = true;
                  backupTiles[row][col].frameCount = emptyTotal;
               }
               backupTiles[row][col].startX = columnCenter(col);
               if (emptiesLeft > 0) {
                  // New gems start 40 apart, measured from boardTop: with three empties the top
                  // one starts at boardTop - 100, the next at boardTop - 60 and the last at
                  // boardTop - 20.
                  backupTiles[row][col].startY = boardTop - emptiesLeft * 40 + 20;
               }
               // weighted random tile type, different from the one placed just before
               int newRandom = prevRandom;
               // Re-rolls while the slot equals the one just placed in this column, so two new
               // tiles stacked together never share a type. prevRandom starts at -1, so the first
               // roll always stands.
               while (newRandom == prevRandom) {
                  int randCheck = nextPositiveRandom() % 100;
                  newRandom = 0;
                  int sum = 0;
                  for (; newRandom < 8; newRandom++) {
                     sum += levelConfigs[currentLevel].tileProbabilities[newRandom];
                     if (sum > randCheck) {
                        break;
                     }
                  }
               }
               backupTiles[row][col].typeId = tileTypes[newRandom];
               pathEndCol += pathEndRow;
               // With plain mode off, each new tile may become a special.
               if (plainMode == 0) {
                  spawnBonusGem(row, col);
               }
               lastMatchRow = gemsCleared;
               backupTiles[row][col].locked = true;
               backupTiles[row][col].touched = true;
               backupTiles[row][col].flyTargetX = columnCenter(col);
               backupTiles[row][col].flyTargetY = rowCenterY(row);
               backupTiles[row][col].velocityY = 1.0f;
               emptiesLeft--;
               prevRandom = newRandom;
            }
         }
      }
   }


   /**
    * Rolls whether the new tile at (row, col) in backupTiles becomes a special. No special is
    * placed while one already exists on the staging grid.
    */
   static void spawnBonusGem(int row, int col)
   {
      // The roll is the sum of three random draws, taken modulo 100, giving 0 to 99.
      int randomValue =
         (nextPositiveRandom() % 999 + nextPositiveRandom() % 456 + nextPositiveRandom() % 379) %
         100;
      int levelIndex = level - 1;
      if (levelIndex > 14) {
         levelIndex = 14;
      }
      int maxGems = levelConfigs[levelIndex].maxValue;
      int minGems = levelConfigs[levelIndex].minValue;
      // A roll of 0 or above maxChance spawns nothing. With maxChance 5, only rolls 1 to 5 can
      // make a special.
      if ((randomValue > maxChance) || (randomValue == 0)) {
         return;
      }
      // With the bounds from computeSpecialSpawnBounds, rolls 1..specialSpawnBounds[0] give a 21 and the next fourthGoal
      // values give a 15. For example, secondGoal 3 and fourthGoal 2 give 1–3 and 4–5.
      if (randomValue <= specialSpawnBounds[0]) {
         // Any special already on the staging grid blocks a new one.
         for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
               if ((backupTiles[r][c].typeId == TILE_AREA_BLAST) || (backupTiles[r][c].typeId == TILE_LINE_BLAST)) {
                  return;
               }
            }
         }
         hasSwipe = true;
         // Area-blast tile: tick 3 and a kind from minGems to maxGems. For example, bounds 2 and 5
         // give 2 to 5. kind is the chain length the special needs: endSwipe scores the path only
         // if it is longer than kind.
         backupTiles[row][col].typeId = 21;
         backupTiles[row][col].tick = 3;
         backupTiles[row][col].kind =
            nextPositiveRandom() % (maxGems - minGems + 1) + minGems;
      } else if ((randomValue > specialSpawnBounds[0]) && (randomValue <= specialSpawnBounds[1])) {
         for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
               if ((backupTiles[r][c].typeId == TILE_AREA_BLAST) || (backupTiles[r][c].typeId == TILE_LINE_BLAST)) {
                  return;
               }
            }
         }
         bombActive = true;
         // Line-blast tile: tick 2, with kind drawn from the same range.
         backupTiles[row][col].typeId = 15;
         backupTiles[row][col].tick = 2;
         backupTiles[row][col].kind =
            nextPositiveRandom() % (maxGems - minGems + 1) + minGems;
      }
   }


   /**
    * Draws the two beams of a line blast through (blastX, blastY). While growing they extend from
    * the blast point toward the board edges; afterwards both are drawn full length across the
    * board.
    */
   static void animateBeams()
   {
      if (beamsActive) {
         // Growing phase. Once beamLength passes 320 it ends, and the else branch draws both
         // beams at full size.
         if (beamsGrowing) {
            // The texture phase advances one step per 100 ms and wraps once it passes 2.
            float delta = (float) (now - previousFrameTime);
            beamFramePhase += delta / 100;
            if (beamFramePhase > 2) {
               beamFramePhase = 0;
            }
            // The integer part of beamFramePhase picks the texture window. srcX1 steps through 0,
            // 0.25 and 0.5 with a window a quarter wide.
            float srcX0 = (int)beamFramePhase / 2.0f;
            float srcY0 = srcX0 + 0.5f;
            float srcX1 = (int)beamFramePhase / 4.0f;
            float srcY1 = srcX1 + 0.25f;
            if (beamLength < 320) {
               // beamLength grows half a pixel per millisecond until it passes 320.
               beamLength += delta / 2.0f;
            } else {
               beamsGrowing = false;
               beamFramePhase = 0;
            }
            // Caps the vertical beam so its far end stays at 400: with verticalBeamY 150 and
            // beamLength 300, it is drawn 250 long.
            if (verticalBeamY + beamLength > 400) {
               SpriteDrawer.drawSpriteFlagged(-218161931, false, blastX,
                                                 verticalBeamY, 64, 400 - verticalBeamY, srcX1, srcX0,
                                                 srcY1, srcY0,
                                                 0.5f, 0);
            } else {
               SpriteDrawer.drawSpriteFlagged(-218161931, false, blastX,
                                                 verticalBeamY, 64, beamLength, srcX1, srcX0, srcY1,
                                                 srcY0, 0.5f, 0);
            }
            // The horizontal beam is drawn beamLength wide from horizontalBeamX, uncapped.
            SpriteDrawer.drawSpriteFlagged(1664585539, false, horizontalBeamX, blastY,
                                              beamLength, 64,
                                              srcX0, srcX1, srcY0, srcY1, 0, 0.5f);
            // horizontalBeamX slides toward 0 and verticalBeamY toward 80. These are the rest positions the
            // else branch draws at: x from 0 and y from 80, each 320 long.
            if (horizontalBeamX > 0) {
               horizontalBeamX -= delta / 10.0f;
            }
            if (verticalBeamY > 80) {
               verticalBeamY -= delta / 10.0f;
            }
         } else {
            float delta = (float) (now - previousFrameTime);
            beamFramePhase += delta / 100;
            if (beamFramePhase > 2) {
               beamFramePhase = 0;
            }
            float srcX0 = (int)beamFramePhase / 2.0f;
            float srcY0 = srcX0 + 0.5f;
            float srcX1 = (int)beamFramePhase / 4.0f;
            float srcY1 = srcX1 + 0.25f;
            SpriteDrawer.drawSprite(-218161931, blastX, 80, 64,
                                             320, srcX1, srcX0,
                                             srcY1, srcY0, 0.5f, 0.0f);
            SpriteDrawer.drawSprite(1664585539, 0, blastY, 320,
                                             64, srcX0, srcX1,
                                             srcY0, srcY1, 0.0f, 0.5f);
         }
      }
   }


   // clears the selected cells and fires a line (15) or area (21) special gem
   static void fireSpecialGem(int type, int row, int col)
   {
      // removedType ends as the last ordinary gem type removed, or stays -1 if none was.
      int removedType = -1;
      int removedCount = 0;
      int candidate = 0;
      // Clears the path cells the blast itself does not take. For a line blast those are the cells
      // off its row and column; for an area blast, the cells outside its 3×3 block. The blast
      // animation handles the rest.
      for (int p = 0; p < activeCount; p++) {
         int selRow = selectedCells[p][0];
         int selCol = selectedCells[p][1];
         // A path slot without a cell ends the method before any blast starts.
         if ((selRow < 0) || (selCol < 0)) {
            return;
         }
         if ((cells[row][col].typeId != TILE_LINE_BLAST) || ((selRow != row) && (selCol != col))) {
            boolean bonusHit = false;
            if (cells[row][col].typeId == TILE_AREA_BLAST) {
               for (int dr = row - 1; dr <= row + 1; dr++) {
                  for (int dc = col - 1; dc <= col + 1; dc++) {
                     if ((selRow == dr) && (selCol == dc)) {
                        bonusHit = true;
                     }
                  }
               }
            }
            if (!bonusHit) {
               if ((cells[selRow][selCol].typeId >= 0) &&
                   (cells[selRow][selCol].typeId < 15)) {
                  removedType = cells[selRow][selCol].typeId;
                  cells[selRow][selCol].level = cells[selRow][selCol].typeId;
               }
               cells[selRow][selCol].typeId = -1;
               gemsCleared++;
               // candidate is passed to addChainBonus as the last path index. A 5-cell path scores
               // as length 6 when any cell was cleared here, and as length 1 (index 0) when none
               // was.
               candidate = activeCount;
               removedCount++;
               cellsCleared++;
            }
         }
      }
      // Collection credits removedCount gems to the type of the last ordinary gem removed, with
      // the same goal rule as resolveChain.
      if (removedType != -1) {
         int c = 0;
         for (int b = 0; b < 8; b++) {
            if (removedType == tileTypes[b]) {
               collected[b] += removedCount;
               for (; c < 5; c++) {
                  if ((removedType == goals[c][0]) &&
                      (goals[c][1] > 0) &&
                      (collected[b] < goals[c][1] + 5)) {
                     bonusScore += activeCount;
                  }
               }
            }
         }
      }
      boolean lineDone = false;
      // The line blast takes the special's whole row and column. Its sound is queued, its beams
      // start at the special's centre, and its cell is emptied at once.
      if (type == TILE_LINE_BLAST) {
         areaBlastFrame = 0;
         blastX = columnCenter(col);
         float centerY = rowCenterY(row);
         blastY = centerY;
         pointsTextX = blastX;
         pointsTextY = centerY;
         // The points popup rises 40 px from the special's centre.
         pointsTextStopY = (int) (centerY - 40);
         beamsGrowing = true;
         horizontalBeamX = pointsTextX;
         verticalBeamY = centerY;
         blastSoundPending = true;
         beamLength = 0;
         panelWidth = 0;
         panelOffset = 0;
         lineBlastAnimating = true;
         startTime = now;
         if ((cells[row][col].typeId >= 0) && (cells[row][col].typeId < 15)) {
            cells[row][col].level = cells[row][col].typeId;
         }
         cells[row][col].typeId = -1;
         // lineBlastCount feeds the "Mini Witch" line of the level-up screen.
         lineBlastCount++;
         // the whole row, then the whole column of the gem
         for (int b = 0; b < 16; b++) {
            int r;
            int c;
            // The tapped cell lies on both its row and its column, so it is visited twice. That
            // makes 16 iterations for 15 cells, and gemsCleared and cellsCleared rise by 16.
            if (b < 8) {
               r = row;
               c = b;
            } else {
               r = b - 8;
               c = col;
            }
            cells[r][c].flyTargetX = blastX;
            cells[r][c].flyTargetY = blastY;
            beamsActive = true;
            cells[r][c].hidden = false;
            cells[r][c].enabled = false;
            cells[r][c].visible = true;
            cells[r][c].animating = false;
            cells[r][c].startX = columnCenter(c);
            cells[r][c].startY = rowCenterY(r);
            cells[r][c].offsetX = columnCenter(c);
            cells[r][c].offsetY = rowCenterY(r);
            float diffX =
               cells[r][c].offsetX - cells[r][c].flyTargetX;
            float diffY =
               cells[r][c].offsetY - cells[r][c].flyTargetY;
            // flightDistance is the straight-line distance from the cell's center to the blast origin
            // held in flyTargetX and flyTargetY.
            cells[r][c].flightDistance = (float) Math.sqrt(
               diffX * diffX + diffY * diffY);
            gemsCleared++;
            cellsCleared++;
         }
         // The score bonus is added once, after the cells have been marked.
         addChainBonus(candidate, 15);
         lineDone = true;
      }
      if (type == TILE_AREA_BLAST) {
         if (lineDone) {
            return;
         }
         cells[row][col].level = cells[row][col].typeId;
         cells[row][col].typeId = -1;
         cells[row][col].target = 0;
         areaBlastFrame = 0;
         blastX = columnCenter(col);
         float centerY = rowCenterY(row);
         blastY = centerY;
         areaBlastCount++;
         pointsTextX = blastX;
         pointsTextY = centerY;
         pointsTextStopY = (int) (centerY - 40);
         lastDropTime = System.currentTimeMillis();
         lastAnimTime = System.currentTimeMillis();
         // Takes the 3×3 block around the special, clipped to the board: 4 cells at a corner, 6 on
         // an edge, 9 inside.
         for (int b = row - 1; b <= row + 1; b++) {
            for (int c = col - 1; c <= col + 1; c++) {
               if ((b < 0) || (b > 7) || (c < 0) || (c > 7)) {
                  continue;
               }
               cells[b][c].hidden = false;
               cells[b][c].enabled = false;
               cells[b][c].visible = true;
               cells[b][c].animating = false;
               cells[b][c].startX = columnCenter(c);
               cells[b][c].startY = rowCenterY(b);
               cells[b][c].offsetX = columnCenter(c);
               cells[b][c].offsetY = rowCenterY(b);
               cells[b][c].flyTargetX = blastX;
               cells[b][c].flyTargetY = blastY;
               float diffX =
                  cells[b][c].offsetX - cells[b][c].flyTargetX;
               float diffY =
                  cells[b][c].offsetY - cells[b][c].flyTargetY;
               cells[b][c].flightDistance = (float) Math.sqrt(
                  diffX * diffX + diffY * diffY);
               gemsCleared++;
               cellsCleared++;
            }
         }
         // animateAreaBlast takes over from here on the next frames.
         areaBlastAnimating = true;
         blastSoundPending = true;
         addChainBonus(candidate, 21);
      }
   }


   /**
    * Runs only on the game-over screen. An empty field keeps the stored name. It then marks the
    * name saved, which freezes update's logic, and stores the score outside Continuous mode.
    */
   static void savePlayerName()
   {
      if (gameState == 12) {
         if (extraScore <= 0) {
            awaitingPlayerName = false;
            CharSequence name = GameActivity.nameEditText.getText();
            // Only a non-empty name replaces the stored one; the commit runs either way.
            if (name.length() > 0) {
               scoreEditor.putString("Swipedv1.0.0_playername", String.valueOf(name));
            }
            scoreEditor.commit();
            playerNameSaved = true;
            if (gameMode != MODE_CONTINUOUS) {
               saveScore();
            }
         }
      }
   }

   /**
    * Derives the special spawn odds from the level's secondGoal and fourthGoal. loadLevel and
    * startRound call it after those fields are set.
    */
   static void computeSpecialSpawnBounds()
   {
      // spawnBonusGem depends on these bounds, so they must be set before it runs. specialSpawnBounds[1]
      // equals maxChance, so every roll that passes the first check yields one of the two special
      // types, unless a special is already on the board.
      maxChance = secondGoal + fourthGoal;
      specialSpawnBounds[0] = secondGoal;
      specialSpawnBounds[1] = specialSpawnBounds[0] + fourthGoal;
   }


   /**
    * Starts the refill after a clear. It copies cells into backupTiles, lets settleGems compact
    * and refill the copy, marks emptied cells for the clear effect, then enters the cascading and
    * settling stage and saves progress.
    */
   static void refreshBoard()
   {
      canInput = false;
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            cells[row][col].startX = columnCenter(col);
            cells[row][col].startY = rowCenterY(row);
            // velocityY = 4 + 7 × startY / 400. Row 2 (startY 180) gives 4 + 3.15 = 7.15.
            float speedScale = (cells[row][col].startY / 400) * 100;
            cells[row][col].velocityY = 4 + (speedScale * 7) / 100;
            backupTiles[row][col].typeId = cells[row][col].typeId;
            backupTiles[row][col].animating = cells[row][col].animating;
            backupTiles[row][col].elapsedTime = cells[row][col].elapsedTime;
            backupTiles[row][col].enabled = cells[row][col].enabled;
            backupTiles[row][col].maxHealth = cells[row][col].maxHealth;
            backupTiles[row][col].flyTargetX = cells[row][col].flyTargetX;
            backupTiles[row][col].flyTargetY = cells[row][col].flyTargetY;
            backupTiles[row][col].startX = columnCenter(col);
            backupTiles[row][col].startY = rowCenterY(row);
            backupTiles[row][col].rowIndex = cells[row][col].rowIndex;
            backupTiles[row][col].active = cells[row][col].active;
            backupTiles[row][col].touched = cells[row][col].touched;
            backupTiles[row][col].state = cells[row][col].state;
            backupTiles[row][col].level = cells[row][col].level;
            backupTiles[row][col].velocityY = cells[row][col].velocityY;
            backupTiles[row][col].animFrame = cells[row][col].animFrame;
            backupTiles[row][col].animFrameCount = cells[row][col].animFrameCount;
            backupTiles[row][col].kind = cells[row][col].kind;
         }
      }
      settleGems();
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            if (cells[row][col].typeId < 0) {
               cells[row][col].offsetX = columnCenter(col);
               cells[row][col].offsetY = rowCenterY(row);
               cells[row][col].width = baseSize;
               cells[row][col].height = baseHeight;
               // Empty cells that are not part of a blast flight become typeId 20 with paused set;
               // animateCells and updateTiles draw them as the clear effect.
               if (!cells[row][col].visible) {
                  cells[row][col].typeId = 20;
                  cells[row][col].paused = true;
                  cells[row][col].animFrame = 0;
                  cells[row][col].animFrameCount = 8;
               }
               if (cells[row][col].enabled) {
                  cells[row][col].enabled = false;
               }
            }
         }
      }
      updateProgress();
      deadline2 = now;
      // cascading runs the clear effect first; updateBoard starts only after it ends.
      cascading = true;
      settling = true;
      if (gameMode == MODE_TIME_ATTACK) {
         lastFrameTime2 = deadline2;
      }
      // Continuous mode does not save here.
      if ((gameMode == MODE_CLASSIC) || (gameMode == MODE_SCORE_PANIC) || (gameMode == MODE_TIME_ATTACK) || (gameMode == MODE_GEM_MANIA)) {
         saveProgress();
      }
      if (gameSoundOn) {
         SoundManager.playSound(R.raw.gem_disappear_sud2);
      }
   }

   /**
    * Shows popup index with a grow-then-shrink bounce, starting at 200 × 50 px. drawBonusSprite
    * animates it and sets popupIndex back to -1 at the end.
    */
   static void startPopup(int index)
   {
      popupIndex = index;
      lastFrameTime = now;
      popupGrowing = true;
      popupProgress = 0;
      bounceHeight = 50;
      bounceWidth = 200;
   }

   /**
    * Draws the board while cascading with pulsePhase above 0. Clearing (paused) cells pulse their
    * old gem in and out; other cells draw at rest.
    */
   static void animateCells()
   {
      float delta = (float)(now - previousFrameTime);
      // Size changes one pixel per 10 ms since the last frame.
      delta /= 10;
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            if (cells[row][col].paused) {
               // animFrame picks one of eight frames, each an eighth of the texture wide.
               float srcX0 = cells[row][col].animFrame / 8.0f;
               float srcX1 = srcX0 + 0.125f;
               // pulsePhase is shared by every paused cell. Phase 1 shrinks the width to 0.8 ×
               // baseSize and then switches to 2. Phase 2 grows it to 1.3 × baseSize and ends at
               // 0, where the size stops changing. The first cell to reach a bound switches the
               // phase for all of them.
               if (pulsePhase == 1) {
                  cells[row][col].width -= delta;
                  if (cells[row][col].width < 0.8f * baseSize) {
                     cells[row][col].width = 0.8f * baseSize;
                  }
                  // Height follows width so the baseHeight to baseSize ratio is kept.
                  cells[row][col].height =
                     cells[row][col].width * baseHeight / baseSize;
                  cells[row][col].offsetX = columnCenter(col);
                  cells[row][col].offsetY = rowCenterY(row);
               } else if (pulsePhase == 2) {
                  cells[row][col].width += delta;
                  if (cells[row][col].width > 1.3f * baseSize) {
                     cells[row][col].width = 1.3f * baseSize;
                  }
                  cells[row][col].height =
                     cells[row][col].width * baseHeight / baseSize;
                  cells[row][col].offsetX = columnCenter(col);
                  cells[row][col].offsetY = rowCenterY(row);
               }
               if ((cells[row][col].level >= 0) &&
                   (cells[row][col].level < 15)) {
                  SpriteDrawer.drawSprite(spriteIds[cells[row][col].level],
                                                   columnCenter(col),
                                                   rowCenterY(row),
                                                   cells[row][col].width,
                                                   cells[row][col].height, srcX0, 0,
                                                   srcX1, 1, 0.5f, 0.5f);
               }
               if (cells[row][col].width >= 1.3f * baseSize) {
                  pulsePhase = 0;
               }
               if (cells[row][col].width <= 0.8f * baseSize) {
                  pulsePhase = 2;
               }
            } else if ((!cells[row][col].animating) &&
                       (!cells[row][col].visible) &&
                       (cells[row][col].typeId >= 0) &&
                       (cells[row][col].typeId != TILE_AREA_BLAST) &&
                       (cells[row][col].typeId != TILE_LINE_BLAST) &&
                       (cells[row][col].typeId != 18)) {
               // Resting cells draw frame 0 of their gem at full size.
               float srcX0 = 0;
               float srcX1 = srcX0 + 0.125f;
               SpriteDrawer.drawSprite(spriteIds[cells[row][col].typeId],
                                                columnCenter(col),
                                                rowCenterY(row), baseSize,
                                                baseHeight, srcX0, 0, srcX1, 1,
                                                0.5f, 0.5f);
            }
         }
      }
   }

    static int waveIndex, swipeDistance;
    public static int dropCount, fillCount, matchTotal;
    public static int lineCount, moveLimit, nextLevelScore;
    public static int bestRally, bestMagician, bestMiniWitch;
    public static int jewelIndex, timeBonusRate, timeBonusScore;
    public static int gemsMatched, selectedGemType;
    public static int rowOffset, colOffset;
    public static float effectAlpha;
    /**
     * specialInChain is set when the path took a special tile and changes both how endSwipe scores
     * and what resolveChain does.
     */
    public static boolean specialInChain, inputLocked;
    /**
     * chainResolvePending is set by endSwipe through checkChain and cleared by drawFrame after
     * resolveChain.
     */
    public static boolean chainResolvePending, keyPressed, gameActivated;
    private static boolean fallingStarted;
    public static long pauseTime, idleTime;
    public static long lastScoreSoundTime;
    private static String hzText;
    private static int frameIndex;
    static int[] gemIds;
    public static int[] scoreHistory;

    /**
     * Resolves the finished path. A plain chain empties each path cell (keeping its type in
     * level), updates collection and goals, scores the chain and starts the refill. A chain with a
     * special hands off to fireSpecialGem at the special's cell. It returns false only when it
     * meets an unused path slot.
     */
    static boolean resolveChain() {
        // The special's position is read before limitTileRow and limitTileCol are zeroed for the
        // next swipe.
        int savedRow = limitTileRow, savedCol = limitTileCol;
        limitTileRow = limitTileCol = 0;
        if (specialInChain == false) {
            int typeId = -1;
            for (int i = 0; i < activeCount; ++i) {
                int x = selectedCells[i][0], y = selectedCells[i][1];
                // Returning here leaves cells already processed in this loop cleared, with
                // gemsCleared already counted.
                if (x < 0 || y < 0) return false;
                // typeId ends as the last cell's type. In a plain chain all cells share it, since
                // selectTile adds only matching gems.
                typeId = cells[x][y].typeId;
                cells[x][y].level = cells[x][y].typeId;
                cells[x][y].typeId = -1;
                gemsCleared++;
            }
            // Uses the last cell of the chain, so activeCount must be at least 1. For a last cell
            // (2, 3) this gives pointsTextX 120, pointsTextY 160 and pointsTextStopY 120.
            pointsTextX = selectedCells[activeCount - 1][1] * 40;
            pointsTextY = 80 + selectedCells[activeCount - 1][0] * 40;
            pointsTextStopY = (int) (pointsTextY - 40.0F);
            lastChainLength = activeCount;
            if (typeId != -1) {
                // the bonus index is shared across all tile types and is not reset
                int bonusIndex = 0;
                for (int k = 0; k < 8; k++) {
                    if (typeId == tileTypes[k]) {
                        // Only the first matching tile type can earn bonusScore, because
                        // bonusIndex has reached 5 after it. Later matches still add to collected.
                        collected[k] += activeCount;
                        for (; bonusIndex < 5; ++bonusIndex) {
                            if (typeId == goals[bonusIndex][0] && goals[bonusIndex][1] > 0
                                    && collected[k] < goals[bonusIndex][1] + 5) {
                                bonusScore += activeCount;
                            }
                        }
                    }
                }
                // Goals for the chain's type blink in the HUD for 2 s from now.
                for (int j = 0; j < 5; ++j) {
                    if (typeId == goals[j][0]) goalBlinkTimes[j] = now;
                }
            }
            addChainScore(activeCount);
            // refillColumns must set the fall targets before refreshBoard copies them into
            // backupTiles.
            refillColumns();
            refreshBoard();
            return true;
        } else {
            lastChainLength = activeCount;
            // The special's own type chooses between line and area blast.
            fireSpecialGem(cells[savedRow][savedCol].typeId, savedRow, savedCol);
            specialInChain = false;
            return true;
        }
    }

    /**
     * Reached from drawFrame in phase 0. It resets for a retry or restore as chosen by setMode,
     * and phase 1 then sets up the screen.
     */
    public static void startGame() {
        resetGame(isRestart);
        gameActivated = true;
        setPhase(1);
    }

    /**
     * Tries to add (row, col) to the path. A cell of the path's type is added; a special tile is
     * added whatever the path type and arms the chain limit; any other cell is refused. A false
     * return also means the path has reached the special's kind + 1 cells.
     */
    static boolean selectTile(int row, int col) {
        if (cells[row][col].typeId != selectedGemType || GameRenderer.touchReleased) {
            if (cells[row][col].typeId == TILE_LINE_BLAST || cells[row][col].typeId == TILE_AREA_BLAST) {
                specialInChain = true;
                limitTileRow = row;
                limitTileCol = col;
                // Returns false once the chain already holds kind + 1 cells, which ends the
                // selection while still recording this cell. selectedCells is not bounds-checked
                // here.
                if (activeCount >= cells[row][col].kind + 1) {
                    selectedCells[activeCount][0] = row;
                    selectedCells[activeCount][1] = col;
                    ++activeCount;
                    pathEndRow = row;
                    pathEndCol = col;
                    if (gameSoundOn && gameState != 12) {
                        SoundManager.stopSound(R.raw.gemswipedfall_sud);
                        SoundManager.playSound(R.raw.gemswipedfall_sud);
                    }
                    return false;
                }
                selectedCells[activeCount][0] = row;
                selectedCells[activeCount][1] = col;
                ++activeCount;
                pathEndRow = row;
                pathEndCol = col;
                if (gameSoundOn && gameState != 12) {
                    SoundManager.stopSound(R.raw.gemswipedfall_sud);
                    SoundManager.playSound(R.raw.gemswipedfall_sud);
                }
                return true;
            }
            return false;
        } else {
            selectedCells[activeCount][0] = row;
            selectedCells[activeCount][1] = col;
            if (gameSoundOn && gameState != 12) {
                SoundManager.stopSound(R.raw.gemswipedfall_sud);
                SoundManager.playSound(R.raw.gemswipedfall_sud);
            }
            int chainLength = ++activeCount;
            pathEndRow = row;
            pathEndCol = col;
            // Once a special is in the path, the same-type cell that brings the length to kind + 1
            // is added but returns false. With kind 4, the fifth cell ends the selection.
            if (specialInChain && chainLength == cells[limitTileRow][limitTileCol].kind + 1)
                return false;
            return true;
        }
    }


    /**
     * Marks the mode's saved game as absent (gamestate 0) and resets gameexit to 0. The saved
     * values themselves stay in place.
     */
    static void clearSavedState() {
        if (gameMode == MODE_CLASSIC)
            gameStateEditor.putInt("Swipedv1.0.0_cl_gamestate", 0);
        else if (gameMode == MODE_SCORE_PANIC)
            gameStateEditor.putInt("Swipedv1.0.0_sp_gamestate", 0);
        else if (gameMode == MODE_TIME_ATTACK)
            gameStateEditor.putInt("Swipedv1.0.0_tm_gamestate", 0);
        else if (gameMode == MODE_CONTINUOUS)
            gameStateEditor.putInt("Swipedv1.0.0_cn_gamestate", 0);
        else if (gameMode == MODE_GEM_MANIA)
            gameStateEditor.putInt("Swipedv1.0.0_gm_gamestate", 0);
        else return;
        gameStateEditor.putInt("Swipedv1.0.0_gameexit", 0);
        gameStateEditor.commit();
    }

    /**
     * Level-end flight. Every visible cell flies from its slot to the screen centre, shrinking as
     * it nears, and is hidden within 10 px. It then shows the win or loss popup, adds the time
     * bonus and submits the score.
     */
    static void animateFalling() {
        fallingStarted = true;
        // Speed ramps with time since previousFrameTime, e.g. 40 ms gives 7 px, and from about 58 ms on
        // it is capped at 10 px per frame.
        float fallSpeed = ((float) (now - previousFrameTime) / 20f) * 3.5f;
        if (fallSpeed > 10) fallSpeed = 10;
        for (int i = 0; i < 300; i++) {
            if (particles[i].active) particles[i].active = false;
        }
        boolean allDone = true;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (cells[row][col].visible) {
                    if (row < 0 || col < 0 || row > 7 || col > 7) {
                        allDone = false;
                        continue;
                    }
                    float yy = gemSize;

                    float distX = (cells[row][col].offsetX - cells[row][col].flyTargetX);
                    float distY = (cells[row][col].offsetY - cells[row][col].flyTargetY);
                    float remainingDist = (float) Math.sqrt(distX * distX + distY * distY);
                    float travelledDist = cells[row][col].flightDistance - remainingDist;

                    float pathX = (cells[row][col].startX - cells[row][col].flyTargetX);
                    float pathY = (cells[row][col].startY - cells[row][col].flyTargetY);
                    float totalDist = (float) Math.sqrt(pathX * pathX + pathY * pathY);
                    distX = (cells[row][col].flyTargetX - cells[row][col].startX);
                    distY = (cells[row][col].flyTargetY - cells[row][col].startY);
                    cells[row][col].offsetX += distX / totalDist * fallSpeed;
                    cells[row][col].offsetY += distY / totalDist * fallSpeed;
                    float scale = yy;
                    // Size is gemSize × sin(90° × remaining / total): full at the start and about
                    // 0.707 × gemSize halfway. Below 2 px it drops to 0.
                    scale = scale * (float) Math.sin(remainingDist * 90.0F / totalDist * 3.14F / 180.0F);
                    if (scale < 2) scale = 0;
                    cells[row][col].width = SpriteDrawer.widthFor(scale);
                    cells[row][col].height = SpriteDrawer.heightFor(scale);
                    // This reduces to remainingDist < 10: a cell is hidden and stops counting as busy
                    // once its offset is within 10 px of (flyTargetX, flyTargetY), where it flies to.
                    if (travelledDist > cells[row][col].flightDistance - 10.0F) {
                        cells[row][col].width = 0;
                        cells[row][col].height = 0;
                        cells[row][col].visible = false;
                    }
                    allDone = false;
                }
                if (cells[row][col].typeId != TILE_AREA_BLAST && cells[row][col].typeId != TILE_LINE_BLAST) {
                    if (cells[row][col].typeId >= 0 && cells[row][col].typeId < 15)
                        drawTile(cells[row][col].typeId, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
                    else
                        drawTile(cells[row][col].level, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
                } else
                    drawTile(cells[row][col].typeId, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
            }
        }

        // The ending runs once per level: either every visible cell has finished or 2.5 s have
        // passed since gameOverStartTime. It clears gameOverPending, and drawFrame only calls this
        // method while gameOverPending is set, so the time bonus is added to score only once.
        if (gameOverPending && allDone || now - gameOverStartTime > 2500L) {
            // Popup 6 follows a loss and popup 5 a win.
            if (extraScore <= 0) startPopup(6);
            else startPopup(5);
            clearing = true;
            gameOverPending = false;
            // Time bonus = timeBonusRate × 100 × level. A rate of 3 at level 4 adds 1200.
            timeBonusScore = timeBonusRate * 100 * level;

            score = score + timeBonusScore;

            // Leaderboard submission happens here, after the time bonus is added.
            submitLeaderboardScore();
        }
        lastFrameTime2 = now;
        return;
    }

    /**
     * Per-frame entry, branching on gamePhase. Phase 2 draws the background, HUD and path, runs
     * exactly one board animation step, the blasts and the fly-in, resolves a pending chain, then
     * draws the points popup and bonus sprite. Phases 3 to 5 draw the overlays.
     */
    public static void drawFrame() {
        // Phase 0 resets the game and moves on to phase 1 through setPhase(1).
        if (gamePhase == 0) startGame();
        else if (gamePhase == 1) {
            // gameActivated is set by startGame, so the 320 × 480 virtual screen is set up only
            // after a start.
            if (gameActivated) {
                SpriteDrawer.setScreenSize(2, 320, 480, true);
                prepareScreen();
            }
            setPhase(2);
        } else if (gamePhase == PHASE_GAME) {

            SpriteDrawer.setClipRect(2, 0, 0, 320, 480);

            drawBoardBackground();
            drawHud();
            // The path highlight shows only while the board is idle.
            if (gemsFlyingIn == false && gameOverPending == false && clearing == false && cascading == false) {
                drawSelection();
            }
            // Gem Mania goal icons sit 39 px apart from x 124. For 2 s after a goal advances, its
            // icon shows only in the first 100 ms of each 300 ms; after that the time resets and
            // the icon shows steadily.
            if (gameMode == MODE_GEM_MANIA) {
                for (int z = 0; z < 5; ++z) {
                    if (goals[z][1] > 0 && goals[z][0] >= 0) {
                        float diff = now - goalBlinkTimes[z];
                        if (diff < 2000) {
                            diff = diff % 300;
                            if (diff >= 0 && diff <= 100) {
                                switch (z) {
                                    case 0:
                                        SpriteDrawer.drawSprite(spriteIds[goals[0][0]], 124, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 1:
                                        SpriteDrawer.drawSprite(spriteIds[goals[1][0]], 163, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 2:
                                        SpriteDrawer.drawSprite(spriteIds[goals[2][0]], 202, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 3:
                                        SpriteDrawer.drawSprite(spriteIds[goals[3][0]], 241, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 4:
                                        SpriteDrawer.drawSprite(spriteIds[goals[4][0]], 280, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                }
                            }
                        } else {
                            goalBlinkTimes[z] = 0;
                            if (goals[z][1] > 0 && goals[z][0] >= 0) {
                                switch (z) {
                                    case 0:
                                        SpriteDrawer.drawSprite(spriteIds[goals[0][0]], 124, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 1:
                                        SpriteDrawer.drawSprite(spriteIds[goals[1][0]], 163, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 2:
                                        SpriteDrawer.drawSprite(spriteIds[goals[2][0]], 202, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 3:
                                        SpriteDrawer.drawSprite(spriteIds[goals[3][0]], 241, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 4:
                                        SpriteDrawer.drawSprite(spriteIds[goals[4][0]], 280, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            if (gameOverPending) animateFalling();
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    // reversed is cleared every frame after drawSelection has drawn the path
                    // cells.
                    cells[x][y].reversed = false;
                }
            }
            if (gemsFlyingIn == false && gameOverPending == false && clearing == false) {
                // Only one of these board steps runs per frame: the fall after a clear, cascade
                // animation while cells remain, the final tile update, or the board at rest.
                if (settling && cascading == false)
                    updateBoard();
                else if (cascading && pulsePhase > 0)
                    animateCells();
                else if (cascading && pulsePhase == 0)
                    updateTiles();
                else
                    drawGrid();
                if (clearing == false) {
                    // Special tiles animate on top of whichever board step ran this frame.
                    animateAreaGems();
                    animateLineGems();
                }
            }
            // The progress bar is drawn progressBarWidth px wide, showing progressFraction of its
            // texture.
            SpriteDrawer.drawImage(-1770283475, "pbar_diamond.png", false, 72, 411, progressBarWidth, 11, 0, 0, progressFraction, 1, 0, 0);
            if (areaBlastAnimating) animateAreaBlast();
            if (lineBlastAnimating) {
                animateBeams();
                animateLineBlast();
            }
            if (gemsFlyingIn && gameOverPending == false && clearing == false && cascading == false)
                animateGems();
            if (displayed == true)
                drawHint();
            if (chainResolvePending == true) {
                resolveChain();
                activeCount = 0;
                chainResolvePending = false;
            }
            drawScrollMessage();
            drawBonusSprite();
        } else if (gamePhase == 3) {
            SpriteDrawer.setClipRect(2, 0, 0, 320, 480);
            drawOverlay();
        } else if (gamePhase == 4) {
            // Phase 4 keeps clearing and finished set every frame, so the board logic stays parked
            // behind the overlay.
            clearing = true;
            finished = true;
            drawOverlay();
        } else if (gamePhase == 5) {

            drawOverlay();
        }
    }

    /**
     * Draws the pause or options screen (phase 3) or the result screen (phases 4 and 5). On a
     * level up it drains levelScore, then the time bonus, each frame as a tally. On a game over it
     * asks GameActivity, once, to show name entry.
     */
    public static void drawOverlay() {
        int goldColor = Color.argb(255, 255, 209, 0);
        int indexTest = 0;
        if (gamePhase == 3) {
            if (GameActivity.pauseSettingsOpen == false) {
                SpriteDrawer.fillRect(-555783181, 0, 0, 320, 480);
                if (paused)
                    FontManager.titleFont.drawText(indexTest + 10, "Pause", 160, 60, 100, 50, 0.45f, -7, 0xFFFFFFFF, (255), indexTest);
                else
                    FontManager.titleFont.drawText(indexTest + 10, "Options", 160, 60, 100, 50, 0.45f, -7, 0xFFFFFFFF, (255), indexTest);
            } else {
                MenuScreens.drawSettings();
            }
        } else if (gamePhase == 4 || gamePhase == 5) {
            // Full-screen backdrop for both result phases, with the "Score" label.
            SpriteDrawer.fillRect(-2042700106, 0, 0, 320, 480);
            FontManager.textFont.drawText(indexTest + 10, "Score", 154, 74, 100, 50, 0.48f, -5, 0xFFFFFFFF, (255), indexTest);
            fallingStarted = false;
            String statsText = "";
            if (extraScore >= 1) {
                // gemsCleared is zeroed on every frame of a level-up screen, not just once.
                gemsCleared = 0;
                FontManager.textFont.drawText(indexTest + 10, "Level Up", 160, 20, 100, 50, 0.5f, -5, 0xFFFFFFFF, (255), indexTest);
                if (gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS || gameMode == MODE_GEM_MANIA) {
                    // Seconds since previousFrameTime, measured afresh each frame and never reset here,
                    // so the per-frame drain below speeds up the longer the tally runs.
                    float lapse = ((float) (now - previousFrameTime) / 1000f);
                    if (levelScore > 0) statsText += "Level Score";
                    if (secondsLeftAtClear > 0) statsText += "\nTime Remaining";
                    statsText += "\nLongest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 45, 160, 0.45f, goldColor, 2, 25);
                    statsText = "";
                    if (levelScore > 0) {
                        statsText = statsText + "" + levelScore;
                        int levelIdx = (level - 1);
                        if (levelIdx > 14) levelIdx = 14;
                        // levelScore drains at the level's timeLimit points per second of frame
                        // time. With timeLimit 120, a 50 ms frame removes 6 points.
                        levelScore -= levelConfigs[levelIdx].timeLimit * lapse;
                        // The tally sound restarts at most once every 50 ms.
                        if (System.currentTimeMillis() - lastScoreSoundTime > 50) {
                            lastScoreSoundTime = System.currentTimeMillis();
                            if (gameSoundOn) {
                                SoundManager.stopSound(R.raw.scr_sud);
                                SoundManager.playSound(R.raw.scr_sud);
                            }
                        }
                    } else levelScore = 0;
                    if (secondsLeftAtClear > 0) {
                        statsText = statsText + "\n" + secondsLeftAtClear;
                        // The time bonus drains only after levelScore has reached 0.
                        if (levelScore <= 0) {
                            secondsLeftAtClear -= timeBonusRate * lapse;
                            timeBonusScore -= lapse * timeBonusRate * 100.0F;
                            if (timeBonusScore < 0) timeBonusScore = 0;
                            if (System.currentTimeMillis() - lastScoreSoundTime > 50) {
                                lastScoreSoundTime = System.currentTimeMillis();
                                if (gameSoundOn) {
                                    SoundManager.stopSound(R.raw.scr_sud);
                                    SoundManager.playSound(R.raw.scr_sud);
                                }
                            }
                        }
                    } else if (levelScore <= 0 && secondsLeftAtClear <= 0) {
                        secondsLeftAtClear = 0;
                        timeBonusScore = 0;
                    }
                    statsText = statsText + "\n" + lastChainLength;
                    statsText = statsText + "\n" + areaBlastCount;
                    statsText = statsText + "\n" + lineBlastCount;
                    drawMultiline(statsText, 190, 160, 0.45f, goldColor, 2, 25);
                    if (levelScore == 0 && secondsLeftAtClear == 0) {
                        // The headline shows score minus whatever levelScore and timeBonusScore
                        // still hold. As those drain to 0 it climbs to score, e.g. 5000 - 800 - 1200
                        // = 3000 at first, then 5000 at the end.
                        FontManager.textFont.drawText(indexTest + 20, "" + (score - levelScore - timeBonusScore), 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    } else {
                        FontManager.textFont.drawText(indexTest + 20, "" + (score - levelScore - timeBonusScore), 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    }
                } else if (gameMode == MODE_SCORE_PANIC) {
                    FontManager.textFont.drawText(indexTest + 20, "" + score, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    statsText += "Gems Matched";
                    statsText += "\nLongest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 45, 160, 0.45f, goldColor, 2, 25);
                    statsText = "";
                    statsText = statsText + "" + gemsMatched;
                    statsText = statsText + "\n" + lastChainLength;
                    statsText = statsText + "\n" + areaBlastCount;
                    statsText = statsText + "\n" + lineBlastCount;
                    drawMultiline(statsText, 190, 160, 0.45f, goldColor, 2, 25);
                }

            }
            if (extraScore <= 0) {
                // inputActive ensures the name-entry message goes to the handler once per game
                // over; Continuous mode never sends it.
                if (gameMode != MODE_CONTINUOUS && GameActivity.inputActive == false) {
                    GameActivity.inputActive = true;
                    Message msg = ((GameActivity) AppContext.getContext()).getMessageHandler().obtainMessage();
                    Bundle b = bundleState;
                    b.putString("decide", "game");
                    b.putString("hzText", hzText);
                    msg.setData(b);
                    System.out.println("=====IN handler visible call");
                    ((GameActivity) AppContext.getContext()).getMessageHandler().sendMessage(msg);
                }
                FontManager.textFont.drawText(indexTest + 10, "Game Over", 160, 20, 100, 50, 0.5f, -5, 0xFFFFFFFF, (255), indexTest);
                // Mode 8 reports peakScore in place of score.
                if (gameMode != MODE_SCORE_PANIC)
                    FontManager.textFont.drawText(indexTest + 20, "" + score, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                else
                    FontManager.textFont.drawText(indexTest + 20, "" + peakScore, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);

                if (awaitingPlayerName) {

                    if (GameActivity.inputHidden == false)
                        SpriteDrawer.drawImage(-1770283475, "playername_frame.png", false,
                                39, 197, 158, 38, 0, 0, 1, 1, 0, 0);
                    // A lastScoreStatus of 0 shows the waiting line while the upload runs.
                    if (GameActivity.lastScoreStatus == 0) {
                        FontManager.buttonFont.drawText(indexTest + 50, "Submitting ,Please wait...", 160, 255, 300, 100, 0.34f, -4, goldColor, (255), indexTest);
                    }
                } else {
                    statsText += "Longest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 42, 160, 0.45f, goldColor, 2, 25);
                    statsText = "";
                    statsText = statsText + "" + bestRally;
                    statsText = statsText + "\n" + bestMagician;
                    statsText = statsText + "\n" + bestMiniWitch;
                    drawMultiline(statsText, 190, 160, 0.45f, goldColor, 2, 25);
                }

            }
        }
    }


	/**
	 * Mode ids as stored in gameexit and compared against gameMode.
	 */
	public static final int MODE_CLASSIC = 6;
	public static final int MODE_GEM_MANIA = 7;
	public static final int MODE_SCORE_PANIC = 8;
	public static final int MODE_TIME_ATTACK = 9;
	public static final int MODE_CONTINUOUS = 10;

	public static final int PHASE_GAME = 2;

	/**
	 * Highest ordinary gem id. Ordinary gems run 0 to 14, and the specials use 15 and 21.
	 */
	public static final int LAST_GEM_TYPE = 14;
	public static final int TILE_AREA_BLAST = 21;
	public static final int TILE_LINE_BLAST = 15;

	/**
	 * Sprite sheets hold eight frames side by side, so one frame is 1/8 of the texture width.
	 */
	private static final int FRAME_COUNT = 8;
	static float anchorY;
	static int[] colorIds;

	static int[][] tileGrid;

	
	/**
	 * Draws frame 0 of a gem sprite at (x, y) with the given anchor. The end flight, fly-in and
	 * blasts use it for tiles in motion.
	 */
	public static void drawTile(int typeId, float x, float y, float width,
			float height, float anchorX, float anchorY) {
		// Only values 0 to 14 are drawn; anything else, including TILE_LINE_BLAST, is skipped.
		if (typeId >= 0 && typeId < 15) {
			SpriteDrawer.drawTextureAnchored(
					spriteIds[typeId], x, y, width,
					height, 0, 0,
					1f / FRAME_COUNT, 1f, anchorX, anchorY);
		}
	}

	// --- shared graphics helpers ---

	static void drawHint() {

		// The overlay is skipped only when all four flags are set at once.
		if (gameOverPending && clearing && finished && suspended) {
			return;
		}

		float opac;
		// opac runs between 0 and 100 through helper, and the black tint is drawn at up to 60 % of
		// full opacity.
		if (helper.isOpening()) {
			opac = helper.animate(10, 0, 100, 15, 28);
		} else {
			opac = helper.animate(10, 100, 0, 15, 28);
			helper.advance();
		}

		SpriteDrawer.drawAtlasImageAlpha(
				1936530002, "tint_black.jpg", false,
				0, 0, 320, 480, MenuScreens.bgLeft, MenuScreens.bgTop,
				MenuScreens.bgRight, MenuScreens.bgBottom, (opac / 100) * .6f, 0,
				0);

		FontManager.buttonFont.drawText(30, "Tap to Continue", 160, 324, 100, 50,
				0.5f, -4, 0xFFFFFFFF, 255.0f, 0);

		// 0 is the idle hint from update, 1 and 2 the area-blast and line-blast hints from
		// updateBoard.
		switch (hintImageIndex) {
		case 0:
			SpriteDrawer.drawAtlasImage(
					1936530002, "hint1.png", true,
					158, 176, 256, 128, 0, 0, 1, 1, 0.5f, 0);
			break;
		case 1:
			SpriteDrawer.drawAtlasImage(
					1936530002, "hint2.png", true,
					158, 176, 256, 128, 0, 0, 1, 1, 0.5f, 0);
			break;
		case 2:
			SpriteDrawer.drawAtlasImage(
					1936530002, "hint3.png", true,
					158, 176, 256, 128, 0, 0, 1, 1, 0.5f, 0);
			break;
		}
	}

	/**
	 * Draws the layout's background and the score tab in one batch.
	 */
	public static void drawBoardBackground() {
		// full-screen background
		SpriteDrawer.beginBatch(2, 320, 480);
		// layoutIndex must be 0 to 8, since backgroundIds has nine entries.
		SpriteDrawer.drawTexture(
				backgroundIds[layoutIndex], 0, 0, 320, 480,
				0, 0, 1, 1);

		if (gameMode == MODE_GEM_MANIA) {
			// single wide score tab
			SpriteDrawer.drawAtlasImage(-1770283475, "sw_scoretab.png", false,
					-2, 0, 320, 87,
					0, 0, 0.65f, 1,
					0, 0);
		} else {
			// split score tab
			SpriteDrawer.drawAtlasImage(-1770283475, "sw_scoretab.png", false,
					-2, 0, 96, 87,
					0, 0, 0.19f, 1,
					0, 0);
			SpriteDrawer.drawAtlasImage(-1770283475, "sw_scoretab.png", false,
					149, 0, 170, 87,
					0.65f, 0, 1, 1,
					0, 0);
		}

		SpriteDrawer.endBatch();
	}

	/**
	 * Draws level, score, mode counters and the clock during play. It is hidden while the hint
	 * overlay shows.
	 */
	private static void drawHud() {
		if (gamePhase != PHASE_GAME || displayed)
			return;

		final int[] goalColors = { 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00 };
		final String[] goalText = { null, null, null, null, null };
		// Red for a negative score, which only Score Panic can reach.
		final int scoreColor = score < 0 ? 0xFFFF0000 : 0xFFFFFFFF;

		// level label
		if (gameMode == MODE_TIME_ATTACK || gameMode == MODE_SCORE_PANIC) {
			if (gameMode == MODE_SCORE_PANIC) {
				FontManager.buttonFont.drawText(10, "Level " + level, 38, 15, 100, 50, 0.43f, -4, 0xFFFFFFFF, 255.0f, 0);
				FontManager.buttonFont.drawText(15, "PeakScore", 40, 27, 100, 50, 0.33f, -4, 0xFFFFFF00, 255.0f, 0);
			}
		} else {
			FontManager.buttonFont.drawText(10, "Level " + level, 38, 20, 100, 50, 0.48f, -4, 0xFFFFFFFF, 255.0f, 0);
		}

		// score
		if (gameMode == MODE_CONTINUOUS || gameMode == MODE_CLASSIC || gameMode == MODE_GEM_MANIA) {
			if (gameMode == MODE_GEM_MANIA) {
				// The displayed score excludes the pending bonus; only non-KAMIKAZE modes also
				// subtract levelStartScore.
				FontManager.buttonFont.drawText(10, "" + (score - bonusPending), 235, 58, 100, 50, 0.6f, -4, 0xFFFFFFFF, 255.0f, 0);
			} else {
				FontManager.buttonFont.drawText(10, "" + (score - levelStartScore - bonusPending), 235, 58, 100, 100, 0.6f, -4, 0xFFFFFFFF, 255.0f, 0);
			}
		} else {
			FontManager.buttonFont.drawText(10, "" + score, 235, 58, 100, 50, 0.6f, -4, scoreColor, 255.0f, 0);
		}

		// mode-specific counters
		if (gameMode == MODE_SCORE_PANIC) {
			// Score Panic shows gems cleared against barMax, the count that ends its level.
			FontManager.buttonFont.drawText(10, "" + gemsCleared + "/" + barMax, 235, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 2);
			FontManager.buttonFont.drawText(10, "GEMS ", 191, 32, 100, 50, 0.4f, -4, 0xFFFFFFFF, 255.0f, 2);
		} else if (gameMode == MODE_TIME_ATTACK) {
			// Time Attack shows bonusPoints in the counter slot.
			FontManager.buttonFont.drawText(30, "" + bonusPoints, 238, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 0);
		} else if (gameMode == MODE_GEM_MANIA) {
			for (int i = 0; i < 5; i++) {
				// Within 2000 ms of goalBlinkTimes[i] the goal text blinks: it shows only in the first 100
				// ms of each 300 ms cycle; after that it shows steadily.
				float t = now - goalBlinkTimes[i];
				if (t < 2000.0f) {
					float p = t % 300.0f;
					if (p >= 0.0f && p <= 100.0f && goals[i][0] >= 0) {
						for (int j = 0; j < 8; j++) {
							if (tileTypes[j] == goals[i][0] && goals[i][1] > 0) {
								// Goals whose collection has reached the target turn grey.
								if (collected[j] >= goals[i][1]) goalColors[i] = -7829368;
								goalText[i] = collected[j] + "/" + goals[i][1];
							}
						}
					}
				} else if (goals[i][0] >= 0) {
					for (int j = 0; j < 8; j++) {
						if (tileTypes[j] == goals[i][0] && goals[i][1] > 0) {
							if (collected[j] >= goals[i][1]) goalColors[i] = -7829368;
							goalText[i] = collected[j] + "/" + goals[i][1];
						}
					}
				}
				if (goalText[i] != null) {
					// Goal texts sit 40 px apart starting at x 128.
					FontManager.buttonFont.drawText(10, goalText[i], i * 40 + 128, 33, 100, 50, 0.38f, -4, goalColors[i], 255.0f, 0);
				}
			}
		}

		// timers / targets
		if (gameMode == MODE_CLASSIC || gameMode == MODE_CONTINUOUS || gameMode == MODE_GEM_MANIA || gameMode == MODE_TIME_ATTACK) {
			if (gameMode == MODE_GEM_MANIA || gameMode == MODE_TIME_ATTACK) {
				// hide targets
			} else {
				FontManager.buttonFont.drawText(30, "TARGET ", 191, 32, 100, 50, 0.3f, -4, 0xFFFFFFFF, 255.0f, 2);
				FontManager.buttonFont.drawText(30, "" + scoreTarget, 235, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 2);
			}

			// Red under 4 seconds, white otherwise; negative seconds are clamped to 0 for display.
			int timeColor = seconds < 4 ? -65536 : -1;
			if (seconds < 4 && seconds < 0) {
				seconds = 0;
			}
			// While under 4 seconds the beep repeats at most once per second; lastBeepTime advances
			// even with sound off or while suspended, so the cadence holds.
			if (seconds < 4 && now - lastBeepTime > 1000L && !gameOverPending && !clearing) {
				if (gameSoundOn && !suspended) {
					SoundManager.playSound(R.raw.beep_sud);
				}
				lastBeepTime = now;
			}

			// Formats MM:SS with zero padding: 75 s gives 01:15 and 605 s gives 10:05.
			String timeStr = seconds / 60 + ":" + seconds % 60;
			if (seconds / 60 >= 10 && seconds % 60 >= 10) {
				timeStr = seconds / 60 + ":" + seconds % 60;
			} else if (seconds / 60 < 10 && seconds % 60 < 10) {
				timeStr = "0" + seconds / 60 + ":0" + seconds % 60;
			} else if (seconds / 60 >= 10 && seconds % 60 < 10) {
				timeStr = seconds / 60 + ":0" + seconds % 60;
			} else if (seconds / 60 < 10 && seconds % 60 >= 10) {
				timeStr = "0" + seconds / 60 + ":" + seconds % 60;
			}

			FontManager.buttonFont.drawText(30, timeStr, 38, 48, 100, 50, 0.45f, -4, timeColor, 255.0f, 0);

		} else if (gameMode == MODE_SCORE_PANIC) {
			String target = "" + peakScore;
			FontManager.buttonFont.drawText(30, target, 39, 48, 100, 50, 0.45f, -4, 0xFFFFFFFF, 255.0f, 0);
		}
	}

	// draw a string with newline support (split on "\n")
	public static void drawMultiline(String text, int x, int y, float scale, int color, int align, int yStep) {
		// Lines are drawn yStep px apart from y. Three lines at y 160 with step 25 land at 160,
		// 185 and 210.
		float lineY = y;
		String[] lines = text.split("\n");
		for (String line : lines) {
			FontManager.buttonFont.drawText(50, line, x, lineY, 300, 100, scale, -4, color, 255.0f, align);
			lineY += yStep;
		}
	}

	// scrolling status message
	static void drawScrollMessage() {
		// Nothing shows while the popup text is empty.
		if (pointsText.length() <= 0) return;

		// Scroll step is elapsed ms / 25: 100 ms since previousFrameTime moves 4 px.
		float t = (now - previousFrameTime) / 50.0f * 2.0f; // base scroll speed

		// The popup rises until pointsTextStopY and is not drawn once it gets there.
		if (pointsTextY > pointsTextStopY) {
			pointsTextY -= t;
			// Keeps the text on screen assuming 12 px per character. A 4-digit popup at x 300 is
			// moved to 320 - 48 = 272.
			if (pointsTextX <= 0.0f) {
				pointsTextX += pointsText.length() * 12;
			}
			if (pointsTextX + pointsText.length() * 12 > 320.0f) {
				pointsTextX = 320 - pointsText.length() * 12;
			}

			float fade = Easing.interpolate(pointsTextStopY + 40, pointsTextStopY, 255f, 200f, pointsTextY);
			FontManager.textFont.drawText(15, pointsText, pointsTextX, (int)pointsTextY, 100, 80, 0.5f, -3, 0xFFFFFFFF, fade, 0);
			FontManager.textFont.drawText(15, multiplierText, pointsTextX, (int)(pointsTextY + 18.0f), 100, 80, 0.4f, -3, 0xFFFFFFFF, fade, 0);
		}
	}

	// draws the selected cells and animates their tiles
	static void drawSelection() {

		// Advances 8 frames per 600 ms of time since previousFrameTime.
		float t = (now - previousFrameTime) / 600.0f * 8.0f; // animation speed

		// iniR and iniC hold the first path cell, whose animation drives every highlighted gem.
		int iniR = 0, iniC = 0;
		float frames = 0;

		// selected cells
		for (int i = 0; i < activeCount; i++) {
			if (selectedCells[i][0] >= 0) {
				if (i == 0) {
					iniR = selectedCells[0][0];
					iniC = selectedCells[0][1];
				}

				int r = selectedCells[i][0], c = selectedCells[i][1];
				// A -1 slot stops drawing for the rest of the path.
				if (r < 0 || c < 0) return;

				int gameH = 40, gameW = 40;
				// The highlight box's top-left is (c × 40, 80 + r × 40), matching the board grid.
				int iy = 80 + r * gameH;
				int ix = 0 + c * gameW;

				cells[r][c].reversed = true;

				// layoutIndex picks a quarter of sprite 16: 1 and 6 use the first, 0, 4 and 8 the
				// second, 2 and 3 the third, 5 and 7 the last; other values draw no highlight.
				if (layoutIndex == 0 || layoutIndex == 4 || layoutIndex == 8) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.25f, 0, 0.5f, 1f);
				}
				if (layoutIndex == 5 || layoutIndex == 7) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.75f, 0, 1f, 1f);
				}
				if (layoutIndex == 2 || layoutIndex == 3) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.5f, 0, 0.75f, 1f);
				}
				if (layoutIndex == 1 || layoutIndex == 6) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0, 0, 0.25f, 1f);
				}

				// Only ordinary gems animate; specials keep their own animation.
				if ((cells[r][c].typeId >= 0 && cells[r][c].typeId <= LAST_GEM_TYPE)) {
					if (cells[r][c].animFrame >= 0f
							&& cells[r][c].animFrame < cells[r][c].animFrameCount
							&& cells[r][c].typeId != TILE_AREA_BLAST
							&& cells[r][c].typeId != TILE_LINE_BLAST) {

						// Forces animFrameCount to 8 after the range check, so the frame maths below always
						// uses 8 frames.
						cells[r][c].animFrameCount = 8;

						if (i == 0) {
							// Every selected cell shows the first cell's frame, its animFrame rounded
							// to the nearest whole frame.
							frames = (int) (cells[r][c].animFrame + 0.5f);
						}

						float frameU0;
						float frameU1;
						frameU0 = frames / cells[r][c].animFrameCount;
						frameU1 = (float) (frameU0 + 1.0 / cells[r][c].animFrameCount);

						if (cells[r][c].typeId >= 0 && cells[r][c].typeId < 15) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].typeId],
									columnCenter(c),
									rowCenterY(r),
									baseSize, baseHeight, frameU0, 0, frameU1, 1f,
									0.5f, 0.5f);
						}
					}

					if (i == 0) {
						// Only the first selected cell's animFrame advances; the others just follow
						// its frame.
						cells[iniR][iniC].animFrame += t;
					}

					cells[r][c].lastTime = now;

					// Wraps at animFrameCount - 1 or when negative, keeping the rounded frame within 0 to
					// 7.
					if (cells[r][c].animFrame >= (cells[r][c].animFrameCount - 1)
							|| cells[r][c].animFrame < 0)
						cells[r][c].animFrame = 0;
				}

			}
		}
	}

	/**
	 * Animates and draws the current bonus popup centred on the screen. It grows until progress
	 * reaches 1.6, plays the popup's sound, shrinks, and hides when progress reaches 0.
	 */
	static void drawBonusSprite() {
		// A negative popupIndex means no bonus sprite is showing.
		if (popupIndex < 0) return;

		long nN = now;
		// Step is elapsed ms / 20, capped at 4, so anything from 80 ms since previousFrameTime onward
		// gives the full step.
		float dependOnPower = (nN - previousFrameTime) / 200.0f * 10.0f; //  easing speed

		if (dependOnPower > 4) {
			dependOnPower = 4;
		}
		// Progress moves 0.15 × step per frame. At the capped step of 4 that is 0.6, so growing to
		// 1.6 takes three frames.
		float vAdd = 0.15f * dependOnPower;

		// popupGrowing true means the sprite is growing; shrinking runs at a quarter of the growth
		// rate in width and height (1.75 against 7, 0.4 against 1.6).
		if (popupGrowing) {
			popupProgress += vAdd;

			bounceWidth += (7f) * dependOnPower;
			bounceHeight += (1.6f) * dependOnPower;
		} else {
			popupProgress -= vAdd;

			bounceWidth -= (1.75f) * dependOnPower;
			bounceHeight -= (0.4f) * dependOnPower;

		}

		lastFrameTime = nN;

		// When shrinking ends, the sprite is hidden by setting popupIndex to -1 and the grow
		// flag is re-armed for the next bonus.
		if (!popupGrowing && popupProgress <= 0)
		{
			popupGrowing = true;
			popupIndex = -1;
			popupProgress = 0.0f;
		}

		if (popupGrowing && popupProgress >= 1.6) {
			if (gameSoundOn && specialSoundOn) {
				// Only counts 0 to 4 have a sound, and only while both gameSoundOn and specialSoundOn are
				// set.
				switch (popupIndex) {
				case 0:
					SoundManager.playSound(R.raw.good1);
					break;
				case 1:
					SoundManager.playSound(R.raw.superb);
					break;
				case 2:
					SoundManager.playSound(R.raw.fantastic);
					break;
				case 3:
					SoundManager.playSound(R.raw.excellent);
					break;
				case 4:
					SoundManager.playSound(R.raw.incredible1);
					break;
				default:
					break;
				}
			}

			popupGrowing = false;
		}

		// Selects one of FRAME_COUNT vertical strips of sprite 19, centred on (160, 240);
		// popupIndex 2 maps to the strip from 0.25 to 0.375, and 9 wraps to the same strip as
		// 1.
		float t = (popupIndex % FRAME_COUNT) * (1.f / FRAME_COUNT);
		SpriteDrawer.drawTextureRect(
				spriteIds[19],
				new float[] {
						160.0f - bounceWidth / 2,
						240.0f - bounceHeight / 2, bounceWidth,
						bounceHeight, 0, t, 1, t + 1f / FRAME_COUNT });
	}

	/**
	 * Draws the board at rest. Before the level is finished, idle cells draw their gem, or their
	 * last type if empty. After it finishes, gems draw only while not cascading, and visible empty
	 * cells draw their last type.
	 */
	public static void drawGrid() {
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {

				// tiles before the board is finished
				if (!gemsFlyingIn && !gameOverPending && !clearing
						&& !finished) {
					// Idle means not animating, not in the path, not flying, not active and not a
					// special. Nothing draws here once extraScore reaches 0.
					if (!cells[r][c].animating && !cells[r][c].reversed
							&& !cells[r][c].visible
							&& !cells[r][c].active && cells[r][c].typeId != TILE_AREA_BLAST
							&& cells[r][c].typeId != TILE_LINE_BLAST && extraScore > 0) {

						if (cells[r][c].typeId >= 0) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].typeId],
									cells[r][c].startX,
									cells[r][c].startY, baseSize,
									baseHeight, 0, 0,
									1f / FRAME_COUNT, 1f, 0.5f,
									0.5f);
						} else if (cells[r][c].level >= 0
								&& cells[r][c].level < 15) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].level],
									cells[r][c].startX,
									cells[r][c].startY, baseSize,
									baseHeight, 0, 0,
									1f / FRAME_COUNT, 1f, 0.5f,
									0.5f);
						}
					}

				}

				// tiles once the board is finished
				if (!gemsFlyingIn && !gameOverPending && !clearing
						&& finished && !cascading) {
					// After the finish, cells still marked to fall are left out.
					if (cells[r][c].typeId >= 0
							&& !cells[r][c].animating
							&& !cells[r][c].touched
							&& !cells[r][c].visible
							&& cells[r][c].typeId != TILE_AREA_BLAST
							&& cells[r][c].typeId != TILE_LINE_BLAST) {

						SpriteDrawer.drawTextureAnchored(
								spriteIds[cells[r][c].typeId],
								cells[r][c].startX, cells[r][c].startY,
								baseSize, baseHeight, 0, 0,
								1f / FRAME_COUNT, 1f, 0.5f, 0.5f);
					}
					// cells without a tile draw their fallback sprite
					if (cells[r][c].typeId < 0
							&& !cells[r][c].animating
							&& !cells[r][c].touched
							&& cells[r][c].visible
							&& cells[r][c].typeId != TILE_AREA_BLAST
							&& cells[r][c].typeId != TILE_LINE_BLAST) {

						if (cells[r][c].level >= 0
								&& cells[r][c].level < 15) {

							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].level],
									cells[r][c].startX, cells[r][c].startY,
									baseSize, baseHeight, 0, 0,
									1f / FRAME_COUNT, 1f, 0.5f, 0.5f);
						}
					}
				}
			}
		}
	}

	// --- layout helpers ---

	public static int columnCenter(int c) {
		// Centre x of a column on the 40 px grid: column 3 gives 140.
		return c * 40 + 20;
	}
}
