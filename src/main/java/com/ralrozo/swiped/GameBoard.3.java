package com.ralrozo.swiped;

import app.game.AppContext;
import app.game.FontManager;
import app.game.SoundManager;
import app.game.SpriteData;
import graphics.SpriteDrawer;
import java.util.Random;

public class GameBoard {
    static int level;
    public static int roundMatches;
    static int seconds;
    public static int roundBonuses;
    public static int barMax;
    public static int roundSpecials;
    public static int baseTime;
    public static int comboCount;
    public static float animSpeed;
    public static int chainCount;
    public static int hintCount;
    public static int movesMade;
    public static boolean isGameOver;
    public static int gameState;
    public static int selectedRow;
    static Particle[] particles;
    public static int selectedCol;
    public static int bestStreak;
    private static int bombCount;
    public static int targetRow;
    public static long lastTime2;
    public static int targetCol;
    public static int moveCount;
    public static int score;
    public static int pendingScore;
    public static int extraScore;
    public static boolean gameOver;
    public static int bonusScore;
    public static boolean gameOverPending;
    public static boolean inputEnabled;
    public static boolean hasBonus;
    public static boolean clearing;
    public static boolean resolving;
    public static boolean cascading;
    public static boolean isFrozen;
    public static long lastDropTime;
    public static long lastFrameTime2;
    public static boolean soundOn2;
    public static long deadline2;
    public static long gameOverStartTime;
    private static int boardOffsetY;
    public static long cellTimer;
    public static long now;
    public static int totalMatches;
    static long lastPulse;
    public static long startTime2;
    public static int totalCombos;
    public static long sessionStart;
    public static boolean isDropping;
    public static int totalBonuses;
    public static float baseSize;
    public static boolean canInput;
    public static int totalSpecials;
    public static float baseWidth;
    public static long lastCheck;
    public static boolean isScrolling;
    public static float clearDelay;
    public static int clearCountdown;
    public static long elapsedTime;
    public static boolean dragging;
    private static String statusText;
    private static int pulseCount;
    public static long lastHintTime;
    public static int gameMode;
    public static long pauseStart;
    public static boolean animating2;
    public static long pauseTotal;
    public static boolean showHint;
    public static boolean animDone;
    public static int hintTile;
    public static boolean hintShown2;
    static int maxTime;
    public static boolean frozen;
    public static boolean hasAds;
    static Random random;
    public static int swipeSoundCount;
    public static int bonusCounter;
    public static int hintsOff;
    static int dragStartX;
    static int dragStartY;
    public static int longestChain;
    static int dragEndX;
    public static int bestChain;
    public static int roundCombos;
    static int[] levelGoals;
    static SpriteData[][] cells;
    static SpriteData[][] backupTiles;
    static Effect[] effects;
    static int[][] matchMap;
    static int touchX;
    static int touchY;
    static int[] spriteIds;
    public static int swapCount;
    public static int selectedType;
    static int[] gemCounts;
    static int[] tileTypes;
    static int dragEndY;
    public static int[] levelScores;
    public static int[][] levelGoalTable;
    public static int[][] gemGoalTable;
    public static int levelSpecial;
    public static int bonusPenalty;
    public static int[] collected;
    public static int[][] goals;

