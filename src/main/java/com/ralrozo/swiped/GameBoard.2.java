package com.ralrozo.swiped;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.game.AppContext;
import app.game.SpriteData;

import java.util.Random;

/**
 * Holds all board and session state in static fields, so one game exists per process at a time.
 * cells is the 8×8 board, indexed [row][column].
 */
public class GameBoard {

	static int level;
	public static int bonusA;
	static int seconds;
	public static int bonusB;
	public static int barMax;
	public static int bonusC;
	public static int baseTime;
	public static int bonusTime;
	public static int cascadeCount;
	public static boolean finished;
	public static int animDelay;
	public static int movesMade;
	public static boolean canSwap;
	public static boolean isGameOver;
	public static float fallOffset;
	public static int bonusPoints;
	public static int gameState;
	public static int countdown;
	public static long elapsedMs;
	static Particle[] particles;
	public static int cellWidth;
	public static int bestBonus;
	static float[][] directions;
	public static int cellIndexY;
	public static long lastTick;
	public static int streak;
	static Bundle bundleState;
	public static int score;
	static SharedPreferences prefs;
	public static int bestScore;
	public static int extraScore;
	public static boolean gameOver;
	static SharedPreferences.Editor prefsEditor;
	public static int bonusScore;
	public static boolean inputEnabled;
	public static boolean hasBonus;
	public static boolean isAnimating2;
	private static String statusText;
	public static boolean isRunning;
	public static boolean isTimeout;
	private static String detailText;
	public static boolean cascading;
	public static int scoreMultiplier;
	public static boolean isFrozen;
	public static long lastDropTime;
	public static boolean hasHint;
	public static long cellTimer;
	public static boolean soundOn;
	private static int boardOffsetX;
	private static int boardOffsetY;
	public static long lastCheck;
	private static int extraLifeB;
	public static int hintCol;
	static long lastPulse;
	public static int bombCount;
	public static long orbTimer;
	public static boolean isDropping;
	public static int maxCombo;
	public static float baseSize;
	public static boolean canInput;
	public static int bestLevel;
	static SharedPreferences.Editor editor;
	public static float boardScale;
	public static long multiTapTime;
	public static boolean isScrolling;
	public static long lastSwapTime;
	private static int iconFrame;
	public static long lastPulseTime;
	private static int iconFrameMax;
	public static long bonusTime2;
	private static int hintFrame;
	public static int gamePhase;
	public static int gameMode;
	public static long eventTime;
	public static boolean displayed;
	public static boolean animating2;
	public static long timerRemaining;
	public static boolean showHint;
	public static boolean animDone;
	static int maxTime;
	public static boolean musicOn;
	static Random random;
	public static int activeCount;
	public static boolean isBusy;
	public static boolean bombActive;
	public static boolean hasSwipe;
	public static int bonusPending;
	public static boolean hinting;
	public static boolean isLandscape;
	public static int hintMode;
	public static boolean finished2;
	public static boolean hasBonus2;
	public static int bonusMult;
	static int cellIndexW;
	static int cellIndexX;
	public static int bestStreak;
	public static int bonusZ;
	static SpriteData[][] cells = new SpriteData[8][8];
	static SpriteData[][] backupTiles = new SpriteData[8][8];
	static LevelConfig[] levelConfigs = new LevelConfig[15];
	static int[][] cellStates;
	public static int comboSize;
	public static int hintCount;
	static int[][] boardLayout = new int[9][13];
	static int[] tileTypes;
	static int currentLevel;
	public static int[][] selectedCells = new int[70][2];
	public static int[][] bonusMap = new int[70][2];
	public static int bonusPenalty;
	public static int[] collected = new int[8];
	public static int[][] goals = new int[5][2];
	public static long[] timers = new long[5];
	static SharedPreferences prefs2;

