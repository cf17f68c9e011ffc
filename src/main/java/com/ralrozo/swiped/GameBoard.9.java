package com.ralrozo.swiped;

import anim.Easing;
import app.game.FontManager;
import app.game.SoundManager;
import app.game.SpriteData;
import java.util.Random;
import render.SpriteDrawer;

public class GameBoard {
	static Random random;

	public static final int MODE_ZEN = 6;
	public static final int MODE_KAMIKAZE = 7;
	public static final int MODE_RUSH = 8;
	public static final int MODE_MULTI = 9;
	public static final int MODE_CONQUEST = 10;

	public static final int PHASE_GAME = 2;

	public static final int TILE_FROST = 14;
	public static final int TILE_TEMPLE = 21;
	public static final int TILE_BONUS = 15;

	private static final int FRAME_COUNT = 8;

	static int cellIndexX;
	static int cellIndexY;
	static int[] tileTypes;
	public static int[] collected;

	static int currentLevel;

	static SpriteData[][] cells;

	public static float anchorX;
	static float anchorY;
	static int cellIndexW;
	static int level;

	public static int[][] cellRanks;

	static int[] backgroundIds;

	static int[] spriteIds;
	static int[] colorIds;

	public static float baseSize;
	public static float clearDelay;

	public static int hintCount;

	public static int chain;

	static int[][] boardLayout;

	static int[][] tileGrid;

	public static boolean dragging;

	public static boolean isGameOver;

	public static boolean clearing;

	private static int bonusKind;

	public static int bonusCounts[];

	static public int bonusPenalty;

	public static boolean finished;

	public static boolean displayed;

	public static boolean showHint;

	public static int activeCount;

	public static int movesMade;

	private static String statusText;

	private static String detailText;

	public static int levelSpecial;

	public static Animator helper;
	public static long elapsedMs; 

	public static long now;

	public static long startTime2; // milliseconds
	public static long deadline2;
	public static long lastFrameTime, lastAnimTime; // milliseconds

	public static float cellSize2;

	public static int bonus;

	public static boolean gameOverPending;

	public static int gameMode;

	public static int hintX;

	public static int[][] goals;
	public static long timers[];

	public static int gamePhase; 

	static int seconds; // seconds remaining

	public static int hintsOff;

	public static float columnWidthPx;
	public static float barScale;

	public static int bonusPending; 

	public static int animDelay;

	public static int comboCount;

	private static int hintFrame;

	private static String gamePrefix;

	public static int score;
	public static int extraScore;

	public static boolean soundOn2;

	public static float bounceVelocity;
	public static float bounceWidth;
	public static float bounceHeight;
	public static boolean musicEnabled;

	public static boolean cascading;

	public static int[][] selectedCells; 

	public static boolean hasAds;

	public static int barMax;

	public static int bestBonus;

	
	public static void drawTile(int value, float rx, float ry, float angle,
			float frames, float u1, float v1) {
		// Only values 0 to 14 are drawn; anything else, including TILE_BONUS, is skipped.
		if (value >= 0 && value < 15) {
			SpriteDrawer.drawTextureAnchored(
					spriteIds[value], rx, ry, angle,
					frames, 0, 0,
					1f / (float) FRAME_COUNT, 1f, u1, v1);
		}
	}

	// --- shared graphics helpers ---

