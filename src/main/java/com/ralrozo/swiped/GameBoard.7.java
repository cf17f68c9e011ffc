package com.ralrozo.swiped;

import android.content.SharedPreferences;
import app.game.SoundManager;
import app.game.SpriteData;
import java.util.Random;
import render.SpriteDrawer;

/**
 * All board state is static and shared. Every loop assumes an 8 by 8 grid, so cells, backupTiles
 * and the other per-cell arrays must be at least 8 by 8.
 */
public class GameBoard {
   public static int gameState;
   public static int gamePhase;
   public static int gameMode;
   public static float progress;
   public static float anchorX;
   public static float iconScale;
   public static float barScale;
   public static float bounceVelocity;
   public static float bounceHeight;
   public static float bounceWidth;
   public static int chain;
   public static int comboSize;
   public static int hintX;
   public static int cellsCleared;
   public static int bonusScore;
   public static int extraScore;
   public static int bonusPoints;
   public static int bonusMult;
   public static float baseSize;
   static int level;
   public static long cellTimer;
   static int countdown;
   public static boolean bombActive;
   public static boolean hasSwipe;
   public static int movesMade;
   public static int activeCount;
   public static int lastMatchRow;
   public static float columnWidthPx;
   static float shakeOffset;
   static float glowAlpha;
   static float flashAlpha;
   static float panelHeight;
   static float panelWidth;
   static float panelOffset;
   public static float clearDelay;
   public static int[][] goals;
   public static int[] collected;
   public static boolean settled;
   public static boolean isGameOver;
   public static boolean bonusPending;
   public static boolean animDone;
   public static boolean canInput;
   static boolean awaitingInput;
   public static boolean hintShown;
   public static boolean soundEnabled;
   public static int selectedCells[][];
   static int tileTypes[];
   private static int hintFrame;
   public static long lastFrameTime;
   static SpriteData cells[][];
   static SpriteData backupTiles[][];
   static LevelConfig levelConfigs[];
   static int boardRows;
   static int boardCols;
   static int[] spriteIds;
   static int cellIndexY;
   static int cellIndexX;
   static int cellIndexW;
   public static int cellWidth;
   static int currentLevel;
   public static int cellHeight;
   public static int cellGap;
   private static String gamePrefix;
   static boolean animRunning;
   static boolean animating;
   public static long startTime;
   public static int areaBlastCount;
   public static int lineBlastCount;
   public static boolean cascading;
   public static long lastDropTime;
   static int cascadePending;
   public static int maxChance;
   public static int[] bonusCounts;
   public static boolean soundOn2;
   public static int animDelay;
   public static long lastFrameTime2;
   public static boolean gameOverPending;
   public static long deadline2;
   public static int clearCountdown;
   public static int movesLeft;
   public static int hintsOff;
   public static long lastHintTime;
   public static long eventTime;
   public static long endTime;
   static int[][] boardLayout;
   static Random random;
   public static long startTime2;
   public static long now;
   public static boolean animating2;
   public static boolean musicEnabled;
   public static long lastAnimTime;
   static int cellRanks[][];
   static int[] backgroundIds;
   public static int cellX;
   public static int cellY;
   public static int bonusTimer[][];
   static SharedPreferences.Editor prefsEditor;


