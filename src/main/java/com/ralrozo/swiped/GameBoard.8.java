package com.ralrozo.swiped;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import app.game.AppContext;
import app.game.FontManager;
import app.game.SoundManager;
import app.game.SpriteData;
import render.SpriteDrawer;
import java.util.Random;

public class GameBoard {
    static int levelNumber, timeRemaining, cursorRow, cursorCol, comboStep;
    static int waveIndex, touchX, touchY, cascadePending, boardRows, boardCols, swipeDistance;
    public static int magicianCount, hintX, dropCount, fillCount, movesMade, gameState, matchTotal;
    public static int survivalScore, lineCount, moveLimit, nextLevelScore, totalScore, levelOutcome, bonusScore;
    public static int bestRally, bestMagician, bestMiniWitch;
    public static int gamePhase, gameMode, jewelIndex, activeCount, levelScore, timeBonusRate, timeBonusScore;
    public static int shuffleCount, gemsMatched, lastCol, miniWitchCount, selectedGemType;
    public static int targetScore, rowOffset, colOffset;
    public static int cellIndexX, cellIndexY;
    public static float effectAlpha, barWidth, cellSize2, boardOffsetX, boardOffsetY, barScale, tileY2;
    private static float progressLevel;
    public static boolean bigBrother, displayed, levelEnding, popupActive, updatePending, cascadeActive, boardLocked;
    public static boolean soundOn2, boardReady, finished, pendingCheck, showHint, panelAnimating, inputLocked;
    public static boolean shifting, comboCheckPending, keyPressed, isRestart, gameActivated, inGamePause;
    static boolean nameEntryActive;
    private static boolean fallingStarted;
    public static long lastFrameTime2, fallStartTime, now, startTime2, levelStartTime, pauseTime, idleTime;
    public static long lastScoreSoundTime;
    static Particle[] particles;
    static Bundle messageData;
    static SharedPreferences.Editor editor;
    private static String hzText;
    private static int frameIndex;
    static Random random;
    static int[] gemIds, spriteIds, backgroundIds, tileTypes;
    static SpriteData[][] cells, backupTiles;
    static LevelConfig[] levelConfigs;
    static int[][] boardLayout, cellRanks;
    public static int[] scoreHistory, pending;
    public static int[][] goals, chainCells, bonusDefinitions;
    public static long[] lastActivationTimes;

    static boolean resolveSwap() {
        int savedRow = cursorRow, savedCol = cursorCol;
        cursorRow = cursorCol = 0;
        if (pendingCheck == false) {
            int typeId = -1;
            for (int i = 0; i < activeCount; ++i) {
                int x = chainCells[i][0], y = chainCells[i][1];
                // Returning here leaves cells already processed in this loop cleared, with
                // movesMade already counted.
                if (x < 0 || y < 0) return false;
                typeId = cells[x][y].typeId;
                // The cleared gem's type is kept in level so animateFalling can still draw it
                // after typeId becomes -1.
                cells[x][y].level = cells[x][y].typeId;
                cells[x][y].typeId = -1;
                movesMade++;
            }
            // Uses the last cell of the chain, so activeCount must be at least 1. For a last cell
            // (2, 3) this gives tileY2 120, barScale 160 and hintX 120.
            tileY2 = chainCells[activeCount - 1][1] * 40;
            barScale = 80 + chainCells[activeCount - 1][0] * 40;
            hintX = (int) (barScale - 40.0F);
            lastCol = activeCount;
            if (typeId != -1) {
                // the bonus index is shared across all tile types and is not reset
                int bonusIndex = 0;
                for (int k = 0; k < 8; k++) {
                    if (typeId == tileTypes[k]) {
                        // Only the first matching tile type can earn bonusScore, because
                        // bonusIndex has reached 5 after it. Later matches still add to pending.
                        pending[k] += activeCount;
                        for (; bonusIndex < 5; ++bonusIndex) {
                            // Points are added while this type's running count is below the bonus
                            // threshold plus 5.
                            if (typeId == bonusDefinitions[bonusIndex][0] && bonusDefinitions[bonusIndex][1] > 0
                                    && pending[k] < bonusDefinitions[bonusIndex][1] + 5) {
                                bonusScore += activeCount;
                            }
                        }
                    }
                }
                for (int j = 0; j < 5; ++j) {
                    // Stamping now makes drawFrame blink this bonus icon for the next 2 s.
                    if (typeId == bonusDefinitions[j][0]) lastActivationTimes[j] = now;
                }
            }
            addMultiplierScore(activeCount);
            collapseColumns();
            refreshBoard();
            return true;
        } else {
            lastCol = activeCount;
            // The cursor cell was saved before the cursor was zeroed, so the special tile tapped
            // in selectTile is the one resolved.
            tapCell(cells[savedRow][savedCol].typeId, savedRow, savedCol);
            pendingCheck = false;
            return true;
        }
    }