	/**
	 * Must run before the other methods here. It creates the particles, board sprites, Random and
	 * preference handles that they dereference. Play starts with gamePhase 2 and gameMode 6.
	 */
	public static void initGame(){
		bonusPenalty = 0;


		bonusPending = 0;

		particles = new Particle[300];
		directions = new float[8][2];
		
		// comboSize doubles as the loop counter, so it is left at 300 after this loop.
		for(comboSize = 0; comboSize < 300; comboSize++) {
			particles[comboSize] = new Particle();
		}
		
		// Mode 0 is Context.MODE_PRIVATE. Game state and scores use separate preference files;
		// prefs ("scorePref") is the one findScoreRank reads.
		prefs2 = AppContext.getContext().getSharedPreferences("gameStatePref", 0);

		editor = prefs2.edit();
		prefs = AppContext.getContext().getSharedPreferences("scorePref",0);
		prefsEditor = prefs.edit();

		gamePhase = 2;
		gameMode = 6;
		random = new Random();
		bundleState = new Bundle();

		// Both grids hold null until this loop fills them with fresh sprites.
		for (int i = 0; i < 8 ; i++) {
			for (int j = 0; j < 8 ; j++) {
				cells[i][j]=new SpriteData();
				backupTiles[i][j] = new SpriteData();
			}			
		}

		// Nine rows of 13 values; every row ends with -1 at index 12.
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
		
		// One config per level, levels 0 to 14.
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

		// Each row sums to 100, so the weighted pick in shuffleBoard stops before k reaches 8. A
		// zero weight never raises the running total past prob, so a type with weight 0 is never
		// drawn.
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
		// Eight unit vectors, two per quadrant, at 30 and 60 degrees off the axes. 0.5 and 0.866
		// are cos 60° and sin 60°, so 0.5² + 0.866² ≈ 1.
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
		
		extraScore=3;
		bonusTime=100;

		finished=false;
		isRunning=false;
		hasBonus2 =false;
		cascading=false;
		inputEnabled=true;
		hasHint=false;
		isAnimating2 =false;
		isTimeout=false;
		iconFrame =1;
		iconFrameMax=1;
		hintFrame=0;
		hasBonus =true;
		hintMode = 0;
		hasSwipe=false;
		bombActive=false;
		hinting=false;
		isBusy =false;
		canSwap =true;
		isScrolling=false;
		isDropping=false;
		isFrozen=false;
		canInput =false;
		animDone=false;
		animating2=false;
		isGameOver=false;
		finished2=false;

		bonusMult =0;
		cellIndexX =0;
		movesMade=0;
		barMax=100;
		fallOffset=0;
		baseTime=30;
		seconds=30;
		gameState =11;
		statusText ="";
		detailText ="";
		cascadeCount=0;
		animDelay =80;
		activeCount =0;
		elapsedMs=0;
		cellIndexW=0;
		bestBonus =0;
		lastTick =0;
		bonusPoints =0;
		bonusTime2 =0;
		lastSwapTime =0;
		hintCount =0;
		streak=0;
		showHint=false;
		bestScore =0;
		bonusTime2 =0;
		lastPulse =0;

		boardOffsetY=0;
		boardOffsetX=0;
		extraLifeB=0;
		displayed=false;
		bonusScore=0;
		
		for(int i = 0; i < 8 ; i ++)
		  collected[i]=0;
		for(int i=0;i<5;i++){
			goals[i][0]=-1;
			goals[i][1]=0;
			timers[i]=0;
		}
		// All 70 slots of both lists reset to -1 in each coordinate; 70 is more than the 64 board
		// cells.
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

		bestScore =0;
		bonusScore =0;
		
		lastCheck = System.currentTimeMillis();
	}

	/**
	 * Clears per-game counters and flags and rereads the sound, music, bonus and hint settings
	 * from GameActivity. gameMode is not touched, so a retry or a new game keeps the selected
	 * mode.
	 */
	public static void resetGame(boolean retry){
		hintCount = 0;

		bonusPenalty = 0;


		bonusPending = 0;

		if(GameActivity.isSoundOn()){
			soundOn=true;
		} else {
			soundOn=false;
		}
		if(GameActivity.isMusicOn()){
			musicOn=true;
		} else {
			musicOn=false;
		}
		if(GameActivity.isBonusOn()){
			hasBonus=true;
		} else {
			hasBonus=false;
		}
		if(GameActivity.isHintModeOn()){
			hintMode=1;
		} else {
			hintMode=0;
		}

		countdown=5;
		score =0;
		scoreMultiplier = 0;
		
		level=0;

		extraScore=3;

		finished=false;
		isRunning=false;
		hasBonus2 =false;
		cascading=false;
		inputEnabled=true;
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
		isDropping=false;
		isFrozen=false;
		canInput =false;
		animDone=false;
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
		bonusMult =0;
		cellIndexX =0;
		movesMade=0;
		barMax=100;
		fallOffset=0;
		baseTime=30;
		seconds=30;
		gameState =11;
		bestBonus =0;
		cascadeCount=0;
		animDelay =80;
		activeCount =0;
		lastPulseTime =0;
		cellIndexW=0;
		gameOver=false;
		
		lastCheck = System.currentTimeMillis();

		// A retry goes through resetGame2, passing true only in mode 10; otherwise the level is
		// loaded through loadLevel.
		if(retry){

			if(gameMode == 10){

				resetGame2(true);

			}
			else {
				resetGame2(false);
			}
		}
		else {
			loadLevel();
		}
	}
	
