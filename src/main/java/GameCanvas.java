/*
 * Runs a keypad fighting game on a Nokia FullCanvas. One thread started by start() steps a state
 * machine every 80 ms, and paint() draws whichever screen gameState selects. Key events only
 * record the last key code, and run() later hands it to processKeys on the game thread, which
 * moves between the logo, main menu, story, level select, play, pause, win, loss and thanks
 * screens. During play, updateStage turns the held key into a GameScreen action and plays effects,
 * then checkStageFlags saves progress and chooses win or loss. Images are cut from one packed,
 * byte-shifted resource, and the highest unlocked level is kept in a one-record RecordStore.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run() can serve as the game-loop thread that start() creates.
 */
public final class GameCanvas
extends FullCanvas
implements Runnable {

   /**
    * The screen size is read once, when the canvas is constructed, and all the centred layout
    * below is computed from these two values.
    */
   public final int width  = getWidth();
   public final int height = getHeight();
   final private int baseY = 80;

   private Image logoImage, backgroundImage, selectorImage;
   private Image[] idleFrames, walkFrames; 
   private Image spareImage, placeholderImage, titleImage, pointerImage;
   private Image[] menuImages;
   private Image bottomLeftImage, bottomRightImage, helpImage, extraImage;

   /**
    * Frame counter shared by several screens. The logo intro times its effects by it, and the main
    * menu uses it both to animate and to trigger lazy image loading when it is 0.
    */
   public int animTick;
   /**
    * cursorIndex is reused with a different range on each screen: 0..4 on the main menu, 5/6 on
    * the sound screen, 7..10 (RESUME..OPTIONS2) on the pause menu, and 11..11+savedLevel on level
    * select.
    */
   private int menuState, gameState, cursorIndex;
   /**
    * lastKey holds the raw key code from keyPressed. inputCooldown counts game frames during which
    * the main menu ignores keys. savedLevel mirrors the stored progress byte.
    */
   private int animOffset = -20, inputCooldown, lastKey, savedLevel;

   /**
    * The two "FromPause" flags are 1 when the help or sound screen was opened from the pause menu,
    * so that leaving it returns there instead of to the main menu.
    */
   private byte helpPage, helpFromPause, optionsFromPause;

   String errorLog;
   /**
    * keyHeld is set on press and cleared on release. Most menu handlers also clear it themselves,
    * so that a single press acts only once.
    */
   private boolean soundOn = true, keyHeld;
   
   /**
    * Used by run() to measure how long each frame's work took before sleeping for the rest of the
    * 80 ms period.
    */
   long frameStartTime  = 0;
   long   frameTime = 0;


   /**
    * Owner MIDlet. Its quit() is called when run() ends or when Exit is chosen.
    */
   GameMIDlet midlet;

   /**
    * gameState codes. mainMenuState covers the main menu screens (menuState picks the screen), and
    * hiddenState is play while the canvas is hidden.
    */
   private final int logoState = 0 , loadState = logoState + 1 , levelSelectState = logoState + 2 , playState = logoState + 3 , lossState = logoState + 4, winState = logoState + 5 , mainMenuState = logoState + 6, pauseState = logoState + 7, hiddenState = logoState + 8, thanksState = logoState + 9,  storyState = logoState + 10;
   /**
    * Entered only from run()'s exception handler, and the screen it draws shows just errorCode.
    */
   private final int errorState = 999;
   private final int key0 = 0 , key1 = key0 + 1 , key2 = key0 + 2 , key3 = key0 + 3, key4 = key0 ,key5 = key0 + 1 , key6 = key0 + 2 , key7 = key0 + 3, key8 = key0 + 4, key9 = key0 + 5, key10 = key0 + 6, key11 = key0 + 7, key12 = key0 + 8,  key13 = key0 + 9,  key14 = key0 + 10, key15 = key0 + 11 , key16 = key0 + 12, key17 = key0 + 13, key18 = key0 + 14;

   public GameCanvas(GameMIDlet midlet) { this.midlet = midlet; }

   /**
    * Created once, lazily, by initStage, and reused for every level. Its stage field selects the
    * level.
    */
   GameScreen stage;
   Graphics   graphics;
   
   /**
    * Breadcrumb value that is printed with every error message. processKeys sets it to 2.
    */
   int errorCode;
   /**
    * Set by paint() after a drawing exception, and ends run()'s loop, which then quits the MIDlet.
    */
   private boolean crashed;
   private Thread gameThread;

   LevelData assets;
   Sound hitSound, kickSound, jumpSound;
   
   /**
    * Also makes sure the progress record exists, so it must run before loadSavedLevel or saveLevel
    * is used.
    */
   private final void loadSounds() {
	   hitSound  = loadSound(0);
	   kickSound = loadSound(1);
	   jumpSound = loadSound(2);
	   initRecordStore();
   }
   
   /**
    * The GameScreen is built with the Graphics saved by the last paint() call. If the constructor
    * throws, the exception is printed, stage stays null, and the reset call then throws into
    * run()'s handler.
    */
   private void initStage(){
	   try {
		if(stage==null)
		 stage = new GameScreen(width, height, width, height, graphics);
	} catch (Exception e1) {
		e1.printStackTrace();
	}
   		// reset runs on every start request, so a game started again from the menu reuses the same
   		// GameScreen object.
   		stage.reset();
   }

   /**
    * Sounds and the record store are prepared on the calling thread before the loop thread starts,
    * so run() never sees them missing.
    */
   public final void start() {
      loadSounds();
      gameThread = new Thread(this);
      gameThread.start(); // this thread willl be the animation thread
   }

   public final void onIdle() {
   }
   
   /**
    * The Graphics is kept in a field so that initStage can pass it to the GameScreen.
    */
   protected final void paint(Graphics graphics) {
      this.graphics = graphics;
      try{
    	  switch(gameState) {
		
		case logoState:
			drawLogoIntro(graphics);
			break;
		
		case levelSelectState: //menu
			// loading is true only between confirming a level and the next run() iteration, which
			// switches to playState.
			if(loading){
				graphics.setColor(0); //set background color
				graphics.fillRect(0,0, width, height);
				graphics.setColor(0xffffff); //set text color
				graphics.drawString("Loading...", width>>1, (int)80, Graphics.TOP | Graphics.HCENTER);				
			}else{
				//===========set background color=================
				graphics.setColor(0); //set background color
				graphics.fillRect(0,0, width, height);	
				//===========draw title============================	
				graphics.drawImage(titleImage, width>>1, 3, Graphics.TOP | Graphics.HCENTER);
				//===========draw menu============================
				for(int i=0;i<=savedLevel;i++)
					graphics.drawImage(menuImages[i], width>>1, 50+40*i, Graphics.VCENTER | Graphics.HCENTER);
				//===========draw pointer============================
				graphics.drawImage(pointerImage, width>>1, 50+40*(cursorIndex-11), Graphics.VCENTER | Graphics.HCENTER);
				graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(bottomRightImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;
			
		case playState:
			graphics.setColor(0); //set background color
			graphics.fillRect(0,0, width, height);	
			stage.render();
			graphics.setColor(0xffffff);
			// Returns rather than breaks, but nothing follows the switch, so the two behave the
			// same.
			return;
		
		case lossState: //loss
			// Loss, win and thanks screens each load their corner image if it is still missing,
			// because they can be reached without the main menu having loaded it.
			if(bottomLeftImage==null) bottomLeftImage = loadImageById((short)10);
			graphics.setColor(0); //set background color
			graphics.fillRect(0,0, width, height);	
			graphics.setColor(0xffff00); 
			graphics.drawString("You loss!", width>>1, (int)80, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Please do it again!", width>>1, (int)120, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
			graphics.setColor(0xffffff); //reset color
			break;
		case winState: //WIN	
			if(bottomLeftImage==null) bottomLeftImage = loadImageById((short)10);
			graphics.setColor(0); //set background color
			graphics.fillRect(0,0, width, height);	
			graphics.setColor(0xffff00); 
			graphics.drawString("Congratulations!", width>>1, (int)80, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("You win!", width>>1, (int)120, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
			graphics.setColor(0xffffff); //reset color
			break;
		case mainMenuState: //menu2	
			
			// The block runs only when animTick is 0, which the logo intro and returnToMenu
			// arrange. The pause menu sets animTick to 1 before entering, so it skips this block.
			// The increment afterwards keeps the loading from repeating.
			if(animTick==0){
			  if (null == backgroundImage)
				  backgroundImage = loadImageById((short)1);
				  if (selectorImage == null)
				     selectorImage = loadImageById((short)7);
				  if(idleFrames==null){
					  idleFrames    = new Image[2];
					  idleFrames[0] = loadImageById((short)5);
					  idleFrames[1] = loadImageById((short)6);
				  }
				  if(walkFrames==null){
					  walkFrames    = new Image[3];
					  walkFrames[0] = loadImageById((short)2);
					  walkFrames[1] = loadImageById((short)3);
					  walkFrames[2] = loadImageById((short)4);
				  }
				  if(bottomLeftImage==null){
					  bottomLeftImage = loadImageById((short)10);
				  }

				  if(bottomRightImage==null){
					  bottomRightImage = loadImageById((short)8);
				  }
			   
				  if(helpImage==null){
					  helpImage = loadImageById((short)11);
				  }
				  if(extraImage==null){
					  extraImage = loadImageById((short)9);
				  }
				  animTick++;
			}
			switch (menuState) {
			case 0://menu
				// While run() handles a start request, this screen shows only the loading text.
				if(loadRequested){
					graphics.setColor(0); //set background color
					graphics.fillRect(0, 0, width, height);	
					graphics.setColor(0xffffff); //set text color
					graphics.drawString("Loading...", width>>1, height-50, Graphics.TOP | Graphics.HCENTER);
					break;
				}
				animTick++;
				// Wraps the counter back to 1, not 0, so that the lazy-load block above does not
				// run again.
				if (animTick>=10000000) animTick = 1;
				animOffset = (animTick/4%4) * 44;
				graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				// The walk cycle changes frame every 2 ticks and the idle pair every 4. For
				// example, animTick 7 selects walk frame 7/2%3 = 0 and idle frame 7/4%2 = 1.
				graphics.drawImage(walkFrames[animTick/2%3], 104, 62, Graphics.VCENTER | Graphics.HCENTER);
				graphics.drawImage(idleFrames[animTick/4%2], 5, 133, Graphics.LEFT | Graphics.TOP);
				
				graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(bottomRightImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.setColor(252,255,0);
			
				
				// Each option clips to the on-screen word and shifts selectorImage so that the
				// matching slice of the image shows. For help, the clip starts at x 72 and the
				// image at 49-93 = -44, so image columns 116..147 appear.
				if(cursorIndex == 0){ //start
					
					graphics.setClip(63, 178, 50, 15);
						graphics.drawImage(selectorImage, 63, 178, Graphics.TOP | Graphics.LEFT);
				}else if(cursorIndex == 1){ //sound
					graphics.setClip(55,178,66,15);
						graphics.drawImage(selectorImage,  5, 178, Graphics.TOP | Graphics.LEFT);
				}else if(cursorIndex == 2){//help
					graphics.setClip(72,178,31,15);
					graphics.drawImage(selectorImage,49-93, 178, Graphics.TOP | Graphics.LEFT);
				}else if(cursorIndex == 3){//about
					graphics.setClip(59,178,58,15);
					graphics.drawImage(selectorImage, 5-93, 178, Graphics.TOP | Graphics.LEFT);
				}else if(cursorIndex == 4){//exit
					graphics.setClip(68,178,39,15);
					graphics.drawImage(selectorImage,-44-93, 178,  Graphics.TOP | Graphics.LEFT);
				}
				// Clearing the clip is needed because later drawing on this Graphics, including
				// the next frame, would otherwise stay confined to the selector box.
				graphics.setClip(0,0,width,height); //reset-clip
				break;
			case 1: //sound
				graphics.setColor(0); //set background color
				graphics.fillRect(0,0, width, height);	
				graphics.setColor(255,255,0);
				graphics.drawString("SOUND", width>>1, (int)70,
						Graphics.TOP
						| Graphics.HCENTER);
		
				graphics.drawString("ON", (width>>1)-20, (int)110,
						Graphics.TOP
						| Graphics.RIGHT);
				graphics.drawString("OFF", (width>>1)+20, (int)110,
						Graphics.TOP
						| Graphics.LEFT);
				
				Font f = graphics.getFont();
				graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
				// In the sound screen, cursorIndex 5 means ON and 6 means OFF. The
				// underline is one font height long.
				if(cursorIndex == 5){
					graphics.drawLine((width>>1)-20-f.getHeight(), 112+f.getHeight(),(width>>1)-20, 112+f.getHeight());
				}else if(cursorIndex == 6){graphics.drawLine((width>>1)+20, 112+f.getHeight(),(width>>1)+20+f.getHeight(), 112+f.getHeight());}
				break;
			case 2: //help
				if (bottomRightImage == null)
					bottomRightImage = loadImageById((short)8);
				if (helpImage == null)
					helpImage = loadImageById((short)11);
				if(extraImage==null){
					extraImage = loadImageById((short)9);
				}
				  
				// helpPage 0 lists the controls in English. Page 1 draws helpImage with further
				// text lines.
				if(helpPage == 0){
					//clear screen
					graphics.setColor(0); //set background color
					graphics.fillRect(0,0, width, height);
					//draw text
					graphics.setColor(0x00ffff); //set text color
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)); 
					graphics.drawString("6/Right-Move right", (int)20, 20, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("2/Up- Move up", (int)20, 40, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("8/Down-Move down", (int)20, 60, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("4/Left-Move left", (int)20, 80, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("5-Punch", (int)20, (int)100, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("3-Kick", (int)20, (int)120, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("1-Jump", (int)20, (int)140, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("5,3 Long press", (int)20, (int)160, Graphics.LEFT | Graphics.TOP);
					graphics.drawString("for Combo Skills", (int)20, (int)180, Graphics.LEFT | Graphics.TOP);

					graphics.setColor(0xffffff); //reset color
					graphics.drawImage(bottomRightImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
				}else if(helpPage == 1){
					graphics.setColor(0); //set background color
					graphics.fillRect(0,0, width, height);
					graphics.setColor(0xffffff); //set text color
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					graphics.drawImage(helpImage, width>>1, 2, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(bottomRightImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
				    graphics.setColor(0x00ffff); //set text color
				    graphics.drawString("5,3\u957f\u6309\u4e3a\u8fde\u7eed\u6280", (int)20, 20, Graphics.LEFT | Graphics.TOP);				   
				    graphics.drawString("\u793a\u4f8b\u5ba2\u670d\u7535\u8bdd\u4e0eEMAIL:", (int)20, 60, Graphics.LEFT | Graphics.TOP);				    
						graphics.drawString("000-12345678", (int)20, 85, Graphics.LEFT | Graphics.TOP);				   
				    graphics.drawString("support@mail.example", (int)20, 110, Graphics.LEFT | Graphics.TOP);

				}
				break;
			case 3: //about
				graphics.setColor(0); //set background color
				graphics.fillRect(0,0, width, height);					
				// The title and version shown on the about screen are passed into drawCredits
				// here.
				drawCredits(graphics, "Two Dragons", "1.0");
				graphics.drawImage(bottomRightImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
			break;
			
		 case pauseState:// pause menu 
			  graphics.setColor(0); //set background color
			  graphics.fillRect(0, 0, width, height);
			  graphics.setColor(242,112,8);
			  // The highlight bar is drawn 2 pixels above its label. The screen order is RESUME,
			  // HELP, OPTIONS, MAIN MENU, which is not the numeric order of the constants.
			  switch(cursorIndex){
			  case RESUME:
				  graphics.fillRect((width >> 1) - 35, 50, 70, 16);
				  break;
			  case MAINMENU:
				  graphics.fillRect((width >> 1) - 35, 140, 70, 16);
				  break;
			  case HELP:
				  graphics.fillRect((width >> 1) - 35, 80, 70, 16);
				  break;
			  case OPTIONS2:
				  graphics.fillRect((width >> 1) - 35, 110, 70, 16);
				  break;
			  }

			  graphics.setColor(0xffffff); //color 
			  graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)); 
			  graphics.drawString("RESUME", width >> 1, 52, Graphics.TOP|Graphics.HCENTER);
			  graphics.drawString("HELP", width >> 1, 82, Graphics.TOP|Graphics.HCENTER);		
			  graphics.drawString("OPTIONS", width >> 1, 112, Graphics.TOP|Graphics.HCENTER);
			  graphics.drawString("MAIN MENU", width >> 1, 142, Graphics.TOP|Graphics.HCENTER);

			  graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
			  break;
			 
		 case thanksState://thank you	
				if(bottomLeftImage==null) bottomLeftImage = loadImageById((short)10);
				graphics.setColor(0); //set background color
				graphics.fillRect(0,0, width, height);	
				graphics.setColor(0xffff00); 
				graphics.drawString("Thank for purchasing", width>>1, (int)80, Graphics.TOP| Graphics.HCENTER);
				graphics.drawString("our game! Enjoy it!", width>>1, (int)120, Graphics.TOP| Graphics.HCENTER);
				graphics.drawImage(bottomLeftImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
				graphics.setColor(0xffffff); //reset color
				break;
				
            case storyState://story
            	graphics.setColor(0); 
            	graphics.fillRect(0, 0, width, height);
            	graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)); 
            	// Clipping off the bottom 15 pixels keeps the scrolling text from covering the
            	// skip prompt.
            	graphics.setClip(0, 0, width, height-15);
            	graphics.setColor(0xffffff);
            	for(int i=0;i<storyLines.length;i++)	            	
	            	graphics.drawString(storyLines[i], width>>1, storyYPositions[i], Graphics.TOP| Graphics.HCENTER);
            	graphics.setClip(0,0,width,height);

            	graphics.setColor(248,228,5);
            	graphics.drawString("Press 5 to skip", width>>1, height-2, Graphics.HCENTER| Graphics.BASELINE);
				break;
		 
		case errorState:// error screen
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			graphics.drawString(errorCode+"", 20, 40, 20);
			break;
	    }
      }catch(Exception e){
    	  // Any drawing exception clears the clip and prints the exception with the error code and
    	  // state. After a ten-second hold, crashed is set, which stops the game loop.
    	  graphics.setClip(0,0,width,height);
    	  graphics.setColor(0);
    	  graphics.drawString(e.toString()+errorCode+"game"+gameState, 20, 20, 20);
    	  e.printStackTrace();
    	  long currentTime = System.currentTimeMillis();
    	  while(true){
    		  if(System.currentTimeMillis()-currentTime>=10000) break;
    	  }
    	  crashed = true;
      }
   }

   public final void run() {
      try {
         // Each pass advances the current screen, then handles deferred load requests and the held
         // key, and finally sleeps so that a pass takes about 80 ms.
         while (crashed == false) {
            frameStartTime = System.currentTimeMillis();
            switch(gameState){
            
				case logoState: //logo and menu setup
					repaint();
					serviceRepaints();
							break;
				case thanksState:
					repaint();
					serviceRepaints();
					
				case loadState: //load				
					repaint();
					serviceRepaints();
					break;
					
				case levelSelectState: //menu
					repaint();
					serviceRepaints();
					break;
					
				case playState: //game
		            
					// The order matters: the held key becomes the player's action first, then the
					// stage advances, then its flags decide whether play ends, and only then is
					// the frame painted.
					updateStage();
					stage.updateGame();	
					checkStageFlags();
					repaint();
					serviceRepaints();
					break;
					
				case lossState://loss
					repaint();
					serviceRepaints();
					break;
				case winState://WIN
					repaint();
					serviceRepaints();
					break;
				case mainMenuState://menu2
					repaint();
					serviceRepaints();
					break;
				case pauseState://pause menu
					repaint();				
					serviceRepaints();
					break;
					
				case storyState: //story
					// Every line rises 3 pixels per frame. The last line starts lowest, so once it
					// reaches -20 all lines are gone. With height 208 it starts at 208+16*18 = 496
					// and needs 172 frames, about 14 s.
					for(int i=0;i<storyYPositions.length;i++){
						storyYPositions[i] = storyYPositions[i]-3;
						if(storyYPositions[storyYPositions.length-1]<=-20)  gameState = levelSelectState;
					}
					repaint();
					serviceRepaints();
					break;
            }
           
            // Switching to play here, on the loop thread, means the key handler never touches the
            // stage while updateGame might be running.
            if (loading == true) {
               gameState = playState;
               loading   = false;
            }
            // The heavy work of a start request runs here instead of in the key handler: the stage
            // is reset, level-select images are loaded, progress is read and the story scroll is
            // laid out.
            if (loadRequested == true) {
            	initStage();
            	titleImage = loadImageById((short)17); //load title
    			if(pointerImage==null)
    				pointerImage = loadImageById((short)12); //load pointer
    			
    			if(menuImages==null){
    				menuImages    = new Image[4];
					  menuImages[0] = loadImageById((short)13);
					  menuImages[1] = loadImageById((short)14);
					  menuImages[2] = loadImageById((short)15);
					  menuImages[3] = loadImageById((short)16);
    			}
    			savedLevel = loadSavedLevel();
    			storyYPositions = new int[storyLines.length];
    			for(int i=0;i<storyYPositions.length;i++)
    				storyYPositions[i] = height + i*18 ;
            	gameState = storyState;
            	// 11 is the first level-select entry, so the list opens on level one.
            	cursorIndex = 11;
            	loadRequested = false;
				animTick = 0;
            }
            // Keys are read once per frame while held, so a handler that leaves keyHeld set
            // repeats its action every 80 ms.
            if (keyHeld) processKeys();
            if (inputCooldown > 0) inputCooldown--;
            frameTime = System.currentTimeMillis() - frameStartTime;
            
            // Example: a frame that took 30 ms sleeps 50 ms. A frame that took longer than 80 ms
            // does not sleep at all.
            if (frameTime < 80L)	            	
            	Thread.sleep(80L - (frameTime));
            
         }
      } catch(Exception e){
    	  System.out.println("game error"+e.toString()+errorCode);
    	  // Records the exception text with the state and breadcrumb, and then errorState's screen
    	  // is painted once before the MIDlet quits.
    	  errorLog = e.toString() + ";game_state=" + gameState + ";Error=" + errorCode;
    	  e.printStackTrace();
    	  gameState = errorState;
    	  repaint();
    	  serviceRepaints();
      }
      // Reached both after an exception and after paint() sets crashed.
      midlet.quit();
   }

   /**
    * Only records the key; all reactions happen on the game thread in processKeys or updateStage.
    */
   protected final void keyPressed(int keyCode) { 
      keyHeld = true;
      lastKey = keyCode; // use keyCode [!!] i.e. non-translated keyStates
   }

   /**
    * In play, releasing a key puts the current action on a 10-frame cooldown, resets its count to
    * 0 and leaves the player with no action (-1).
    */
   protected final void  keyReleased(int keyCode) { 
      keyHeld = false;
      if(gameState==playState){
	   if(stage.currentAction>=0){
		   stage.cooldowns[stage.currentAction] = 10;
		   stage.actionCounts[stage.currentAction] = 0;
	   }
	   stage.currentAction = -1;
      }
   }

   /**
    * Key codes 48..57 are the MIDP digit keys 0..9. -1..-4 are the FullCanvas up, down, left and
    * right arrows, and -6/-7 are the left and right soft keys.
    */
   private final void processKeys() {
      errorCode = 2;
      switch(gameState){
		case levelSelectState: //menu
	        keyHeld = false;
	        if (lastKey == 50 || lastKey == -1) {
	           // Up stops at the first entry and down stops at 11+savedLevel, so locked levels
	           // cannot be picked.
	           if (cursorIndex <= 11)  cursorIndex = 11;
	           else  	cursorIndex--;          
	        }else if (lastKey == 56 || lastKey == -2) {
	           if(cursorIndex>=11+savedLevel)  cursorIndex = 11+savedLevel;
	           else	cursorIndex++;           
	        } else if (lastKey == -6) {
	        	keyHeld = false;
	        	// Maps the cursor to a stage number: 11 gives 0, 12 gives 2, 13 gives 3 and 14
	        	// gives 4.
	        	if(cursorIndex==11)
	        		stage.stage = 0;
	        	else
	        		stage.stage = cursorIndex-11+1;
	        	loading = true;
	        }else if (lastKey == -7) {      
	        	keyHeld = false;
	        	returnToMenu();
	        }
			break;
			
		// Only the left soft key is consumed here. Other keys stay held so that updateStage keeps
		// applying them as player actions.
		case playState://pause menu
			if (lastKey == -6) {
				keyHeld = false;
		        gameState = pauseState;
		        cursorIndex = RESUME;
		    }
			break;

		case lossState://loss			
	        keyHeld = false;
	        if (lastKey == -6) {
	        	returnToMenu();
		    }
			break;
		case winState://win			
	        keyHeld = false;
	        if (lastKey == -6) {
	        	gameState = thanksState;
		    }
			break;
			
		case mainMenuState://menu2
			// At most one key every 4 frames is accepted on these screens. A key released before
			// the cooldown ends is dropped, because keyReleased clears keyHeld.
			if(inputCooldown == 0){
			inputCooldown = 4;
	        keyHeld = false;
	        switch (menuState) {
			case 0://menu
				// Up/left and down/right both move the cursor and wrap around the five options, so
				// pressing up on 0 lands on 4.
				if (lastKey == 50 || lastKey == -1 || lastKey == 52 || lastKey == -3) {
		           if(cursorIndex==0) 				  
		        	   cursorIndex = 4;
		           else cursorIndex--; 
				} else if (lastKey == 56 || lastKey == -2 || lastKey == 54 || lastKey == -4) {
		            if(cursorIndex==4)
					  cursorIndex = 0;
		            else cursorIndex++; 
				}else if (lastKey == -6) {			
					// Start only sets a flag. run() does the loading on its next pass, while paint
					// shows the loading text.
					if(cursorIndex==0)					
						loadRequested = true;
					else if(cursorIndex==1){
						 menuState = 1;
						 if (soundOn) cursorIndex = 5;
					     else      	 cursorIndex = 6;
					     optionsFromPause = 0;
					}else if(cursorIndex==2){
						 menuState = 2;		
						 helpPage = 0;
						 helpFromPause = 0;
					}else if(cursorIndex==3) menuState = 3;						
					else if(cursorIndex==4) midlet.quit();
				} else if (lastKey == -7) {
					midlet.quit();
				}
				break;
			case 1: //sound
				if (lastKey == 52 || lastKey == -3 || lastKey == 54 || lastKey == -4) {
					if(cursorIndex == 5){
						cursorIndex = 6;
					}else if (cursorIndex == 6){
						cursorIndex = 5;
					}
				} else if (lastKey == -6) {
					if(cursorIndex == 5){
						soundOn = true;
					}else if (cursorIndex == 6){
						soundOn = false;
					}
					
					// The flag set when the screen was opened decides where confirming returns: to
					// the main menu at Start, or to the pause menu at Resume.
					if(optionsFromPause==0){
						menuState = 0;
						cursorIndex = 0;
					}
					else if(optionsFromPause==1){
						gameState = pauseState;
						cursorIndex = RESUME;
					}

				}
				break;
			case 2: //help	
				// Help and about react only to the right soft key. Help returns to the pause menu
				// with the cursor still on HELP when it was opened from there.
				if (lastKey == -7) {
					if(helpFromPause==0){
						menuState = 0;
						cursorIndex = 0;
					}else if(helpFromPause==1)
						gameState = pauseState;
				}
				break;
			case 3: //about
				if (lastKey == -7) {	      
					menuState = 0;
					cursorIndex = 0;
				}
			break;
			}
			}  
			break;
		 case pauseState://pause menu
			// Navigation follows the screen order RESUME, HELP, OPTIONS, MAIN MENU and stops at
			// both ends without wrapping.
			if (lastKey == 56 || lastKey == -2) {
				keyHeld = false;
				if(cursorIndex == RESUME)
					cursorIndex = HELP;
				else if(cursorIndex == HELP)
					cursorIndex = OPTIONS2;
				else if(cursorIndex == OPTIONS2)
					cursorIndex = MAINMENU;
		    } else if (lastKey == 50 || lastKey == -1) {
				keyHeld = false;
		    	if(cursorIndex == MAINMENU)
					cursorIndex = OPTIONS2;
				else if(cursorIndex == OPTIONS2)
					cursorIndex = HELP;
				else if(cursorIndex == HELP)
					cursorIndex = RESUME;
		    } else if (lastKey == -6) {
		    	keyHeld = false;
		      	 if(cursorIndex == RESUME){	
		      		 Thread.yield();
		      		 gameState = playState;
		      	 }else if(cursorIndex == MAINMENU)
		        	 returnToMenu();
		       else  if(cursorIndex == HELP){	      		 
		       		 // animTick is set to 1 so that the main menu's lazy-load block is skipped.
		       		 // The help case loads its own images if they are missing.
		       		 gameState = mainMenuState;
		       		 menuState = 2;
		       		 animTick = 1;
		       		 helpPage = 0;
		             helpFromPause = 1;
		             
		       }else if(cursorIndex == OPTIONS2){
		       		 gameState = mainMenuState;
		       		 menuState = 1;
		       		 if (soundOn) cursorIndex = 5;
		       	     else         cursorIndex = 6;
		    		 animTick = 1;
		    		 optionsFromPause = 1;
		       }
		    }			
			 
		    break;
		 case thanksState: //thank you
			 keyHeld = false;
			 if (lastKey == -6) {
				 returnToMenu();
			 }
			 break;
         case storyState: //story
        	 if(lastKey==53)
        		 gameState = levelSelectState;
        	 break;
      }
   }

   /**
    * Called each play frame before stage.updateGame. The held key selects stage.currentAction and
    * clears that action's cooldown, so the action can start at once.
    */
   private void updateStage(){
		// the action index equals the keypad digit
		if(keyHeld==true){
			if(lastKey == 50 || lastKey == -1){
				stage.currentAction = 2;
				stage.cooldowns[2] = 0;
			}else if (lastKey == 56 || lastKey == -2) {
				stage.currentAction = 8;
				stage.cooldowns[8] = 0;
			} else if (lastKey == 52 || lastKey == -3){
				stage.currentAction = 4;
				stage.cooldowns[4] = 0;
			} else if (lastKey == 54 || lastKey == -4){
				stage.currentAction = 6;
				stage.cooldowns[6] = 0;
			} else if (lastKey == 49){
				stage.currentAction = 1;
				stage.cooldowns[1] = 0;
			} else if (lastKey == 51){
				stage.currentAction = 3;
				stage.cooldowns[3] = 0;
			} else if (lastKey == 53){
				stage.currentAction = 5;
				stage.cooldowns[5] = 0;
			} else if (lastKey == 57){
				stage.currentAction = 9;
				stage.cooldowns[9] = 0;
			}
		}
		if(soundOn){
			// Sounds fire when the player's first frame has used its last tick, which is once
			// per move. The stop first cuts off any effect still playing.
			if((stage.player.currentAction==5 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0) || (stage.player.currentAction==9 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0)  ){
				stopSounds();
				hitSound.play(1);
			}
			// Actions 6 and 10 play the kick effect, and actions 16 and 18 play the jump effect,
			// under the same first-frame condition.
			if((stage.player.currentAction==6 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0) || (stage.player.currentAction==10 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0) ){
				stopSounds();
				kickSound.play(1);
			}
			if((stage.player.currentAction==16 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0) || (stage.player.currentAction==18 && stage.player.frameIndex==1 &&  stage.player.frameCursor==0) ){
				stopSounds();	
				jumpSound.play(1);
			}
		}
   }
   
   /**
    * Setting animTick to 0 lets the main menu re-run its lazy-load check. The stage number goes
    * back to 0, and the cursor returns to Start.
    */
   private void returnToMenu(){
  	 stage.stage = 0;
	 animTick = 0;
  	 gameState = mainMenuState;
  	 menuState = 0;
  	 cursorIndex = 0;
   }
   
   private void checkStageFlags(){
	   // Progress is saved while the stage reports loading a level beyond the stored one. Example:
	   // with savedLevel 1 and stage.stage 3, 2 > 1, so saveLevel(2) is called.
	   if(stage.loading==true && stage.stage-1>savedLevel){
		   if(stage.stage==0||stage.stage==1)
			   saveLevel((byte)0);
		   else
			   saveLevel((byte)(stage.stage-1));
	   }
      // Both checks run every frame. If levelOver and allClear are both set, the win screen is the
      // one kept.
      if(stage.levelOver==true)
    	  gameState = lossState;
      if(stage.allClear==true){
    	  gameState = winState;
    	  animTick = 0;
      }
   }
   
   /**
    * Only live play is suspended. run() has no case for hiddenState, so the game stands still
    * until showNotify restores playState.
    */
   protected void hideNotify(){
		   if(gameState==playState) gameState = hiddenState;
	   }
 
   protected void showNotify(){
		   // Only a play session suspended by hideNotify resumes; every other state is left as it
		   // is.
		   if(gameState==hiddenState)  gameState = playState;
	   }
	   
   // read one png
   private Image loadImageById(short imageId){
	   // sizes of the images packed one after another in bb.png
	   int[] size = {0x393 , 0x1ffa , 0xb8 , 0x10c , 0x14f , 0x7d1 , 0x7db , 0x1fd , 0xac, 0xa7, 0xb3, 0xaa, 0x115, 0xe9, 0xf0, 0xf2, 0xf5, 0x105f};
	   // The offset is the sum of the sizes of the images before this one. For example, id 2
	   // starts at 0x393 + 0x1ffa = 9101 bytes.
	   int offset = 0;
	   Image image = null;
	   // The id indexes the size table directly, so it must be 0..17.
	   byte[] tmpBuf = new byte[size[imageId]];
	   String fileName = "bb.png";
	   for(int n = 0; n < imageId; n++){
		   offset += size[n]; 
	   }
	   int failtimes = 5;
	   try {
		   InputStream in = null;
		   while (failtimes > 0) {
		       try{
		           in = this.getClass().getResourceAsStream(fileName);
	           in.skip(offset);
	           for(int k = 0; k < size[imageId]; k++){
	       		 tmpBuf[k] = (byte)(in.read() - 5); // bytes are stored shifted by 5
	       	  }
			   // A zero count ends the retry loop after a complete read.
			   failtimes = 0; 
			   }
			   catch (IOException e) { 
				 failtimes = 10;
			   }
			   catch (Exception e) {
				 failtimes = 20;
			   }
		   }
		   // Assumes the loop opened a stream. With no leading slash the name resolves against
		   // this class's package, which is the default package here, so it names the same
		   // resource as "/bb.png".
		   in.close();
		   in = null;
		   try{
		     // If decoding fails, the stack trace is printed and null is returned.
		     image = Image.createImage(tmpBuf, 0, size[imageId]);
	         }catch (Exception e) {   e.printStackTrace();	System.out.println("haha");	}
		     in = null;
	         tmpBuf = null;
	     	 Thread.yield();
	   } catch (Exception e) {
		   e.printStackTrace();
		   return null;
	   }  
	   return image;
	   
   }
   
   /**
    * Loads every packed image in one pass and assigns it to the field that the lazy loaders in
    * paint fill with the same id.
    */
   private void loadAllImages(){
	   Image images[] = new Image[18];
	   walkFrames = new Image[3];
	   idleFrames = new Image[2];
	   menuImages  =new Image[4];
	   // which = 1 asks for all 18 sub-images, so indices 0..17 line up with the ids used by
	   // loadImageById.
	   images = loadImageArray("/bb.png", 0, (byte)1);
	   backgroundImage = images[1];
	   walkFrames[0] = images[2];
	   walkFrames[1] = images[3];
	   walkFrames[2] = images[4];
	   idleFrames[0] = images[5];
	   idleFrames[1] = images[6];
	   selectorImage = images[7];
	   bottomRightImage = images[8];
	   extraImage = images[9];
	   bottomLeftImage = images[10];
	   helpImage = images[11];
	   pointerImage = images[12];
	   titleImage = images[17]; //load title
	   menuImages[0] = images[13];
	   menuImages[1] = images[14];
	   menuImages[2] = images[15];
	   menuImages[3] = images[16];
	   images = null;
   }

   /**
    * Reads the whole packed file, numberOfFile selecting the row of the size tables, and decodes
    * sub-images one after another from a running offset. On an exception it prints an error and
    * reads again.
    */
   protected Image[] loadImageArray(String fileName, int numberOfFile, byte which) {
      int[] fileSize = {0x502d};
      int[][] imageSize = {{0x393, 0x1ffa, 0xb8, 0x10c, 0x14f, 0x7d1, 0x7db, 0x1fd, 
		    		 0xac, 0xa7, 0xb3, 0xaa, 0x115, 0xe9, 0xf0, 0xf2, 0xf5, 0x105f}};
      
      int failCount = 5, withOffset = 0;
      byte[] image = new byte[fileSize[numberOfFile]];
      int NumberOfSubImage = (which == 0x00) ? 1 :
    	 	 					  imageSize[numberOfFile].length;   // which ==0? just one pic, else every pic in the file

      Image[] extracted = new Image[NumberOfSubImage];
      InputStream in = null;
      while(failCount>0){
    	try{	
    		in = this.getClass().getResourceAsStream(fileName);
    		for(int k = 0; k < fileSize[numberOfFile]; k++){
   			 image[k] = (byte)(in.read() - 5);
   		  }
			// Each image starts where the previous one ended. Image 1 starts at 0x393, and image 2
			// starts 0x1ffa bytes after that.
			for(int i = 0; i < NumberOfSubImage; i++) {
				extracted[i] = Image.createImage(image, withOffset, imageSize[numberOfFile][i]);
				withOffset += imageSize[numberOfFile][i];
			}
			in.close();
			in = null;
			image = null;
			failCount = 0;
			Thread.yield();
		}catch (Exception e1) {
			System.out.println("createImage1:" + numberOfFile + ".png");
			e1.printStackTrace();
			failCount = 10;
		}
      }
      return extracted;
   }
   
   /**
    * Returns the single sub-image at position which. It sums the sizes before that position to
    * find the offset, then decodes just that slice of the whole file.
    */
   protected Image loadImageAt(String fileName, int numberOfFile, int which, byte isTiledImage) {
      Image extracted = null;
      int[] fileSize = {0x502d};
      int[][] imageSize = {{0x393, 0x1ffa, 0xb8, 0x10c, 0x14f, 0x7d1, 0x7db, 0x1fd, 0xac, 0xa7, 0xb3, 0xaa, 0x115, 0xe9, 0xf0, 0xf2, 0xf5, 0x105f}};
      
      int failCount = 5, withOffset = 0;
      InputStream in = null;
      byte[] image = new byte[fileSize[numberOfFile]];

          for(int i = 0; i < which; i++) {
             withOffset += imageSize[numberOfFile][i];
          }
      while (failCount > 0) {
	       try{
	           in = this.getClass().getResourceAsStream(fileName);
	           for(int k = 0; k < fileSize[numberOfFile]; k++){
	       		 image[k] = (byte)(in.read() - 5);
	       	  }
	          extracted = Image.createImage(image, withOffset, imageSize[numberOfFile][which]);
	          in.close();
	          in = null;
	          image = null;
	          failCount = 0;
	      	  Thread.yield();
	       }
	       catch (Exception e) {e.printStackTrace(); failCount = 10;}
      }
      return extracted;

   }
   
   protected void drawLogoIntro(Graphics g) {
	  
      // The Nokia DirectGraphics wrapper is needed only for the translucent ARGB fill in the fade
      // effect.
      DirectGraphics DG = DirectUtils.getDirectGraphics(g);

      // Each row is one slice of the logo: source x, source y, width, height, then the x and y
      // offsets at which it is shown. The array is rebuilt on every call, so changes made to the
      // offsets never carry over between frames.
      int[][] animPlanes = {
          {  0,  15,  85,  13,  16,   0},
          { 92,   0,  16,  14,  16,   0},
          {  0,   0,  89,  15,  14,   0},
          {  0,  28, 118,  10,   0,  70}
       };
      // The logo is 118 pixels wide and is centred, and it is raised 6 pixels above vertical
      // centre.
      int originX = (width-118)/2, originY = (height-35)/2 - 6;
      
      g.setColor(0);
      g.fillRect(0, 0, width, height);      
      
      // Loaded on first use and kept for drawCredits.
      if(null==logoImage) logoImage = loadImageById((short) 0);
      for(int index = 0 ; index < animPlanes.length ; index++){
         if(index==1) {    
            if(animTick > 18 && animTick < 33){
            	// The second slice slides right 5 pixels per tick during ticks 19..32. For
            	// example, at tick 20 its x offset is 16+10 = 26; at other ticks it is moved off
            	// screen to -500.
            	animPlanes[index][4] = animPlanes[index][4] + (animTick - 18)*5; 
            }
            else animPlanes[index][4] = -500;
         }
         else if(index==3) { 
        	 // The last slice drops in along a quadratic curve. Tick 41 gives y 25+36*3 = 133 and
        	 // tick 44 gives 25+9*3 = 52, and from tick 45 it rests at 25.
        	 if(animTick >= 45) {
        		 animPlanes[index][5] = 25;
        	 } else
             	if(animTick > 40 && animTick < 47){
             		animPlanes[index][5] = 25 + (7-(animTick-40))*(7-(animTick-40))*3;
             	}
             	else animPlanes[index][5] = -500; // off screen
         }
         // The clip limits drawing to the slice's rectangle. The image is offset by the slice's
         // source position, so only that part of the logo appears at the slice's screen position.
         g.setClip(originX + animPlanes[index][4], originY + animPlanes[index][5],
                   animPlanes[index][2], animPlanes[index][3]);
         g.drawImage(logoImage,
                   originX - animPlanes[index][0] + animPlanes[index][4],
                   originY - animPlanes[index][1] + animPlanes[index][5], 0x14); // TOP|LEFT
         if(index == 0) {
             // Before tick 5 the first slice is fully covered. Ticks 5..12 shrink the cover by 1
             // pixel at top and bottom per tick, so the slice opens from its middle outward.
             if(animTick < 5) {
                g.fillRect(originX + animPlanes[index][4], originY + animPlanes[index][5], animPlanes[index][2], animPlanes[index][3]);
             }
             else if(animTick >= 5 && animTick < 13){
                g.fillRect(originX + animPlanes[index][4], originY + animPlanes[index][5] + (animTick-5), 
                		    animPlanes[index][2], animPlanes[index][3] - (animTick-5)*2);
             }
          }
          else if(index == 2){//effect
             // The fill is clipped to slice 2's rectangle. At tick 0 it is 0xFF000000, fully
             // opaque black, and by tick 14 it is 0x11000000, nearly clear.
             if(animTick < 15){
            	// black overlay whose alpha shrinks by 0x11 each tick
            	DG.setARGBColor(0 + 0x11000000*(15-animTick));
                g.fillRect(0, 0, width, height );
             }
          }
          else if(index == 3){
        	 g.setClip(0, 0, width, height);
             // Black bars close in from both sides. At tick 63 each bar is width*3/6 = half the
             // screen, so the view is covered.
             if(animTick > 60 && animTick < 69){
                g.fillRect(0, 0, width*(animTick-60)/6, height);
                g.fillRect(width-width*(animTick-60)/6, 0, width*(animTick-60)/6, height);
             }
             else if(animTick == 69){
                g.fillRect(0, 0, width*(animTick-60)/6, height);
                g.fillRect(width-width*(animTick-60)/6, 0, width*(animTick-60)/6, height);
                // -1 becomes 0 after the increment below, which lets the main menu's lazy-load
                // block run on its first frame.
                animTick = -1;
                gameState = mainMenuState;
             }
          }
       }
      animTick++;   	
   }
   
   /**
    * Draws three lines of text above a slice of the logo and two lines below it, all centred. The
    * logo slice uses the same rectangle as the intro's first slice.
    */
   protected void drawCredits(Graphics g, String releaseName, String releaseVersion) {
	      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)); 
	      int gap = 14;
	      
	      int[] animPlane1 = { 0, 15, 85, 13};
	      if(null==logoImage) logoImage = loadImageById((short) 0);
	      
	      g.setColor(0);
	      g.fillRect(0, 0, width, height);
	      
	      g.setColor(255,255,0);
	      // Lines are spaced gap + 2 = 16 pixels apart, and each is anchored at its bottom above
	      // the logo. For height 208 the bottoms fall at 58, 74 and 90.
	      g.drawString(releaseName, width/2, height/2 - animPlane1[3]/2 - 8 - 2 * (gap + 2), Graphics.BOTTOM | Graphics.HCENTER);
	      g.drawString("Version: " + releaseVersion, width/2, height/2 - animPlane1[3]/2 - 8 - 1 * (gap + 2), Graphics.BOTTOM | Graphics.HCENTER);
	      g.drawString("www.acme.example", width/2, height/2 - animPlane1[3]/2 - 8 - 0 * (gap + 2), Graphics.BOTTOM | Graphics.HCENTER);
	      // Clipping to the slice's rectangle means only that part of logoImage shows below the
	      // text.
	      g.setClip(width/2 - animPlane1[2]/2, height/2 - animPlane1[3]/2 + 4, animPlane1[2], animPlane1[3]);
	      g.drawImage(logoImage, width/2 - animPlane1[2]/2 - animPlane1[0], height/2 - animPlane1[3]/2 - animPlane1[1]+4, Graphics.TOP | Graphics.LEFT);
	      g.setClip(0,0,width, height);
	      // Below the logo the lines are anchored at their tops, again 16 pixels apart.
	      g.drawString("Copyright Acme Ltd 2005", width/2, height/2 + animPlane1[3]/2 + 8 + 8 + 0 * (gap + 2), Graphics.TOP | Graphics.HCENTER);
	      g.drawString("All Rights Reserved", width/2, height/2 + animPlane1[3]/2 + 8 + 8 + 1 * (gap + 2), Graphics.TOP | Graphics.HCENTER);
   }
   
   
   //===========RMS==============================
   public int loadSavedLevel(){
	   // Returns 0 when the store cannot be opened or read. On success it also updates the
	   // savedLevel field, and the store is always closed in the finally block.
	   int levelNum = 0;
		try {
			recordStore = RecordStore.openRecordStore("mission", true);
			// Record id 1 is the first record added to a RecordStore, which initRecordStore
			// creates. Progress is its first byte.
			levelNum = (int)recordStore.getRecord(spareInt)[0];
			this.savedLevel = levelNum;
		} catch (Exception e) {
			System.out.println("rms_read_Value have error."+ e.toString());
	    } finally {
	        try {
	        	recordStore.closeRecordStore();
	        } catch (Exception ex) {
	        }
	    }
		return levelNum;
	}
   
   private RecordStore recordStore;

   /**
    * Makes sure the "mission" store holds one record, so that record id 1 always exists for the
    * read and write methods.
    */
   public void initRecordStore() {
	   try {
       		recordStore = RecordStore.openRecordStore("mission", true);	       	
           		// Only an empty store gets the one-byte record with value 0, so progress already
           		// stored is kept.
           		if(recordStore.getNumRecords()<=0){
           			byte[] data = new byte[1];
           			data[0] = 0;
           			recordStore.addRecord(data,0,data.length);        			
	           	}
	        } catch (Exception e) {
	        	System.out.println("rms_Init_Record have error."+ e.toString());
	        } finally {
	         try {
	        	 recordStore.closeRecordStore();
	         } catch (Exception ex) {
	         }
	        }
	}
   
   /**
    * Overwrites record 1 with the given level in its first byte. Errors are printed and ignored.
    */
   public void saveLevel(byte level){
		try {
			recordStore = RecordStore.openRecordStore("mission", true);
			// The buffer takes the existing record's size, so the record keeps its length and only
			// byte 0 changes.
			byte[] data = new byte[recordStore.getRecordSize(spareInt)];
			// Clamped to 3, the highest index in menuImages.
			if(level>=3*1) level = 3*1;
			data[0] = level;
			recordStore.setRecord(spareInt, data, 0, data.length);	
		} catch (Exception e) {
			System.out.println("rms_Wirte_RMS have error."+ e.toString());
	    } finally {

	        try {
	        	recordStore.closeRecordStore();
	        } catch (Exception ex) {
	        }
	    }
	}
   //======================================
   private final int RESUME = 7, MAINMENU = 8, HELP = 9, OPTIONS2 = 10;   
   /**
    * Record id that holds the progress byte.
    */
   private final int spareInt = 1;
   /**
    * Seventeen story lines, scrolled upward by run() in storyState. storyYPositions holds one y
    * value per line.
    */
   String[] storyLines = { "20 years ago,", 
		   "Jack watched as", "his parents were", "killed by ALKA,", "the leader of a",
		   "gang. He decided", "to revenge his", "parents after he", "was saved by his",
		   "sister.  He came", "over to China to", "learn Kongfu.", "After studying", 
		   "for 10 years, he", "started his", "revenge in ALKA's", 
		   "base camp"}, spareString;
   int[] storyYPositions, spareIntArray;
   Graphics spareGraphics;
   /**
    * Requests set by key handling and acted on by run(): loadRequested starts the story and
    * level-select setup, and loading starts play.
    */
   boolean loadRequested = false, loading = false;

   
   //==========Sound=================
   private Sound loadSound(int which) {
	      // Reads a whole WAV resource into a Nokia Sound object. The byte count comes from a
	      // fixed table, and null is returned if anything fails.
	      Sound audio = null;
	      byte[] musicStream;
	      // The sizes are byte counts of the three WAV resources, listed in the same order as the
	      // names below.
	      int size[] = {0x1b6,0x175,0x134};
	      String[] pathName = {"/snd1.wav", "/snd2.wav", "/snd3.wav"};
	      try {
	    	 InputStream is = null;
	    	 is = this.getClass().getResourceAsStream(pathName[which]);
	         musicStream = new byte[size[which]];
	         // A single read call fills the buffer that was sized from the table.
	         is.read(musicStream);
	         audio = new Sound(musicStream, Sound.FORMAT_WAV);
	         is.close();
	         is = null;
	      } catch (Exception e) {
	         System.out.println("createMusic Error!");
	         e.printStackTrace();
	      }
	      return(audio);
	   }
   
   
   	
   /**
    * Stops all three effects, so that the effect updateStage is about to play never overlaps one
    * still sounding.
    */
   public void stopSounds(){
	   hitSound.stop();
	   kickSound.stop();
	   jumpSound.stop();
   }
   
}