   public static void setMode(int mode)
   {
      gamePhase = mode;
   }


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
               // Each pass swaps the empty cell upward one row at a time to row 0, shifting
               // everything above it down by one. It repeats until a gem lands in this row;
               // starting below the first gem guarantees there is one above to shift down.
               while (backupTiles[row][col].typeId < 0) {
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
            // One pass from the first gem down leaves the column settled, so the search for a
            // first gem stops here.
            break;
         }
      }
      for (int col = 0; col < 8; col++) {
         int remainingFut = 0;
         int drawX = 0;
         // After settling, empties sit only at the top of a column, so counting up to the first
         // gem counts all of them. drawX notes that row 0 was empty.
         for (int row = 0; row < 8; row++) {
            if ((backupTiles[row][col].typeId < 0) && (row == 0)) {
               drawX = 1;
            }
            if (backupTiles[row][col].typeId < 0) {
               remainingFut++;
            }
            if (backupTiles[row][col].typeId >= 0) {
               break;
            }
         }
         int totalFut = -1;
         int prevRandom = -1;
         for (int row = 0; row < 8; row++) {
            backupTiles[row][col].startX = columnCenter(col);
            backupTiles[row][col].startY = columnCenterX(row);
            if (backupTiles[row][col].typeId < 0) {
               if (drawX != 0) {
                  // frameCount keeps the column's total number of empties, fixed at the first
                  // empty, while remainingFut counts down for placement.
                  if (totalFut == -1) {
                     totalFut = remainingFut;
                  }
                  backupTiles[row][col].solved = true;
                  backupTiles[row][col].frameCount = totalFut;
               }
               backupTiles[row][col].startX = columnCenter(col);
               if (remainingFut > 0) {
                  // New gems start 40 apart, measured from animDelay: with three empties the top
                  // one starts at animDelay - 100, the next at animDelay - 60 and the last at
                  // animDelay - 20.
                  backupTiles[row][col].startY = animDelay - remainingFut * 40 + 20;
               }
               // weighted random tile type, different from the one placed just before
               int newRandom = prevRandom;
               // The retry ends only once the pick differs from the previous refill in this
               // column, so a level with a single nonzero weight would loop here forever.
               // prevRandom starts at -1 for each column, so the first refill in a column takes
               // the first roll.
               while (newRandom == prevRandom) {
                  int randCheck = nextPositiveRandom() % 100;
                  newRandom = 0;
                  int sum = 0;
                  for (; newRandom < 8; newRandom++) {
                     // Picks the first type whose running sum of weights passes the roll: with
                     // weights 30, 30, 40 and a roll of 45, the sum first passes 45 at index 1.
                     // The eight weights must add up to more than 99, otherwise a high roll leaves
                     // newRandom at 8, one past the last weight.
                     sum += levelConfigs[currentLevel].weights[newRandom];
                     if (sum > randCheck) {
                        break;
                     }
                  }
               }
               backupTiles[row][col].typeId = tileTypes[newRandom];
               cellIndexY += cellIndexX;
               if (hintsOff == 0) {
                  spawnBonusGem(row, col);
               }
               lastMatchRow = movesMade;
               backupTiles[row][col].locked = true;
               backupTiles[row][col].touched = true;
               backupTiles[row][col].radius = columnCenter(col);
               backupTiles[row][col].mass = columnCenterX(row);
               backupTiles[row][col].velocityY = 1.0f;
               remainingFut--;
               prevRandom = newRandom;
            }
         }
      }
   }


   static void spawnBonusGem(int row, int col)
   {
      // The roll is reduced to 0..99. A roll of 0, or anything above maxChance, spawns nothing.
      int randomValue =
         (nextPositiveRandom() % 999 + nextPositiveRandom() % 456 + nextPositiveRandom() % 379) %
         100;
      // level counts from 1 here. Levels past 15 reuse the config at index 14, so levelConfigs
      // needs at least 15 entries.
      int levelIndex = level - 1;
      if (levelIndex > 14) {
         levelIndex = 14;
      }
      int maxGems = levelConfigs[levelIndex].maxValue;
      int minGems = levelConfigs[levelIndex].minValue;
      if ((randomValue > maxChance) || (randomValue == 0)) {
         return;
      }
      // With the bounds from computeBounds, rolls 1..bonusCounts[0] give a 21 and the next cellGap
      // values give a 15. For example, cellWidth 3 and cellGap 2 give 1–3 and 4–5.
      if (randomValue <= bonusCounts[0]) {
         // At most one special gem may be on the refill board: any existing 21 or 15 cancels the
         // spawn.
         for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
               if ((backupTiles[r][c].typeId == 21) || (backupTiles[r][c].typeId == 15)) {
                  return;
               }
            }
         }
         hasSwipe = true;
         backupTiles[row][col].typeId = 21;
         backupTiles[row][col].tick = 3;
         // kind falls in minValue..maxValue inclusive. If maxValue is exactly one below minValue,
         // the divisor is zero and this throws.
         backupTiles[row][col].kind =
            nextPositiveRandom() % (maxGems - minGems + 1) + minGems;
      } else if ((randomValue > bonusCounts[0]) && (randomValue <= bonusCounts[1])) {
         for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
               if ((backupTiles[r][c].typeId == 21) || (backupTiles[r][c].typeId == 15)) {
                  return;
               }
            }
         }
         bombActive = true;
         backupTiles[row][col].typeId = 15;
         backupTiles[row][col].tick = 2;
         backupTiles[row][col].kind =
            nextPositiveRandom() % (maxGems - minGems + 1) + minGems;
      }
   }


   static void animatePanels()
   {
      if (animRunning) {
         // Growing phase. Once panelHeight passes 320 it ends, and the else branch draws both
         // beams at full size.
         if (animating) {
            float delta = (float) (now - startTime2);
            shakeOffset += delta / 100;
            if (shakeOffset > 2) {
               shakeOffset = 0;
            }
            // The integer part of shakeOffset picks the texture window. srcX1 steps through 0,
            // 0.25 and 0.5 with a window a quarter wide.
            float srcX0 = (int)shakeOffset / 2;
            float srcY0 = srcX0 + 0.5f;
            float srcX1 = (int)shakeOffset / 4.0f;
            float srcY1 = srcX1 + 0.25f;
            if (panelHeight < 320) {
               panelHeight += delta / 2.0f;
            } else {
               animating = false;
               shakeOffset = 0;
            }
            // Caps the vertical beam so its far end stays at 400: with glowAlpha 150 and
            // panelHeight 300, it is drawn 250 long.
            if (glowAlpha + panelHeight > 400) {
               SpriteDrawer.drawSpriteFlagged(-218161931, false, anchorX,
                                                 glowAlpha, 64, 400 - glowAlpha, srcX1, srcX0,
                                                 srcY1, srcY0,
                                                 0.5f, 0);
            } else {
               SpriteDrawer.drawSpriteFlagged(-218161931, false, anchorX,
                                                 glowAlpha, 64, panelHeight, srcX1, srcX0, srcY1,
                                                 srcY0, 0.5f, 0);
            }
            SpriteDrawer.drawSpriteFlagged(1664585539, false, flashAlpha, iconScale,
                                              panelHeight, 64,
                                              srcX0, srcX1, srcY0, srcY1, 0, 0.5f);
            // flashAlpha slides toward 0 and glowAlpha toward 80. These are the rest positions the
            // else branch draws at: x from 0 and y from 80, each 320 long.
            if (flashAlpha > 0) {
               flashAlpha -= delta / 10.0f;
            }
            if (glowAlpha > 80) {
               glowAlpha -= delta / 10.0f;
            }
         } else {
            float delta = (float) (now - startTime2);
            shakeOffset += delta / 100;
            if (shakeOffset > 2) {
               shakeOffset = 0;
            }
            float srcX0 = (int)shakeOffset / 2;
            float srcY0 = srcX0 + 0.5f;
            float srcX1 = (int)shakeOffset / 4.0f;
            float srcY1 = srcX1 + 0.25f;
            SpriteDrawer.drawSprite(-218161931, anchorX, 80, 64,
                                             320, srcX1, srcX0,
                                             srcY1, srcY0, 0.5f, 0.0f);
            SpriteDrawer.drawSprite(1664585539, 0, iconScale, 320,
                                             64, srcX0, srcX1,
                                             srcY0, srcY1, 0.0f, 0.5f);
         }
      }
   }


   // clears the selected cells and fires a line (15) or area (21) special gem
   static void tapCell(int type, int row, int col)
   {
      int removedType = -1;
      int removedCount = 0;
      int candidate = 0;
      for (int p = 0; p < activeCount; p++) {
         int selRow = selectedCells[p][0];
         int selCol = selectedCells[p][1];
         // A negative coordinate aborts the whole tap, including the blast below. Cells cleared
         // before it stay cleared but are not added to collected.
         if ((selRow < 0) || (selCol < 0)) {
            return;
         }
         // Cells the blast will reach are left out here: the row and column of a 15, or the 3 by 3
         // block around a 21.
         if ((cells[row][col].typeId != 15) || ((selRow != row) && (selCol != col))) {
            boolean bonusHit = false;
            if (cells[row][col].typeId == 21) {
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
                  // level keeps the old type so the vanishing sprite can still be drawn after
                  // typeId becomes -1.
                  removedType = cells[selRow][selCol].typeId;
                  cells[selRow][selCol].level = cells[selRow][selCol].typeId;
               }
               cells[selRow][selCol].typeId = -1;
               movesMade++;
               candidate = activeCount;
               removedCount++;
               cellsCleared++;
            }
         }
      }
      if (removedType != -1) {
         int c = 0;
         for (int b = 0; b < 8; b++) {
            if (removedType == tileTypes[b]) {
               // Every cell removed in this tap is credited to the last ordinary type that was
               // cleared.
               collected[b] += removedCount;
               // c is not reset for each b, so the goals are scanned only once even if a type
               // appears twice in tileTypes.
               for (; c < 5; c++) {
                  // Each goal row is {type, target}. The bonus keeps coming until collected
                  // reaches target + 5: with a target of 10, a tap that takes collected to 14
                  // still scores, and one that takes it to 15 does not.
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
      if (type == 15) {
         bonusMult = 0;
         anchorX = columnCenter(col);
         float centerY = columnCenterX(row);
         iconScale = centerY;
         columnWidthPx = anchorX;
         barScale = centerY;
         hintX = (int) (centerY - 40);
         animating = true;
         flashAlpha = columnWidthPx;
         glowAlpha = centerY;
         soundEnabled = true;
         panelHeight = 0;
         panelWidth = 0;
         panelOffset = 0;
         animating2 = true;
         startTime = now;
         if ((cells[row][col].typeId >= 0) && (cells[row][col].typeId < 15)) {
            cells[row][col].level = cells[row][col].typeId;
         }
         cells[row][col].typeId = -1;
         lineBlastCount++;
         // the whole row, then the whole column of the gem
         for (int b = 0; b < 16; b++) {
            int r;
            int c;
            // The tapped cell lies on both its row and its column, so it is visited twice. That
            // makes 16 iterations for 15 cells, and movesMade and cellsCleared rise by 16.
            if (b < 8) {
               r = row;
               c = b;
            } else {
               r = b - 8;
               c = col;
            }
            cells[r][c].radius = anchorX;
            cells[r][c].mass = iconScale;
            animRunning = true;
            cells[r][c].hidden = false;
            cells[r][c].enabled = false;
            cells[r][c].visible = true;
            cells[r][c].animating = false;
            cells[r][c].startX = columnCenter(c);
            cells[r][c].startY = columnCenterX(r);
            cells[r][c].offsetX = columnCenter(c);
            cells[r][c].offsetY = columnCenterX(r);
            float diffX =
               cells[r][c].offsetX - cells[r][c].radius;
            float diffY =
               cells[r][c].offsetY - cells[r][c].mass;
            // targetY is the straight-line distance from the cell's center to the blast origin
            // held in radius and mass.
            cells[r][c].targetY = (float) Math.sqrt(
               diffX * diffX + diffY * diffY);
            movesMade++;
            cellsCleared++;
         }
         addBonus(candidate, 15);
         lineDone = true;
      }
      if (type == 21) {
         if (lineDone) {
            return;
         }
         cells[row][col].level = cells[row][col].typeId;
         cells[row][col].typeId = -1;
         cells[row][col].target = 0;
         bonusMult = 0;
         anchorX = columnCenter(col);
         float centerY = columnCenterX(row);
         iconScale = centerY;
         areaBlastCount++;
         columnWidthPx = anchorX;
         barScale = centerY;
         hintX = (int) (centerY - 40);
         lastDropTime = System.currentTimeMillis();
         lastAnimTime = System.currentTimeMillis();
         for (int b = row - 1; b <= row + 1; b++) {
            for (int c = col - 1; c <= col + 1; c++) {
               // Neighbours off the board are skipped, so a corner gem touches 4 cells, an edge
               // gem 6 and an interior gem 9.
               if ((b < 0) || (b > 7) || (c < 0) || (c > 7)) {
                  continue;
               }
               cells[b][c].hidden = false;
               cells[b][c].enabled = false;
               cells[b][c].visible = true;
               cells[b][c].animating = false;
               cells[b][c].startX = columnCenter(c);
               cells[b][c].startY = columnCenterX(b);
               cells[b][c].offsetX = columnCenter(c);
               cells[b][c].offsetY = columnCenterX(b);
               cells[b][c].radius = anchorX;
               cells[b][c].mass = iconScale;
               float diffX =
                  cells[b][c].offsetX - cells[b][c].radius;
               float diffY =
                  cells[b][c].offsetY - cells[b][c].mass;
               cells[b][c].targetY = (float) Math.sqrt(
                  diffX * diffX + diffY * diffY);
               movesMade++;
               cellsCleared++;
            }
         }
         animDone = true;
         soundEnabled = true;
         addBonus(candidate, 21);
      }
   }


   static void savePlayerName()
   {
      // Runs only in state 12, and only once extraScore has dropped to zero or below.
      if (gameState == 12) {
         if (extraScore <= 0) {
            awaitingInput = false;
            CharSequence name = GameActivity.nameEditText.getText();
            // An empty field leaves the stored name unchanged; commit still runs.
            if (name.length() > 0) {
               prefsEditor.putString("Swipedv1.0.0_playername", String.valueOf(name));
            }
            prefsEditor.commit();
            hintShown = true;
            // Mode 10 saves the name but records no score.
            if (gameMode != 10) {
               saveScore();
            }
         }
      }
   }

   static void computeBounds()
   {
      // spawnBonusGem depends on these bounds, so they must be set before it runs. bonusCounts[1]
      // equals maxChance, so every roll that passes the first check yields one of the two special
      // types, unless a special is already on the board.
      maxChance = cellWidth + cellGap;
      bonusCounts[0] = cellWidth;
      bonusCounts[1] = bonusCounts[0] + cellGap;
   }


   static void refreshBoard()
   {
      canInput = false;
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            cells[row][col].startX = columnCenter(col);
            cells[row][col].startY = columnCenterX(row);
            // Fall speed grows with the cell's start height. startY 200 gives speedScale 50 and
            // velocityY 7.5; startY 0 gives 4 and startY 400 gives 11.
            float speedScale = (cells[row][col].startY / 400) * 100;
            cells[row][col].velocityY = 4 + (speedScale * 7) / 100;
            backupTiles[row][col].typeId = cells[row][col].typeId;
            backupTiles[row][col].animating = cells[row][col].animating;
            backupTiles[row][col].elapsedTime = cells[row][col].elapsedTime;
            backupTiles[row][col].enabled = cells[row][col].enabled;
            backupTiles[row][col].maxHealth = cells[row][col].maxHealth;
            backupTiles[row][col].radius = cells[row][col].radius;
            backupTiles[row][col].mass = cells[row][col].mass;
            backupTiles[row][col].startX = columnCenter(col);
            backupTiles[row][col].startY = columnCenterX(row);
            backupTiles[row][col].rowIndex = cells[row][col].rowIndex;
            backupTiles[row][col].active = cells[row][col].active;
            backupTiles[row][col].touched = cells[row][col].touched;
            backupTiles[row][col].state = cells[row][col].state;
            backupTiles[row][col].level = cells[row][col].level;
            backupTiles[row][col].velocityY = cells[row][col].velocityY;
            backupTiles[row][col].angle = cells[row][col].angle;
            backupTiles[row][col].lives = cells[row][col].lives;
            backupTiles[row][col].kind = cells[row][col].kind;
         }
      }
      // settleGems works only on backupTiles, so the loop below still sees the emptied cells.
      settleGems();
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            if (cells[row][col].typeId < 0) {
               cells[row][col].offsetX = columnCenter(col);
               cells[row][col].offsetY = columnCenterX(row);
               cells[row][col].width = baseSize;
               cells[row][col].height = clearDelay;
               // Empty cells already marked visible by a blast keep their blast state. The others
               // become a paused type 20 placeholder that animateCells pulses.
               if (!cells[row][col].visible) {
                  cells[row][col].typeId = 20;
                  cells[row][col].paused = true;
                  cells[row][col].angle = 0;
                  cells[row][col].lives = 8;
               }
               if (cells[row][col].enabled) {
                  cells[row][col].enabled = false;
               }
            }
         }
      }
      updateProgress();
      deadline2 = now;
      cascading = true;
      settled = true;
      if (gameMode == 9) {
         lastFrameTime2 = deadline2;
      }
      // Progress is saved only in modes 6 to 9.
      if ((gameMode == 6) || (gameMode == 8) || (gameMode == 9) || (gameMode == 7)) {
         saveProgress();
      }
      if (soundOn2) {
         SoundManager.playSound(R.raw.gem_disappear_sud2);
      }
   }

   static void startPopup(int index)
   {
      clearCountdown = index;
      lastFrameTime = now;
      musicEnabled = true;
      bounceVelocity = 0;
      bounceHeight = 50;
      bounceWidth = 200;
   }

   static void animateCells()
   {
      float delta = (float)(now - startTime2);
      delta /= 10;
      for (int row = 0; row < 8; row++) {
         for (int col = 0; col < 8; col++) {
            if (cells[row][col].paused) {
               // angle picks one of eight frames, each an eighth of the texture wide.
               float srcX0 = cells[row][col].angle / 8.0f;
               float srcX1 = srcX0 + 0.125f;
               // cascadePending is shared by every paused cell. Phase 1 shrinks the width to 0.8 ×
               // baseSize and then switches to 2. Phase 2 grows it to 1.3 × baseSize and ends at
               // 0, where the size stops changing. The first cell to reach a bound switches the
               // phase for all of them.
               if (cascadePending == 1) {
                  cells[row][col].width -= delta;
                  if (cells[row][col].width < 0.8f * baseSize) {
                     cells[row][col].width = 0.8f * baseSize;
                  }
                  // Height follows width so the clearDelay to baseSize ratio is kept.
                  cells[row][col].height =
                     cells[row][col].width * clearDelay / baseSize;
                  cells[row][col].offsetX = columnCenter(col);
                  cells[row][col].offsetY = columnCenterX(row);
               } else if (cascadePending == 2) {
                  cells[row][col].width += delta;
                  if (cells[row][col].width > 1.3f * baseSize) {
                     cells[row][col].width = 1.3f * baseSize;
                  }
                  cells[row][col].height =
                     cells[row][col].width * clearDelay / baseSize;
                  cells[row][col].offsetX = columnCenter(col);
                  cells[row][col].offsetY = columnCenterX(row);
               }
               // Only types below 15 have a sprite here, so a cleared special gem is not drawn.
               if ((cells[row][col].level >= 0) &&
                   (cells[row][col].level < 15)) {
                  SpriteDrawer.drawSprite(spriteIds[cells[row][col].level],
                                                   columnCenter(col),
                                                   columnCenterX(row),
                                                   cells[row][col].width,
                                                   cells[row][col].height, srcX0, 0,
                                                   srcX1, 1, 0.5f, 0.5f);
               }
               if (cells[row][col].width >= 1.3f * baseSize) {
                  cascadePending = 0;
               }
               if (cells[row][col].width <= 0.8f * baseSize) {
                  cascadePending = 2;
               }
            } else if ((!cells[row][col].animating) &&
                       (!cells[row][col].visible) &&
                       (cells[row][col].typeId >= 0) &&
                       (cells[row][col].typeId != 21) &&
                       (cells[row][col].typeId != 15) &&
                       (cells[row][col].typeId != 18)) {
               float srcX0 = 0;
               float srcX1 = srcX0 + 0.125f;
               SpriteDrawer.drawSprite(spriteIds[cells[row][col].typeId],
                                                columnCenter(col),
                                                columnCenterX(row), baseSize,
                                                clearDelay, srcX0, 0, srcX1, 1,
                                                0.5f, 0.5f);
            }
         }
      }
   }
}
