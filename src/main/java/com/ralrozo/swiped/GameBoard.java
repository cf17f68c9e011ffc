package com.ralrozo.swiped;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.game.SoundManager;
import app.game.SpriteData;

import java.util.Random;

/**
 * All board, score, progress and settings state is held in static fields shared by the whole game.
 * The board is an 8x8 grid of 40 px cells.
 */
public class GameBoard {
    static int hintDelay;
    public static int bestScore;
    public static int dailyBonus;
    static int timeLeft;
    public static int coins;
    public static int clearTarget;
    public static int gemsCollected;
    public static boolean bombActive;
    public static int highScore;
    public static float fadeAlpha;
    public static boolean menuVisible;
    public static int baseTileScore;
    public static float fadeSpeed;
    public static float popupScale;
    public static int lives;
    public static boolean musicOn;
    public static boolean tutorialDone;
    public static float popupOffsetY;
    public static int boardOffsetY;
    public static int clearedTiles;
    public static boolean rateShown;
    public static float shakeAmount;
    public static boolean paused;
    public static float progressBarWidth;
    public static long lastHintTime;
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
    public static int score;
    static SharedPreferences preferences;
    public static int collectTarget;
    public static int levelCount;
    public static boolean vibrationOn;
    static SharedPreferences.Editor preferencesEditor;
    public static int collectedCount;
    public static boolean levelComplete;
    public static boolean adsRemoved;
    public static boolean firstLaunch;
    public static boolean levelFailed;
    public static boolean soundLoaded;
    private static String scoreText;
    public static boolean shuffling;
    public static boolean hintUsed;
    private static String multiplierText;
    public static boolean showingHint;
    public static int hintCount;
    public static boolean dialogOpen;
    public static long elapsedTime;
    public static boolean newRecord;
    public static long pausedTime;
    public static boolean soundOn;
    private static int shuffleCount;
    static boolean boardReady;
    public static long lastFrameTime;
    public static long lastTouchTime;
    private static int longChainMade;
    static boolean fallingDone;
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
    public static long fallStartTime;
    public static boolean levelUnlocked;
    private static int scrollTarget;
    private static String statusMessage;
    public static long clearStartTime;
    private static int scrollSpeed;
    public static int gameState;
    public static long shuffleStartTime;
    public static int selectedLevel;
    public static boolean chainLimited;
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
    static int timeLimit;
    public static boolean animatingSpecial;
    public static boolean rated;
    static Random random;
    public static int playCount;
    public static int pathLength;
    public static boolean shareShown;
    public static int levelScore;
    public static boolean levelPassed;
    public static int bonusScore;
    public static int clearedCount;
    public static boolean dataLoaded;
    public static int matchCount;
    public static boolean musicPlaying;
    public static int specialCount;
    public static boolean hintAvailable;
    static int limitCellRow;
    public static int bombsUsed;
    public static int levelTarget;
    static int limitCellCol;
    public static int gemType;
    public static int levelTime;
    static float glowAlpha;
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
    static int swipeEndType;
    public static int targetGem;
    public static float messageAlpha;
    public static int pathTileType;
    static int[] backgroundIds;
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
    public static int[] bonusCounts;
    public static int[][] tileMarks;
    public static int removedCount;
    public static int fallingCount;
    public static int newTileCount;
    public static boolean showScore;
    public static boolean showMultiplier;
    public static long scoreTime;
    private static int scoreTextColor;
    public static boolean scorePopupVisible;
    public static GameLevelData currentLevelData;
    static int hintStep;
    private static boolean hintShown;
    static int shakeStep;
    public static int[][] hintCells;
    public static int[][] pathCells;
    public static int[][] lastPathCells;
    public static int lastRow;
    public static int lastCol;
    public static int targetScore;
    public static int levelStartScore;
    public static int bonusRow;
    public static int bonusCol;
    private static boolean levelSaved;
    public static int[] columnFill;
    public static int[][] explosionCells;
    public static long[] explosionTimes;
    static float[] chainMultipliers;
    public static boolean cascading;
    public static boolean boardShaking;
    public static boolean boardLocked;
    public static boolean levelSkipped;
    static float shakeOffset;
    static SharedPreferences settings;
    static String savedLevelData;

    static {
        backgroundIds = new int[9];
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
        bonusCounts = new int[4];
        tileMarks = new int[8][8];
        removedCount = 0;
        fallingCount = 0;
        newTileCount = 0;
        showScore = true;
        showMultiplier = true;
        scoreTime = 0L;
        // -256 is opaque yellow as an ARGB int. It is the positive-score popup colour.
        scoreTextColor = -256;
        scorePopupVisible = false;
        currentLevelData = new GameLevelData();
        hintStep = 0;
        hintShown = false;
        shakeStep = 0;
        hintCells = new int[2][2];
        // A swipe path holds at most 70 cells, one row/column pair per slot. Unused slots hold -1.
        pathCells = new int[70][2];
        lastPathCells = new int[70][2];
        lastRow = 0;
        lastCol = 0;
        targetScore = 0;
        levelStartScore = 0;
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
        shakeOffset = 0.0F;
        settings = null;
        savedLevelData = null;
    }