	static void shuffleBoard(){

		isAnimating2 = false;
		
		for (int j = 0; j < 8 ; j++) {
			for (int i = 0; i < 8 ; i++) {
				// pick a tile type weighted by the level's probabilities
				int k=0;
				// Weighted pick: prob falls in 0..99 when nextPositiveRandom is non-negative. k
				// becomes the first index whose running total of the level's percentages exceeds
				// prob. With level 0 (27, 25, 20, 18, 10), a prob of 30 passes 27 and stops at 52,
				// giving k = 1; a prob of 99 gives k = 4.
				int prob=nextPositiveRandom()%100;
				for(int l=0;k<8;k++){
					l+=levelConfigs[currentLevel].tileProbabilities[k];
						if(l>prob){
							break;
						}
				}
				// j is the row and i the column here, matching the cells[y][x] use in the run
				// checks below.
				cells[j][i].typeId = tileTypes[k];
				cells[j][i].startX = columnCenter(i);
				cells[j][i].startY = columnCenterX(j);
			}
		}
		
		// Fix random horizontal
		for (int y = 0; y < 8; y++) {
			// x stops at 5 so x+2 stays within the 8 columns. The inner loop leaves at the first
			// neighbour with a different type. Cell x+2 is redrawn with the same weighted pick
			// only when x+1 and x+2 both share the type of x.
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
			// Same check down each column: y stops at 5 so y+2 stays on the board, and the third
			// cell of a vertical run of three is redrawn.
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
		
		for (int j = 0; j < 8 ; j++) {
			for (int i = 0; i < 8 ; i++) {
				int k=0;
				int prob=nextPositiveRandom()%100;
				for(int l=0;k<8;k++){
					l+=levelConfigs[currentLevel].tileProbabilities[k];
						if(l>prob){
							break;
						}
				}
				cells[j][i].typeId = tileTypes[k];
				cells[j][i].startX = columnCenter(i);
				cells[j][i].startY = columnCenterX(j);
			}
		}

	}


	/**
	 * Returns the 1-based leaderboard place the current result would take, or -1 if it beats none
	 * of the ten stored values. Slots are checked from 0 upward and the first one strictly below
	 * the result decides, so an equal score does not rank. A slot never written reads as 0, so any
	 * positive result beats it.
	 */
	static int findScoreRank(){
		int scoreV=score;
		String prefix;
		// Each mode has its own key prefix. Mode 9 is further split by maxTime (60, 300, 600 or
		// 1800), and mode 8 ranks bestBonus instead of score.
		if(gameMode == 6){
			prefix = "Swipedv1.0.0_cl";
		} else if(gameMode == 9){
			if(maxTime == 60){
				prefix = "Swipedv1.0.0_ta1";
			}
			else if(maxTime == 300){
				prefix = "Swipedv1.0.0_ta5";
			}
			else if(maxTime == 600){
				prefix = "Swipedv1.0.0_ta10";
			}
			else if(maxTime == 1800){
				prefix = "Swipedv1.0.0_ta30";
			}
			else {
				prefix = null;
			}
		}
		else if(gameMode == 8){
			scoreV=bestBonus;
			prefix = "Swipedv1.0.0_sp";
		}
		else if(gameMode == 7){
			prefix = "Swipedv1.0.0_gm";
		}
		else {
			prefix=null;
		}
		for(int i=0; i<10;i++){
			// Keys are prefix + "score" + slot, e.g. "Swipedv1.0.0_clscore0" for the first slot in
			// mode 6.
			if(scoreV>prefs.getLong(prefix+"score"+i, 0)){
				return i+1;
			}
		}
		return -1;
	}

}
