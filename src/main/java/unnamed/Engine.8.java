package unnamed;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class Engine extends FullCanvas implements Runnable {
   final boolean fullScreen;
   public static Engine instance;
   static int cursorX2 = 0;
   static Player musicPlayer = null;
   static int menuCount;
   static Graphics screenGraphics;
   static DirectGraphics directGraphics = null;
   public static int inputMode = 109;
   int gameState;
   int subFrame;
   public static boolean confirmed = false;
   int menuScroll;
   int matchTimer;
   int periodNumber;
   public static int frameCounter = 0;
   int loadStage;
   int actorCount;
   int frame;
   boolean introDone;
   boolean dirty;
   int leftScoreX;
   static byte[] pair = new byte[2];
   byte[][] tileMap;
   byte blankIndex;
   byte depth;
   byte cursor2;
   int goalLineY;
   byte[] keyBuffer;
   boolean matchStarted;
   long frameTime;
   public static int blinkTick = 0;
   public static Image countdownImage;
   public static Image logoImage;
   public static int fadeCounter = 0;
   public static int introTimer = 0;
   public static int penaltyTimer = 0;
   public static int flag = 0;
   public static int halftimeTimer = 0;
   static boolean formationChanged = false;
   public static int endTimer = 0;
   public boolean busy;
   public boolean firstTurn;
   long frameStart;
   static int screenState;
   static String[] labels;
   static int currentScene;
   static Image backBuffer2;
   static Graphics backGraphics;
   static Image backBuffer;
   static byte[] imageData;
   public static int tileWidth;
   public static int tileHeight;
   public static int layerCount;
   static boolean buffered;
   int selected;
   int bufferWidth;
   int bufferHeight;
   static Image cachedPage = null;
   static Image ballSprite = null;
   static Graphics offscreen = null;
   static int cameraY = 0;
   /**
    * Eight 45-degree steps scaled by 2048; 1448 is 2048 / sqrt 2, rounded.
    */
   public static int[] sinTable = new int[]{-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
   public static boolean[] flags = new boolean[10];
   int activeIndex;
   int selectedOption;
   int[] scores;
   String statusText;
   static boolean debugDraw = false;
   static boolean running = true;
   static long lastTime = 0L;
   static boolean debugDraw2 = false;
   private static int counter = 0;
   private static int keysPressed = 0;
   private static int keysReleased = 0;
   private static int olderKeyMask = 0;
   private static int lastKeyMask = 0;
   public static boolean debugMode = false;
   public static int[][][] cardStats = new int[2][11][10];
   public static int tableASize = 0;
   public static int tableBSize = 0;
   public static int spawnCount = 0;
   public static int currentPlayer = 0;
   public static int extraCountB = 0;
   public static int dataOffset2 = 0;
   public static int playerCount = 0;
   public static int hudOffset = 0;
   public static int dataBlock = 0;
   public static int dataOffset = 0;
   static byte[] dataBuffer;
   static final byte[] cardLookup = new byte[38];
   static final byte[] paletteA = new byte[48];
   static final byte[] paletteB = new byte[48];
   static String caption;
   public static Random random = new Random();
   static short[] atanTable;
   public static short[] cosTable;
   public static short[] dyTable;
   public int animTick;
   public Team[] teams;
   public long elapsed;
   public int ballCarrier;
   public boolean highSpawn;
   public static byte gameState2;
   public static byte nextPhase = 0;
   public static byte lastAction = 0;
   static boolean gameOver = false;
   public static int actorTotal;
   public static Vehicle[] actors;
   public static Vehicle ballActor;
   public static Vehicle goalkeeper;
   public static Vehicle cursorActor;
   public static Soldier[] homeLineup = new Soldier[11];
   public static Soldier[] awayLineup = new Soldier[11];
   public static Vehicle ball;
   public static int cameraX;
   public static int cameraY2;
   boolean busy2;

   public void paint(final Graphics graphics) {
      screenGraphics = graphics;
      directGraphics=DirectUtils.getDirectGraphics(graphics);
      // guard against re-entrant painting
      if (debugDraw2) {
         return;
      }
      debugDraw2 = true;
      updateKeyState();
      ;
      try {
    	  
         switch(screenState) {
         case 10:
            clipToScreen(graphics);
            logoImage = GliSprite.loadImage("logo.png");
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 176, 208);
            if (logoImage != null) {
               graphics.drawImage(logoImage, 88, 104, 3);
            }

            setFrameDelay(11);
            break;
         case 11:
            // blinkTick rises once per paint, so loading starts when it reaches 24 and finishes on
            // the next frame.
            if (blinkTick == 24) {
                loadImages2();
	            this.loadImages();
	            this.drawSplash();
	            graphics.setColor(0, 17, 136);
	            graphics.drawString("LOADING...", 88, 171, 17);
            } else if (blinkTick > 24) {
                // The names start as empty strings before any data is loaded.
                for(int i=0;i<11;i++){
                    Soldier.names[0][i] = new String();
                    Soldier.names[1][i] = new String();
                }
               this.loadTileImages();
               saveGame(false);
               this.initGameState();
               this.loadGameData2();

               setFrameDelay(20);
            }
            break;
         case 20:
            currentScene = 0;
            this.unloadLevel();
            this.loadGameData();
            if (backBuffer == null) {
               backBuffer = GliSprite.getSheetImage(layerCount);
            }

            // Sheet width divided by 8, e.g. 128 px gives 16.
            this.selected = backBuffer.getWidth() >> 3;
            // + binds tighter than &, so this is (176 + two tiles) masked down. With tileWidth 16
            // it gives 208, and it is a multiple of the tile width only when that width is a power
            // of two.
            this.bufferWidth = 176 + (tileWidth << 1) & ~(tileWidth - 1);
            // Same rounding vertically: tileHeight 16 gives 208 + 32 = 240.
            this.bufferHeight = 208 + (tileHeight << 1) & ~(tileHeight - 1);
            if (backBuffer2 == null) {
               backBuffer2 = Image.createImage((int)this.bufferWidth, (int)this.bufferHeight);
            }

            backGraphics = backBuffer2.getGraphics();
            renderBackBuffer(backGraphics);
            buffered = true;
    		updateSprites();
            this.setFrameDelay(50);
	      break;
         case 21:
        	 currentScene = 0;
        	 this.updateSprites();
        	 for (int i = 0; i < actorTotal; i++)
             {
                 actors[i].reset();
             }
             elapsed = 0L;
             firstTurn = true;
             busy = false;
             ((PlayerAi)(teams[0].players[0])).reset();
             ((PlayerAi)(teams[1].players[0])).reset();

            int laneCount = 4;
            activeIndex = 3;
            this.keyPressed(53);
            if (wasKeyPressed(64)) {
            	cursorX2=wrapIndex(cursorX2 - 1, menuCount);
            	
            } else if (wasKeyPressed(4)) {
               cursorX2=wrapIndex(cursorX2+1, menuCount);
               
               
            } else if (wasKeyPressed(1)) { 
               activeIndex=wrapIndex(activeIndex- 1, laneCount);
               
            } else if (wasKeyPressed(16)) { 
            	activeIndex=wrapIndex(activeIndex + 1, laneCount);
            	
            } else if (wasKeyPressed(256)) {
               // Option 3 goes straight to scene 209 and state 23; the other options load both
               // teams first.
               resetLevelState();
               flags[activeIndex] = true;

               if (3 != activeIndex) {
                   menuScroll = 0;
                   selectedOption = 0;
                   teams[0].mode = 0;
                   teams[1].mode = 0;
                   this.loadPlayerTemplate(0 ,0);
                   this.loadTeamSlots(0);
                   this.loadPlayerTemplate(1, 1);
                   this.loadTeamSlots(1);
                   GliSprite.buildTeamPalettes();
                   setFrameDelay(22);
                   break;
               }else{
            	   setScene(209);
                   menuScroll = 0;
                   selectedOption = 0;
                   teams[0].mode = 0;
                   teams[1].mode = 0;
                   this.matchStarted = true;
                   setFrameDelay(23);
                   blinkTick = 0;
               }
            }
            break;
         case 22:
               clearScreen();
               clearCache();
               updateFrame();
               if(musicPlayer!=null&& musicPlayer.getState()==Player.STARTED)
            	   musicPlayer.stop();
               // The intro state 33 runs only on the first turn with flags[3] set and nothing
               // busy; otherwise play starts in state 32.
               if (!busy&&firstTurn&&flags[3]) {
                   resetLevelState();
                   updateFrame();
                   setState((byte)33);
                   this.initPositions();
                   // 133120 is 520 << 8, half of the 266240 used for the far debug markers.
                   Vehicle.project(133120,25600, 0);
                   // Centres the camera on the projected point; 88 and 104 are half of the 176 x
                   // 208 screen.
                   cameraX = (Vehicle.projX - 88);
                   cameraY2 = ((Vehicle.projY - 104));
                   introTimer = 0;
                   setFrameDelay(30);
                   teams[0].mode = 0;
                   teams[1].mode = 0;
                   for (int i = 0; i < 11; i++)
                   {
                       homeLineup[i].stuck = false;
                       awayLineup[i].stuck = false;
                   }
                   break;
               }
               setState((byte)32);
               this.startCannonView();
               this.animTick = 0;
               this.scrollCamera(true);
               this.setFrameDelay(30);
	         break;
         case 23:
	       	 instance.render();
	       	 this.frame++;
	       	 break;
         case 30:
            updateClock();
            runStateLogic();
            collectVisible();
            for (int i = actorTotal - 1;i>=0;i--){
			   Vehicle vehicle = actors[i];

			   // Type 8 actors are projected only while Vehicle.busy; otherwise they sit at 0,0
			   // for the bounds test.
			   if(vehicle.type==2 || vehicle.type==0 || vehicle.type==1 || (vehicle.type==8&&Vehicle.busy)){
			      Vehicle.project(vehicle.posX, vehicle.posY,vehicle.angle);
			      
			      vehicle.screenX=Vehicle.projX;
			      vehicle.screenY=Vehicle.projY;
			      
			   }else if(vehicle.type==8 &&! Vehicle.busy){
				   vehicle.screenX=0;
		           vehicle.screenY=0;
			   }
			   		
			   // whether the actor's bounds overlap the visible screen area
			   vehicle.selected=(!(vehicle.screenX+vehicle.offsets[2]<cameraX||cameraX+176<vehicle.screenX+vehicle.offsets[0])&&!(vehicle.screenY+vehicle.offsets[3]<cameraY2||cameraY2+208<vehicle.screenY+vehicle.offsets[1]));
			}
            
            // The ball is drawn every frame, regardless of the bounds test above.
            ball.selected=true;
            drawPlayfieldAt(graphics,cameraX,cameraY2);
            renderScene(graphics);
            Soldier.drawAll(graphics);
            if(debugDraw && Soldier.rallyLeader!=null){
                clipToScreen(graphics);
                Vehicle.project(Soldier.rallyX, Soldier.rallyY,0);
                graphics.setColor(0);
                graphics.fillRect(Vehicle.projX - cameraX -4, Vehicle.projY - cameraY2 - 4,9,9);
            }
            if (debugDraw) {
               clipToScreen(graphics);

               for(int i = 0; i < 4; ++i) {
                  graphics.setColor(255, 0, 0);
                  Vehicle.project(0, (int)(130 * i) << 8, 0);
                  graphics.fillRect(Vehicle.projX - cameraX - 1, Vehicle.projY - cameraY2 - 1, 2, 2);
                  Vehicle.project(266240, (int)(130 * i) << 8, 0);
                  graphics.fillRect(Vehicle.projX - cameraX - 1, Vehicle.projY - cameraY2 - 1, 2, 2);
               }
            }

            drawHud(graphics);
            if (debugDraw) {
               drawDebugInfo(graphics);
            }

            if (gameState2 == 101) {
         	   graphics.setColor(0, 0, 75);
         	   int fade = fadeCounter;
         	   if (fade > 0) {
         		   // A 12 x 14 grid of 16 px cells covers 192 x 224, past the 176 x 208 screen.
         		   for (int col = 0; col < 12; col++) {
         			for (int row = 0; row < 14; row++) {
         				// Triangle wave with period 32: fade 0..15 grows the squares and 16..31
         				// shrinks them, e.g. fade 20 gives size 12.
         				int size = fade % 32 < 16 ? fade % 32 : 32 - fade % 32;
         				graphics.fillRect(col * 16 + 8 - (size >> 1), row * 16 + 8 - (size >> 1), size, size);
         			}
         		   }
         	   }
         	   
         	   fadeCounter++;
         	   // This break leaves the switch, so in state 101 none of the handlers below,
         	   // renderScreen or the exit key run that frame.
         	   break;
         	}
         	   if(gameState2==11){
         		  if(endTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].phase = 1;

                          // Slot 0 is left out; only slots 1 to 10 get the new state.
                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].state2 = 19;
                             this.teams[t].players[slot].priority = (byte)randomRange(5, 10);
                             this.teams[t].players[slot].nextState = 46;
                          }
                       }

                       formationChanged = false;
       			}

                	   // At frame 100 the players are sent again, now with nextState 45 and
                	   // setState2(62).
                	   if(endTimer == 100) {
                           for(int t = 0; t < 2; ++t) {
                              this.teams[t].phase = 1;

                              for(int slot = 1; slot < 11; ++slot) {
                                 this.teams[t].players[slot].state2 = 19;
                                 this.teams[t].players[slot].priority = (byte)randomRange(5, 10);
                                 this.teams[t].players[slot].nextState = 45;
                                 this.teams[t].players[slot].setState2(62);
                              }
                           }

                           formationChanged = false;
           			}
              	   this.panIntro(endTimer);
                   ++endTimer;
                   // && binds tighter than ||. The key skips only after 50 frames, and the screen
                   // leaves on its own after 200 frames, about 10 s at 50 ms a frame.
                   if(wasKeyPressed(256) && endTimer > 50 || endTimer > 200) {
                	   setFrameDelay(23);
                	   setScene(26);
                   }
         	   }
         	   
         	   if(gameState2==1){
         		   if(halftimeTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].phase = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].state2 = 19;
                             this.teams[t].players[slot].priority = (byte)randomRange(5, 10);
                             this.teams[t].players[slot].nextState = 45;
                          }
                       }

                       formationChanged = false;
       			}

                	   this.panIntro(halftimeTimer);
                   ++halftimeTimer;
                   if(wasKeyPressed(256) && halftimeTimer > 50 || halftimeTimer > 200) {
                	   if(!flags[1]){
                           this.teams[0].phase = 0;
                	   }
                	   if(gameOver)
                		   resetRound();
                	   else
                		   setFrameDelay(22);
                   }
         	   }
         	   
         	   if(gameState2==35){
         		   if(flag == 0) {
                        for(int t = 0; t < 2; ++t) {
                           this.teams[t].phase = 1;

                           for(int slot = 1; slot < 11; ++slot) {
                              this.teams[t].players[slot].state2 = 19;
                              this.teams[t].players[slot].priority = (byte)randomRange(5, 30);
                              this.teams[t].players[slot].nextState = 44;
                           }
                        }
        			}

                	   // The counter is incremented before panIntro, so panIntro first sees 1
                	   // here, while the other states start it at 0.
                	   ++flag;
                     this.panIntro(flag);
                     if(wasKeyPressed(256) || flag > 40) {
                    	 lastAction = 35;
             		    setState((byte)101);
                     }
         	   }
         	   
         	   if(gameState2==36 && gameOver){
         		   if(animTick == 0) {
                        for(int t = 0; t < 2; ++t) {
                           this.teams[t].phase = 1;

                           for(int slot = 1; slot < 11; ++slot) {
                              this.teams[t].players[slot].charged = false;
                              this.teams[t].players[slot].finished2 = false;
                              this.teams[t].players[slot].holdMode = 2;
                              this.teams[t].players[slot].state2 = 19;
                              this.teams[t].players[slot].priority = (byte)randomRange(5, 30);
                              this.teams[t].players[slot].nextState = 47;
                           }
                        }
        			}

                	   if(animTick > 40) {
                		   lastAction = 36;
                		   instance.setState((byte)101);
                           nextPhase = 40;
                        }

         	   }
         	   
        	   if(gameState2==34){
        		   if(penaltyTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].phase = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].charged = false;
                             this.teams[t].players[slot].finished2 = false;
                             this.teams[t].players[slot].holdMode = 2;
                             this.teams[t].players[slot].state2 = 19;
                             this.teams[t].players[slot].priority = (byte)randomRange(5, 30);
                             this.teams[t].players[slot].nextState = gameOver ? 48 : 43;
                          }
                       }
       			}

                	   ++penaltyTimer;
                	   // Once gameOver is set, the key is ignored and the state ends after 40
                	   // frames.
                	   if(gameOver){
                		   if(penaltyTimer > 40) {
                 		   lastAction = 34;
                  		   instance.setState((byte)101);
                   		   nextPhase = 40;
                		   }
                	   }else if(wasKeyPressed(256) || penaltyTimer > 250) {
                           lastAction = 34;
                		   setState((byte)101);
                		   fadeCounter = 0;
                           for(int t = 0; t < 2; ++t) {
                              // Teams that are not active become human controlled.
                              this.teams[t].humanControlled = !this.teams[t].active;
                           }

                           nextPhase = 32;
                           animTick = 0;
                       }
        	   }
        	   
        	   if(gameState2==33){
        		   if(introTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].phase = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].charged = false;
                             this.teams[t].players[slot].finished2 = false;
                             this.teams[t].players[slot].holdMode = 4;
                             this.teams[t].players[slot].state2 = 19;
                             // Priorities are fixed by slot, 10 to 100, instead of random as in
                             // the other states.
                             this.teams[t].players[slot].priority = (byte)(slot * 10);
                             this.teams[t].players[slot].nextState = 42;
                          }
                       }
       			}

                	   
                	   Vehicle.project(133120, 76800, 0);
                	   // After 30 frames the camera moves down 2 px per frame until it passes 55
                	   // px above the position centred on this point.
                	   if(cameraY2<=(Vehicle.projY - 104 - 55) && introTimer>30){
                	   cameraX+=0;
                	   cameraY2+=2;
                	   } 
                	   
                       ++introTimer;
                       if(wasKeyPressed(256) || introTimer > 500) {
                    		   setState((byte)101);
                    		   
                    		   nextPhase = 32;
                    		   lastAction = 33;
                    	}
        	   }
            
            renderScreen(graphics);
            if(wasKeyPressed(131072)){
          	  setFrameDelay(23);
          	  setScene(139);
          	  confirmed=true;
          	  gameState=0;                
          }
            break;
         case 50:
        	 this.releasePlayers();
        	 this.startGame();
        	 this.loadPlayerStats(0, 0);
        	 this.loadPlayerStats(1, 1);
        	 // Keys are cleared so a key held on this screen is not read as a fresh press in
        	 // screen 21.
        	 clearKeys();
             setFrameDelay(21);
             break;
      default:
         break;

   }
      // The scoreboard is drawn after the switch, only on screen 30 once matchStarted, for
      // gameState2 4 to 10 or 32.
      if((gameState2>3 && gameState2<11 ||gameState2==32)&&screenState==30 && matchStarted) {
	      instance.drawScoreboard(graphics);
	   }
      frameTime = System.currentTimeMillis();
      blinkTick++;
      } catch (Exception e) {
         // The exception is printed and the rest of that frame is skipped; the run loop keeps
         // going.
         e.printStackTrace();
      }
      if (wasKeyPressed(2048)) {
      }

      // Cleared after the try, so an exception caught above does not lock painting out.
      debugDraw2 = false;
   }

   void showAndStart() {
      Display.getDisplay(RealFootball.instance).setCurrent(this);
      new Thread(this).start();
   }

   public static long getTickCount() {
      return lastTime;
   }

   public void run() {
      while(running) {
         Thread.yield();
         // Only gameState2 4 on screen 30 advances elapsed; time spent in other states is not
         // counted.
         if(gameState2==4 && screenState==30)
         this.elapsed += System.currentTimeMillis() - this.frameStart;
         this.frameStart = System.currentTimeMillis();
         if (!busy2) {
            long startTime = System.currentTimeMillis();
            startTime += 50L;
            this.repaint();

            // wait out the rest of the 50 ms frame
            for(this.serviceRepaints(); System.currentTimeMillis() < startTime; Thread.yield()) {
            }

            // Counts frames, not milliseconds; getTickCount returns this count.
            ++lastTime;
         }
      }
      // Reached only after stopGame clears running; assets are released before the app is
      // destroyed.
      releaseAssets();
      shutdownEngine();
      RealFootball.instance.destroyApp(true);
   }

   public static void stopGame() {
      running = false;
      saveGame(true);
   }

   // derives newly pressed and released keys since the previous frame
   private static void updateKeyState() {
      olderKeyMask = lastKeyMask;
      // Edge detection against the previous frame: last 0101 and now 0110 give pressed 0010 and
      // released 0100.
      keysPressed = ~lastKeyMask & counter;
      keysReleased = lastKeyMask & ~counter;
      // wasKeyPressed sees only this snapshot, so a press is reported for exactly one frame.
      lastKeyMask = counter;
      if (olderKeyMask != lastKeyMask) {
         debugMode = false;
      }

   }

   protected void keyPressed(int keyCode) {
      if (inputMode == 4) {
         pushHistory(keyCode);
      }

      int mask = keyMask(keyCode);
      // The bit stays set until the matching release or clearKeys.
      counter |= mask;
   }

   protected void keyReleased(int keyCode) {
      int mask = keyMask(keyCode);
      counter &= ~mask;
   }

   static boolean anyKeyPressed() {
      return keysPressed != 0;
   }

   public static boolean isKeyHeld(int mask) {
      return (counter & mask) != 0;
   }

   public static boolean wasKeyPressed(int mask) {
      return (keysPressed & mask) != 0;
   }

   public static void clearKeys() {
      keysReleased = 0;
      keysPressed = 0;
      counter = 0;
      olderKeyMask = 0;
      lastKeyMask = 0;
   }

   public void loadGameData2() {
      // The offsets below index straight into these 10250 bytes.
      dataBuffer = new byte[10250];
      resetTable();
      readResource("/db.dat", dataBuffer);
      int base = 0;

      for(int i = 0; i < 38; ++i) {
    	  cardLookup[i] = dataBuffer[base + i];
      }

      // Only the first 32 of the 38 lookup bytes go into column 0 of tileMap.
      for(int i = 0; i < 32; ++i) {
         this.tileMap[i][0] = cardLookup[i];
      }

      int pos = base + 38;

      // Both palettes start as identical copies of the same 48 bytes.
      for(int i = 0; i < 32; ++i) {
         paletteA[i] = dataBuffer[pos + i];
         paletteB[i] = dataBuffer[pos + i];
      }

      pos += 32;

     for(int i = 0; i < 16; ++i) {
        paletteA[32 + i] = dataBuffer[pos + i];
        paletteB[32 + i] = dataBuffer[pos + i];
     }

     pos += 16;
      tableASize = readShort(dataBuffer, pos + 0);
      tableBSize = readShort(dataBuffer, pos + 2);
      spawnCount = readShort(dataBuffer, pos + 4);
      currentPlayer = dataBuffer[pos + 6];
      extraCountB = dataBuffer[pos + 7];
      pos += 8;
      atanTable = new short[tableASize];

      for(int i = 0; i < tableASize; ++i) {
         atanTable[i] = (short)readShort(dataBuffer, pos);
         pos += 2;
      }

      cosTable = new short[tableBSize];

      for(int i = 0; i < tableBSize; ++i) {
         cosTable[i] = (short)readShort(dataBuffer, pos);
         pos += 2;
      }

      dyTable = new short[spawnCount];

      for(int i = 0; i < spawnCount; ++i) {
         dyTable[i] = (short)readShort(dataBuffer, pos);
         pos += 2;
      }

      // 94 is the 38 + 32 + 16 + 8 bytes read above. Every table entry and both trailing counts
      // are taken as 2 bytes, e.g. sizes 10, 20, 5 with counts 1 and 2 give 94 + 38 * 2 = 170.
      dataOffset2 = 94 + (tableASize + tableBSize + spawnCount + currentPlayer +extraCountB) * 2;
      dataBlock = dataBuffer[dataOffset2 + 0];
      playerCount = dataBuffer[dataOffset2 + 1];
      hudOffset = readShort(dataBuffer, dataOffset2 + 2);
      // After the 4-byte header at dataOffset2 come dataBlock blocks of 194 bytes, then
      // playerCount records of 15 bytes, then hudOffset records of 6 bytes; dataOffset points just
      // past them.
      dataOffset = dataOffset2 + 4 + playerCount * 15 + hudOffset * 6 + dataBlock * 194;
      loadNames();
   }

   public void loadPlayerStats(int team, int block) {
      // Each block is 194 bytes: 7 name bytes plus 11 cards of 8 shorts and 1 byte (11 * 17 =
      // 187).
      int pos = dataOffset2 + 4 + block * 194;
      if(team == 0) {
         byte[] nameBytes = new byte[7];
         System.arraycopy(dataBuffer, pos, nameBytes, 0, 7);
         // Only team 0 sets the caption; the bytes are decoded with the platform default encoding.
         caption = new String(nameBytes);
      }

      pos += 7;

      for(byte card = 0; card < 11; ++card) {
         for(byte stat = 0; stat < 8; ++stat) {
        	 // Stats are stored shifted left by 8, so a raw 515 becomes 131840.
        	 cardStats[team][card][0 + stat] = readShort(dataBuffer, pos) << 8;
            pos += 2;
         }

         // Stat 0 is capped at 131840, which is 515 << 8.
         if(cardStats[team][card][0] > 131840) {
        	 cardStats[team][card][0] = 131840;
         }

         cardStats[team][card][8] = dataBuffer[pos];
         ++pos;
      }

   }

   public void loadPlayerTemplate(int team, int slot) {
      short[] stats = Team.table[team];
      int pos;
      // Template records are 15 bytes: short id, code byte, 3 skipped bytes, 6 stat bytes, 1 timer
      // byte and a short base.
      pos=dataOffset2 + 4 + dataBlock * 194 + 15 * slot;
      stats[0] = (short)readShort(dataBuffer, pos);
      pos += 2;
      byte code = dataBuffer[pos];
      ++pos;
      Team.labels[team] = readString(stats[0], code);
      pos+=3;

      for(int j = 0; j < 6; ++j) {
         stats[1 + j] = (short)dataBuffer[pos++];
      }

      // The same byte goes to matchTimer for team 0 and to periodNumber for team 1.
      if(team == 0) {
         this.matchTimer = dataBuffer[pos++];
      } else {
         this.periodNumber = dataBuffer[pos++];
      }

      stats[7] = (short)readShort(dataBuffer, pos);
      pos += 2;
      if(stats[7] < 0) {
          int mark = pos;
      }

      // Fills stats[7..17] with consecutive values from stats[7]; j = 0 rewrites stats[7] with
      // itself, so the table needs at least 18 entries.
      for(int j = 0; j < 11; ++j) {
         stats[7 + j] = (short)(stats[7]+ j);
      }

   }

   public void loadSlotStats(int team, int slot, short[] stats, int index) {
      // Slot records are 6 bytes after the template records; index is 1-based, so index 1 reads
      // the first record.
      int pos = dataOffset2 + 4 + dataBlock * 194 + playerCount * 15 + 6 * (index
    		  - 1);
      stats[0] = (short)readShort(dataBuffer, pos);
      pos += 2;
      byte code = dataBuffer[pos];
      ++pos;
      Soldier.names[team][slot] = readString(stats[0], code);
      short nibbleA = (short)dataBuffer[pos];
      ++pos;
      // Low nibble, then high nibble. Masking with 15 drops the byte's sign extension, e.g. byte
      // 0xA3 gives 3 and 10.
      stats[1] = (short)(byte)(nibbleA & 15);
      stats[2] = (short)(byte)(nibbleA >> 4 & 15);
      short nibbleB = (short)dataBuffer[pos];
      ++pos;
      stats[3] = (short)(byte)(nibbleB & 15);
      stats[4] = (short)(byte)(nibbleB >> 4 & 15);
      // stats[5] is not written here.
      stats[6] = (short)dataBuffer[pos];
      ++pos;
   }

   /**
    * Reads the slot indices in Team.table[team][7..17], so loadPlayerTemplate must run first for
    * the same team, as screen 21 does.
    */
   public void loadTeamSlots(int team) {
      for(int slot = 0; slot < 11; ++slot) {
         this.loadSlotStats(team, slot,
        		 Soldier.table[team][slot],
        		 Team.table[team][7 + slot]);
      }

   }
}
