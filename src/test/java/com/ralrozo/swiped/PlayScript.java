/*
 * Sets up a scripted play session. It fills a local score server with two rows for each of seven
 * table keys per type, routes the game's score host to it, optionally restores storage, and then
 * launches. After every script step it prints a state report. describe builds each report from the
 * game's static state (GameRenderer, GameBoard, MenuScreens, GameActivity and the two panels) and
 * the texts GameHost records, so it shows whatever the last step left. The finally block closes
 * the reader, saves storage and stops the server even when a step throws.
 */
package com.ralrozo.swiped;

import android.app.AlertDialog;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scoreserver.ScoreServer;

/**
 * The start command (see README): runs the game as its host would and replays a player's input from
 * the file named by -Dscript. Each line is one step: "wait MS", "tap X Y", "swipe X1 Y1 X2 Y2 ...",
 * "back", "press yes|no|other" (a dialog's button), "type TEXT"; '#' starts a comment. Coordinates are
 * 320x480 game units. After each step it prints what the player would see. Not part of the test run.
 * The score host is routed to a score server stand-in holding a few rows; a "wait" step also lets an
 * online list being fetched arrive (up to 10 s of real time).
 * Steps are read as they arrive: the script may be a named pipe, opened again after each writer
 * closes it, until the game finishes its activity (the exit dialog's button on the main menu).
 * With -Dstorage=DIR the game's storage is loaded from DIR before launch and written back at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript {

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script", "examples/start.txt");
		ScoreServer scores = new ScoreServer();
		// Seven table keys for each of the two types, with two rows each, give 28 rows. Only the
		// name of the leading 1200-point row differs between the types.
		for (int type = 1; type <= 2; type++)
			for (int[] table : new int[][] {{0, 0}, {2, 0}, {3, 0}, {1, 0}, {1, 1}, {1, 2}, {1, 3}}) {
				scores.addRow(type, table[0], table[1], type == 1 ? "Maya" : "Wes", 1200, 14);
				scores.addRow(type, table[0], table[1], "Ravi", 800, 9);
			}
		// Scores are routed before the GameHost is created.
		GameHost.routeScores(scores.port());
		String storage = System.getProperty("storage");
		if (storage != null) GameHost.loadStorage(new File(storage));
		GameHost host = new GameHost();
		// The first frame is run before text recording starts, so the intro frame that sets up the
		// fonts is not part of drawn.
		host.run(16); // the intro's first frame makes the fonts (FontManager.initFonts)
		List<String> drawn = host.recordText();
		host.run(16);
		System.out.println("launch\n" + describe(host, drawn));
		Path path = Paths.get(script);
		BufferedReader in = Files.newBufferedReader(path);
		try {
			// The loop ends as soon as the activity is finishing, so a script that leaves through
			// the exit dialog stops the run and any later lines go unread.
			while (!host.activity.isFinishing()) {
				String line = in.readLine();
				if (line == null) {
					// A named pipe ends with each writer: wait for the next one. A file ends the run.
					in.close();
					// At end of input a regular file ends the run. Any other path, such as a pipe,
					// is reopened, and opening a pipe for reading waits until a new writer
					// connects.
					if (Files.isRegularFile(path)) break;
					in = Files.newBufferedReader(path);
					continue;
				}
				// Strips a '#' comment even inside a type step's text: "type A#1" types just "A".
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) continue;
				String[] w = line.split("\\s+");
				// n holds the numeric arguments and has one slot per word after the step name. For
				// type and press the slots stay 0 because their arguments are words. A bare "wait"
				// or "tap" has an empty n and throws ArrayIndexOutOfBoundsException, and a word
				// where a number belongs throws NumberFormatException.
				float[] n = new float[w.length - 1];
				if (!w[0].equals("type") && !w[0].equals("press")) for (int i = 1; i < w.length; i++) n[i - 1] = Float.parseFloat(w[i]);
				switch (w[0]) {
					case "wait":
						host.run((long) n[0]);
						// After the requested time, frames keep running until the local tab shows
						// or the status becomes 1 (failed) or 2 (loaded). Each round sleeps 5 ms,
						// and 2000 rounds give the 10 s cap. Each round also advances the game 16
						// ms, so a round count that reaches the cap adds 32 s of game time.
						for (int i = 0; i < 2000 && !MenuScreens.localTab
								&& GameActivity.lastScoreStatus != 1 && GameActivity.lastScoreStatus != 2; i++) {
							Thread.sleep(5);
							host.run(16);
						}
						break;
					case "tap": host.tap(n[0], n[1]); break;
					case "swipe": host.swipe(n); break;
					case "back": host.back(); break;
					// Any word other than yes or no presses the neutral button.
					case "press": host.press(w[1].equals("yes") ? AlertDialog.BUTTON_POSITIVE
							: w[1].equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
						host.run(16); // the click reaches its listener after press's frame: draw what it led to
						break;
					// The text is taken from the line as stripped and trimmed above, not from the
					// split words, so spaces inside it are kept.
					case "type": host.type(line.substring(4).trim()); break;
					default: throw new IllegalArgumentException("unknown step: " + line);
				}
				System.out.println("> " + line + "\n" + describe(host, drawn));
				// The report is flushed at once, so a reader at the other end of a pipe sees each
				// step's result before the next step arrives.
				System.out.flush();
			}
		} finally {
			in.close();
			if (storage != null) GameHost.saveStorage(new File(storage));
			scores.stop();
		}
	}

	/**
	 * Builds a multi-line report from static game state only; host is used just for its dialog,
	 * its activity and the drawn texts passed in.
	 */
	static String describe(GameHost host, List<String> drawn) {
		StringBuilder s = new StringBuilder();
		s.append("screen ").append(GameRenderer.getScreenState()).append(" (0 menu, 1 game, 2 intro), menu ")
				.append(MenuScreens.getScreenState());
		if (GameRenderer.getScreenState() == 1) {
			s.append(", phase ").append(GameBoard.getPhase()).append(", mode ").append(GameBoard.gameMode)
					.append(", level ").append(GameBoard.level).append(", score ").append(GameBoard.score)
					.append(", time ").append(GameBoard.seconds).append(", sounds ").append(GameBoard.gameSoundOn ? "on" : "off")
					.append(GameBoard.displayed ? ", a first-time hint waits for a tap" : "");
			if (GameBoard.gemsFlyingIn) { // the gems fly in: how wide those that have landed are drawn
				int landed = 0;
				// narrowest starts at baseSize and is printed only when at least one cell counts
				// as landed, here a cell whose visible flag is false.
				float narrowest = GameBoard.baseSize;
				for (int r = 0; r < 8; r++)
					for (int c = 0; c < 8; c++)
						if (!GameBoard.cells[r][c].visible) {
							landed++;
							narrowest = Math.min(narrowest, GameBoard.cells[r][c].width);
						}
				s.append(", gems flying in, ").append(landed).append(" landed");
				if (landed > 0) s.append(", the narrowest drawn ").append(narrowest).append(" wide of ").append(GameBoard.baseSize);
			}
			s.append('\n');
			for (int r = 0; r < 8; r++) {
				// %3d keeps the eight columns aligned for ids of up to two digits; -1 prints as "
				// -1".
				for (int c = 0; c < 8; c++) s.append(String.format("%3d", GameBoard.cells[r][c].typeId));
				s.append('\n');
			}
		}
		int menu = MenuScreens.getScreenState();
		// Score rows are printed for menu states 6–8 and 10–13 only; 9, which ServicesTest reaches
		// while picking a leaderboard duration, is left out.
		if (GameRenderer.getScreenState() == 0 && (menu >= 6 && menu <= 8 || menu >= 10 && menu <= 13)) {
			s.append(MenuScreens.localTab ? ", my phone" : ", online (status " + GameActivity.lastScoreStatus
					+ ": 0 connecting, 1 failed, 2 loaded)");
			// Always prints ten rows, reading the first ten slots of each array whatever was
			// loaded into them.
			for (int i = 0; i < 10; i++)
				s.append("\n  ").append(MenuScreens.playerNames[i]).append(' ').append(MenuScreens.playerScores[i])
						.append(' ').append(MenuScreens.playerLevels[i]);
		}
		// && binds tighter than ||, so settings are printed on menu state 4, or in a game in phase
		// 3 with the pause settings open.
		if (GameRenderer.getScreenState() == 0 && menu == 4 || GameRenderer.getScreenState() == 1 && GameBoard.getPhase() == 3
				&& GameActivity.pauseSettingsOpen) {
			s.append("\n  settings, top to bottom:");
			for (boolean on : new boolean[] { GameActivity.isGameSoundOn(), GameActivity.isSpecialSoundOn(),
					GameActivity.isOnlineScoreOn(), GameActivity.isPlainModeOn() })
				s.append(on ? " on" : " off");
		}
		AlertDialog d = host.dialog();
		if (d != null) s.append("\n  dialog: ").append(org.robolectric.Shadows.shadowOf(d).getMessage());
		if (GameActivity.nameEditText != null && GameActivity.nameEditText.getVisibility() == View.VISIBLE)
			s.append("\n  name field: ").append(GameActivity.nameEditText.getText());
		if (app.game.MoreGamesPanel.isVisible()) s.append("\n  more games panel open");
		if (app.game.PrivacyPolicyPanel.isShowing) s.append("\n  privacy panel open");
		s.append("\n  texts:");
		// Newlines inside a drawn text become spaces, so each text stays within its quotes on one
		// report line.
		for (String text : drawn) s.append(" \"").append(text.replace("\n", " ")).append('"');
		if (host.activity.isFinishing()) s.append("\n  the game has finished");
		return s.toString();
	}
}