    public static void startGame() {
        resetGame(isRestart);
        gameActivated = true;
        setMode(1);
    }

    static boolean selectTile(int row, int col) {
        // A gem of another type, or any gem after release, can join the chain only if it is a
        // special tile (15 or 21). The special tile then becomes the cursor.
        if (cells[row][col].typeId != selectedGemType || GameRenderer.touchReleased) {
            if (cells[row][col].typeId == 15 || cells[row][col].typeId == 21) {
                pendingCheck = true;
                cursorRow = row;
                cursorCol = col;
                // Returns false once the chain already holds kind + 1 cells, which ends the
                // selection while still recording this cell. chainCells is not bounds-checked
                // here.
                if (activeCount >= cells[row][col].kind + 1) {
                    chainCells[activeCount][0] = row;
                    chainCells[activeCount][1] = col;
                    ++activeCount;
                    cellIndexX = row;
                    cellIndexY = col;
                    if (soundOn2 && gameState != 12) {
                        SoundManager.stopSound(R.raw.gemswipedfall_sud);
                        SoundManager.playSound(R.raw.gemswipedfall_sud);
                    }
                    return false;
                }
                chainCells[activeCount][0] = row;
                chainCells[activeCount][1] = col;
                ++activeCount;
                cellIndexX = row;
                cellIndexY = col;
                if (soundOn2 && gameState != 12) {
                    SoundManager.stopSound(R.raw.gemswipedfall_sud);
                    SoundManager.playSound(R.raw.gemswipedfall_sud);
                }
                return true;
            }
            return false;
        } else {
            chainCells[activeCount][0] = row;
            chainCells[activeCount][1] = col;
            if (soundOn2 && gameState != 12) {
                SoundManager.stopSound(R.raw.gemswipedfall_sud);
                SoundManager.playSound(R.raw.gemswipedfall_sud);
            }
            int win = ++activeCount;
            cellIndexX = row;
            cellIndexY = col;
            // With a special tile armed, the chain stops exactly when it reaches that tile's kind
            // + 1 cells.
            if (pendingCheck && win == cells[cursorRow][cursorCol].kind + 1)
                return false;
            return true;
        }
    }


    static void clearSavedState() {
        // Unknown modes return without writing or committing, so the exit flag is left untouched
        // for them.
        if (gameMode == 6)
            editor.putInt("Swipedv1.0.0_cl_gamestate", 0);
        else if (gameMode == 8)
            editor.putInt("Swipedv1.0.0_sp_gamestate", 0);
        else if (gameMode == 9)
            editor.putInt("Swipedv1.0.0_tm_gamestate", 0);
        else if (gameMode == 10)
            editor.putInt("Swipedv1.0.0_cn_gamestate", 0);
        else if (gameMode == 7)
            editor.putInt("Swipedv1.0.0_gm_gamestate", 0);
        else return;
        editor.putInt("Swipedv1.0.0_gameexit", 0);
        // commit writes synchronously, so the cleared state survives an immediate exit.
        editor.commit();
    }

