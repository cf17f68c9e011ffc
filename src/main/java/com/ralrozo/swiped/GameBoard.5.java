package com.ralrozo.swiped;

import android.content.SharedPreferences;
import app.game.SoundManager;
import app.game.SpriteData;
import graphics.SpriteDrawer;
import java.util.Random;

public class GameBoard{		

		static int level;
		static int seconds;
		public static boolean soundEnabled;
		public static boolean finished;
		public static boolean showHint;
		public static int bonusPoints;
		public static int comboCount;
		public static int bestBonus;
		public static int chain;
		public static long deadline;
		public static int bestLevel;
		public static int score;
		
		static SharedPreferences prefs;
		static SharedPreferences.Editor prefsEditor;
		
		public static boolean gameOverPending;
		public static boolean hasBonus;
		public static boolean clearing;
		public static boolean settled;
		public static boolean cascading;
		public static long lastDropTime;
		public static long lastFrameTime2;
		public static boolean soundOn2;
		public static long lastTick;
		static boolean animRunning;
		public static long now;
		public static long startTime2;
		public static long deadline2;
		public static boolean isPaused;
		public static float cellSize2;
		public static boolean canInput;
		public static int hintCount;
		public static float baseSize;
		public static long lastCheck;
		public static boolean isScrolling;
		public static float clearDelay;
		public static int hintsOff;
		private static float progressLevel;
		private static int iconFrame;
		public static boolean dragging;
		private static int iconFrameMax;
		private static String gamePrefix;
		private static int hintFrame;
		public static int gameMode;
		public static long repeatCount;
		public static boolean displayed;
		public static boolean isDropping;
		public static long lastAnimTime;
		public static boolean isGameOver;
		public static boolean animDone;
		public static int oldComboCount;
		public static boolean touchHandled;
		static int maxTime;
		public static boolean hasAds;
		static Random random;
		public static boolean firstCombo;
		public static int hintGroupId;
		static int comboScore;
		public static int bonusMult;
		public static int cellsCleared;
		public static float anchorX;
		public static int bestStage;
		public static float iconScale;
		static float progress;
		static int currentLevel;
		static int[] backgroundIds;
		static SpriteData cells[][];
		static SpriteData backupTiles[][];
		static LevelConfig[] cfg;
		static int[][] cellFlags;
		static int cellIndexX;
		static int cellIndexY;
		static int[] spriteIds;
		public static int cursorRow;
		public static int repeatId;
		public static int bonus;
		static int[][] cellRanks;
		static int tileTypes[];
		static int cursorCol;
		public static int bonusCounts[];
		public static Animator helper;
		public static int[][] bonusMap;
		public static int[][] selectedCells;
		public static int[][] tileMappings;
		public static int[] collected;
		public static boolean gameOver2;
		public static boolean levelWon;
		public static boolean fallingDone;
		public static boolean finalRow;
		

