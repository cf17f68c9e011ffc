package com.ralrozo.swiped;

import android.content.SharedPreferences;
import app.game.FontManager;
import app.game.SpriteData;
import java.util.Random;
import render.SpriteDrawer;
import text.BitmapFont;

public class GameBoard {
    static int level;
    public static int bonusA;
    static int seconds;
    public static int bonusB;
    public static int barMax;
    public static int bonusC;
    public static int baseTime;
    public static float swipeStartX;
    public static int levelTarget;
    public static float swipeStartY;
    public static int bonusCount;
    public static boolean comboActive;
    public static int bonusTime;
    public static int movesMade;
    public static boolean canInput;
    public static boolean animating;
    public static float scrollOffset;
    public static int countdown;
    public static int bonusPoints;
    public static boolean frozen;
    public static int levelBonus;
    static Particle[] particles;
    public static int cellCount;
    public static int bestBonus;
    public static int cellWidth;
    public static int cellHeight;
    public static int cellGap;
    public static int score;
    public static int totalBonus;
    public static int extraScore;
    public static boolean outOfPlay;
    public static int bonusLevel;
    public static boolean levelWin;
    public static boolean canDrop;
    public static boolean bannerView2;
    public static boolean levelLost;
    public static boolean hintShown;
    private static String detailText;
    public static boolean noMovesLeft;
    private static String statusText;
    public static boolean timeUp;
    public static boolean gameOver;
    public static long lastHintTime;
    public static boolean isScrolling;
    public static long deadline2;
    public static boolean displayHint;
    private static int chain;
    public static long deadline;
    private static int comboSize;
    public static long startTime2;
    private static int cellIndexY;
    public static long now;
    public static int hintCol;
    static long tmReferenceTime;
    static boolean aiSwap;
    public static long lastDropTime;
    public static int bombCount;
    public static long frameClock;
    public static boolean timerPaused;
    public static int levelBest;
    public static float screenScaleX;
    public static boolean timerRunning;
    public static int bonusState;
    static SharedPreferences.Editor editor;
    public static float screenScaleY;
    public static long lastCheck;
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
    public static int gameMode;
    public static long timeOffset;
    public static long levelStartTime;
    public static boolean bombActive;
    public static long eventTime;
    public static boolean showHint;
    public static boolean shuffling;
    public static int cellSize2Count;
    public static boolean levelClear;
    static int maxTime;
    public static boolean showScore;
    public static boolean bannerView;
    static Random random;
    public static int comboCount;
    public static int penaltyCount;
    public static boolean moveAi;
    public static int gamePhase;
    public static boolean cascading;
    public static int cellsCleared;
    public static int hintTimer;
    public static boolean dragging;
    public static int hintStep;
    public static boolean isDragging;
    public static int hintRow;
    public static int hintCol2;
    public static int bonusRound;
    public static int secondHintRow2;
    public static int lastMatchType;
    public static int secondHintCol2;
    public static boolean finished;
    public static boolean swapping;
    public static int caseCounter;
    static int streakCount;
    public static int pendingClears;
    static int levelY;
    public static int bestStreak;
    static int levels;
    public static int bonusZ;
    public static int bonusD;
    static int[] highScores;
    static SpriteData[][] cells;
    static SpriteData[][] tileMoves;
    static LevelConfig[] levelConfigs;
    static int[][] pairSlots;
    static int gridRows;
    static int gridCols;
    static int[] tileTypes;
    public static int touchX;
    public static int touchY;
    public static int cellIndexW;
    static int[] tileFlag;
    static int currentLevel;
    public static int[][] hintCells;
    private static boolean resyncTimer;
    public static int[][] matchGrid;
    public static int bestScore;
    public static int bonusPenalty;
    public static int selectedTile;
    public static int[] collected;
    public static int[][] goals;
    public static long[] timers;
    static SharedPreferences prefs2;
    static String lastError;