    static void animateFalling() {
        fallingStarted = true;
        // Speed ramps with time since startTime2, e.g. 40 ms gives 7 px, and from about 58 ms on
        // it is capped at 10 px per frame.
        float fallSpeed = ((float) (now - startTime2) / 20f) * 3.5f;
        if (fallSpeed > 10) fallSpeed = 10;
        // Every particle is killed each frame while the board falls away, so none are drawn over
        // the falling gems.
        for (int i = 0; i < 300; i++) {
            if (particles[i].alive) particles[i].alive = false;
        }
        boolean allDone = true;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (cells[row][col].visible) {
                    if (row < 0 || col < 0 || row > 7 || col > 7) {
                        allDone = false;
                        continue;
                    }
                    float yy = cellSize2;

                    float distX = (cells[row][col].offsetX - cells[row][col].startX);
                    float distY = (cells[row][col].offsetY - cells[row][col].startY);
                    float prevDist = (float) Math.sqrt(distX * distX + distY * distY);
                    float flipArc = cells[row][col].travelDistance - prevDist;

                    float currDistX = (cells[row][col].targetX - cells[row][col].startX);
                    float currDistY = (cells[row][col].targetY - cells[row][col].startY);
                    float currDist = (float) Math.sqrt(currDistX * currDistX + currDistY * currDistY);
                    distX = (cells[row][col].startX - cells[row][col].targetX);
                    distY = (cells[row][col].startY - cells[row][col].targetY);
                    cells[row][col].offsetX += distX / currDist * fallSpeed;
                    cells[row][col].offsetY += distY / currDist * fallSpeed;
                    float scale = yy;
                    // Scale follows a sine over 0..90 degrees of the share of the path covered,
                    // using 3.14 for pi. Values under 2 snap to 0.
                    scale = scale * (float) Math.sin(prevDist * 90.0F / currDist * 3.14F / 180.0F);
                    if (scale < 2) scale = 0;
                    cells[row][col].width = SpriteDrawer.widthFor(scale);
                    cells[row][col].height = SpriteDrawer.heightFor(scale);
                    // This reduces to prevDist < 10: a cell is hidden and stops counting as busy
                    // once its offset is within 10 px of its start.
                    if (flipArc > cells[row][col].travelDistance - 10.0F) {
                        cells[row][col].width = 0;
                        cells[row][col].height = 0;
                        cells[row][col].visible = false;
                    }
                    // Any cell still visible this frame keeps the board from counting as finished.
                    allDone = false;
                }
                // Special tiles and types 0..14 draw by typeId. Anything else, such as a cleared
                // -1 cell, draws the type saved in level.
                if (cells[row][col].typeId != 21 && cells[row][col].typeId != 15) {
                    if (cells[row][col].typeId >= 0 && cells[row][col].typeId < 15)
                        drawImageQuad(cells[row][col].typeId, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
                    else
                        drawImageQuad(cells[row][col].level, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
                } else
                    drawImageQuad(cells[row][col].typeId, cells[row][col].offsetX, cells[row][col].offsetY, cells[row][col].width, cells[row][col].height, 0.5f, 0.5f);
            }
        }

        // The ending runs once per level: either every visible cell has finished or 2.5 s have
        // passed since fallStartTime. It clears levelEnding, and drawFrame only calls this method
        // while levelEnding is set, so the time bonus is added to totalScore only once.
        if (levelEnding && allDone || now - fallStartTime > 2500L) {
            if (levelOutcome <= 0) startPopup(6);
            else startPopup(5);
            popupActive = true;
            levelEnding = false;
            // Bonus grows with both rate and level, e.g. timeBonusRate 3 at level 4 gives 3 * 100
            // * 4 = 1200.
            timeBonusScore = timeBonusRate * 100 * levelNumber;

            totalScore = totalScore + timeBonusScore;

            reportTimeScore();
        }
        lastFrameTime2 = now;
        return;
    }