	static void drawHint() {

		// Skips only when all four flags are set at once.
		if (gameOverPending && clearing && finished && dragging) {
			return;
		}

		float opac;
		if (helper.isOpening()) {
			opac = helper.animate(10, 0, 100, 15, 28);
		} else {
			opac = helper.animate(10, 100, 0, 15, 28);
			helper.advance();
		}

		// Full opacity darkens the screen to 0.6 alpha.
		SpriteDrawer.drawAtlasImageAlpha(
				1936530002, "tint_black.jpg", false,
				0, 0, 320, 480, MenuScreens.bgLeft, MenuScreens.bgRight,
				MenuScreens.bgTop, MenuScreens.bgBottom, (opac / 100) * .6f, 0,
				0);

		FontManager.buttonFont.drawText(30, "Tap to Continue", 160, 324, 100, 50,
				0.5f, -4, 0xFFFFFFFF, 255.0f, 0);

		// Values outside 0 to 2 show the overlay without a hint image.
		switch (bonusKind) {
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

	public static void drawScoreboard() {
		// full-screen background
		SpriteDrawer.beginBatch(2, 320, 480);
		SpriteDrawer.drawTexture(
				backgroundIds[cellIndexW], 0, 0, 320, 480,
				0, 0, 1, 1);

		// KAMIKAZE stretches texture u 0 to 0.65 across the full tab; other modes draw u 0 to 0.19
		// and u 0.65 to 1 as two pieces, leaving x 94 to 149 uncovered.
		if (gameMode == MODE_KAMIKAZE) {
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

	private static void drawHud2() {
		if (gamePhase != PHASE_GAME || displayed)
			return;

		final int[] msgAlpha = { 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00, 0xFFFFFF00 };
		final String[] goalText = { null, null, null, null, null };
		final int scoreColor = score < 0 ? 0xFFFF0000 : 0xFFFFFFFF;

		// level label
		if (gameMode == MODE_MULTI || gameMode == MODE_RUSH) {
			if (gameMode == MODE_RUSH) {
				FontManager.buttonFont.drawText(10, "Level " + level, 38, 15, 100, 50, 0.43f, -4, 0xFFFFFFFF, 255.0f, 0);
				FontManager.buttonFont.drawText(15, "PeakScore", 40, 27, 100, 50, 0.33f, -4, 0xFFFFFF00, 255.0f, 0);
			}
		} else {
			FontManager.buttonFont.drawText(10, "Level " + level, 38, 20, 100, 50, 0.48f, -4, 0xFFFFFFFF, 255.0f, 0);
		}

		// score
		if (gameMode == MODE_CONQUEST || gameMode == MODE_ZEN || gameMode == MODE_KAMIKAZE) {
			if (gameMode == MODE_KAMIKAZE) {
				// The displayed score excludes the pending bonus; only non-KAMIKAZE modes also
				// subtract bonusPenalty.
				FontManager.buttonFont.drawText(10, "" + (score - bonusPending), 235, 58, 100, 50, 0.6f, -4, 0xFFFFFFFF, 255.0f, 0);
			} else {
				FontManager.buttonFont.drawText(10, "" + (score - bonusPenalty - bonusPending), 235, 58, 100, 100, 0.6f, -4, 0xFFFFFFFF, 255.0f, 0);
			}
		} else {
			FontManager.buttonFont.drawText(10, "" + score, 235, 58, 100, 50, 0.6f, -4, scoreColor, 255.0f, 0);
		}

		// mode-specific counters
		if (gameMode == MODE_RUSH) {
			FontManager.buttonFont.drawText(10, "" + movesMade + "/" + barMax, 235, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 2);
			FontManager.buttonFont.drawText(10, "GEMS ", 191, 32, 100, 50, 0.4f, -4, 0xFFFFFFFF, 255.0f, 2);
		} else if (gameMode == MODE_MULTI) {
			FontManager.buttonFont.drawText(30, "" + bonusPoints, 238, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 0);
		} else if (gameMode == MODE_KAMIKAZE) {
			for (int i = 0; i < 5; i++) {
				// Within 2000 ms of timers[i] the goal text blinks: it shows only in the first 100
				// ms of each 300 ms cycle; after that it shows steadily.
				float t = now - timers[i];
				if (t < 2000.0f) {
					float p = t % 300.0f;
					// goals[i][0] below zero marks an unused goal slot, which gets no text.
					if (p >= 0.0f && p <= 100.0f && goals[i][0] >= 0) {
						for (int j = 0; j < 8; j++) {
							if (tileTypes[j] == goals[i][0] && goals[i][1] > 0) {
								// A goal switches to the alternate colour once its collected count
								// reaches the target; if several of the 8 types match, the last
								// match sets the text.
								if (collected[j] >= goals[i][1]) msgAlpha[i] = -7829368;
								goalText[i] = collected[j] + "/" + goals[i][1];
							}
						}
					}
				} else if (goals[i][0] >= 0) {
					for (int j = 0; j < 8; j++) {
						if (tileTypes[j] == goals[i][0] && goals[i][1] > 0) {
							if (collected[j] >= goals[i][1]) msgAlpha[i] = -7829368;
							goalText[i] = collected[j] + "/" + goals[i][1];
						}
					}
				}
				if (goalText[i] != null) {
					// Five goal slots sit 40 px apart, from x 128 to 288.
					FontManager.buttonFont.drawText(10, goalText[i], i * 40 + 128, 33, 100, 50, 0.38f, -4, msgAlpha[i], 255.0f, 0);
				}
			}
		}

		// timers / targets
		if (gameMode == MODE_ZEN || gameMode == MODE_CONQUEST || gameMode == MODE_KAMIKAZE || gameMode == MODE_MULTI) {
			if (gameMode == MODE_KAMIKAZE || gameMode == MODE_MULTI) {
				// hide targets
			} else {
				FontManager.buttonFont.drawText(30, "TARGET ", 191, 32, 100, 50, 0.3f, -4, 0xFFFFFFFF, 255.0f, 2);
				FontManager.buttonFont.drawText(30, "" + levelSpecial, 235, 32, 100, 50, 0.4f, -4, 0xFFFFFF00, 255.0f, 2);
			}

			// Uses the same red and white values as scoreColor.
			int alphaVal = seconds < 4 ? -65536 : -1;
			// Writes back to the shared counter, so a negative value is clamped to 0 for all later
			// readers too.
			if (seconds < 4 && seconds < 0) {
				seconds = 0;
			}
			// While under 4 seconds the beep repeats at most once per second; elapsedMs advances
			// even with sound off or while dragging, so the cadence holds.
			if (seconds < 4 && now - elapsedMs > 1000L && !gameOverPending && !clearing) {
				if (soundOn2 && !dragging) {
					SoundManager.playSound(R.raw.beep_sud);
				}
				elapsedMs = now;
			}

			String timeStr = seconds / 60 + ":" + seconds % 60;
			if (seconds / 60 >= 10 && seconds % 60 >= 10) {
				timeStr = seconds / 60 + ":" + seconds % 60;
			} else if (seconds / 60 < 10 && seconds % 60 < 10) {
				// Pads minutes and seconds to two digits: 65 seconds gives "01:05", 605 gives
				// "10:05".
				timeStr = "0" + seconds / 60 + ":0" + seconds % 60;
			} else if (seconds / 60 >= 10 && seconds % 60 < 10) {
				timeStr = seconds / 60 + ":0" + seconds % 60;
			} else if (seconds / 60 < 10 && seconds % 60 >= 10) {
				timeStr = "0" + seconds / 60 + ":" + seconds % 60;
			}

			FontManager.buttonFont.drawText(30, timeStr, 38, 48, 100, 50, 0.45f, -4, alphaVal, 255.0f, 0);

		} else if (gameMode == MODE_RUSH) {
			String target = "" + bestBonus;
			FontManager.buttonFont.drawText(30, target, 39, 48, 100, 50, 0.45f, -4, 0xFFFFFFFF, 255.0f, 0);
		}
	}

	// draw a string with newline support (split on "\n")
	public static void drawMultiline(String s, int x, int y, float sx, int color, int numLines, int yStep) {
		float oy = y;
		// Each line drops by yStep; String.split discards trailing empty lines.
		String[] lines = s.split("\n");
		for (String line : lines) {
			FontManager.buttonFont.drawText(50, line, x, oy, 300, 100, sx, -4, color, 255.0f, numLines);
			oy += yStep;
		}
	}

	// scrolling status message
	static void drawScrollMessage() {
		// An empty message draws nothing; a null one throws here.
		if (statusText.length() <= 0) return;

		// Scroll step is elapsed ms / 25: 100 ms since startTime2 moves 4 px.
		float t = (now - startTime2) / 50.0f * 2.0f; // base scroll speed

		if (barScale > hintX) {
			barScale -= t;
			// Keeps the text, about 12 px per character, inside the 320 px screen: 20 characters
			// (240 px) puts x at 80 at most.
			if (columnWidthPx <= 0.0f) {
				columnWidthPx += statusText.length() * 12;
			}
			if (columnWidthPx + statusText.length() * 12 > 320.0f) {
				columnWidthPx = 320 - statusText.length() * 12;
			}

			float fade = Easing.interpolate(hintX + 40, hintX, 255f, 200f, barScale);
			FontManager.textFont.drawText(15, statusText, columnWidthPx, (int)barScale, 100, 80, 0.5f, -3, 0xFFFFFFFF, fade, 0);
			FontManager.textFont.drawText(15, detailText, columnWidthPx, (int)(barScale + 18.0f), 100, 80, 0.4f, -3, 0xFFFFFFFF, fade, 0);
		}
	}

	// draws the selected cells and animates their tiles
	static void drawSelection() {

		// Advances 8 frames per 600 ms of time since startTime2.
		float t = (now - startTime2) / 600.0f * 8.0f; // animation speed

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
				// A negative row or column ends drawing for every remaining selected cell, not
				// just this one.
				if (r < 0 || c < 0) return;

				int gameH = 40, gameW = 40;
				// Cells are 40 px squares below an 80 px header: row 2, column 3 starts at (120,
				// 160).
				int iy = 80 + r * gameH;
				int ix = 0 + c * gameW;

				cells[r][c].reversed = true;

				// cellIndexW picks a quarter of sprite 16: 1 and 6 use the first, 0, 4 and 8 the
				// second, 2 and 3 the third, 5 and 7 the last; other values draw no highlight.
				if (cellIndexW == 0 || cellIndexW == 4 || cellIndexW == 8) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.25f, 0, 0.5f, 1f);
				}
				if (cellIndexW == 5 || cellIndexW == 7) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.75f, 0, 1f, 1f);
				}
				if (cellIndexW == 2 || cellIndexW == 3) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0.5f, 0, 0.75f, 1f);
				}
				if (cellIndexW == 1 || cellIndexW == 6) {
					SpriteDrawer.drawTexture(
							spriteIds[16], ix, iy,
							gameW, gameH, 0, 0, 0.25f, 1f);
				}

				if ((cells[r][c].typeId >= 0 && cells[r][c].typeId <= TILE_FROST)) {
					if (cells[r][c].angle >= 0f
							&& cells[r][c].angle < cells[r][c].lives
							&& cells[r][c].typeId != TILE_TEMPLE
							&& cells[r][c].typeId != TILE_BONUS) {

						// Forces lives to 8 after the range check, so the frame maths below always
						// uses 8 frames.
						cells[r][c].lives = 8;

						if (i == 0) {
							// Every selected cell shows the first cell's frame, its angle rounded
							// to the nearest whole frame.
							frames = (int) (cells[r][c].angle + 0.5f);
						}

						float u1;
						float v1;
						// Frame 3 of 8 gives u from 0.375 to 0.5.
						u1 = frames / cells[r][c].lives;
						v1 = (float) (u1 + 1.0 / cells[r][c].lives);

						if (cells[r][c].typeId >= 0 && cells[r][c].typeId < 15) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].typeId],
									columnCenter(c),
									columnCenterX(r),
									baseSize, clearDelay, u1, 0, v1, 1f,
									0.5f, 0.5f);
						}
					}

					if (i == 0) {
						// Only the first selected cell's angle advances; the others just follow
						// its frame.
						cells[iniR][iniC].angle += t;
					}

					cells[r][c].lastTime = now;

					// Wraps at lives - 1 or when negative, keeping the rounded frame within 0 to
					// 7.
					if (cells[r][c].angle >= (cells[r][c].lives - 1)
							|| cells[r][c].angle < 0)
						cells[r][c].angle = 0;
				}

			}
		}
	}

	static void drawBonusSprite() {
		// A negative clearCountdown means no bonus sprite is showing.
		if (clearCountdown < 0) return;

		long nN = now;
		// Step is elapsed ms / 20, capped at 4, so anything from 80 ms since startTime2 onward
		// gives the full step.
		float dependOnPower = (nN - startTime2) / 200.0f * 10.0f; //  easing speed

		if (dependOnPower > 4) {
			dependOnPower = 4;
		}
		float vAdd = 0.15f * dependOnPower;

		// musicEnabled true means the sprite is growing; shrinking runs at a quarter of the growth
		// rate in width and height (1.75 against 7, 0.4 against 1.6).
		if (musicEnabled) {
			bounceVelocity += vAdd;

			bounceWidth += (7f) * dependOnPower;
			bounceHeight += (1.6f) * dependOnPower;
		} else {
			bounceVelocity -= vAdd;

			bounceWidth -= (1.75f) * dependOnPower;
			bounceHeight -= (0.4f) * dependOnPower;

		}

		lastFrameTime = nN;

		// When shrinking ends, the sprite is hidden by setting clearCountdown to -1 and the grow
		// flag is re-armed for the next bonus.
		if (!musicEnabled && bounceVelocity <= 0)
		{
			musicEnabled = true;
			clearCountdown = -1;
			bounceVelocity = 0.0f;
		}

		// Growth flips to shrink once velocity reaches 1.6, and the cue sound plays on that frame
		// only; at the capped step of 0.6 that takes three frames.
		if (musicEnabled && bounceVelocity >= 1.6) {
			if (soundOn2 && hasAds) {
				// Only counts 0 to 4 have a sound, and only while both soundOn2 and hasAds are
				// set.
				switch (clearCountdown) {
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

			musicEnabled = false;
		}

		// Selects one of FRAME_COUNT vertical strips of sprite 19, centred on (160, 240);
		// clearCountdown 2 maps to the strip from 0.25 to 0.375, and 9 wraps to the same strip as
		// 1.
		float t = (clearCountdown % FRAME_COUNT) * (1.f / FRAME_COUNT);
		SpriteDrawer.drawTextureRect(
				spriteIds[19],
				new float[] {
						160.0f - bounceWidth / 2,
						240.0f - bounceHeight / 2, bounceWidth,
						bounceHeight, 0, t, 1, t + 1f / FRAME_COUNT });
	}

	public static void drawGrid() {
		// The grid is fixed at 8 by 8, so cells must be at least that size.
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {

				// tiles before the board is finished
				if (!isGameOver && !gameOverPending && !clearing
						&& !finished) {
					if (!cells[r][c].animating && !cells[r][c].reversed
							&& !cells[r][c].visible
							&& !cells[r][c].active && cells[r][c].typeId != TILE_TEMPLE
							&& cells[r][c].typeId != TILE_BONUS && extraScore > 0) {

						// Cells without a tile type fall back to their level sprite, and only
						// levels 0 to 14 have one.
						if (cells[r][c].typeId >= 0) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].typeId],
									cells[r][c].startX,
									cells[r][c].startY, baseSize,
									clearDelay, 0, 0,
									1f / (float) FRAME_COUNT, 1f, 0.5f,
									0.5f);
						} else if (cells[r][c].level >= 0
								&& cells[r][c].level < 15) {
							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].level],
									cells[r][c].startX,
									cells[r][c].startY, baseSize,
									clearDelay, 0, 0,
									1f / (float) FRAME_COUNT, 1f, 0.5f,
									0.5f);
						}
					}

				}

				// tiles once the board is finished
				if (!isGameOver && !gameOverPending && !clearing
						&& finished && !cascading) {
					// On a finished board, typed cells draw while not visible, while untyped cells
					// draw only while visible.
					if (cells[r][c].typeId >= 0
							&& !cells[r][c].animating
							&& !cells[r][c].touched
							&& !cells[r][c].visible
							&& cells[r][c].typeId != TILE_TEMPLE
							&& cells[r][c].typeId != TILE_BONUS) {

						SpriteDrawer.drawTextureAnchored(
								spriteIds[cells[r][c].typeId],
								cells[r][c].startX, cells[r][c].startY,
								baseSize, clearDelay, 0, 0,
								1f / (float) FRAME_COUNT, 1f, 0.5f, 0.5f);
					}
					// cells without a tile draw their fallback sprite
					if (cells[r][c].typeId < 0
							&& !cells[r][c].animating
							&& !cells[r][c].touched
							&& cells[r][c].visible
							&& cells[r][c].typeId != TILE_TEMPLE
							&& cells[r][c].typeId != TILE_BONUS) {

						if (cells[r][c].level >= 0
								&& cells[r][c].level < 15) {

							SpriteDrawer.drawTextureAnchored(
									spriteIds[cells[r][c].level],
									cells[r][c].startX, cells[r][c].startY,
									baseSize, clearDelay, 0, 0,
									1f / (float) FRAME_COUNT, 1f, 0.5f, 0.5f);
						}
					}
				}
			}
		}
	}

	// --- layout helpers ---

	public static int columnCenter(int c) {
		// Centre of a 40 px column: column 3 gives 140.
		return c * 40 + 20;
	}

	public static int bonusPoints;

	public static int clearCountdown;

}