    public static void updateTimer() {
        if (timerPaused) {
            // while paused, keep the timer references moving with the clock
            long time = now;
            int secs = seconds;
            startTime2 = secs * 1000 + time;
            if (gameMode == 8) {
                deadline2 = time - secs * 1000;
            }
            // This assignment is what deadline2 holds after a paused frame in every mode.
            deadline2 = time - countdown * 1000;
            lastCheck = time;
        }

        int getTimeDiff = 0;
        if (resyncTimer && (gameMode == 6 || gameMode == 10 || gameMode == 7)) {
            // Re-anchors the end time so the countdown continues from the stored seconds rather
            // than from an older start time.
            startTime2 = now + seconds * 1000;
            resyncTimer = false;
        }

        if (timerRunning && (gameMode == 6 || gameMode == 10 || gameMode == 7)) {
            // The cast applies to the millisecond difference before the division, and integer
            // division truncates. With 1999 ms left, this shows 1.
            seconds = (int) (startTime2 - now) / 1000;
        }

        int mode = gameMode;
        if (mode == 8) {
            long time = now;
            // In mode 8 seconds counts up from deadline2 and is capped at 999 for display.
            seconds = (int) (time - deadline2) / 1000;
            if (seconds > 999)
                seconds = 999;

            long last = lastCheck;
            if ((time - last) > 1000L) {
                // last is earlier than time, so this is negative. For example, 1500 ms since the
                // last check gives -1, and the score then drops by cellSize2Count per whole
                // second. lastCheck then jumps to now.
                getTimeDiff = (int) (last - time) / 1000;
                lastCheck = time;
            }

            score += getTimeDiff * cellSize2Count;
            // Score never goes below -1000, and bestBonus keeps the highest score reached.
            if (score < -1000)
                score = -1000;
            if (score > bestBonus) bestBonus = score;
        }
        if (mode == 9) {
            long time = now;
            // Mode 9 tracks both elapsed seconds (countdown) and remaining seconds (seconds).
            countdown = (int) (time - deadline2) / 1000;
            seconds = (int) (startTime2 - time) / 1000;
            updateProgress();
        }
    }

    static void animateTiles() {
        // k is the number of frames elapsed since lastDropTime, at 8 frames per 800 ms. For
        // example, 400 ms gives k = 4.
        float k = (now - lastDropTime) / 800.0F * 8.0F;
        for (int q = 0; q < 8; q++) {
            for (int q2 = 0; q2 < 8; q2++) {
                if (cells[q][q2].type == 15) {
                    cells[q][q2].frameCount = 8;
                    cells[q][q2].type = 15;
                    cells[q][q2].frameTime = now;
                    if (cells[q][q2].frame >= 0.0F && cells[q][q2].frame < cells[q][q2].frameCount) {
                        // texture coordinates of the current animation frame
                        float q4 = (float) (int) (cells[q][q2].frame + 0.5) / cells[q][q2].frameCount;
                        float q5 = (float) (q4 + 1.0 / cells[q][q2].frameCount);
                        SpriteDrawer.drawSprite(tileTypes[cells[q][q2].type], cells[q][q2].x, cells[q][q2].y, 45.0F, 45.0F, q4, 0.0F, q5, 1.0F, 0.5F, 0.5F);
                        BitmapFont font = FontManager.titleFont;
                        String text = "" + cells[q][q2].label;
                        font.drawText(5, text, cells[q][q2].x + 12.0F, cells[q][q2].y + 12.0F, 200.0F, 100.0F, 0.3F, -4.0F, -1, 255.0F, 0);
                    }
                    cells[q][q2].frame += k;
                    cells[q][q2].frameTime = now;
                    if (cells[q][q2].frame < 0.0F) cells[q][q2].frame = 0.0F;
                    // The frame wraps to 0 once it reaches the last frame index, so the animation
                    // loops.
                    if (cells[q][q2].frame >= cells[q][q2].frameCount - 1) {
                        cells[q][q2].frame = 0.0F;
                        cells[q][q2].frameTime = now;
                    }
                }
            }
        }
    }