    public static void drawFrame() {
        // Phase 0 resets the game and moves on to phase 1 through setMode(1).
        if (gamePhase == 0) startGame();
        else if (gamePhase == 1) {
            if (gameActivated) {
                SpriteDrawer.setScreenSize(2, 320, 480, true);
                prepareScreen();
            }
            setMode(2);
        } else if (gamePhase == 2) {

            SpriteDrawer.setClipRect(2, 0, 0, 320, 480);

            drawScoreboard();
            drawHud2();
            if (bigBrother == false && levelEnding == false && popupActive == false && cascadeActive == false) {
                drawSelection();
            }
            if (gameMode == 7) {
                for (int z = 0; z < 5; ++z) {
                    if (bonusDefinitions[z][1] > 0 && bonusDefinitions[z][0] >= 0) {
                        float diff = now - lastActivationTimes[z];
                        // For 2 s after activation the icon is drawn only for the first 100 ms of
                        // every 300 ms, which makes it blink.
                        if (diff < 2000) {
                            diff = diff % 300;
                            if (diff >= 0 && diff <= 100) {
                                switch (z) {
                                    case 0:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[0][0]], 124, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 1:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[1][0]], 163, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 2:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[2][0]], 202, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 3:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[3][0]], 241, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 4:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[4][0]], 280, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                }
                            }
                        } else {
                            // Zeroing the time keeps later frames on this steady branch, because
                            // now - 0 stays far above 2000.
                            lastActivationTimes[z] = 0;
                            if (bonusDefinitions[z][1] > 0 && bonusDefinitions[z][0] >= 0) {
                                switch (z) {
                                    case 0:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[0][0]], 124, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 1:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[1][0]], 163, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 2:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[2][0]], 202, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 3:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[3][0]], 241, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                    case 4:
                                        SpriteDrawer.drawSprite(spriteIds[bonusDefinitions[4][0]], 280, 3, 18, 18, 0, 0, 1 / 8f, 1);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            if (levelEnding) animateFalling();
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    // The reversed flags are reset every frame before the update step that may set
                    // them again.
                    cells[x][y].reversed = false;
                }
            }
            if (bigBrother == false && levelEnding == false && popupActive == false) {
                // Only one of these board steps runs per frame: a pending update, cascade
                // animation while cells remain, or the final tile update.
                if (updatePending && cascadeActive == false)
                    updateBoard();
                else if (cascadeActive && cascadePending > 0)
                    animateCells();
                else if (cascadeActive && cascadePending == 0)
                    updateTiles();
                if (popupActive == false) {
                    updateGemTimers();
                    animateTiles();
                }
            }
            SpriteDrawer.drawImage(-1770283475, "pbar_diamond.png", false, 72, 411, barWidth, 11, 0, 0, progressLevel, 1, 0, 0);
            if (shifting) animateShift();
            if (panelAnimating) {
                animatePanels();
                animateDrop();
            }
            if (bigBrother && levelEnding == false && popupActive == false && cascadeActive == false)
                animateGems();
            if (showHint == true)
                drawHint();
            if (comboCheckPending == true) {
                checkCombo();
                // The chain is consumed once the combo has been checked, so the next swipe starts
                // empty.
                activeCount = 0;
                comboCheckPending = false;
            }
            drawScrollMessage();
            drawBonusSprite();
            displayed = false;
        } else if (gamePhase == 3) {
            SpriteDrawer.setClipRect(2, 0, 0, 320, 480);
            drawHud();
        } else if (gamePhase == 4) {
            popupActive = true;
            finished = true;
            drawHud();
        } else if (gamePhase == 5) {

            drawHud();
        }
    }

    public static void drawHud() {
        int brownColor = Color.argb(255, 255, 209, 0);
        int indexTest = 0;
        if (gamePhase == 3) {
            if (GameActivity.backPending == false) {
                SpriteDrawer.fillRect(-555783181, 0, 0, 320, 480);
                if (inGamePause)
                    FontManager.titleFont.drawText(indexTest + 10, "Pause", 160, 60, 100, 50, 0.45f, -7, 0xFFFFFFFF, (255), indexTest);
                else
                    FontManager.titleFont.drawText(indexTest + 10, "Options", 160, 60, 100, 50, 0.45f, -7, 0xFFFFFFFF, (255), indexTest);
            } else {
                MenuScreens.drawSettings();
            }
        } else if (gamePhase == 4 || gamePhase == 5) {
            SpriteDrawer.fillRect(-2042700106, 0, 0, 320, 480);
            FontManager.textFont.drawText(indexTest + 10, "Score", 154, 74, 100, 50, 0.48f, -5, 0xFFFFFFFF, (255), indexTest);
            fallingStarted = false;
            String statsText = "";
            if (levelOutcome >= 1) {
                // movesMade is zeroed on every frame of a level-up screen, not just once.
                movesMade = 0;
                FontManager.textFont.drawText(indexTest + 10, "Level Up", 160, 20, 100, 50, 0.5f, -5, 0xFFFFFFFF, (255), indexTest);
                if (gameMode == 6 || gameMode == 10 || gameMode == 7) {
                    // Seconds since startTime2, measured afresh each frame and never reset here,
                    // so the per-frame drain below speeds up the longer the tally runs.
                    float lapse = ((float) (now - startTime2) / 1000f);
                    if (levelScore > 0) statsText += "Level Score";
                    if (timeRemaining > 0) statsText += "\nTime Remaining";
                    statsText += "\nLongest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 45, 160, 0.45f, brownColor, 2, 25);
                    statsText = "";
                    if (levelScore > 0) {
                        statsText = statsText + "" + levelScore;
                        int levelIdx = (levelNumber - 1);
                        // Levels past 15 reuse the last config entry, so levelConfigs needs at
                        // least 15 entries.
                        if (levelIdx > 14) levelIdx = 14;
                        levelScore -= levelConfigs[levelIdx].baseTime * lapse;
                        // The tally sound is limited to one play per 50 ms.
                        if (System.currentTimeMillis() - lastScoreSoundTime > 50) {
                            lastScoreSoundTime = System.currentTimeMillis();
                            if (soundOn2) {
                                SoundManager.stopSound(R.raw.scr_sud);
                                SoundManager.playSound(R.raw.scr_sud);
                            }
                        }
                    } else levelScore = 0;
                    if (timeRemaining > 0) {
                        statsText = statsText + "\n" + timeRemaining;
                        // Time is drained only after the level score has reached zero, so the two
                        // tallies run one after the other.
                        if (levelScore <= 0) {
                            timeRemaining -= timeBonusRate * lapse;
                            timeBonusScore -= lapse * timeBonusRate * 100.0F;
                            if (timeBonusScore < 0) timeBonusScore = 0;
                            if (System.currentTimeMillis() - lastScoreSoundTime > 50) {
                                lastScoreSoundTime = System.currentTimeMillis();
                                if (soundOn2) {
                                    SoundManager.stopSound(R.raw.scr_sud);
                                    SoundManager.playSound(R.raw.scr_sud);
                                }
                            }
                        }
                    } else if (levelScore <= 0 && timeRemaining <= 0) {
                        timeRemaining = 0;
                        timeBonusScore = 0;
                    }
                    statsText = statsText + "\n" + lastCol;
                    statsText = statsText + "\n" + magicianCount;
                    statsText = statsText + "\n" + miniWitchCount;
                    drawMultiline(statsText, 190, 160, 0.45f, brownColor, 2, 25);
                    if (levelScore == 0 && timeRemaining == 0) {
                        // The headline shows totalScore minus whatever levelScore and
                        // timeBonusScore still hold. As those drain to 0 it climbs to totalScore,
                        // e.g. 5000 - 800 - 1200 = 3000 at first, then 5000 at the end.
                        FontManager.textFont.drawText(indexTest + 20, "" + (totalScore - levelScore - timeBonusScore), 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    } else {
                        FontManager.textFont.drawText(indexTest + 20, "" + (totalScore - levelScore - timeBonusScore), 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    }
                } else if (gameMode == 8) {
                    FontManager.textFont.drawText(indexTest + 20, "" + totalScore, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                    statsText += "Gems Matched";
                    statsText += "\nLongest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 45, 160, 0.45f, brownColor, 2, 25);
                    statsText = "";
                    statsText = statsText + "" + gemsMatched;
                    statsText = statsText + "\n" + lastCol;
                    statsText = statsText + "\n" + magicianCount;
                    statsText = statsText + "\n" + miniWitchCount;
                    drawMultiline(statsText, 190, 160, 0.45f, brownColor, 2, 25);
                }

            }
            if (levelOutcome <= 0) {
                // The handler message is posted only once, guarded by inputActive. Mode 10 never
                // posts it.
                if (gameMode != 10 && GameActivity.inputActive == false) {
                    GameActivity.inputActive = true;
                    Message msg = ((GameActivity) AppContext.getContext()).getMessageHandler().obtainMessage();
                    // The same shared Bundle is filled and sent each time.
                    Bundle b = messageData;
                    b.putString("decide", "game");
                    b.putString("hzText", hzText);
                    msg.setData(b);
                    System.out.println("=====IN handler visible call");
                    ((GameActivity) AppContext.getContext()).getMessageHandler().sendMessage(msg);
                }
                FontManager.textFont.drawText(indexTest + 10, "Game Over", 160, 20, 100, 50, 0.5f, -5, 0xFFFFFFFF, (255), indexTest);
                // Mode 8 reports survivalScore in place of totalScore.
                if (gameMode != 8)
                    FontManager.textFont.drawText(indexTest + 20, "" + totalScore, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);
                else
                    FontManager.textFont.drawText(indexTest + 20, "" + survivalScore, 154, 112, 160, 100, 0.55f, -5, 0xFFFFFFFF, (255), indexTest);

                if (nameEntryActive) {

                    if (GameActivity.inputHidden == false)
                        SpriteDrawer.drawImage(-1770283475, "playername_frame.png", false,
                                39, 197, 158, 38, 0, 0, 1, 1, 0, 0);
                    if (GameActivity.lastScoreStatus == 0) {
                        FontManager.buttonFont.drawText(indexTest + 50, "Submitting ,Please wait...", 160, 255, 300, 100, 0.34f, -4, brownColor, (255), indexTest);
                    }
                } else {
                    statsText += "Longest Rally";
                    statsText += "\nMagician";
                    statsText += "\nMini Witch";
                    drawMultiline(statsText, 42, 160, 0.45f, brownColor, 2, 25);
                    statsText = "";
                    statsText = statsText + "" + bestRally;
                    statsText = statsText + "\n" + bestMagician;
                    statsText = statsText + "\n" + bestMiniWitch;
                    drawMultiline(statsText, 190, 160, 0.45f, brownColor, 2, 25);
                }

            }
        }
    }
}
