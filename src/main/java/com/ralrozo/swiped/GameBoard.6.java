package com.ralrozo.swiped;

import android.content.SharedPreferences;
import app.game.SoundManager;
import app.game.SpriteData;
import java.util.Random;
import render.SpriteDrawer;

// This file is one section of the GameBoard class. It covers the reset of the game state,
// the per-frame tile and board updates, the mode setter, and the status update.
// Used here, declared in other parts:
//   public static int columnCenterX(int index)
//   public static int getMode()
//   public static void checkCombo()
//   static void onTouch(int row, int col)
//   public static void initGame()
//   static void shuffleBoard()
//   static int findScoreRank()
//   static void showMasterAchievements()
//   public static int nextPositiveRandom()
//   static void setPaused(boolean paused)
//   static void loadNextGrid()
//   static void settleGems()
//   static void computeBounds()
//   public static void drawGrid()
//   public static int columnCenter(int index)
public class GameBoard {

	static int level;
	public static int bonusA;
	static int seconds;
	public static int bonusB;
	public static int barMax;
	public static int bonusC;
	public static int baseTime;
	public static float swipeStartX;
	public static int bonusTime;
	public static float swipeStartY;
	public static float bounceVelocity;
	public static int cascadeCount;
	public static boolean finished;
	public static boolean menuOpen;
	public static int animDelay;
	public static int movesMade;
	public static boolean canInput;
	public static boolean isGameOver;
	public static float fallOffset;
	public static int bonusPoints;
	public static int gameState;
	public static boolean shareShowing;
	public static int countdown;
	public static int bonus;
	private static int bonusKind;
	public static int cellWidth;
	public static int cellHeight;
	public static int cellGap;
	public static int score;
	public static int bestScore;
	public static int extraScore;
	public static boolean gameOver;
	public static int bonusScore;
	public static boolean gameOverPending;
	public static boolean inputEnabled;
	public static boolean hasBonus;
	public static boolean clearing;
	public static boolean isBusy;
	private static String statusText;
	public static boolean swapping;
	private static String detailText;
	public static boolean cascading;
	public static boolean paused;
	public static long lastDropTime;
	public static boolean frozen;
	public static long lastFrameTime2;
	public static boolean soundOn2;
	private static int boardOffsetX;
	public static long deadline;
	private static int boardOffsetY;
	private static int extraLifeB;
	public static long now;
	public static int hintCol;
	static long lastPulse;
	static boolean awaitingInput;
	public static long startTime2;
	public static int bombCount;
	static int cellSize;
	public static long deadline2;
	public static boolean showClear;
	public static int maxCombo;
	public static float boardScale;
	public static boolean firstMove;
	public static int bestLevel;
	static SharedPreferences.Editor editor;
	public static float baseSize;
	public static long lastCheck;
	public static boolean cleared;
	public static float clearDelay;
	public static long dragStartTime;
	public static int clearCountdown;
	public static long lastPulseTime;
	public static boolean swapHighlight;
	private static String gamePrefix;
	public static long bonusTime2;
	private static int pendingBonus;
	public static int gamePhase;
	public static long lastHintTime;
	public static int gameMode;
	public static long swipeStartTime;
	public static long currentMode;
	public static boolean animating2;
	public static long lastAnimTime;
	public static boolean showHint;
	public static boolean animDone;
	public static int sprintTarget;
	public static boolean hintShown;
	static int maxTime;
	public static boolean hintCached;
	public static boolean hasAds;
	static Random random;
	public static int comboChain;
	public static int activeCount;
	public static boolean hinting;
	public static boolean hasSwipe;
	public static int bonusRound;
	public static int bonusCounter;
	public static boolean isDropping;
	public static int bonusPending;
	public static boolean bombActive;
	public static int hintRow;
	public static int hintCol2;
	public static int hintsOff;
	public static int secondHintRow;
	public static int lastMatchRow;
	public static int secondHintCol;
	public static boolean menuActive;
	public static boolean dragging;
	public static int bonusMult;
	static int cellIndexW;
	public static int cellsCleared;
	static int cellIndexX;
	public static int bestStage;
	static int cellIndexY;
	public static int bestStreak;
	public static float barScale;
	public static int bonusZ;
	public static float columnWidthPx;
	static int[] backgroundIds;
	static SpriteData[][] cells;
	static SpriteData[][] backupTiles;
	static LevelConfig[] levelConfigs;
	static int[][] cellFlags;
	static int boardRows;
	static int boardCols;
	static int[] spriteIds;
	public static int levelCount;
	public static int placeCount;
	public static int hintCount;
	static int[][] boardLayout;
	static int[] tileTypes;
	static int currentLevel;
	public static int[][] pairSlots;
	public static int[] bonusCounts;
	public static boolean isRestart;
	public static int[][] bonusMap;
	public static int[][] cellRanks;
	public static int levelSpecial;
	public static int continueState;
	public static int holdIndex;
	public static int[] collected;
	public static int[][] goals;
	public static long[] timers;
	static SharedPreferences prefs2;