    public static int nextPositiveRandom() {
        int v = random.nextInt();
        if (v >= 0) return v;
        return -v;
    }

    static void loadLevel() {
        now = System.currentTimeMillis();
        gameMode = getMode();
        // Converts minutes to seconds, so a value of 3 gives 180.
        maxTime = GameActivity.getCurrentMode() * 60;
        showHint = false;
        setPaused(false);
        comboSize = 1;
        chain = 1;
        cellIndexY = 1;
        detailText = "";
        statusText = "";
        for (int i = 0; i < 8; i++) {
            collected[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            timers[i] = 0L;
        }
        totalBonus = 0;
        bonusLevel = 0;
        if (gameMode == 6) {
            lastError = "Swipedv1.0.0_cl_game";
        }
        if (gameMode == 8) {
            lastError = "Swipedv1.0.0_sp_game";
        }
        if (gameMode == 9) {
            lastError = "Swipedv1.0.0_tm_game";
        }
        if (gameMode == 10) {
            lastError = "Swipedv1.0.0_cn_game";
        }
        if (gameMode == 7) {
            lastError = "Swipedv1.0.0_gm_game";
        }
        // Stored level defaults to 1 when no saved game exists.
        level = prefs2.getInt(lastError + String.valueOf(0), 1);

        int sp1 = level - 1;
        level = sp1;

        barMax = 100;
        // The bar grows by 10 per level, so level 3 gives 120.
        barMax = sp1 * 10 + 100;

        level = sp1 + 1;

        chain = 1;
        comboSize = 1;
        cellIndexY = 1;

        // Mode 10 never restores a saved board or scores and keeps whatever cells already hold.
        if (gameMode != 10) {

            bonusPenalty = prefs2.getInt(lastError + String.valueOf((1)), 0);

            score = prefs2.getInt(lastError + String.valueOf((2)), 0);

            extraScore = prefs2.getInt(lastError + String.valueOf((3)), 0);

            movesMade = prefs2.getInt(lastError + String.valueOf((4)), 0);

            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    cells[q][q2].x = columnCenter(q2);
                    cells[q][q2].y = columnCenterX(q);
                    cells[q][q2].frameCount = 8;
                    cells[q][q2].frame = -1.0F;
                    cells[q][q2].offsetX = 0.0F;
                    cells[q][q2].offsetY = 0.0F;
                    cells[q][q2].moveX = 0;
                    cells[q][q2].moveY = 0;
                    cells[q][q2].locked = false;
                    int h = nextPositiveRandom();
                    h %= (7);
                    // Variant is always in the range 2 to 8 here.
                    cells[q][q2].variant = h + 2;
                    cells[q][q2].selected = false;
                    cells[q][q2].matched = false;
                    cells[q][q2].exploding = false;
                    cells[q][q2].delay = 0;
                    cells[q][q2].removing = false;
                    cells[q][q2].highlighted = false;
                    cells[q][q2].falling = false;
                    cells[q][q2].dropped = false;
                    cells[q][q2].frameTime = 0.0;
                    cells[q][q2].state = 0;
                    pairSlots[q][q2] = -1;
                }
            }

            // saved values follow the first five keys in a fixed order
            int a = 5;

            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    cells[q][q2].type = prefs2.getInt(lastError + String.valueOf((a)), 0);
                    if (cells[q][q2].type == 21) {
                        cells[q][q2].frameCount = 8;
                        cells[q][q2].frame = 0.0F;
                        cells[q][q2].frameTime = now;
                    }
                    if (cells[q][q2].type == 15) {
                        cells[q][q2].frameCount = 8;
                        cells[q][q2].frame = 0.0F;
                        cells[q][q2].frameTime = now;
                    }
                    a++;
                }
            }

            for (int q = 0; q < 8; q++) {
                for (int q2 = 0; q2 < 8; q2++) {
                    if (prefs2.getInt(lastError + String.valueOf((a)), 0) == 1) {
                        cells[q][q2].locked = true;
                        cells[q][q2].frameCount = 4;
                        cells[q][q2].frame = 0.0F;
                        cells[q][q2].frameTime = now;
                    }
                    a++;
                }
            }

            if (gameMode == 6) {
                editor.putInt("Swipedv1.0.0_gameexit", 6);
                seconds = baseTime;
                levelTarget = 100;
            }
            if (gameMode == 8) {
                editor.putInt("Swipedv1.0.0_gameexit", 8);
                seconds = 0;
                int lv = level;
                levelTarget = lv * 50;
                // Grows by a factor of 1.4 per level, so level 1 gives 70 and level 3 gives 137.
                // This is the score lost per elapsed second in updateTimer.
                cellSize2Count = (int) (Math.pow(1.4, lv) * 50.0);
            }
            if (gameMode == 9) {
                // Time Mode
                editor.putInt("Swipedv1.0.0_gameexit", 9);
                // Mode 9 always uses level 6's configuration. Its seconds are replaced below by
                // the saved value and then copied into maxTime.
                level = 6;
                seconds = maxTime;
                levelTarget = 100;
            }
            if (gameMode == 7) {
                editor.putInt("Swipedv1.0.0_gameexit", 7);
                seconds = baseTime;
                levelTarget = 100;
            }
            // The gameexit mode is committed before the rest of the saved values are read.
            editor.commit();

            bonusA = 0;
            bonusD = 0;
            bestStreak = 0;
            for (int i = 0; i < 8; i++)
                tileFlag[i] = -1;
            for (int i = 0; i < 8; i++) {
                tileFlag[i] = prefs2.getInt(lastError + String.valueOf((a)), 0);
                a++;
            }

            hintCol = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            bombCount = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            levelBest = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            bonusState = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            bonusZ = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bestBonus = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            seconds = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            cellIndexW = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bonusA = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bonusD = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bonusB = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bonusC = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bestStreak = prefs2.getInt(lastError + String.valueOf((a)), 0);
            a++;

            bonusRound = prefs2.getInt(lastError + String.valueOf((a)), 0);

            a++;

            if (gameMode == 7) {
                int lv;

                // Levels 1 to 15 map to config 0 to 14, and higher levels reuse config 14.
                if (level < 16) {
                    lv = level - 1;
                } else {
                    lv = 14;
                }

                for (int i = 0; i < 5; i++) {
                    goals[i][1] = levelConfigs[lv].goalTargets[i];
                    totalBonus += goals[i][1];
                }

                for (int i = 0; i < 5; i++) {
                    goals[i][0] = prefs2.getInt(lastError + String.valueOf((a)), 0);
                    a++;
                }

                int goalIndex = 0;
                // Goals are matched against the tile flags in order. goalIndex advances only when
                // the next goal's id appears in tileFlag and that goal has a positive target.
                // Goals in a different order from tileFlag are therefore not counted in
                // bonusLevel.
                for (int i = 0; i < 8; i++) {
                    collected[i] = prefs2.getInt(lastError + String.valueOf((a)), 0);
                    a++;
                    if (goalIndex < 5) {
                        if (tileFlag[i] == goals[goalIndex][0]
                                && goals[goalIndex][1] > 0) {
                            bonusLevel += collected[i];
                            goalIndex++;
                        }
                    }
                }
            }
        }

        outOfPlay = false;
        countdown = 0;
        bonusPoints = 11;
        bonusCount = 0;
        bonusTime = 80;
        penaltyCount = 0;
        cellsCleared = 0;
        lastMatchType = -1;
        gamePhase = 0;
        hintTimer = 0;
        hintStep = 0;
        selectedTile = -1;
        swipeStartX = 0.0F;
        swipeStartY = 0.0F;
        aiSwap = false;
        pendingClears = 0;
        selectedIndex = -1;
        // -1 marks an empty hint slot and no selection.
        hintCells[0][0] = -1;
        hintCells[0][1] = -1;
        hintCells[1][0] = -1;
        hintCells[1][1] = -1;
        hintRow = -1;
        hintCol2 = -1;
        secondHintRow2 = -1;
        secondHintCol2 = -1;
        boolean hintSetting = GameActivity.getSettingEnabled0();
        if (hintSetting)
            displayHint = true;
        else
            displayHint = false;

        boolean adsSetting = GameActivity.getSettingEnabled1();
        if (adsSetting)
            bannerView = true;
        else
            bannerView = false;

        boolean bcSetting = GameActivity.getSettingEnabled2();
        if (bcSetting)
            bannerView2 = true;
        else
            bannerView2 = false;

        // bonusRound ends up following this setting, whatever value was restored above.
        boolean bcSetting2 = GameActivity.getSettingEnabled3();
        if (bcSetting2)
            bonusRound = 1;
        else
            bonusRound = 0;

        // The remaining counts and done flags of all 15 configs are reset to their full goals, not
        // just the current level's.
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
        // Whatever seconds holds now, restored or mode default, becomes the base time. In mode 9
        // it also becomes the time limit.
        int startSeconds = baseTime = seconds;
        if (gameMode == 9) {
            maxTime = startSeconds;
        }
        int lvje;
        if (level < 16) {
            lvje = level - 1;
        } else {
            lvje = 14;
        }
        bestScore = levelConfigs[lvje].parScore;
        levelBonus = levelConfigs[lvje].bonus;
        cellCount = levelConfigs[lvje].firstGoal;
        cellWidth = levelConfigs[lvje].secondGoal;
        cellHeight = levelConfigs[lvje].thirdGoal;
        cellGap = levelConfigs[lvje].fourthGoal;
        currentLevel = lvje;

        // The +1 keeps the divisor above zero when all four goals are 0. For example, barMax 120
        // with goals 10, 10, 5 and 4 gives 120 / 30 = 4.
        levels = levelY = barMax / (cellCount + cellWidth + cellHeight + cellGap + 1);

        scrollOffset = 0.0F;

        for (int i = 0; i < 300; i++) {
            if (particles[i].active) {
                particles[i].active = false;
            }
        }

        caseCounter = 0;
        comboActive = false;
        noMovesLeft = false;
        swapping = false;
        timeUp = false;
        canDrop = true;
        isScrolling = false;
        hintShown = false;
        frozen = false;
        dragging = false;
        cascading = false;
        isDragging = false;
        moveAi = false;
        canInput = true;
        hintPending = false;
        timerPaused = false;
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

        if (gameMode == 8) {
            // Cycles with period 9. Mode 8 counts down from 8 to 0 (level 1 gives 8, level 10
            // gives 8 again), while the other modes count up from 0 to 8.
            streakCount = 0 + (8 - ((level - 1) % 9));
        } else if (gameMode == 9) {
            streakCount = 0 + (cellIndexW);
        } else {
            streakCount = 0 + ((level - 1) % 9);
        }
        levelStartTime = System.currentTimeMillis();
        lastHintTime = System.currentTimeMillis();
        eventTime = System.currentTimeMillis();
        layoutTiles();
        // All timing references start from the now captured at the top of loadLevel, not from the
        // later currentTimeMillis calls.
        long time = now;
        deadline2 = time;
        lastCheck = time;
        // deadline starts 60 ms before now, shifted by timeOffset.
        deadline = time - 60L + timeOffset;
        lastMoveTime = time;
        lastSwipeTime = time;
        lastDropCheck = time;
        tmReferenceTime = time;
        countdown = 0;
        comboCount = 0;
        if (gameMode == 7) {
            SpriteDrawer.addSpriteFile(-1770283475, "sw_scoretab.png", false, -2.0F, 0.0F, 320.0F, 87.0F, 0.0F, 0.0F, 0.65F, 1.0F, 0.0F, 0.0F);
        } else {
            SpriteDrawer.addSprite(-1770283475, 2.0303052E09F, false, -2.0F, 0.0F, 96.0F, 87.0F, 0.0F, 0.0F, 0.19F, 1.0F, 0.0F, 0.0F);
            SpriteDrawer.addSprite(-1770283475, 2.0303052E09F, false, 150.0F, 0.0F, 170.0F, 87.0F, 0.66F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F);
        }
        // Progress is computed only after the tiles are laid out and all counters are reset.
        updateProgress();
        computeBounds();
    }

    static void layoutTiles() {
        deadline2 = now;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells[i][j].x = columnCenter(j);
                cells[i][j].y = columnCenterX(i);
            }
        }
    }

    public static void saveProgress() {
        // Nothing is written while the board is animating or in an end or transition state, so a
        // save never captures a half-resolved board.
        if (animating || levelWin || levelLost || gameOver || timeUp || noMovesLeft || shuffling || bombActive || levelClear || showScore) {
            return;
        }
        if (gameMode == 6) {
            lastError = "Swipedv1.0.0_cl_game";
        } else if (gameMode == 8) {
            lastError = "Swipedv1.0.0_sp_game";
        } else if (gameMode == 9) {
            lastError = "Swipedv1.0.0_tm_game";
        } else if (gameMode == 10) {
            lastError = "Swipedv1.0.0_cn_game";
        } else if (gameMode == 7) {
            lastError = "Swipedv1.0.0_gm_game";
        } else {
            // An unknown mode returns before any key is written, and the gamestate and gameexit
            // keys are left untouched.
            return;
        }

        editor.putInt(lastError + String.valueOf((0)), level);

        editor.putInt(lastError + String.valueOf((1)), bonusPenalty);

        editor.putInt(lastError + String.valueOf((2)), score);

        editor.putInt(lastError + String.valueOf((3)), extraScore);

        editor.putInt(lastError + String.valueOf((4)), movesMade);

        // Must follow the exact key order loadLevel reads: types from key 5, lock flags from 69,
        // tile flags from 133, then the single values from 141. Shifting one entry misreads every
        // later key.
        int m3 = 5;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                editor.putInt(lastError + String.valueOf((m3)), cells[y][x].type);
                m3++;
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                boolean t6 = false;
                if (cells[y][x].locked)
                    t6 = true;
                // Stored as 1 or 0 because the loader treats only 1 as locked.
                if (t6) {
                    editor.putInt(lastError + String.valueOf((m3)), 1);
                } else {
                    editor.putInt(lastError + String.valueOf((m3)), 0);
                }
                m3++;
            }
        }

        for (int i = 0; i < 8; i++) {
            editor.putInt(lastError + String.valueOf((m3)), tileFlag[i]);
            m3++;
        }

        editor.putInt(lastError + String.valueOf((m3)), hintCol);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bombCount);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), levelBest);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusState);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusZ);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bestBonus);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), seconds);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), cellIndexW);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusA);

        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusD);
        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusB);
        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusC);
        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bestStreak);
        m3++;

        editor.putInt(lastError + String.valueOf((m3)), bonusRound);
        m3++;

        if (gameMode == 7) {
            for (int i = 0; i < 5; i++) {
                editor.putInt(lastError + String.valueOf((m3)), goals[i][0]);

                m3++;
            }
            for (int i = 0; i < 8; i++) {
                editor.putInt(lastError + String.valueOf((m3)), collected[i]);
                m3++;
            }
        }

        if (gameMode == 6) {
            editor.putInt("Swipedv1.0.0_cl_gamestate", 1);
        } else if (gameMode == 8) {
            editor.putInt("Swipedv1.0.0_sp_gamestate", 1);
        } else if (gameMode == 9) {
            editor.putInt("Swipedv1.0.0_tm_gamestate", 1);
        } else if (gameMode == 10) {
            editor.putInt("Swipedv1.0.0_cn_gamestate", 1);
        } else if (gameMode == 7) {
            editor.putInt("Swipedv1.0.0_gm_gamestate", 1);
        }

        // Records the mode of the last saved game alongside that mode's gamestate flag. commit
        // writes synchronously.
        editor.putInt("Swipedv1.0.0_gameexit", gameMode);
        editor.commit();
    }

}