		/**
		 * Saves the current result into the ten-entry local high-score table for the current mode,
		 * and sends it to the score server when hasBonus is set.
		 */
		static void saveScore() {			
			String playerName = prefs.getString("Swipedv1.0.0_playername", "Player");
			
			// Scores above 999999999 return here, so nothing is saved locally or uploaded.
			if(score>999999999) {
				return;
			}
			
			String type=null;
			int level2=level;
			int score2 = score;
			int score3 = 0;
			if(gameMode==6){   //classic
				type = "Swipedv1.0.0_cl";
			}else if(gameMode==7){
				type = "Swipedv1.0.0_gm";
			}else if(gameMode==9){   //time attack
				if(maxTime==60) type = "Swipedv1.0.0_ta1";
				else if(maxTime==5*60) type = "Swipedv1.0.0_ta5";
				else if(maxTime==10*60) type = "Swipedv1.0.0_ta10";
				else if(maxTime==30*60) type = "Swipedv1.0.0_ta30";
				// Time-attack entries always store level 1.
				level2=1;
			}else if(gameMode==8){
				// Mode 8 ranks by bestBonus instead of score.
				score2 = bestBonus;
				type = "Swipedv1.0.0_sp";		
			}
			
			long script_scores[] = new long[10];
			String script_names[] = new String[10];
			int script_levels[] = new int[10];
			
			for(int i=0;i<10;i++) {
				script_scores[i]=0;
				script_names[i] = "Player";
				script_levels[i] = 0;
			}
			
			// Missing entries read as score 0 and level 1, so an empty slot takes any score of
			// zero or more.
			for(int i=0;i<10;i++) {
				script_scores[i] = prefs.getLong(type + "score"+i, 0);
				script_names[i] = prefs.getString(type + "name"+i,"Player");	
				script_levels[i] = prefs.getInt(type + "level"+i,1);
			}
			
			// The table is kept in descending order. The new entry goes at the first slot whose
			// score it equals or beats, so it ranks above older equal scores. Example: scores
			// 500,300,300,100 and a new 300 give 500,300(new),300,300,100. The tenth entry drops
			// off.
			for(int i=0;i<10;i++) {
				if(score2>=script_scores[i]) {
					
					//shift lower ranks down by one
					long p = script_scores[i];
					String u = script_names[i];
					int s = script_levels[i];
					for(int j=i;j<10;j++) {
						if(j+1<10) {
							long p2 = script_scores[j+1];
							String u2 = script_names[j+1];
							int s2 = script_levels[j+1];
						
							script_scores[j+1]=p;
							script_names[j+1]=u;
							script_levels[j+1]=s;
							p=p2;
							u=u2;
							s=s2;
						}
					}
					script_names[i]=playerName;
					script_scores[i] = score2;	
					script_levels[i] = level2;
					break;
				}
			}
		
			// All ten slots are rewritten even when the score did not place.
			for(int i=0;i<10;i++) {
				prefsEditor.putLong(type+"score"+i, script_scores[i]);
				prefsEditor.putString(type+"name"+i, script_names[i]);
				prefsEditor.putInt(type+"level"+i, script_levels[i]);
			}
			
			
			//upload to score server
			if(hasBonus){
				String url = "";
			
				int game_type=3;
				int sub_type=2;
				if(gameMode==6)	{	
					game_type=0;
					sub_type=0;
				}else if(gameMode==7) {
					sub_type=0;
				}else if(gameMode==9) {
					game_type=1;
					// Sub-types for time attack: 10 min gives 1, 30 min gives 2, 1 min gives 3,
					// and any other length gives 0.
					sub_type=maxTime==10*60?1:0;
					sub_type=maxTime==30*60?2:sub_type;
					sub_type=maxTime==1*60?3:sub_type;
				} else if(gameMode==8) {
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
				int scr = score2;
				int sub_score=score3;
			
				String encodings="SECRET_SUFFIX";
				// The key is a checksum over these fields in this exact order. Changing the order
				// or any field changes the key.
				String keySource = scr_type+game_and_secret_id+secret+name+scr+sub_score+level2+iconFrame+iconFrameMax+hintFrame+encodings;			
				int key = GameActivity.checksum(keySource);
				
				url="https://scores.example/scores/gamescore_swp_an_v1.php?update=1&game_id="
					+"GAME_ID"+"&game_type="+scr_type+"&scr_name="+name+"&scr_score="+scr+"&scr_subscore="+sub_score+
					"&scr_level="+level2+
					"&maj_ver="+iconFrame+"&min_ver="+iconFrameMax+"&sub_ver="+hintFrame+
					"&lang="+0+"&key="+key+"&game_mode="+game_type+"&sub_mode="+sub_type;
			
				GameActivity.fetchScoresAsync(url,true);
			}
			
			// commit writes the puts synchronously. It runs after the upload request has been
			// started.
			prefsEditor.commit();
		
		}		


		/**
		 * Tries sizes 40, 38, 36, 34 and 32, keeping the first whose measured width and height are
		 * both 40 or less. If none fits, the size-32 values stay.
		 */
		public static void computeCursor(){
			for(int i=0;i<5;i++){
				cellSize2 = 40-2*i;
	
				baseSize = SpriteDrawer.widthOf(cellSize2);
			
				clearDelay = SpriteDrawer.heightOf(cellSize2);
				if(baseSize<=40 && clearDelay<=40) break;
			}
			
		}
		/**
		 * Plays a 16-frame sprite laid out as 8 columns by 2 rows (frames 0-7 on top, 8-15 below).
		 * It holds frame 8 while the tiles fly to their targets, then finishes the rest of the
		 * frames.
		 */
		static void animateDrop(){
			
			float speed=now - startTime2;
			// Frames advance with the time since startTime2. For example, 80 ms adds 1.5 frames.
			float speed2 = speed/800f*15f;
			
			if(progress<8+7+1){
	
				int progress2 = (int)(progress+0.5);
				
				float x1 = (progress2)/8f; float y1=0; float x2 = x1+1/8f; float y2=0.5f;
				
				x2=x1+1/8f;
				y1=0; y2=0.5f;

				if(progress==8f){
					x1=0; x2=1/8f;
					y1=0.5f; y2=1;
				}
				
				// The first time frame 8 is reached, the frame is clamped and tile movement
				// starts. finalRow stops this clamp from happening again after progress moves past
				// 8.
				if(progress>=8 && !finalRow){
					if(progress>=8){
						x1=0; x2=1/8f;
						y1=0.5f; y2=1;
					}
					progress=8; fallingDone=true; finalRow=true;
				}
				if(progress>=8 && !fallingDone){
				
					x1=(progress2-8)/8f;
					x2=x1+1/8f;
					y1=0.5f; y2=1;

				}

				SpriteDrawer.drawSprite(spriteIds[18],false,anchorX,iconScale,50,50,x1,y1,x2,y2,1,0.5f,.5f);
				
			 if(!fallingDone) {  //only if still rotating
		
				progress+=speed2;

				if(progress>=8+7) progress=15; 

			 }
			}
			
			int rotDone=0;
			
			
			// Tile step length in pixels is the elapsed ms / 10 + 0.5.
			float speed3 = (float)(speed/20.0f*2.0f+0.5);
		
			if(soundOn2 && hasAds){
				if(soundEnabled){
					SoundManager.playSound(R.raw.witch);
					soundEnabled=false;
				}
			}

			if(fallingDone){   //accelerate
				rotDone=1;
				
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
				
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0){
									boolean matches=true;
									// Tiles only step when more than 6 ms have passed since the
									// last step.
									if(now-lastDropTime>6){
										//distance travelled so far and total distance to the target
										float dx = cells[i][w].offsetX-cells[i][w].radius;
										float dy = cells[i][w].offsetY-cells[i][w].mass;
										float d = (float)Math.sqrt(dx*dx+dy*dy);
										
										float dx2 = cells[i][w].startX-cells[i][w].radius;
										float dy2 = cells[i][w].startY-cells[i][w].mass;
										float d2 = (float)Math.sqrt(dx2*dx2+dy2*dy2);
										
										// Each tile moves along the unit vector from its start
										// point toward its target (radius, mass).
										cells[i][w].offsetX = (float)(cells[i][w].offsetX+(double)(cells[i][w].radius-cells[i][w].startX)/d2*speed3);
										cells[i][w].offsetY = (float)(cells[i][w].offsetY+(double)(cells[i][w].mass-cells[i][w].startY)/d2*speed3);
										
										// alpha holds the previous distance. On the first step it
										// is seeded with the full distance.
										if(cells[i][w].alpha==0) cells[i][w].alpha = d2;
										float s = 1;
										// Size follows 40*sin(90° * remaining/total), shrinking
										// toward 0 on arrival. If the distance grows past its last
										// value, s stays 1 and the tile counts as arrived.
										if(d<=cells[i][w].alpha) s = (float)((40)*Math.sin(d*90.0/d2*3.14/180));
										
										cells[i][w].width = SpriteDrawer.widthOf(8+s);
										cells[i][w].height = SpriteDrawer.heightOf(8+s);
										
										// On arrival the tile is counted into every collected slot
										// whose tileTypes entry matches it. Its type is kept in
										// level, and the cell is marked empty with -1.
										if(s<2){
											cells[i][w].width=baseSize;
											cells[i][w].height=clearDelay;										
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
									// Any tile still in flight keeps rotDone at 0, so the
									// animation waits for all of them.
									rotDone=0;
							}
						}
					}
				}

				if(rotDone==1){  //finish animation
						fallingDone=false;
						// Moves past the held frame 8 so the remaining frames play.
						progress++;
				}
				
			}else{
				rotDone=1;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
						float wd=baseSize;
						float hg=clearDelay;
					
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0)  drawTile(cells[i][w].typeId,cells[i][w].startX,cells[i][w].startY,wd,hg,0.5f,0.5f);
						}
					}
				}
			}
			
			
			if(now-lastDropTime>6) lastDropTime=now;
			if(now-lastAnimTime>50) lastAnimTime=now;

			// Once the last frame is reached and no tile is left in flight, visible cells are
			// emptied, the columns are compacted, and the game state is reset.
			if(progress>=8+7 && rotDone==1){
				animRunning=false;
				cascading=false;
		
				isDropping=false;
		
				finalRow=false;
				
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
				initGame();
			}
			
		}
		
		/**
		 * Scans each column from bottom to top. cnt counts the empty cells below the current cell,
		 * and the tile's target y drops by that many 40-px rows. Example: row 5 with two empty
		 * cells below gets target (5+2)*40+100 = 380.
		 */
		static void refillColumns() {   //move remaining tiles down over cleared cells
			for(int col=0;col<8;col++){
				int cnt=0;
				for(int row=8-1;row>=0;row--){
					if(cells[row][col].typeId<0){
						cnt++;
					}else{	
						cells[row][col].radius=columnCenter(col);
						cells[row][col].mass = (row+cnt)*40+80+20;
						cells[row][col].touched = true;
						
					}
				}
			}
		}

		/**
		 * Same scheme as animateDrop, with a 64-px sprite. Frames are held at 7 while tiles move,
		 * and the animation ends at frame 15 or later.
		 */
		static void animateShift(){				
			float speed=now - startTime2;

			float speed2 = (float)(speed/10.0f);
			float speed3=1.0f;
			
			// The tile step is capped at 4 px per call.
			if(speed2>4.0f) speed2 =4.0f;
			speed3 = speed2;			
			
			if(bonusMult<=16){
				
				int frame =bonusMult;
				float x1 = (frame)/8f; float y1=0; float x2 = x1+1/8f; float y2=0.5f;
				
				if(frame>=7 && !levelWon){
					bonusMult=7; gameOver2=true; levelWon=true;
				}
				if(bonusMult>=7 && !gameOver2){
					x1=(bonusMult-8)/8f;
					x2=x1+1/8f;
					y1=0.5f; y2=1;
				}
				
				SpriteDrawer.drawSprite(spriteIds[17],false,anchorX,iconScale,64,64,x1,y1,x2,y2,1,0.5f,.5f);
			
				if(!gameOver2){
					int oldCnt=bonusMult;
					// Advances about elapsed/50 frames per call, limited to 2 per call and to a
					// maximum of 16.
					bonusMult=Math.round((float)(bonusMult+0.5f+speed/50));
					if(bonusMult-oldCnt>=2) bonusMult = oldCnt+2; //at most two frames per step
					if(bonusMult>16) bonusMult=16;
				}
			}

			int rotDone=0;
			
			if(soundOn2 && hasAds){
				if(soundEnabled){
					SoundManager.playSound(R.raw.magician_sud);
					soundEnabled=false;
				}
			}
			
			if(gameOver2){   //accelerate
				rotDone=1;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){

						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0){
								float size = cellSize2;
								
								//distance travelled so far and total distance to the target
								float dx = cells[i][w].offsetX-cells[i][w].radius;
								float dy = cells[i][w].offsetY-cells[i][w].mass;
								float d = (float)Math.sqrt(dx*dx+dy*dy);
								
								float dx2 = cells[i][w].startX-cells[i][w].radius;
								float dy2 = cells[i][w].startY-cells[i][w].mass;
								float d2 = (float)Math.sqrt(dx2*dx2+dy2*dy2);
								
								cells[i][w].offsetX = cells[i][w].offsetX+(cells[i][w].radius-cells[i][w].startX)/d2*speed3;
								cells[i][w].offsetY = cells[i][w].offsetY+(cells[i][w].mass-cells[i][w].startY)/d2*speed3;
								
								if(cells[i][w].alpha==0) cells[i][w].alpha = d2;
								float s = 1;
								if(d<=cells[i][w].alpha)  s = (float)((size)*Math.sin(d*90.0/d2*3.14/180));
									
								cells[i][w].width = SpriteDrawer.widthOf(s);
								cells[i][w].height = SpriteDrawer.heightOf(s);
								
								if(s<2){
									cells[i][w].width=baseSize;
									cells[i][w].height=clearDelay;											
									if(cells[i][w].typeId>=0 && cells[i][w].typeId<15) cells[i][w].level=cells[i][w].typeId;
									for(int q=0;q<8;q++){
										if(cells[i][w].typeId==tileTypes[q]) collected[q]++;
									}
									cells[i][w].typeId=-1;
								}else{
									cells[i][w].alpha=d;
									
									int otype = cells[i][w].typeId;
									// Tiles of type 21 or 15 are not drawn in flight, but they are
									// still counted on arrival.
									if(otype!=21 && otype!=15 && otype!=15){ 
										if(cells[i][w].offsetX==cells[i][w].radius && cells[i][w].offsetY==cells[i][w].mass) {
											cells[i][w].visible=false;
										}
										drawTile(cells[i][w].typeId,cells[i][w].offsetX,cells[i][w].offsetY,cells[i][w].width,cells[i][w].height,0.5f,0.5f);
									}
								}
								rotDone=0;
							}
						}
					}
				}
				
				if(rotDone==1){  //finish animation
						gameOver2=false;
						bonusMult++;
				}
				
			}else{

				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){
						float wd=baseSize;
						float hg=clearDelay;
						
						if(cells[i][w].visible) {
							if(cells[i][w].typeId>=0)  drawTile(cells[i][w].typeId,cells[i][w].startX,cells[i][w].startY,wd,hg,0.5f,0.5f);
						}
					}
				}
				rotDone=1;
			}
			
			if(rotDone==1 && bonusMult>=15){
				cascading=false;
				animDone=false;
				for(int i=0;i<8;i++){
					for(int w=0;w<8;w++){

						if(cells[i][w].visible){
							cells[i][w].alpha=0;
							cells[i][w].visible=false;							
							
							cells[i][w].level=cells[i][w].typeId;
							cells[i][w].typeId=-1;
						}
					}
				}
				
				levelWon=false;
				refillColumns();
				initGame();

			}
		}

		static void setPaused(boolean b){
			
			// A request is ignored while dragging if gameOverPending, clearing and settled are all
			// set.
			if(gameOverPending  && clearing && settled){
				if(dragging) return;
			}
			if(b){			
				helper.setRunning(true);
				displayed=true;
				// Stores the time elapsed since lastTick. On resume, lastTick is rebased from this
				// value so the paused span is not counted.
				deadline = now - lastTick;	
				lastTick = now - deadline;	
				lastFrameTime2 = now - deadline;	
				isPaused=true;
				dragging=true;
			}else{  
				helper.setRunning(false);
		
				displayed=false;
				
				dragging=false;
				isPaused=false;
				lastTick = now-deadline;
				if(gameMode==9) lastFrameTime2 = now-bonusPoints;
				else if(gameMode!=6) lastFrameTime2 = now-seconds;
				
				lastCheck=now;
			}
		}


		/**
		 * Restores every cell from backupTiles, placing each at its grid cell centre and leaving
		 * it hidden.
		 */
		static void loadNextGrid() {
			
			for(int i=0;i<8;i++){
				for(int w=0;w<8;w++){
				
					cells[i][w].typeId = backupTiles[i][w].typeId; 
					cells[i][w].enabled = backupTiles[i][w].enabled;
					cells[i][w].animating = backupTiles[i][w].animating;
					
					cells[i][w].elapsedTime = backupTiles[i][w].elapsedTime;
					
					// Clears the backup flags so the same backup is not restored as enabled again.
					backupTiles[i][w].enabled=false;
					backupTiles[i][w].animating=false;
										
					cells[i][w].maxHealth = backupTiles[i][w].maxHealth;
					cells[i][w].startX = columnCenter(w);
					cells[i][w].startY = columnCenterX(i);
					cells[i][w].radius = backupTiles[i][w].radius; 
					cells[i][w].mass = backupTiles[i][w].mass; 
					cells[i][w].rowIndex = backupTiles[i][w].rowIndex;
					cells[i][w].active=false;
					cells[i][w].touched=false;
					cells[i][w].state = backupTiles[i][w].state;
					cells[i][w].level = backupTiles[i][w].level;
					cells[i][w].velocityY = backupTiles[i][w].velocityY;
			
					cells[i][w].visible = false; 
					
					cells[i][w].kind = backupTiles[i][w].kind;
					
					// Disabled cells are marked with angle -1. Enabled ones start at angle 0 with
					// 4 lives.
					if(!cells[i][w].enabled) {
						cells[i][w].angle = -1f;
					}else{
						cells[i][w].angle = 0; 
						cells[i][w].lives = 4;
					}
					
				}
			}
			
			if(!finished){			
				isScrolling=true;
		
				if(cellsCleared>bestStage) bestStage = cellsCleared;
	
				// Popup thresholds: 6-9, 10-11, 12-13 and 14-15 start popups 0-3. Any value of 15
				// or more starts popup 4, so a value of 15 starts both 3 and 4.
				if(cellsCleared>=6 && cellsCleared<=9) startPopup(0);
				if(cellsCleared>=10 && cellsCleared<=11) startPopup(1);
				if(cellsCleared>=12 && cellsCleared<=13) startPopup(2);
				if(cellsCleared>=14 && cellsCleared<=15) startPopup(3);

				if(cellsCleared>=15) startPopup(4);
			}
		}

	
}