    /**
     * Starts a new round: advances the level, clears per-game state, loads the level config, picks
     * the tile types and goals, resets all 64 cells and sends them flying in from screen centre.
     * keepConfig only matters in mode 10, where it restores the saved level and score.
     */
    static void resetGame2(boolean keepConfig)
    {
        now = System.currentTimeMillis();
        int idx;

        // 每过一关，bar 的长度增加
        barMax = 100;
        // Uses the level from before the increment below, so a reset from level 2 gives 100 + 20 =
        // 120.
        barMax=barMax+(level*10);

        level++;

        fallOffset = 0;
        bonusPoints = 0;
        comboChain = 0;

        gameMode = getMode();
        // Minutes converted to seconds, so a 3-minute limit gives 180.
        maxTime = GameActivity.getTimeLimitMinutes() * 60;

        showHint=false;
        bestScore = 0;

        bonusScore=0;

        statusText = "";
        detailText = "";

        for (idx = 0; idx < 8; idx++)
        {
            collected[idx] = 0;
        }
        for(idx=0;idx<5;idx++) {
            goals[idx][0] =-1;
            goals[idx][1] =0;
            timers[idx]=0;
        }

        if (gameMode == 10)
        {
            if (keepConfig)  // 继续上次保存的进度
            {
                editor.putInt("Swipedv1.0.0_gameexit", 0);
                // The key number is appended as text, so this reads "...cn_game0". The saved level
                // must be 1 or more, because it indexes levelConfigs[level - 1].
                level = prefs2.getInt("Swipedv1.0.0_cn_game" + 0, 1);
                continueState = prefs2.getInt("Swipedv1.0.0_cn_game" + 1, 0);
                score = prefs2.getInt("Swipedv1.0.0_cn_game" + 2, 0);

                // Only 15 configs exist; any level above 15 reuses the 15th time limit.
                if (level <= 15) {
                    seconds = levelConfigs[level - 1].timeLimit;
                } else {
                    seconds = levelConfigs[15 - 1].timeLimit;
                }
                bonusTime = 100;
            } else {
                seconds = baseTime;
                bonusTime = 100;
            }
        }
        if (gameMode == 6 || gameMode == 7) {
            // baseTime is set in the level loop further down, so here it still holds the value
            // left by the previous reset.
            seconds = baseTime;
            bonusTime = 100;
        }
        if (gameMode == 8) {
            seconds = 0;
            bonusTime = 50 * level;
            // Grows by 1.4 per level; level 3 gives 50 * 2.744 = 137 after truncation.
            sprintTarget = (int) (50 * (Math.pow(1.4, level)));
        }

        if (gameMode == 9)     {// time mode 时间模式
            hintCount = GameRenderer.getMenuSelection();
            // Timed mode always plays as level 6, so the config loop below applies levels 1 to 6.
            level = 6;

            seconds = maxTime;
            bonusTime = 100;
        }

        gameOver=false;
        movesMade = 0;

        gameState = 11;
        cascadeCount = 0;
        animDelay = 80;
        activeCount = 0;
        bonusRound = 0;
        lastMatchRow=-1;
        chainCount = 0;
        bonusCounter = 0;
        bonusPending = 0;
        holdIndex=-1;
        swipeStartX= 0;
        swipeStartY = 0;
        awaitingInput = false;

        // 上一局的统计累加到总数
        hintCol+=bonusA;
        bombCount+=bonusZ;
        maxCombo+=bonusB;
        bestLevel+=bonusC;

        if(bestStage>bestStreak)
            bestStreak=bestStage;
        bonusA=0;
        bonusZ=0;
        bonusB=0;
        bonusC=0;
        bestStage=0;  // 只统计一盘的数据
        cellsCleared=0;

        clearCountdown=-1;
        pairSlots[0][0]=-1;
        pairSlots[0][1]=-1;

        pairSlots[1][0]=-1;
        pairSlots[1][1]=-1;

        hintRow=-1;
        hintCol2=-1;
        secondHintRow=-1;
        secondHintCol=-1;


        columnWidthPx=100;
        barScale=80;
        bounceVelocity=1;

        if(GameActivity.getSettingEnabled0()){soundOn2=true;}else{soundOn2=false;}
        if(GameActivity.getSettingEnabled1()){
            hasAds=true;
        }else{
            hasAds=false;
        }
        if(GameActivity.getSettingEnabled2()){hasBonus=true;}else{hasBonus=false;}
        if(GameActivity.getSettingEnabled3()){hintsOff=1;}else{hintsOff=0;}


        // 每次开局都是从头玩
        for (idx = 0; idx < 15; idx++)
        {
            levelConfigs[idx].currentBonus=	levelConfigs[idx].bonus ;
            levelConfigs[idx].currentCellWidth=levelConfigs[idx].cellWidth ;
            levelConfigs[idx].currentCellHeight=  levelConfigs[idx].cellHeight  ;
            levelConfigs[idx].currentCellGap=  levelConfigs[idx].cellGap  ;
            levelConfigs[idx].bonusFlag=false;
            levelConfigs[idx].cellWidthFlag=false;
            levelConfigs[idx].cellHeightFlag =false ;
            levelConfigs[idx].cellGapFlag=false;

        }

        // Each pass overwrites the settings, so the loop leaves the config of index level-1. Past
        // 15 it stops with the 15th config and adds 1000 per extra level, so level 17 gets special
        // + 2000. With level 0 nothing is loaded.
        for (idx = 0; idx < level; idx++)
        {
            if(idx>=15)
            {  // 超过 15 关后，每关加 1000
                levelSpecial=levelConfigs[15-1].special;
                levelSpecial+=(level-15)*1000;

                break;
            }
            levelSpecial=levelConfigs[idx].special;

            baseTime = levelConfigs[idx].timeLimit;
            countdown = levelConfigs[idx].gemTypeCount;
            bonus = levelConfigs[idx].bonus;
            cellWidth = levelConfigs[idx].cellWidth;
            cellHeight = levelConfigs[idx].cellHeight;
            cellGap = levelConfigs[idx].cellGap;
            currentLevel = idx;
        }

        // The leading 1 keeps the divisor above zero for non-negative config values. With bonus 1,
        // width 2, height 3 and gap 4 it is 11, and barMax 120 gives 10 by integer division.
        int addOffset=1+bonus+cellWidth+cellHeight+cellGap;
        cellIndexY=barMax/addOffset;
        cellIndexX=cellIndexY;

        for (idx = 0; idx < 8; idx++)
            tileTypes[idx] = -1;
        int tmpCellIndex;
        // These modes cycle through the 9 layouts forward (level 1 uses row 0). Other modes walk
        // backward (level 1 uses row 8, level 2 uses row 7).
        if(gameMode == 6 || gameMode == 10 || gameMode == 7){
            cellIndexW=(level-1)%9;
            tmpCellIndex=(level-1)%9;
        }
        else
        {
            if(gameMode == 9){  // Timed Attack: 使用菜单选择的布局
                // An out-of-range menu choice falls back to layout 3, so the row index stays
                // within 0 to 8.
                if(hintCount<0 || hintCount>8){
                    hintCount=3;
                }
                tmpCellIndex=hintCount;
                cellIndexW=tmpCellIndex;
            }else {
                tmpCellIndex=8-(level-1)%9;
                cellIndexW=tmpCellIndex;
            }
        }

        int EmployeeIndex=0;

        // Needs countdown at most 8, and at least countdown distinct values among the first
        // countdown entries of the chosen layout row. Otherwise the retry loop never ends.
        for (idx = 0; idx < countdown; idx++)	// 为每个位置随机选一个不重复的类型
        {
            int foundDuplicate;
            // Always true here, since every slot was set to -1 just above.
            if (tileTypes[idx] < 0) {
                do {
                    int slotPos = (nextPositiveRandom() % countdown);
                    int candidateType = boardLayout[tmpCellIndex][slotPos];

                    // 检查 candidateType 是否重复
                    foundDuplicate = 0;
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
                // index level-1, capped at 14, and their sum becomes bestScore.
                if (EmployeeIndex < 5) {
                    int table=level-1;
                    if(table>14){table=14;}
                    goals[EmployeeIndex][0] = tileTypes[idx];
                    goals[EmployeeIndex][1] =levelConfigs[table].goalCounts[EmployeeIndex];
                    bestScore +=goals[EmployeeIndex][1];
                    EmployeeIndex++;
                }
            }
        }

        bonusMult = 0;
        finished = false;
        swapping = false;
        dragging = false;
        cascading = false;
        inputEnabled = true;
        frozen = false;
        isBusy = false;
        shareShowing = false;
        isDropping = false;
        hasSwipe = false;
        bombActive = false;
        hinting = false;
        canInput = true;
        cleared = false;
        showClear = false;
        paused = false;
        firstMove = true;
        swapHighlight = false;
        hintShown = false;
        hintCached = false;
        gameOverPending = false;
        clearing = false;
        animDone = false;
        animating2 = false;
        menuActive = false;
        menuOpen = false;

        for (idx=0;idx<8;idx++)
        {

            for (int y=0;y<8;y++)
            {

                cells[idx][y].frameCount = 8;
                cells[idx][y].frame = -1;
                cells[idx][y].targetX = 0;
                cells[idx][y].targetY = 0;
                cells[idx][y].posX = 0;
                cells[idx][y].posY = 0;
                cells[idx][y].tag = 0;
                cells[idx][y].previousType = 0;

                cells[idx][y].marked = false;

                // Gives a variant from 2 to 8.
                int rand1 = nextPositiveRandom() % 7; // 得到 2-8
                cells[idx][y].variant = rand1+2;

                cells[idx][y].moving = false;
                cells[idx][y].dropping = false;

                cells[idx][y].touched = false; // 手指是否触摸上

                cells[idx][y].dropOffset = 0;
                cells[idx][y].mine = false;
                cells[idx][y].clearing = false;

                cells[idx][y].spawning = false;
                cells[idx][y].phase = 0 ;
                cells[idx][y].refreshCount = 0;
                cells[idx][y].hidden = false;
                cells[idx][y].tapped = false;

                cells[idx][y].color = 2;
                cellFlags[idx][y]=-1;
            }
        }


        // Runs after every cell is cleared and before the fly-in setup, so the positions set below
        // are not overwritten by the reset.
        shuffleBoard();


        // 所有格子从屏幕中心飞到各自的位置
        for(idx=0;idx<8;idx++){
            for (int y=0;y<8;y++) {
                cells[idx][y].spawning = true;
                cells[idx][y].targetX =(float) columnCenter(y);
                cells[idx][y].targetY =(float) columnCenterX(idx);
                cells[idx][y].posX =(float) 160 ;
                cells[idx][y].posY =(float) 240 ;
                cells[idx][y].startX =(float) 160 ;
                cells[idx][y].startY = (float)240;
                float curx=cells[idx][y].startX-cells[idx][y].targetX;
                float cury=cells[idx][y].startY-cells[idx][y].targetY;
                float angle = (float) Math.sqrt(curx * curx + cury * cury);// 到目标位置的距离
                cells[idx][y].travelDistance = angle;
                cells[idx][y].drawWidth =1;
                cells[idx][y].drawHeight =1;
            }
        }

        currentMode=System.currentTimeMillis();
        lastDropTime = System.currentTimeMillis();
        lastAnimTime = System.currentTimeMillis();

        if (soundOn2)
            SoundManager.playSound(R.raw.opening_sud);

        // While this is true, updateBoard does not trigger the 0x15 or 0x0F pause.
        isGameOver = true;

        // Every timer gets the timestamp taken at the start of the reset, not a fresh one.
        long tmcurrent=now;

        lastPulse=tmcurrent;
        lastFrameTime2=tmcurrent;
        lastCheck=tmcurrent;
        deadline=tmcurrent;
        lastPulseTime=tmcurrent;

        bonusTime2 = tmcurrent;
        lastHintTime=tmcurrent;


        bonusPoints=0;
        computeBounds();
        String sfn="NONE";
       if(gameMode==9) {              // Timed mode
            // A 3-minute timed game logs "GameMode-TA Min-3".
            sfn="GameMode-TA"+" Min-"+ maxTime/60;
       }else{
           if (gameMode == 6) {
               sfn = "CL";
           } else {
               if (gameMode == 10) {   // Count mode
                   sfn = "CNT";
               } else {
                   if (gameMode == 7) {    // Gem mode
                       sfn = "GM";
                   } else {
                       if (gameMode == 8) {
                           sfn = "SP";
                       }
                   }
               }
           }
           // An unlisted mode logs "GameMode-NONE L-" plus the level.
           sfn="GameMode-"+sfn+" L-"+level;
       }
        GameActivity.logMenuEvent(sfn);

        showMasterAchievements();
    }


    /**
     * Draws every cell each frame and plays the clear animation on cells marked clearing. When a
     * cell passes frame 7 it is emptied (type -1).
     */
    static void updateTiles() // 消除动画
    {
        float dx = (now - startTime2);
        // Eight frames per 800 ms of elapsed time, so 100 ms adds 1 frame.
        float totalMovement = 8 * (dx / 800.0f);
        boolean animationFinished = true;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (cells[x][y].clearing) {
                    if(cells[x][y].frame<=7)
                    {
                        // Each frame is one eighth of the sprite strip; frame 3 maps to u 0.375 to
                        // 0.5.
                        float frameStart = cells[x][y].frame / 8f;
                        float frameEnd = 0.125f + frameStart;
                        if( cells[x][y].drawWidth>=0) {
                            cells[x][y].drawWidth -= dx /10f ;
                            // Height follows width in the clearDelay : baseSize ratio, so the
                            // overlay keeps the tile's shape while it shrinks.
                            cells[x][y].drawHeight = cells[x][y].drawWidth * clearDelay / baseSize;
                            cells[x][y].startX += dx/20f ;
                            cells[x][y].startY += dx/20f;
                        }
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].type], columnCenter(y), columnCenterX(x),  baseSize,clearDelay, frameStart, 0, frameEnd, 1f, .5f, .5f);
                        if(cells[x][y].previousType>=0 &&  cells[x][y].previousType<15 )
                        {
                            SpriteDrawer.drawSprite(spriteIds[cells[x][y].previousType], new float[] {columnCenter(y), columnCenterX(x),	cells[x][y].drawWidth,cells[x][y].drawHeight, frameStart, 0, frameEnd, 1f, .5f, .5f});
                        }
                        animationFinished = false;
                    }
                    else{
                        if(cells[x][y].type>=0 && cells[x][y].type<15)
                            cells[x][y].previousType=cells[x][y].type;   // 防止下落的时候恢复旧图

                        cells[x][y].type=-1;
                        cells[x][y].clearing = false;
                    }
                    if( cells[x][y].drawWidth<=(baseSize*.85f)) {
                        // Frames only advance once the overlay has shrunk to 85% of baseSize.
                        // Rounding frame + x + 0.5 moves an int frame forward by at least 1 per
                        // call, so frame 2 with 1.0 of movement becomes 4.
                        cells[x][y].frame = Math.round(cells[x][y].frame + totalMovement + .5f);
                    }
                }
                else
                {
                    // Empty cells, hidden or spawning cells, and types 0x15, 0x0F and 0x12 are not
                    // drawn here.
                    if (!cells[x][y].hidden && !cells[x][y].spawning && cells[x][y].type >= 0 && cells[x][y].type != 0x15 && cells[x][y].type != 0x0F &&cells[x][y].type != 0x12)
                    {
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].type], columnCenter(y), columnCenterX(x), baseSize, clearDelay, 0,	0, .125f, 1f, .5f, .5f);
                    }
                }
            }
        }
        // Cascading ends only when no cell is still in frames 0 to 7 and neither animDone nor
        // animating2 is set.
        if(animationFinished && !animDone && !animating2) {
            cascading = false;
        }
        // Both values are long, so any gap of 1 ms or more passes this test.
        if (now - deadline2 > 0.006) {
            deadline2 = now;
        }
       bonusTime2 = now;
    }

    public static void setMode(int modeId, boolean flag) { gameMode = modeId; isRestart = flag; }

    /**
     * Moves falling cells and backupTiles toward their targets and draws them. Once nothing moves
     * it clears the motion flags, loads the next grid and may pause for a 0x15 or 0x0F tile.
     */
    static void updateBoard() // 下落动画
    {
        float offset = (now - startTime2);
        // One pixel per 5 ms since startTime2; 150 ms adds 30.
        float fallDistance = 6 * (offset / 30.0f);

        boolean firstClear=false;
        float u_Clear2=1;
        boolean isGoing = false;   // 是否还有格子在下落
        int column;
        int specialFlag=0;
        for (int x = 0; x < 8; x++) {
            column = -1;
            for (int y = 0; y < 8; y++) {

                if (cells[x][y].type >= 0 && cells[x][y].falling) {
                    if (cells[x][y].posY >= cells[x][y].targetY) {      // 已到达目标位置
                        cells[x][y].falling = false;
                    } else {
                        if (cells[x][y].posY < cells[x][y].targetY) {
                            float tick = 0;
                            float speedFloat = cells[x][y].posY;
                            // Speed grows with depth: posY 200 gives 200 / 400 * 7 = 3.5 per
                            // frame.
                            float triangle = (speedFloat /400.0f)*100.00f ;
                            tick =triangle*7.0f/100.0f + tick;
                            cells[x][y].fallSpeed = tick;
                            if(!firstClear)
                            {
                                // The first falling cell found sets the speed limit for every
                                // backup tile in this frame.
                                firstClear=true;u_Clear2=cells[x][y].fallSpeed;
                            }

                            cells[x][y].posY = cells[x][y].posY + cells[x][y].fallSpeed +fallDistance;

                            // Clamped so a cell never overshoots its slot.
                            if (cells[x][y].posY >= cells[x][y].targetY) {
                                cells[x][y].posY = cells[x][y].targetY;
                            }
                        }

                        isGoing = true;
                    }
                    if(!cells[x][y].hidden && cells[x][y].type != 0x15 && cells[x][y].type != 0x0F){
                        if( cells[x][y].type != 0x15 && cells[x][y].type != 0x0F){
                        SpriteDrawer.drawSprite(spriteIds[cells[x][y].type], cells[x][y].posX, cells[x][y].posY, baseSize, clearDelay, 0, 0, .125f, 1f, .5f, .5f);
                        }
                        else{
                            SpriteDrawer.drawSprite(spriteIds[cells[x][y].type], cells[x][y].posX, cells[x][y].posY, 50, 50, 0, 0, .125f, 1f, .5f, .5f);
                        }
                    }
                }
                if (backupTiles[x][y].type >= 0 && backupTiles[x][y].dropping) {
                    if (backupTiles[x][y].posY >= backupTiles[x][y].targetY) {
                        // Snaps to the 40-pixel grid: row 2, column 3 lands at (140, 180).
                        backupTiles[x][y].posX = 40 * y + 20;
                        backupTiles[x][y].posY = 80 + 40 * x + 20;
                        if (backupTiles[x][y].falling) {
                            backupTiles[x][y].falling = false;
                            // column is reset for each row, so comboChain rises once per row that
                            // has any tile landing.
                            if (column != x)  // 每行只计一次
                            {
                                column = x;
                                comboChain++;}
                        }
                    } else {
                        if (backupTiles[x][y].posY < backupTiles[x][y].targetY) {
                            float tick = 0;
                            float speedFloat = (backupTiles[x][y].posY + backupTiles[x][y].dropOffset * 40) ;
                            float triangle = (speedFloat /400.0f)*100.00f ;
                            tick =triangle*7.0f/100.0f + tick;

                            backupTiles[x][y].fallSpeed = tick;
                            // 不超过第一个下落格子的速度
                            if(firstClear && backupTiles[x][y].fallSpeed> u_Clear2)

                                backupTiles[x][y].fallSpeed=u_Clear2;

                            backupTiles[x][y].posY = backupTiles[x][y].posY + backupTiles[x][y].fallSpeed + fallDistance;

                            if (backupTiles[x][y].posY >= backupTiles[x][y].targetY) {
                                backupTiles[x][y].posX = 40 * y + 20;
                                backupTiles[x][y].posY = 80 + 40 * x + 20;
                            }
                        }

                        isGoing = true;
                    }

                    SpriteDrawer.drawSprite(spriteIds[backupTiles[x][y].type], backupTiles[x][y].posX, backupTiles[x][y].posY, baseSize, clearDelay, 0, 0, .125f, 1f, .5f, .5f);
                }

            }
        }

        if (isGoing == false)   // 没有格子在下落
        {

            swapping = false;

            for (int x = 0; x < 8; x++) {    // 清除所有格子的下落标志

                for (int y = 0; y < 8; y++) {
                    cells[x][y].falling = false;
                    cells[x][y].moving = false;
                    backupTiles[x][y].dropping = false;
                    // The scan runs row by row, so the last 0x15 or 0x0F tile found decides
                    // specialFlag.
                    if(backupTiles[x][y].type==0x15 || backupTiles[x][y].type==0x0F)
                        specialFlag=backupTiles[x][y].type;
                }
            }
            finished = false;
            loadNextGrid();


            boardOffsetY = 1;

            // Runs only while boardOffsetX is 0 or less, and the increment stops it from
            // repeating. A 0x15 tile takes precedence over 0x0F.
            if(specialFlag==0x15  && boardOffsetX<=0 &&  !isGameOver && !gameOverPending &&!clearing  )
            {
                setPaused(true); // stop time
                bonusKind=1;
                boardOffsetX++;

            }
            else {
                if(specialFlag==0x0F && extraLifeB<=0 && !isGameOver && !gameOverPending &&!clearing  )
                {
                    setPaused(true); // stop time
                    bonusKind=2;
                    extraLifeB++;

                }
            }

        }

    }

    /**
     * Sets the end-of-round phase: 4 while extraScore is positive, else 5 with the score capped.
     * Outside mode 10 it looks up the score rank and waits for input unless the share view is
     * showing.
     */
    static void updateStatus()
{

	gameState = 12;
	if(extraScore>0)
	{
		gamePhase=4;

	}else
	{
		if(extraScore<=0)
		{

 			gamePhase = 5;
           // Keeps the score at nine digits at most.
           if (score >= 999999999)
                score = 999999999;
            if( gameMode == 10) {       // Count Mode
                gamePhase = 5;
                awaitingInput = false;
            }
           else
			if (!shareShowing)
            {
		       cellSize  = findScoreRank();
			   awaitingInput=true;
            }


		}
	}

 }

}