    /**
     * Returns the vertical centre of a row on the 40 px grid. For example, boardOffsetY 80 and row
     * 2 give 80 + 80 + 20 = 180.
     */
    public static int rowCenterY(int row) {
        return boardOffsetY + row * 40 + 20;
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static int getGameState() {
        return gameState;
    }

    /**
     * A path of one cell is never scored. Only paths of two or more cells reach checkChain.
     */
    public static void endSwipe() {
        int length = pathLength;
        if (length > 1) {
            // With a chain limit active, the path must be longer than the limit cell's count to
            // score. Otherwise the limit is cleared and nothing is scored.
            if (chainLimited) {
                if (length > cells[limitCellRow][limitCellCol].count) {
                    swipeEndType = 1;
                    checkChain();
                } else {
                    chainLimited = false;
                }
            } else {
                swipeEndType = 1;
                checkChain();
            }
        }
    }

    static void onTouchMove(int x, int y) {
        // Touch moves are ignored while paused, after the level ends, and while any dialog, hint,
        // shuffle or animation is running. They are also ignored unless gameState is 2.
        if (!paused && !levelComplete && !levelFailed && !dialogOpen && !showingHint && !shuffling && !animatingClear && !animatingFall && !animatingBonus && !animatingSpecial) {
            if (gameState != 2) {
                return;
            }
            if (pathLength > 2) {
                longChainMade = 1;
            }
            if (TouchHandler.touchLost) {
                swipeInterrupted = true;
                TouchHandler.touchLost = false;
            }
            int relY = y - boardOffsetY;
            // Integer division maps the touch to a 40 px cell. Touches outside the 8x8 grid are
            // dropped.
            int row = relY / 40;
            int col = x / 40;
            if (row >= 0 && row < 8 && col >= 0 && col < 8) {
                if (TouchHandler.touchStarted) {
                    // start a new path at the touched cell
                    pathLength = 0;
                    // Every path slot is reset before the first cell is stored. This keeps stale
                    // cells from an earlier swipe out of the backtrack check below.
                    for (int n = 0; n < 70; n++) {
                        int[][] path = pathCells;
                        path[n][0] = -1;
                        path[n][1] = -1;
                    }
                    pathTileType = cells[row][col].type;
                    TouchHandler.touchStarted = false;
                    int[][] path = pathCells;
                    path[0][0] = row;
                    path[0][1] = col;
                    lastRow = row;
                    lastCol = col;
                    pathLength++;
                    // The swipe-start sound is restarted rather than layered, and is skipped when
                    // activeLevel is 12.
                    if (soundOn && activeLevel != 12) {
                        SoundManager.stop(com.ralrozo.swiped.R.raw.gemswipedfall_sud);
                        SoundManager.play(com.ralrozo.swiped.R.raw.gemswipedfall_sud);
                    }
                } else if (pathLength > 0) {
                    int prevRow = lastRow;
                    int prevCol = lastCol;
                    // moving back onto a cell already in the path
                    for (int n = 0; n < pathLength; n++) {
                        int[][] path = pathCells;
                        // Touching an earlier path cell only moves the lastRow/lastCol marker. The
                        // cell is not added again. The current end cell is excluded, so resting on
                        // it changes nothing.
                        if (row == path[n][0] && col == path[n][1] && (row != prevRow || col != prevCol)) {
                            lastRow = row;
                            lastCol = col;
                            return;
                        }
                    }
                    // These centres place the board top a fixed 80 px down, while the touch
                    // position uses boardOffsetY.
                    int prevX = prevCol * 40 + 20;
                    int prevY = prevRow * 40 + 80 + 20;
                    int cellX = col * 40 + 20;
                    int cellY = row * 40 + 80 + 20;
                    int scanRow;
                    int scanRowAgain = scanRow = row - 1;
                    int adjacent = 0;
                    int lastScanRow;
                    // Scans the 3x3 block around the touched cell, excluding the cell itself.
                    // Diagonal neighbours count as adjacent to the previous cell.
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
                    // A finger more than 60 px from the previous cell's centre marks the touch as
                    // lost. Nothing is added; the next move records an interrupted swipe.
                    if (Geometry.distance(prevX, prevY, x, boardOffsetY + relY) > 60) {
                        TouchHandler.touchLost = true;
                        return;
                    }
                    if (adjacent == 0) {
                        return;
                    }
                    int tileType = pathTileType;
                    // When the path started on tile type 21 or 15, no further cell is ever added
                    // by this method.
                    if (tileType != 21 && tileType != 15) {
                        // The finger must be within 25 px of the target cell's centre, so brushing
                        // a corner does not extend the path.
                        if (Geometry.distance(cellX, cellY, x, boardOffsetY + relY) > 25) {
                            return;
                        }
                        if (Geometry.distanceToSegment(prevX, prevY, cellX, cellY, prevX, prevY, x, relY + boardOffsetY) > 30) {
                            return;
                        }
                        // When tryAddCell refuses the cell, it is retried once. This happens only
                        // if the touch was not lost, the finger is at least 45 px from the
                        // previous centre, and the cells are still adjacent.
                        if (!tryAddCell(row, col)) {
                            if (TouchHandler.touchLost) {
                                return;
                            }
                            if (Geometry.distance(prevX, prevY, x, relY + boardOffsetY) < 45) {
                                return;
                            }
                            int adjacentAgain = 0;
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
                            tryAddCell(row, col);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Adds the score for a finished chain and sets the popup text. Lengths 0 and 1 get multiplier
     * 0, so they score nothing.
     */
    static void addChainScore(int length) {
        float multiplier;
        // Multiplier buckets by length: 2 → -0.2, 3 → 0.5, 4-5 → 1.0, 6-7 → 1.5, 8-9 → 1.8, 10-11
        // → 2.3, 12-14 → 3.0, 15 and over → 4.0.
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
        // For example, length 6 with baseTileScore 10 gives 6 * 10 * 1.5 = 90 points. Length 2
        // gives 2 * 10 * -0.2 = -4.
        float points = length * baseTileScore * multiplier;
        // A negative multiplier shows the popup in red (-65536 ARGB) instead of yellow. The
        // multiplier text uses float formatting, such as "1.5x" or "-0.2x".
        if (multiplier >= 0.0F) {
            scoreTextColor = -256;
            scoreText = "" + (int) points;
            multiplierText = multiplier + "x";
        } else {
            scoreTextColor = -65536;
            scoreText = "" + (int) points;
            multiplierText = multiplier + "x";
        }
        // The sum is truncated toward zero. Score cannot drop below 0 except in gameMode 8, where
        // it may stay negative.
        int newScore = score = (int) (score + points);
        if (gameMode != 8 && newScore < 0) {
            score = 0;
        }
        levelScore = score - levelStartScore;
    }

    /**
     * Sets the progress bar from the mode's goal. Mode 9 uses elapsed time over timeLimit. Modes 6
     * and 10 use score gained this level over targetScore. Mode 7 uses collectedCount, and all
     * others use clearedTiles.
     */
    static void updateProgress() {
        int mode = gameMode;
        if (mode == 9) {
            int limit = timeLimit;
            progressPercent = (float) (limit - timeLeft) / limit;
        } else if (mode != 6 && mode != 10) {
            if (mode == 7) {
                progressPercent = (float) collectedCount / collectTarget;
            } else {
                progressPercent = (float) clearedTiles / clearTarget;
            }
        } else {
            progressPercent = (float) (score - levelStartScore) / targetScore;
        }
        // Progress is capped at 100 percent. A zero divisor gives Infinity, which is capped, or
        // NaN, which fails the comparison and later casts to 0 steps.
        if ((progressPercent *= 100.0F) > 100.0F) {
            progressPercent = 100.0F;
        }
        // The bar moves in 16 steps of 11 px, up to 176 px. For example, 50 percent gives 8 steps,
        // an 88 px bar and a fraction of 0.5.
        int steps = (int) (progressPercent * 16.0F / 100.0F);
        progressSteps = steps;
        float barWidth = progressBarWidth = steps * 11;
        progressFraction = steps / 16.0F;
        if (barWidth >= 176.0F) {
            progressBarWidth = 176.0F;
        }
    }

    /**
     * Scores a chain whose last index is chainIndex, so the length is chainIndex + 1. It uses the
     * same buckets as addChainScore, but the multiplier never falls below 1.0.
     */
    static void addChainBonus(int chainIndex, int tileType) {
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
        // index 2 with baseTileScore 10 gives 3 * 10 * 1.0 = 30.
        float usedMultiplier = !(multiplier < 1.0F) ? multiplier : minMultiplier;
        float points = length * baseTileScore * usedMultiplier;
        int bonusPoints;
        // special tiles add a fixed bonus
        if (tileType == 15) {
            // The fixed bonus is added after truncating the chain points. Tile type 15 adds 1500
            // and type 21 adds 1000; other types add nothing.
            bonusPoints = (int) points + 1500;
            points = bonusPoints;
        } else if (tileType == 21) {
            bonusPoints = (int) points + 1000;
            points = bonusPoints;
        }
        // This uses the same clamp as addChainScore. The popup is always yellow here and shows no
        // multiplier text.
        int newScore = score = (int) (score + points);
        if (gameMode != 8 && newScore < 0) {
            score = 0;
        }
        levelScore = score - levelStartScore;
        scoreTextColor = -256;
        scoreText = "" + (int) points;
        multiplierText = "";
    }
}