    static void animateGems() {
        // Speed grows with the time since startTime2 and is capped at 10. For example, 40 ms gives
        // 40 / 20 * 3.5 = 7, and 60 ms gives 10.5, which is capped to 10.
        float accel = (float) (now - startTime2) / 20f * 3.5f;
        if (accel > 10) {
            accel = 10;
        }

        // Reset particles
        for (int i = 0; i < 300; i++) {
            // particles must hold at least 300 entries.
            if (particles[i].active) {
                particles[i].active = false;
            }
        }

        // Move gems
        boolean allStopped = true;
        // cells must be at least 8 by 8, and every entry must be non-null.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].visible) {
                    float size0 = baseSize;
                    float endX = cells[i][j].radius;
                    float endY = cells[i][j].mass;
                    float startX = cells[i][j].startX;
                    float startY = cells[i][j].startY;
                    // Start and end must differ. With dist 0 the float divisions below give NaN or
                    // infinity instead of throwing.
                    float dist = (float) Math.sqrt((startX - endX) * (startX - endX)
                            + (startY - endY) * (startY - endY));

                    float stepX = (cells[i][j].radius - cells[i][j].startX);
                    float stepY = (cells[i][j].mass - cells[i][j].startY);
                    // Moves along the unit vector toward the end point by accel units per frame.
                    cells[i][j].offsetX += stepX / dist * accel;
                    cells[i][j].offsetY += stepY / dist * accel;

                    float startXPos = cells[i][j].radius;
                    float startYPos = cells[i][j].mass;
                    float curX = cells[i][j].offsetX;
                    float curY = cells[i][j].offsetY;
                    float newDist = (float) Math.sqrt((curX - startXPos) * (curX - startXPos)
                            + (curY - startYPos) * (curY - startYPos));
                    // newDist is the distance left to the end point (radius, mass). The arrival
                    // test below holds when newDist is within 5 of zero, or when newDist exceeds
                    // targetY.
                    float remaining = cells[i][j].targetY - newDist;
                    // Maps progress to 0..90 degrees (in radians, using 3.14) measured from the
                    // end point, so the gem grows as it nears its target. Halfway gives 45 degrees
                    // and about 0.707 of baseSize; at the start cos is close to zero.
                    float angle = newDist * 90f / dist * 3.14f / 180f;
                    float scale = size0 * (float) Math.cos(angle);
                    if (scale > baseSize) {
                        scale = baseSize;
                    }
                    cells[i][j].width = SpriteDrawer.scaleWidth(scale);
                    cells[i][j].height = SpriteDrawer.scaleHeight(scale);

                    // Gem has arrived (or overshot): restore its size and stop moving it
                    if ((remaining >= cells[i][j].targetY - 5
                            && remaining <= cells[i][j].targetY + 5)
                            || remaining < 0.0F) {
                        cells[i][j].width = baseWidth;
                        cells[i][j].height = clearDelay;
                        cells[i][j].visible = false;
                    }

                    // allStopped stays true only when no cell was visible at the start of this
                    // frame, so the refill waits one extra frame after the last gem lands.
                    allStopped = false; // at least one gem was still moving this frame
                }
                // Every cell is drawn, moving or not, so landed gems stay on screen at their final
                // offset.
                drawTile(cells[i][j].typeId, cells[i][j].offsetX, cells[i][j].offsetY,
                        cells[i][j].width, cells[i][j].height, 0.5f, 0.5f);
            }
        }

        if (now - lastDropTime > 0.001) {
            lastDropTime = System.currentTimeMillis();
        }

        // Once every gem has stopped, refill the board for the next round
        if (isGameOver && allStopped) {
            // Cleared first so the refill below runs only once per finished animation.
            isGameOver = false;

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    cells[i][j].enabled = false;
                    // For a non-negative draw, typeId is 0..6, so maxHealth ranges from 2 to 8.
                    int typeId = nextPositiveRandom() % 7;
                    cells[i][j].maxHealth = typeId + 2;
                    cells[i][j].active = false;
                    // The end point is zeroed and the start is set to the grid centre. With
                    // visible false, no cell moves until it is set up again.
                    cells[i][j].radius = 0.0F;
                    cells[i][j].mass = 0.0F;
                    cells[i][j].startX = columnCenter(j);
                    cells[i][j].startY = columnCenterX(i);
                    cells[i][j].state = 0;
                    cells[i][j].level = 0;
                    cells[i][j].locked = false;
                    cells[i][j].solved = false;
                    cells[i][j].frameCount = 0;
                    cells[i][j].angle = -1.0F;
                    cells[i][j].paused = false;
                    cells[i][j].lives = 8;
                    cells[i][j].lastTime = 0.0;
                    cells[i][j].tick = 0;
                    cells[i][j].hidden = false;
                    cells[i][j].selected = false;
                    cells[i][j].visible = false;
                    cells[i][j].finished = false;
                }
            }

            // Modes 6, 8 and 9 save progress after the refill. Mode 10 also resets seconds.
            if (gameMode == 6 || gameMode == 9 || gameMode == 8) {
                saveProgress();
            } else if (gameMode == 10) {
                saveProgress();
                seconds = 0;
            }
        }

        lastFrameTime2 = now;
    }

    private static void tickMoveTimer() {
        // Plays one swipe sound per call while the count is positive. elapsed is whole
        // milliseconds, so any gap of 1 ms or more passes the test.
        if (swipeSoundCount <= 0) {
            return;
        }

        long elapsed = now - lastHintTime;
        if (elapsed > 0.05) {
            lastHintTime = now;
            swipeSoundCount--;
            if (soundOn2) {
                SoundManager.playSound(R.raw.gemswiped_sud);
            }
        }
    }

    /**
     * Modes 6, 7 and 8 unlock Master at level 11 and Legend at 15. Mode 10 has only Legend. At
     * level 15 or above, both unlocks are requested in the same call.
     */
    static void showMasterAchievements() {
        if (gameMode == 6) {
            if (level >= 11) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.ClassicMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.ClassicLegend), false, 0);
            }
        } else if (gameMode == 7) {
            if (level >= 11) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.GemManiaMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.GemManiaLegend), false, 0);
            }
        } else if (gameMode == 8) {
            if (level >= 11) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.ScorepanicMaster), false, 0);
            }
            if (level >= 15) {
                GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.ScorepanicLegend), false, 0);
            }
        } else if (gameMode == 10 && level >= 15) {
            GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.continuousLegend), false, 0);
        }
    }

    /**
     * Mode 6 submits nothing. Mode 8 submits bestStreak instead of score. Mode 9 picks the board
     * by maxTime, and any other duration falls back to the 30-minute board with no achievement.
     */
    static void reportTimeScore() {
        if (gameMode == 6) {
            return;
        } else if (gameMode == 7) {
            GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.GemMania), score);
        } else if (gameMode == 8) {
            GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.ScorePanic), bestStreak);
        } else if (gameMode == 9) {
            if (maxTime == 60) {
                GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.Time_Min1), score);
                if (score >= 25000) {
                    GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.tim_1minmaster), false, 0);
                }
            } else if (maxTime == 300) {
                GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.Time_Min5), score);
                if (score >= 100000) {
                    GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.tim_5minmaster), false, 0);
                }
            } else if (maxTime == 600) {
                GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.Time_Min10), score);
                if (score >= 200000) {
                    GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.tim_10minmaster), false, 0);
                }
            } else if (maxTime == 1800) {
                GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.Time_Min30), score);
                if (score >= 500000) {
                    GameActivity.getAdManager().unlockAchievement(AppContext.getContext().getString(R.string.tim_30minmaster), false, 0);
                }
            } else {
                GameActivity.getAdManager().submitScore(AppContext.getContext().getString(R.string.Time_Min30), score);
            }
        }
    }

    static void updateGemTimers() {
        // Frame advance is elapsed ms / 100. For example, 50 ms moves 0.5 frames.
        float speed = (float) (now - startTime2) / 800f * 8f;

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (cells[i][j].typeId == 21) {
                    // lives is forced to 8 every frame, so this sprite always uses an 8-frame
                    // strip.
                    cells[i][j].lives = 8;
                    cells[i][j].lastTime = now;

                    // A freshly reset cell has angle -1, so it is skipped on its first frame. The
                    // clamp below then brings it to 0.
                    if (cells[i][j].angle >= 0 && cells[i][j].angle < cells[i][j].lives) {
                        // Rounds angle to the nearest frame of an 8-frame strip. Angle 2.6 picks
                        // frame 3, so u runs from 0.375 to 0.5.
                        float u0 = (float) (int) (cells[i][j].angle + 0.5) / cells[i][j].lives;
                        float u1 = (float) (u0 + 1.0 / cells[i][j].lives);
                        SpriteDrawer.drawRegion(spriteIds[cells[i][j].typeId], cells[i][j].startX, cells[i][j].startY - 5,
                                50.0f, 50.0f,
                                u0, 0.0f, u1, 1.0f, 0.5f, 0.5f);
                        FontManager.titleFont.drawText(5, "" + cells[i][j].kind, cells[i][j].startX + 12, cells[i][j].startY + 12, 200.0f, 100.0f, 0.3f, -4.0f, -1, 255.0f, 0);
                    }

                    cells[i][j].angle += speed;
                    cells[i][j].lastTime = now;

                    if (cells[i][j].angle < 0.0F) {
                        cells[i][j].angle = 0.0F;
                    }

                    // Wraps at lives - 1. Rounding still shows the last frame while angle is
                    // between 6.5 and 7.
                    if (cells[i][j].angle >= cells[i][j].lives - 1) {
                        cells[i][j].angle = 0.0F;
                        cells[i][j].lastTime = now;
                    }
                }
            }
        }
    }

    /**
     * Per-frame update. now and startTime2 must be stored first, because the timers and animations
     * here and in animateGems read them.
     */
    static void update(long currentTime, long startTime) {
        now = currentTime;
        startTime2 = startTime;

        // Pause once more than 7 s have passed since the last pulse
        if (currentTime - lastPulse > 7000L && boardOffsetY <= 0 && !isGameOver && !gameOverPending && !clearing) {
            // Incrementing boardOffsetY stops this from firing again while it stays above zero.
            setPaused(true);
            bombCount = 0;
            boardOffsetY++;
        }

        if (!hintShown2 && !frozen) {
            if (inputEnabled) {
                if (gameMode == 9) {
                    // The deadline includes one extra second. With maxTime 60 it is now + 61000
                    // ms. inputEnabled is cleared below, so this runs once per start.
                    cellTimer = now + maxTime * 1000 + 1000L;
                    seconds = maxTime;
                } else {
                    cellTimer = now + baseTime * 1000 + 1000L;
                }
                inputEnabled = false;
            }

            if (isDropping) {
                // While dropping, the deadline is rebuilt every frame from seconds, which holds
                // the remaining time fixed.
                cellTimer = now + seconds * 1000;
            }

            // Classic and continuous modes: level complete once the score target is reached
            if ((gameMode == 6 || gameMode == 10) && gameState == 11
                    && extraScore > 0 && score - bonusPenalty >= levelSpecial) {
                if (!GameRenderer.touchReleased) {
                    GameRenderer.touchReleased = true;
                }
                // Completion waits until no match, cascade or animation flag is set, so the end
                // screen never starts mid-move. bonusCounter records the seconds left at that
                // point.
                if (!resolving && !cascading && !animDone && !animating2) {
                    bonusCounter = seconds;
                    if (!gameOverPending && !clearing) {
                        gameOverPending = true;
                        gameOverStartTime = now;
                        resolving = false;
                        cascading = false;
                        isFrozen = false;
                        for (int i = 0; i < 8; i++) {
                            for (int j = 0; j < 8; j++) {
                                // Each cell starts at its grid slot (column * 40 + 20, row * 40 +
                                // 100) and flies to (160, 240). Row 0, column 0 starts at (20,
                                // 100). visible = true hands the cell to animateGems. This block
                                // is repeated for each end condition, so keep the copies in step.
                                cells[i][j].radius = 160.0F;
                                cells[i][j].mass = 240.0F;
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
                        if (soundOn2) {
                            SoundManager.playSound(R.raw.closing_screen_sud);
                        }
                    }
                }
            }

            // Gem Mania: level complete once five collection goals are met
            if (gameMode == 7 && gameState == 11 && extraScore > 0) {
                int goalsMet = 0;
                // A goal counts once per tileTypes entry with its type. Goals with a negative type
                // are skipped, so reaching five needs five active goals that are met.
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
                    // showHint is never cleared here, so once the goals are met the level-complete
                    // path keeps being taken.
                    showHint = true;
                }

                if (showHint) {
                    if (!GameRenderer.touchReleased) {
                        GameRenderer.touchReleased = true;
                    }
                    if (!resolving && !cascading && !animDone && !animating2) {
                        bonusCounter = seconds;
                        if (!gameOverPending && !clearing) {
                            gameOverPending = true;
                            // Only Gem Mania copies pendingScore into bonusScore and calls
                            // updateProgress before the end animation.
                            bonusScore = pendingScore;
                            updateProgress();
                            gameOverStartTime = now;
                            resolving = false;
                            cascading = false;
                            isFrozen = false;
                            for (int i = 0; i < 8; i++) {
                                for (int j = 0; j < 8; j++) {
                                    cells[i][j].radius = 160.0F;
                                    cells[i][j].mass = 240.0F;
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
                            if (soundOn2) {
                                SoundManager.playSound(R.raw.closing_screen_sud);
                            }
                        }
                    }
                }
            }

            // Mode 8 ends when movesMade reaches barMax, but only once no animation is running.
            if (movesMade >= barMax && gameMode == 8 && gameState == 11
                    && !resolving && !cascading && !animDone && !animating2 && !gameOverPending && !clearing) {
                gameOverPending = true;
                gameOverStartTime = now;
                resolving = false;
                cascading = false;
                isFrozen = false;
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        cells[i][j].radius = 160.0F;
                        cells[i][j].mass = 240.0F;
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
                if (soundOn2) {
                    SoundManager.playSound(R.raw.closing_screen_sud);
                }
            }

            // While paused or ending, deadline2 is kept one below lastCheck and the sound, ads,
            // bonus and hint settings are re-read every frame.
            if (hintShown2 || frozen || clearing || isGameOver || gameOverPending) {
                lastFrameTime2 = lastCheck = now;
                deadline2 = lastCheck - 1;

                soundOn2 = GameActivity.isSoundEnabled();
                hasAds = GameActivity.isAdsEnabled();
                hasBonus = GameActivity.isBonusEnabled();
                hintsOff = GameActivity.isHintsDisabled() ? 1 : 0;
            }

            if (dragging) {
                // While dragging, this holds the whole seconds since lastTime2.
                deadline2 = (now - lastTime2) / 1000L;
            }

            if (gameState == 11) {
                // Check if time ran out
                if (!resolving && !cascading && !animDone && !animating2) {
                    if (gameMode == 8 && gameState == 11 && score <= -1000) {
                        extraScore = 0;
                    }
                    // Integer division truncates toward zero, so this test passes only once the
                    // deadline is at least a full second past; the modes below use <= 0 and end as
                    // soon as under a second remains (999 ms left gives 0).
                    if (gameMode == 9 && gameState == 11 && (cellTimer - now) / 1000L < 0L) {
                        extraScore = 0;
                    }
                    if (gameMode == 6 && (cellTimer - now) / 1000L <= 0L && score - bonusPenalty < levelSpecial) {
                        extraScore = 0;
                    }
                    if (gameMode == 10 && (cellTimer - now) / 1000L <= 0L && score - bonusPenalty < levelSpecial) {
                        extraScore = 0;
                    }
                    if (gameMode == 7 && (cellTimer - now) / 1000L <= 0L && !showHint) {
                        extraScore = 0;
                    }
                }

                // Game over when extraScore <= 0
                if (extraScore <= 0 && !gameOverPending && !clearing) {
                    gameOverPending = true;
                    gameOverStartTime = now;
                    resolving = false;
                    cascading = false;
                    isFrozen = false;
                    // Round counters are added to the totals only here, once per game over,
                    // because gameOverPending blocks a second entry.
                    totalMatches += roundMatches;
                    totalCombos += roundCombos;
                    totalBonuses += roundBonuses;
                    totalSpecials += roundSpecials;
                    if (longestChain > bestChain) {
                        bestChain = longestChain;
                    }
                    // Continuous mode (10) keeps its saved state after game over; every other mode
                    // clears it.
                    if (gameMode != 10) {
                        clearSavedState();
                    }
                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            cells[i][j].radius = 160.0F;
                            cells[i][j].mass = 240.0F;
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
                    if (soundOn2) {
                        SoundManager.playSound(R.raw.closing_screen_sud);
                    }
                }

                // Allow input when ready
                if (extraScore > 0 && !resolving && !clearing && !cascading
                        && !gameOverPending && !isFrozen && isScrolling) {
                    canInput = true;
                    isScrolling = false;
                }

                // Clearing ends only after clearCountdown drops below zero.
                if (clearCountdown < 0 && clearing) {
                    clearing = false;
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
            cellTimer = now + seconds;
        }

        // While clearing or ending, the deadline is pushed forward every frame, so the countdown
        // cannot expire during those screens.
        if (clearing || isGameOver || gameOverPending) {
            if (gameMode == 9) {
                cellTimer = now + maxTime * 1000 + 1000L;
            } else {
                cellTimer = now + baseTime * 1000 + 1000L;
            }
        }

        // This runs every frame, even while paused or ending, so queued swipe sounds still play
        // out.
        tickMoveTimer();
    }
}
