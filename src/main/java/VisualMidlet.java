/*
 * Runs a balloon-landing game as a MIDlet. startApp loads fonts, tiles, sprite images and five
 * MIDI players behind a progress bar, prepares the saved records and shows an information alert;
 * the alert's OK command starts the stage sequence. Each stage is a trio of enter, per-frame and
 * exit methods. Every enter method cancels the current TimerTask and schedules a new one on the
 * shared Timer, which calls that stage's per-frame method every 50 ms. Per-frame methods poll key
 * flags that the menu helpers consume, reuse shared fields such as animY, menuCursor and
 * menuChoice, and work on the sprites vector that loadStage fills and exit methods clear. Sound
 * flags, best score and a saved stage, lives and score persist in a five-record RecordStore, the
 * numbers stored as decimal strings.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Implements CommandListener only for the OK command of the information alert; commandAction
 * ignores any other command.
 */
public class VisualMidlet extends MIDlet implements CommandListener {	
	// Version string
	public String version = "V1.0.1";
	
	// Label of the key that opens the game menu
	public String gameMenuKey; 

	// Messages used across all game
	public static String [] messages = {
				"Wait...", 					// 0
				"Sam\nRivers\n\npresents",
				"loading graphics",
				"loading sounds",
				"Leave menu\nInstructions\nVibrate:", //4
				"\nSounds:",
				"Deleted",
				"Del. record",
				"\nExit",
				"Leave menu\n", //9
				"Save game\n",
				"Game saved\n", //11
				"Vibrate:", //12
				"\nSounds: ", //13
				"Leave game\nExit", //14
				"loading records", //15
				"select option", //16
				"Points: ", //17
				"Best: ", //18
				"New game\nMenu", //19
				"\nContinue", //20
				"INSTRUCTIONS\n\nDrive your baloon avoiding mountains to land on the red platform. Follow arrow direction. Be careful to speed: if it is too fast you risk to destroy the baloon in impact. Keep an eye on the speed indicator at top-right: if speed exceeds maximum, speed indicator becomes red. Also avoid all dangerous moving objects on your path.\n\nKEYS:\n\nAccel. left: LEFT key\n\nAccel. right: RIGHT key\n\nAccel. up: UP key\n\nIn-game menu: <gameA>\n\nSCORE:\n\nAt the end of each stage you will be rewarded with higher score if:\n- time elapsed is shorter\n- you land close to the center of platform\n- you start from the first stage.\n\nEND OF INSTRUCTIONS", //21
				" ", //22
				"\nLives left ", //23 
				"\nScore ",
				"Time\nover!", //25
				"GAME\nOVER\n\nScore: ",
				"\nNew best!", //27
				"Well done!\nYou completed game.\nScore\n",
				" seconds\nx ",
				"\nTotal ",
				"Landing accomplished.\nScore\n", //31
				"Menu key: ",
				"End of\ndemo version.\nScore\n", //33
				"If you like this game and want the extended version with 25 stages, go to: \nhttp://samrivers.example/BaloonPilot", //34
				"Information"}; //35

	/**
	 * Both exist only while the information alert is on screen; exitDemoStage drops them.
	 */
	public Alert alert; 
	public Command okCommand;
	
	// Game system
	public Display display;
	public GameCanvas2 canvas;
	public Random random;
	/**
	 * One Timer drives every stage; task holds the current stage's repeating task and is cancelled
	 * before each replacement.
	 */
	public Timer timer;
	public TimerTask task;
	
	// Music
	public Player musicMain, musicStart, musicExplosion, musicLanded, musicWinner;
	/**
	 * Becomes true only after all five players were created and realized without an exception;
	 * every start and stop method checks it first, so while it is false no player is touched.
	 */
	public boolean musicReady = false;
	
	// Game state
	public boolean firstTitle = true; 
	/**
	 * Counts pauseApp calls not yet matched by startApp; startApp decrements it instead of
	 * reloading, and playStage skips frames while it is positive.
	 */
	public int pauseDepth = 0; 
	/**
	 * Scratch values whose meaning depends on the stage: animY is a 0..255 pulse in menus, a
	 * scroll offset in the instructions and a falling position on the end-of-stage screen; on the
	 * title timeOverType is a frame counter wrapping after 120, while on the end-of-stage screen
	 * it holds the outcome, menuCursor counts down from 200 and menuChoice counts hold frames.
	 */
	public int animY, menuCursor, menuChoice, timeOverType;
	/**
	 * Landing on this stage number ends the game through the completion screen instead of
	 * advancing to the next stage.
	 */
	public int lastStage = 10;
	public boolean vibrateOn = true;
	public boolean soundOn = true;
	public static int maxSpeedSquared = 40000;

	// Splash screen
	public int progress, progressMax;
	
	// Key state
	public boolean keyUp, keyLeft, keyRight, keyDown, keyFire;
	/**
	 * Polled by playStage, which clears it and opens the in-game menu.
	 */
	public boolean gameMenuRequested;

	// Sprites
	public Vector sprites;
	/**
	 * The player's Lander; enterIntroStage places it at index 0 of sprites.
	 */
	public Lander balloonSprite;
	/**
	 * Backdrop sprite on the title, menu and instructions screens, placed at 10000, 8000 with
	 * velocity 100.
	 */
	public Wreck wreckSprite;

	// Images
	public Image imgLargeFont, imgSmallFont;
	/**
	 * Fifteen tile images: entries 0..10 come from packed images 17..27 and entries 11..14 from
	 * 33..36.
	 */
	public Image [] imgTiles;
	public Image imgBalloon;
	public Image [] imgExplosion;
	public Image imgTitle;
	public Image [] imgArrows;
	public Image imgMeteor;
	public Image imgTurret;
	public Image imgDrone;
	public Image imgBouncer, imgMissile, imgBird;
	public Image imgLogo;
	public Image imgSpeedBar, imgGhostHigh, imgGhostLow, imgGhostMid;
	/**
	 * Set in enterIntroStage from the balloon position: its x minus 88 and its y minus
	 * canvas.balloonY.
	 */
	public int cameraX, cameraY;

	// Tile shapes
	public int [][] tileShapes = {
			{0,0, 1, 0, 40},
			{1,0,-1,-1,  0},
			{1,2,-1, 1,-40},
			{1,1,1,-1, 40},
			{1,3,1,1,  0},
			{2,0,1,0, 40},
			{2,2,1,0, 40},
			{3,0,1,0, 40},
			{3,1,1,0, 40},
			{4,0,1,0,  0},
			{5,0,1,0,  0},
			{6,0,1,0,  0},
			{6,2,1,0,  0},
			{10,0,1,0,  0},
			{10,2,1,0,  0},
			{10,3,1,0,  0},
			{10,1,1,0,  0},
			{8,0,1,0, 40},
			{8,2,1,0, 40},
			{9,0,1,0, 40},
			{9,2,1,0, 40},
			{3,2,1,0, 40},
			{7,0,-1,0, -28},
			{7,2,-1,0, -28},
			{0,2,1,0, 40},
			{0,3,1,0, 40},
			{0,1,1,0, 40},
			{11,0,1,0, 40},
			{11,2,1,0, 40},
			{11,3,1,0, 40},
			{11,1,1,0, 40},
			{12,0,1,0,  40},
			{12,2,1,0,  40},
			{13,0,1,0,  40},
			{13,2,1,0,  40},
			{14,0,1,0,  40},
			{14,2,1,0,  40},
	};
	/**
	 * Indexed by stage number, 26 entries for stages 0..25; each lists codes that
	 * loadTemporaryImages turns into stage-only images, and an empty entry loads none.
	 */
	public int [][] stageResources = {
			{0}, {}, {}, {}, {1, 2}, {7}, {5, 6}, {5, 6, 4}, {}, {3}, {},
			{}, {7}, {4}, {3}, {}, {}, {3}, {}, {4}, {}, {},
			{5,6}, {5,6}, {7}, {7}
			};

	public int [][] arrowSettings = {
			{0, 0},
			{1, 0},
			{0, 5},
			{1, 5},
			{0, 3},
			{1, 3},
			{0, 6},
			{1, 6}
	};
	
	// Maps
	public int [][] stageMap;
	/**
	 * stageMap is indexed [column][row]; both sizes come from one header byte each, so neither
	 * exceeds 255.
	 */
	public int mapCols, mapRows;
	/**
	 * Header bytes of the stage file; startCol and startRow place the balloon in enterIntroStage.
	 */
	public int startCol, startRow, stageSetting;
	/**
	 * timeLimit is the play time in seconds; goalX and goalY are the pixel position that
	 * enterPlayStage finds from tile 10.
	 */
	public int timeLimit, goalX, goalY;

	// Play stage state
	public int timeLeft; 
	/**
	 * Counts frames down from 20; at the 50 ms period 20 frames make one second, after which the
	 * seconds counter drops by one.
	 */
	public int frameTick;
	public int stageNumber;
	public int livesLeft;
	/**
	 * -2 before any load, -1 after the splash so the first map load advances the splash progress
	 * bar, otherwise the stage whose map and images are already in memory.
	 */
	public int loadedStage = -2;
	
	// Score
	public int score, scorePerSecond, bestScore;
	/**
	 * True when the store holds a saved stage other than 0; it adds the Continue line on the
	 * title.
	 */
	public boolean hasSavedGame = false;
	public boolean newGame;
	
	// Saving
	public byte [] soundFlags = { 0x01, 0x03 };
	/**
	 * Mirror records 2..5 of the store; writeRecords always writes them together with soundFlags.
	 */
	public int savedStage, savedBest, savedLives, savedScore;	
	
	// Timer
	public long milliseconds;

	// Resource cache (a single file)
	// { skip, read }
	public int [][] imageOffsets = {
			{0, 1754}, {1754, 1924}, {3678, 1133}, {4811, 1822}, {6633, 1004}, {7637, 1291}, // 5
			{8928, 1382}, {10310, 1235}, {11545, 750}, {12295, 987}, {13282, 1633}, {14915, 1148}, {16063, 1169}, {17232, 1628}, // 13
			{18860, 3093}, {21953, 639}, {22592, 454}, {23046, 960}, {24006, 1311}, {25317, 1188}, {26505, 1611}, {28116, 401}, {28517, 1698}, {30215, 1438}, // 23
			{31653, 1470}, {33123, 2314}, {35437, 2400}, {37837, 938}, {38775, 4408}, {43183, 1068}, {44251, 655}, {44906, 438}, {45344, 1198}, {46542, 1368}, // 33
			{47910, 1971}, {49881, 1882}, {51763, 2425}
	};

	public VisualMidlet() {
		init();
	}

	/**
	 * Creates the canvas and shows it at construction, before startApp runs, and reads the label
	 * of the GAME_A key so the instructions and intro can name it.
	 */
	private void init() {
		random = new Random();
		timer = new Timer();
		display = getDisplay();
		canvas = new GameCanvas2(this, false);
		display.setCurrent(canvas);
		keyFire = false;
		keyUp = false;
		keyDown = false;
		sprites = new Vector();
		optionsMenuText(false);
		gameMenuKey = canvas.keyLabelForAction(Canvas.GAME_A);
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Clears the screen, runs destroyApp and then tells the platform the MIDlet has ended.
	 */
	public void exitMIDlet() {
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Advances progress by one but repaints only on each tenth of progressMax or at the end; with
	 * progressMax 36 the step is 3, so redraws happen at 3, 6, ... 36, while a maximum of 10 or
	 * less redraws on every call.
	 */
	public void drawSplashAuthorConditioned() {
		progress++;
		if(progressMax > 10) {
			if((progress % (progressMax/10)) == 0 || progress == progressMax) {
				canvas.drawLoading(progress, progressMax);
			}
		} else {
			canvas.drawLoading(progress, progressMax);
		}
	}

	// Load splash screens
	public void startApp() {
		//Check whether this is an unpause issue.
		if(pauseDepth > 0){
			// A resume after pauseApp only undoes one pause level, since all assets are already
			// loaded.
			pauseDepth--;
			return;
		}
		progress = 0; 
		// Exactly 36 steps follow: three explicit increments, the balloon, 15 tiles, 5 explosion
		// frames, 2 arrows, 5 player creations and 5 realizations.
		progressMax = 36; 
		imgLargeFont = loadImage(14);
		canvas.drawDialog("", 150, progress, progressMax, false);
		progress++;
		imgSmallFont = loadImage(13);
		progress++;
		canvas.drawDialog(messages[0], 150, progress, progressMax, false);
		imgTitle = loadImage(5);
		progress++;
		canvas.wrapTextDefault(messages[1], 5, false);
		canvas.statusText = messages[2];
		canvas.drawLoading(progress, progressMax);
		imgBalloon = loadImage(3);
		// Screen row of the balloon: 50 plus half the balloon image's height.
		canvas.balloonY = 50 + imgBalloon.getHeight()/2;
		drawSplashAuthorConditioned();

		imgTiles = new Image [11 + 4];
		for(int i = 0; i <= 10; i++) {
			imgTiles[i] = loadImage(17 + i);
			drawSplashAuthorConditioned();
		}
		for(int i = 11; i < 15; i++) {
			imgTiles[i] = loadImage(33 + (i - 11));
			drawSplashAuthorConditioned();
		}

		imgExplosion = new Image[5];
		for(int i = 0; i < 5; i++) {
			// Explosion frames are packed images 8..12.
			imgExplosion[i] = loadImage(7 + (i + 1));
			drawSplashAuthorConditioned();
		}

		imgArrows = new Image [2];
		imgArrows[0] = loadImage(0);
		drawSplashAuthorConditioned();
		imgArrows[1] = loadImage(1);
		drawSplashAuthorConditioned();

		try {
			// All players start as null so a creation failure leaves the players after it null.
			musicWinner = musicLanded = musicExplosion = musicStart = musicMain = null;
			musicMain = Manager.createPlayer(this.getClass().getResourceAsStream("/images/m.mid"), "audio/midi");
			drawSplashAuthorConditioned();
			musicStart = Manager.createPlayer(this.getClass().getResourceAsStream("/images/s.mid"), "audio/midi");
			drawSplashAuthorConditioned();
			musicExplosion = Manager.createPlayer(this.getClass().getResourceAsStream("/images/e.mid"), "audio/midi");
			drawSplashAuthorConditioned();
			musicLanded = Manager.createPlayer(this.getClass().getResourceAsStream("/images/l.mid"), "audio/midi");
			drawSplashAuthorConditioned();
			musicWinner = Manager.createPlayer(this.getClass().getResourceAsStream("/images/f.mid"), "audio/midi");
			drawSplashAuthorConditioned();
			try {
				musicMain.realize();
				// A loop count of -1 repeats the main theme indefinitely; the other four play
				// once.
				musicMain.setLoopCount(-1);
				drawSplashAuthorConditioned();
				musicStart.realize();
				musicStart.setLoopCount(1);
				drawSplashAuthorConditioned();
				musicExplosion.realize();
				musicExplosion.setLoopCount(1);
				drawSplashAuthorConditioned();
				musicLanded.realize();
				musicLanded.setLoopCount(1);
				drawSplashAuthorConditioned();
				musicWinner.realize();
				musicWinner.setLoopCount(1);
				drawSplashAuthorConditioned();
				// Reached only when all five players realized; any MediaException or IOException
				// above leaves musicReady false and the game silent.
				musicReady = true;
			} catch (MediaException m) {
				System.out.println("1 " + m.toString());
				m.printStackTrace();
				musicLanded = musicExplosion = musicStart = musicMain = null;
			}
		} catch (IOException e) {
			musicLanded = musicExplosion = musicStart = musicMain = null;
		} catch (MediaException m) {
			System.out.println("2 " + m.toString());
			m.printStackTrace();
			musicLanded = musicExplosion = musicStart = musicMain = null;
		}

		// Make the black pixels of the speed gauge translucent
		imgSpeedBar = loadImage(29);
		// Gauge pixels with zero red, green and blue become 0x40000000, black at alpha 0x40 out of
		// 0xFF, so its black areas let the scene show through; createRGBImage with processAlpha
		// true keeps that alpha.
		int gw = imgSpeedBar.getWidth();
		int gh = imgSpeedBar.getHeight();
		int gauge [] = new int[gw * gh]; 
		imgSpeedBar.getRGB(gauge, 0, gw, 0, 0, gw, gh);
		// Progress now counts gauge columns, one splash step per column.
		progressMax = gw;
		progress = 0;
		canvas.statusText = messages[3];
		for(int i = 0; i < gw; i++) {
			for(int j = 0; j < gh; j++) {
				// The index i*gh+j visits each of the gw*gh entries once, and the change does not
				// depend on a pixel's position.
				int col = gauge[i*gh+j];
				if((col & 0x00ffffff) == 0) {
					col = 0x40000000;
				}
				gauge[i*gh+j]  = col;
			}
			drawSplashAuthorConditioned();
		}
		imgSpeedBar = Image.createRGBImage(gauge, gw, gh, true);

		// Initialise records
		if(countRecords() == 0) {
			// countRecords opens with create set, so an empty store exists afterwards and receives
			// five default records; otherwise loadRecords reads them and rebuilds the store if
			// they fail to parse.
			createSaveStore();
		} else {
			loadRecords(true);
		}
		
		// Insert the game menu key label
		if(gameMenuKey.length() > 0) {
			// Replace placeholder <gameA> with menu key
			int pos = messages[21].indexOf("<gameA>"); 
			// Replaces the seven-character <gameA> placeholder with the key label; an empty label
			// leaves the instructions text as it is.
			messages[21] = messages[21].substring(0, pos) + 
			gameMenuKey + 
			messages[21].substring(pos + 7, messages[21].length());
			// The same label completes the "Menu key: " title shown on the intro screen.
			messages[32] = messages[32] + gameMenuKey;
		}

		// Show demo screen
		enterDemoStage();
	}

	public void pauseApp() {
		pauseDepth++;
	}

	public void destroyApp(boolean unconditional) {
	}

	// Random
	public int nextInt(int max) {
		// Reduces a random int by absolute value and remainder modulo max; max must be nonzero.
		return Math.abs(random.nextInt()) % max;
	}

	// Key
	public void resetKeys() {
		// Clears all key flags and any pending menu request so presses from the previous screen do
		// not carry over.
		gameMenuRequested = keyFire = keyUp = keyDown = keyRight = keyLeft = false;
	}
	
	// Menu messages
	public String optionsMenuText(boolean deleteRecord) {
		// Its six lines match menuSelection(6) in menuStage: leave, instructions, vibrate, sounds,
		// delete record and exit; with deleteRecord true the fifth line reads "Deleted".
		String outStr = messages[4] + (vibrateOn ? "on" : "off") + messages[5] + (soundOn ? "on" : "off") + "\n";
		outStr += deleteRecord ? messages[6] : messages[7];
		outStr += messages[8];
		return outStr;
	}

	/**
	 * Type 1 adds the save line and type 2 its confirmation, giving six lines for
	 * menuSelection(6); any other type omits that line.
	 */
	public String gameMenuText(int type) {
		String outStr =  messages[9];
		switch(type) {
		case 1:
			outStr += messages[10]; break;
		case 2:
			outStr += messages[11]; break;
		}	
		outStr += messages[12] + 
		(vibrateOn ? "on" : "off") + messages[13] + 
		(soundOn ? "on" : "off") + "\n" + messages[14];
		return outStr;
	}

	// Menu selection
	public int menuSelection(int numOptions) {
		// menuCursor is 1-based and wraps: up from 1 goes to numOptions, down from numOptions goes
		// to 1. Each flag is cleared after one step, so a press moves one entry, and the cursor is
		// returned only on fire, otherwise 0.
		int out = 0; 
		if(keyUp) {
			menuCursor--;
			if(menuCursor == 0) {
				menuCursor = numOptions;
			}
			keyUp = false;
		}
		if(keyDown) {
			menuCursor++;
			if(menuCursor > numOptions) {
				menuCursor = 1;
			}
			keyDown = false;
		}
		if(keyFire) {
			out = menuCursor;
			keyFire = false;
		}
		return out;
	}
	
	// Attempt to read image
	public Image loadImage(int number) {
		// Each imageOffsets row, indexed by image number, is {byte offset, length} inside
		// /images/a.bin; each offset is the previous one plus its length, e.g. 0 + 1754 = 1754 for
		// image 1. The stream is reopened and skipped for every image, and null comes back when
		// skipping or reading fails.
		Image img = null;
		DataInputStream din = new 
		DataInputStream(this.getClass().getResourceAsStream("/images/a.bin"));
		if(imageOffsets[number][0] > 0) {
			try {
				din.skip(imageOffsets[number][0]); 
			} catch (IOException ioe) {
				System.out.println("Failed skipping when loading image "+(Integer.toString(number)));
				System.out.println(ioe.getMessage());
				ioe.printStackTrace();
				return null;
			}
		}
		byte [] b = new byte[imageOffsets[number][1]];
		try {
			din.readFully(b);
			din.close();
		} catch (IOException ioe) {
			System.out.println("Failed loading image "+(Integer.toString(number)));
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
			return null;
		}
		
		img =   Image.createImage(b, 0, imageOffsets[number][1]);
		return img;
	}

	// Attempt to read image
	public Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage(this.getClass().getResourceAsStream(filename));
		} catch (IOException ioe) {
			System.out.println("Couldn't load "+filename);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
		}
		return img;
	}
	
	// Clear and load images
	public void loadTemporaryImages(int stageNumber) {
		// Drops the previous stage's optional images first so only those listed for this stage
		// stay referenced; code 7 loads three ghost images and codes 8 or higher load nothing.
		imgGhostMid = imgGhostLow = imgGhostHigh = imgLogo = imgBird = imgMissile = imgBouncer = imgDrone = imgTurret = imgMeteor = null;
		int [] rsc = stageResources[stageNumber];
		for(int k = 0; k < rsc.length; k++) {
			switch(rsc[k]) {
			case 0: imgLogo = loadImage(28);
			break;
			case 1: 
				imgBird = loadImage(6);
				break;
			case 2: 
				imgMissile = loadImage(16);
				break;
			case 3:
				imgBouncer = loadImage(7);
				break;
			case 4: 
				imgDrone = loadImage(15);
				break;
			case 5: 
				imgTurret = loadImage(2);
				break;
			case 6: imgMeteor = loadImage(4);
			break;
			case 7: imgGhostLow = loadImage(30);
			imgGhostMid = loadImage(31);
			imgGhostHigh = loadImage(32);
			break;
			case 8:
			default:
				break;
			}
		}
	}

	// Read and write game data
	private static int countRecords() {
		// Opening with create set makes the store if missing; any failure is reported as 0
		// records.
		int out = 0; 
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("mdcBalloonPilot 1.0.1", true);
			try {
				out = rs.getNumRecords(); 
			}	catch (RecordStoreNotOpenException rnoe) {
			}
			rs.closeRecordStore();		
		} catch (RecordStoreException rse) {
		} catch (Exception e) {
		} 
		return out;
	}

	/**
	 * Records added to a new store get IDs 1..5 in order: sound flags, then four placeholder
	 * records that setRecord overwrites with best score, stage, lives and score as decimal
	 * strings. Errors are ignored.
	 */
	private void createSaveStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore("mdcBalloonPilot 1.0.1", true);
			try {
				rs.addRecord(soundFlags, 0, soundFlags.length);
				String init = "crea5";
				byte [] bool = init.getBytes();
				rs.addRecord(bool, 0, bool.length);
				rs.addRecord(bool, 0, bool.length);
				rs.addRecord(bool, 0, bool.length);
				rs.addRecord(bool, 0, bool.length);
				bool = Integer.toString(savedBest).getBytes();
				rs.setRecord(2, bool, 0, bool.length); // Best score
				bool = Integer.toString(savedStage).getBytes();
				rs.setRecord(3, bool, 0, bool.length); // Stage
				bool = Integer.toString(savedLives).getBytes();
				rs.setRecord(4, bool, 0, bool.length); // Lives
				bool = Integer.toString(savedScore).getBytes();
				rs.setRecord(5, bool, 0, bool.length); // Score
			} catch(RecordStoreFullException rfe) {
			} catch (RecordStoreException rse) {
			} 
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Failures such as a missing store are ignored, so resetSave can call it unconditionally.
	 */
	private static void deleteSaveStore() {
		try {
			RecordStore.deleteRecordStore("mdcBalloonPilot 1.0.1");			
		} catch (RecordStoreException e) {
	} catch (Exception e) {
	}
	}
	
	/**
	 * Rebuilds the store from the current soundFlags and saved fields.
	 */
	private void resetSave() {
		deleteSaveStore();
		createSaveStore();
	}

	/**
	 * Flags are stored as 1 or 0, and loadRecords treats any nonzero byte as on; all five records
	 * are rewritten, not only the first.
	 */
	private void saveSoundSettings() {
		soundFlags[0] = vibrateOn ? (byte)1 : (byte)0;
		soundFlags[1] = soundOn ? (byte)1 : (byte)0;
		writeRecords();
	}

	private void saveBestScore() {
		savedBest = bestScore;
		writeRecords();
	}

	/**
	 * hasSavedGame becomes true only after a successful write; the return value picks the "Game
	 * saved" line in the in-game menu.
	 */
	private boolean saveGame() {
		savedStage = stageNumber;
		savedLives = livesLeft;
		savedScore = score;
		if(!writeRecords()) {
			return false;
		}
		hasSavedGame = true;
		return true;
	}

	/**
	 * Overwrites records 1..5 in place, so they must already exist; a missing record throws and
	 * the result is false.
	 */
	private boolean writeRecords() {
		boolean out = false;
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("mdcBalloonPilot 1.0.1", true);
			try {
				rs.setRecord(1, soundFlags, 0, soundFlags.length);
				byte [] bool = Integer.toString(savedBest).getBytes();
				rs.setRecord(2, bool, 0, bool.length); // Best score
				bool = Integer.toString(savedStage).getBytes();
				rs.setRecord(3, bool, 0, bool.length); // Stage
				bool = Integer.toString(savedLives).getBytes();
				rs.setRecord(4, bool, 0, bool.length); // Lives
				bool = Integer.toString(savedScore).getBytes();
				rs.setRecord(5, bool, 0, bool.length); // Score
				out = true;
			} catch (RecordStoreException rse) {
			} 
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Accepts the store only with exactly five records, each parsed from a decimal string; a wrong
	 * count or a parse failure rebuilds the store via resetSave from the current fields. With
	 * animated true each record advances a five-step progress bar.
	 */
	private boolean loadRecords(boolean animated) {
		boolean out = false;
		RecordStore rs;
		canvas.statusText = messages[15]; 
		progressMax = 5;
		progress = 0;
		try {
			rs = RecordStore.openRecordStore("mdcBalloonPilot 1.0.1", true);
			if(rs.getNumRecords() == 5) {
				out = true;
				try {
					// Sound
					soundFlags = rs.getRecord(1);
					vibrateOn = soundFlags[0] != 0;
					soundOn = soundFlags[1] != 0;
					if(animated) {
						drawSplashAuthorConditioned();
					}
					// Best score
					byte [] bool = rs.getRecord(2); 
					savedBest = Integer.valueOf(new String(bool));
					bestScore = savedBest;
					if(animated) {
						drawSplashAuthorConditioned();
					}
					// Stage
					bool = rs.getRecord(3);
					savedStage = Integer.valueOf(new String(bool));
					// Stage 0 is the default written by createSaveStore and means no saved game.
					hasSavedGame = savedStage != 0;
					if(animated) {
						drawSplashAuthorConditioned();
					}
					// Lives
					bool = rs.getRecord(4);
					savedLives = Integer.valueOf(new String(bool));
					if(animated) {
						drawSplashAuthorConditioned();
					}
					// Score
					bool = rs.getRecord(5);
					savedScore = Integer.valueOf(new String(bool));
					if(animated) {
						drawSplashAuthorConditioned();
					}
					} catch (InvalidRecordIDException iris) {
				} catch (RecordStoreException rse) {
				} catch (NumberFormatException nfe) {
					out = false;
				}
			}
			rs.closeRecordStore();		
			if(!out) {
				resetSave();
			}
		} catch (RecordStoreException rse) {
			resetSave();
		} catch (Exception e) {
			resetSave();
		} 
		return out;
	}

	// Load stage map resources
	public void loadStage(int stageNumber) {
		// Map and images are read only when the stage differs from loadedStage; enemies are
		// rebuilt on every call, since exit methods clear sprites.
		if(stageNumber != loadedStage) {
			// Load exclusive stage resources
			loadTemporaryImages(stageNumber);		
			// Load map data
			DataInputStream din = new 
			DataInputStream(this.getClass().getResourceAsStream("/images/stage" + (Integer.toString(stageNumber)) + ".bin"));
			try {			
				// Map data
				startCol = din.readUnsignedByte();
				// The header is six unsigned bytes: start column, start row, setting, time limit,
				// columns and rows; tile bytes follow row by row.
				startRow = din.readUnsignedByte();
				stageSetting = din.readUnsignedByte();
				timeLimit = din.readUnsignedByte();
				mapCols = din.readUnsignedByte();
				mapRows = din.readUnsignedByte();
				progressMax = mapCols * mapRows;
				progress = 0;
				stageMap = new int [mapCols][mapRows];
				int k = 0;
				int a = 0; 
				int pause = 0;
				for(int j = 0; j < mapRows; j++) {
					for(int i = 0; i < mapCols; i++) {
						stageMap[i][j] = din.readUnsignedByte();	
						// Randomly vary tiles, never two replaced 9-tiles in a row
						if(stageMap[i][j] == 9) {
							// A tile 9 becomes 11..16 when the draw k from 0..23 is below 6, a
							// one-in-four chance; pause blocks a replacement directly after
							// another in scan order, which runs on across row ends. Example: k = 3
							// gives tile 14.
							if(pause == 0) {
								k = nextInt(8*3);
								if(k < 6) {
									stageMap[i][j] = 11 + k;
									pause = 1;
								}
							} else {
								pause = 0;
							}
						} else {
							pause = 0; 
						}
						// Tile 7 becomes 17..21 for draws 0..4 of 10, tile 0 becomes 24..34 unless
						// the draw of 12 is 0, and tiles 5 and 6 become 35 and 36 half the time;
						// no replacement value matches a later test in this chain.
						if(stageMap[i][j] == 7) {
							a = nextInt(10);
							if(a < 5) {
								stageMap[i][j] = 17 + a;
							} 					
						}
						if(stageMap[i][j] == 0) {
							a = nextInt(12);
							if(a > 0) {
								stageMap[i][j] = 23 + a;
							} 					
						}
						if(stageMap[i][j] == 5) {
							a = nextInt(2);
							if(a > 0) {
								stageMap[i][j] = 35;
							} 					
						}
						if(stageMap[i][j] == 6) {
							a = nextInt(2);
							if(a > 0) {
								stageMap[i][j] = 36;
							} 					
						}
						// After the splash (loadedStage -1) progress feeds the splash bar;
						// otherwise a dialog repaints on each tenth of the map.
						if(loadedStage == -1) {
							drawSplashAuthorConditioned();
						} else {
							progress++;
							if((progress % (progressMax/10)) == 0 || progress == progressMax) {
								canvas.drawDialog(messages[0], 150, progress, progressMax, false);
							}						
						}
					}
				}
				// Set only after the whole map was read, so a read error keeps the old value and
				// the next call reads again.
				loadedStage = stageNumber; // Avoid reloading
				din.close();
			} catch(IOException ioe) {
				System.out.println("Couldn't load stage");
				System.out.println(ioe.getMessage());
				ioe.printStackTrace();
			}
		}	
		// Load enemy data
		DataInputStream din = new 
		DataInputStream(this.getClass().getResourceAsStream("/images/enemies.bin"));
		try {			
			// Skip over previous stages
			progressMax = stageNumber;
			progress = 0;
			// Each stage block in enemies.bin starts with a length byte that counts itself, so
			// reading it and skipping length - 1 lands on the next block; a length of 12 skips 11
			// more bytes.
			for(int j = 0; j < stageNumber; j++) {
				din.skip(din.readUnsignedByte() - 1);
				progress++;
				canvas.drawDialog(messages[0], 150, progress, progressMax, false);
			}
			// Read general data
			int included = din.readUnsignedByte();
			// After a byte kept in included comes the enemy count, then per enemy a type byte and
			// a fixed number of parameter bytes.
			int numEnemies = din.readUnsignedByte();		
			progressMax = numEnemies;
			progress = 0;
			for(int i = 0; i < numEnemies; i++) {
				// Read this enemy entry
				int type = din.readUnsignedByte();
				// Parameter counts by type: 0 Bird 4, 1 Bouncer 3, 2 Bouncer 6, 3 Lightning 5, 4
				// Turret 3, 5 Drone 3, 6 Ghost 9. A type outside 0..6 adds no sprite and reads no
				// parameters.
				switch(type) {
				case 0:
					int [] b = new int [4];
					for(int j = 0; j < 4; j++) {
						b[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Bird(this, canvas.painter, b));	
					break;
				case 1:
					int [] v = new int [3];
					for(int j = 0; j < 3; j++) {
						v[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Bouncer(this, canvas.painter, v));	
					break;
				case 2:
					int [] w = new int [6];
					for(int j = 0; j < 6; j++) {
						w[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Bouncer(this, canvas.painter, w));	
					break;
				case 3:
					int c [] = new int [5];
					for(int j = 0; j < 5; j++) {
						c[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Lightning(this, canvas.painter, c));
					break; 
				case 4:
					int [] d = new int [3];
					for(int j = 0; j < 3; j++) {
						d[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Turret(this, canvas.painter, d));	
					break;
				case 5:
					int [] e = new int [3];
					for(int j = 0; j < 3; j++) {
						e[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Drone(this, canvas.painter, e));	
					break;
				case 6:
					int [] f = new int [9];
					for(int j = 0; j < 9; j++) {
						f[j] = din.readUnsignedByte();
					}
					sprites.addElement(new Ghost(this, canvas.painter, f));	
					break;			
				}
				progress++;
				canvas.drawDialog(messages[0], 150, progress, progressMax, false);
			}
			din.close();
		} catch(IOException ioe) {
			System.out.println("Couldn't load enemies");
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
		}
	}

	// Test whether collision has occurred with surrounding
	public boolean crash(int testX, int testY) {
		boolean hit = false;
		int x = testX;
		int y = testY;
		int shape = 0, tx = 0, ty = 0;
		// Pixel coordinates map to 40-pixel tiles, and the remainder by map size wraps positions
		// beyond the map, which play coordinates reach because they are offset by one map width.
		tx = (x/40)%mapCols;
		ty = (y/40)%mapRows;
		shape = stageMap[tx][ty];
		x %= 40;
		y %= 40;
		// Each tileShapes row is indexed by tile value; crash uses its last three entries p, q, r
		// and reports a hit when p*y < q*x + r in the tile's local 0..39 coordinates. Row
		// {0,0,1,0,40} always hits (y < 40), {4,0,1,0,0} never hits (y < 0) and {1,0,-1,-1,0} hits
		// where y > x. Example: x 130, y 95 on a 20-column map gives tile 3,2 and local point
		// 10,15, a hit for that diagonal row.
		if((tileShapes[shape][2]*y) < (x*tileShapes[shape][3] + tileShapes[shape][4])) {
			hit = true;
		}
		return hit;
	}
	
	//! Game stages ************************************************************
	
	// Show demo warning
	
	public void enterDemoStage() {
		// With a FOREVER timeout only the OK command closes the alert, through commandAction.
		alert = new Alert(messages[35]);
		alert.setString(messages[34]);
		okCommand = new Command("OK", Command.EXIT, 2);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	/**
	 * Returns the screen to the canvas before the splash starts drawing on it.
	 */
	public void exitDemoStage() {
		display.setCurrent(canvas);
		alert = null; okCommand = null;
		enterSplashAuthorStage();
	}

	// 1. Splash screen --------------------------------------------
	public void enterSplashAuthorStage() {
		// Every enter method follows this pattern: cancel the old task, collect garbage, then
		// schedule the stage's per-frame method at once and every 50 ms.
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				splashAuthorStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		canvas.wrapTextDefault(messages[1], 5, false);	
		animY = 0;
	}

	public void splashAuthorStage() {
		// Ten frames, about half a second, before the title.
		animY++;
		canvas.drawLoading(100, 100);
		if(animY == 10) {
			exitSplashAuthorStage();
		}
	}

	public void exitSplashAuthorStage() {
		// Makes the next map load report progress on the splash bar.
		loadedStage = -1;
		enterTitleStage();
	}

	// 2. Title ---------------------------------------------
	public void enterTitleStage() {
		resetKeys();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				titleStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		animY = 100;
		menuCursor = 1;
		timeOverType = 0;
		canvas.statusText = messages[16];
		canvas.title = messages[17] + Integer.toString(score);
		canvas.subtitle =  messages[18] + Integer.toString(bestScore);
		// The puff particle is added only on the first title screen after startup.
		sprites.addElement(wreckSprite = new Wreck(this, canvas.painter)); 
		if(firstTitle) {
			sprites.addElement(new Particle(this, canvas.painter, Particle.PUFF));
			firstTitle = false;
		}
		wreckSprite.setPosition(10000, 8000);
		wreckSprite.velocity = 100;
		// Stage 0 supplies the backdrop map and the logo image.
		loadStage(0);
		// Cleared again so presses made during the map load are discarded.
		resetKeys();
		String s = messages[19];
		if(hasSavedGame) {
			// Continue is a third line only with a saved game, matching menuOptions in titleStage.
			s += messages[20];
		}
		canvas.wrapTextDefault(s, 140, false);
		imgTitle = null;
	}

	public void titleStage() {
		int menuOptions = hasSavedGame ? 3 : 2;
		timeOverType++;
		if(timeOverType > 120) timeOverType = 0;
		animY = (animY + 10) % 256;
		canvas.drawMessage(menuCursor, animY, 130, true);
		menuChoice = menuSelection(menuOptions);
		if(menuChoice > 0) {
			exitTitleStage();
		}
	}
	
	/**
	 * A new game starts at stage 1 with three lives and no score; Continue re-reads the store
	 * before copying the saved stage, lives and score.
	 */
	public void exitTitleStage() {
		sprites.removeAllElements();
		balloonSprite = null;
		wreckSprite = null;
		switch(menuChoice) {
		case 1: // Start
			newGame = true;
			stageNumber = 1;
			livesLeft = 3;
			score = 0;
			enterIntroStage(); 
			break;		
		case 2: // Menu
			enterMenuStage(); 
			break;
		case 3: // Resume
			newGame = false;
			loadRecords(false);
			stageNumber = savedStage;
			livesLeft = savedLives;
			score = savedScore;
			enterIntroStage(); 
			break;
		}	
	}

	// 3. Menu ---------------------------------------------
	public void enterMenuStage() {
		resetKeys();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				menuStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		animY = 100;
		menuCursor = 1;
		canvas.wrapTextDefault(optionsMenuText(false), 20, false);
		canvas.statusText = messages[16];
		sprites.addElement(wreckSprite = new Wreck(this, canvas.painter)); 
		wreckSprite.setPosition(10000, 8000);
		wreckSprite.velocity = 100;
		loadStage(0);
	}

	public void menuStage() {
		animY = (animY + 10) % 256;
		canvas.drawMessage(menuCursor, animY, 20, false);
		menuChoice = menuSelection(6);
		if(menuChoice > 0) {
			switch(menuChoice) {
			case 1:// Leave menu
				exitMenuStage();
				break;
			case 2:// Instructions
				exitMenuStage();
				break;
			case 3:// Vibrate
				vibrateOn = !vibrateOn;
				saveSoundSettings();
				canvas.wrapTextDefault(optionsMenuText(false), 20, false);
				break;		 
			case 4:// Sound
				soundOn = !soundOn; 
				// Turning sound off stops any playing theme at once.
				if(soundOn == false) {
					stopAllMusic();
				}
				saveSoundSettings();
				canvas.wrapTextDefault(optionsMenuText(false), 20, false);
				break;
			case 5:// Delete record
				// Deleting the record only zeroes the best score; the saved game stays.
				bestScore = 0; 
				saveBestScore();
				canvas.wrapTextDefault(optionsMenuText(true), 20, false);
				break; 
			case 6:// Exit
				exitMenuStage();
				break;
			default:
				exitMenuStage();
				break;
			}
		}
	}

	/**
	 * Choice 1 returns to the title, 2 opens the instructions and 6 ends the MIDlet; any other
	 * choice also returns to the title.
	 */
	public void exitMenuStage() {
		sprites.removeAllElements();
		balloonSprite = null;
		wreckSprite = null;
		switch(menuChoice) {
		case 1: // Leave menu
			enterTitleStage();
			break;		
		case 2: // Instructions
			enterInstructionStage(); 
			break;
		case 6: // Exit
			exitMIDlet(); 
			break;
		default:
			enterTitleStage();
			break;
		}
	}

	// 4. Instructions --------------------------------------------------
	public void enterInstructionStage() {
		resetKeys();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				instructionsStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		String s = messages[21];
		// The scroll offset starts at 39, its upper bound.
		animY = 39;
		canvas.statusText = messages[22]; 
		canvas.wrapText(s, animY, true, 140);
		sprites.addElement(wreckSprite = new Wreck(this, canvas.painter)); 
		wreckSprite.setPosition(10000, 8000);
		wreckSprite.velocity = 100;
		loadStage(0);
	}

	public void instructionsStage() {
		canvas.drawPanel();
		if(keyFire) {
			keyFire = false;
			exitInstructionStage();
		}
		// Up and down are not cleared, so holding a key scrolls one step per frame; the lower
		// bound is 39 minus 11 per wrapped line after the first, so 30 lines give -280.
		if(keyDown) {
			animY--; 
			int topY = 39 - (canvas.messages.size() - 1)*11;
			if(animY < topY) {
				animY = topY; 
			}
		}
		if(keyUp) {
			animY++; 
			if(animY > 39) {
				animY = 39;
			}
		}
	}
		
	public void exitInstructionStage() {
		sprites.removeAllElements();
		balloonSprite = null;
		wreckSprite = null;
		enterMenuStage();
	}

	// 5. Introduction
	public void enterIntroStage() {	
		resetKeys();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				introStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		canvas.wrapTextDefault("Stage " + Integer.toString(stageNumber) + 
				messages[23] + 
				Integer.toString(livesLeft) + messages[24] + Integer.toString(score), 40, false);
		loadStage(stageNumber);
		// Enemies from loadStage are already in sprites; the new Lander goes to index 0.
		if(sprites.isEmpty()) {
			sprites.addElement(balloonSprite = new Lander(this, canvas.painter));
		} else {
			sprites.insertElementAt(balloonSprite = new Lander(this, canvas.painter), 0);
		}
		// Positions are 100 times pixel coordinates, shifted one map width right: startCol 2 and
		// startRow 1 on a 20-column map give 100*(80+800) = 88000 and 4000.
		balloonSprite.setPosition(40*100*startCol + mapCols*4000, startRow*40*100);
		cameraX = balloonSprite.posX - 88;
		cameraY = balloonSprite.posY - canvas.balloonY;
		balloonSprite.velocityX = 0;
		balloonSprite.velocityY = 0;
		// A three-second countdown of 20-frame seconds precedes play.
		frameTick = 20;
		timeLeft = 3;
		canvas.statusText = Integer.toString(timeLeft);
		canvas.title = messages[32];
		startStartMusic();
	}

	public void introStage() {
		canvas.drawIntro();
		frameTick--;
		// Counts 3, 2, 1 and enters play at 0; the status update after that shows the time limit
		// set by enterPlayStage.
		if(frameTick == 0) {
			timeLeft--; 
			if(timeLeft == 0) {
				exitIntroStage();
			}
			canvas.statusText = Integer.toString(timeLeft);
			frameTick = 20;
		}
	}
	
	public void exitIntroStage() {
		canvas.title = "";
		enterPlayStage();
	}
	
	// 10. Normal gameplay
	public void enterPlayStage() {
		startMainMusic();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				playStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		timeLeft = timeLimit; 
		frameTick = 20;
		canvas.statusText = Integer.toString(timeLeft);
		// Find the goal tile
		for(int j = 0; j < mapRows; j++) {
			// The last tile 10 in row-by-row order sets the goal: its centre column plus one map
			// width, 3 pixels below its top. A goal at column 5, row 7 of a 20-column map gives
			// goalX 1020 and goalY 283.
			for(int i = 0; i < mapCols; i++) {
				if(stageMap[i][j] == 10) {
					goalY = j * 40 + 3;
					goalX = i * 40 + 20 + 40*mapCols;
				}
			}
		}
	}

	public void playStage() {
		long freeMem = Runtime.getRuntime().freeMemory();
		if(freeMem != canvas.lastFreeMemory) {
			Long.toString(freeMem);
			canvas.lastFreeMemory = freeMem;
		}
		// Frames are skipped while paused, so neither the timer nor the gauge advances.
		if(pauseDepth > 0) {
			return;
		}
		if(gameMenuRequested) {
			gameMenuRequested = false;
			enterGameMenuStage();
		}
		frameTick--;
		if(frameTick == 0) {
			timeLeft--;	
			// Running out of time while the balloon is still active ends the stage as an
			// explosion.
			if(timeLeft == 0) {
				if(balloonSprite.active) {
					exitPlayStage(2); // Explosion
				}
			}
			canvas.statusText = Integer.toString(timeLeft);
			frameTick = 20;
		}
		canvas.drawGauge();
	}
	
	public void exitPlayStage(int outcome) {
		stopMainMusic();
		switch(outcome) {
		case 0: // Landed
			int oldScore = score;
			// Landing adds timeLeft*scorePerSecond; rising strictly past 15000 or 30000 adds one
			// life, at most one per landing. Example: 14000 plus 12*150 = 15800 earns a life.
			score += timeLeft*scorePerSecond;
			if((oldScore < 15000 && score > 15000) ||
					(oldScore < 30000 && score > 30000) ){
				livesLeft++;
			}
			// Only the last stage leads to the completion screen; otherwise the stage number
			// advances before the results screen.
			if(stageNumber == lastStage) {
				startWinnerMusic();
				enterTimeOverStage(2);
			} else {
				startLandedMusic();
				stageNumber++;
				enterTimeOverStage(3);
			}
			break;
		case 1: // Lose a life
			sprites.removeAllElements();
			balloonSprite = null;
			wreckSprite = null;
			livesLeft--;
			if(livesLeft > 0) {
				enterIntroStage();
			} else {
				enterTimeOverStage(1);
			}
			break;
		case 2: // Explosion
			// An explosion shows the time-over screen, which later calls exitPlayStage(1) and
			// costs a life.
			startExplosionMusic();
			enterTimeOverStage(0);
			break;
		}
	}

	// Game menu
	public void enterGameMenuStage() {
		resetKeys();
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				gameMenuStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		animY = 100;
		menuCursor = 1;
		canvas.wrapTextDefault(gameMenuText(1), 40, false);
		canvas.statusText = messages[16]; 
	}

	public void gameMenuStage() {
		animY = (animY + 10) % 256;
		canvas.drawMenu(menuCursor, animY, 40);
		menuChoice = menuSelection(6);
		if(menuChoice > 0) {
			switch(menuChoice) {
			case 1:// Continue
				exitGameMenuStage();
				break;
			case 2:// Save game
				canvas.wrapTextDefault(gameMenuText(saveGame() ? 2 : 1), 40, false);
				break;
			case 3:// Vibrate
				vibrateOn = !vibrateOn;
				saveSoundSettings();
				canvas.wrapTextDefault(gameMenuText(1), 40, false);
				break;		 
			case 4:// Sound
				soundOn = !soundOn; 
				saveSoundSettings();
				canvas.wrapTextDefault(gameMenuText(1), 40, false);
				if(soundOn) {
					startMainMusic();
				} else {
					stopMainMusic();
				}
				break;
			case 5:// Leave game
				// Zeroing lives makes exitPlayStage(1) take the game-over path.
				livesLeft = 0; 
				exitPlayStage(1);
				break; 
			case 6:// Exit
				exitMIDlet();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Resumes playStage without resetting timeLeft or frameTick, so the countdown continues where
	 * it stopped; the status text returns at the next second.
	 */
	public void exitGameMenuStage() {
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				playStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		gameMenuRequested = false;
		canvas.statusText = ""; 
	}

	// 10. End of level
	public void enterTimeOverStage(int outcome) {
		if(task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public final void run() {
				timeOverStage();
			}
		};
		System.gc();
		timer.schedule(task, 0, 50);
		// menuCursor starts at 200 as the falling position and menuChoice counts hold frames.
		animY = 200;
		menuCursor = 200; 
		menuChoice = 0;
		timeOverType = outcome;
		switch(timeOverType) {
		case 0: // Time over
			canvas.wrapTextDefault(messages[25], 40, false);
			break;
		case 1: // Game over
			String s = messages[26] +	Integer.toString(score);
			if(score > bestScore) {
				s += messages[27]; 
			}
			canvas.wrapTextDefault(s, 40, false);
			break;
		case 2: // Landed -- completed  game!
			// The completion screen uses the end-of-demo text with the time, rate and total.
			canvas.wrapTextDefault(messages[33] +	Integer.toString(timeLeft) + 
					messages[29] + Integer.toString(scorePerSecond) + messages[30] +				
					Integer.toString(score), 40, false);
			break;
		case 3: // Landed -- completed  this stage
			canvas.wrapTextDefault(messages[31] +	Integer.toString(timeLeft) + 
					messages[29] + Integer.toString(scorePerSecond) + messages[30] +				
					Integer.toString(score), 40, false);
			break;
		}
	}

	/**
	 * Outcomes 0 and 3 fall 6 per frame, 1 and 2 fall 4; animY follows while above 50, then 41
	 * hold frames pass. At 6 per frame that is 24 moving frames and an exit at frame 65, about
	 * 3.25 seconds.
	 */
	public void timeOverStage() {
		canvas.drawTimer();
		switch(timeOverType) {
		case 0: // Time over
			menuCursor-=6;
			if(menuCursor > 50) {
				animY = menuCursor;	
			} else {
				menuChoice++;
				if(menuChoice > 40) {
					exitTimeOverStage();
				}
			}
			break; 
		case 1: // Game over
			menuCursor-=4;
			if(menuCursor > 50) {
				animY = menuCursor;	
			} else {
				menuChoice++;
				if(menuChoice > 40) {
					sprites.removeAllElements();
					balloonSprite = null;
					wreckSprite = null;
					// The best score is updated and saved only when beaten on the game-over
					// screen.
					if(score > bestScore) {
						bestScore = score;
						saveBestScore();
					}
					enterTitleStage();
				}
			}
			break;
		case 2: // Game completed
			menuCursor-=4;
			if(menuCursor > 50) {
				animY = menuCursor;	
			} else {
				menuChoice++;
				if(menuChoice > 40) {
					sprites.removeAllElements();
					balloonSprite = null;
					wreckSprite = null;
					// Completion is followed by the game-over screen, which records the best
					// score.
					enterTimeOverStage(1);
				}
			}
			break;
		case 3: // Stage landed
			menuCursor-=6;
			if(menuCursor > 50) {
				animY = menuCursor;	
			} else {
				menuChoice++;
				if(menuChoice > 40) {
					sprites.removeAllElements();
					balloonSprite = null;
					wreckSprite = null;
					// stageNumber was already incremented in exitPlayStage, so this intro shows
					// the next stage.
					enterIntroStage();
				}
			}
			break;			
		}
	}

	public void exitTimeOverStage() {
		exitPlayStage(1);
	}

	// Music
	public void startMainMusic() {
		// Stops every player first so only one theme plays; a player deallocated by a stop method
		// is back in REALIZED and needs prefetch before start.
		if(musicReady && soundOn) { // Must be ready
			stopAllMusic();
			if(musicMain != null) {
				try {			
					if(musicMain.getState() == Player.REALIZED)
						musicMain.prefetch();
					musicMain.start();
				} catch (MediaException ex) {
					System.out.println("MediaException:" + ex.toString());
				}
			}
		}
	}

	/**
	 * Stops if playing, rewinds and deallocates, so the next start plays from the beginning.
	 */
	public void stopMainMusic() {
		if(musicReady && musicMain != null) {
			try {
				if (musicMain.getState() == Player.STARTED)
					musicMain.stop();
				musicMain.setMediaTime(0);
				musicMain.deallocate();
			} catch (MediaException ex) {
				System.out.println("MediaException:" + ex.toString());
			}
		}
	}

	public void startExplosionMusic() {
		if(musicReady && soundOn) { // Must be ready
			stopAllMusic();
			if(musicExplosion != null && !checkMusicPlaying()) {
				try {
					if(musicExplosion.getState() == Player.REALIZED)
						musicExplosion.prefetch();
					musicExplosion.start();
				} catch (MediaException ex) {
					System.out.println("MediaException:" + ex.toString());
				}
			}
		}
	}

	public void stopExplosionMusic() {
		if(musicReady && musicExplosion != null) {
			try {
				if(musicExplosion.getState() == Player.STARTED)
					musicExplosion.stop();
				musicExplosion.setMediaTime(0);
				musicExplosion.deallocate();
			} catch (MediaException ex) {
			}
		}
	}

	/**
	 * Unlike the other start methods it stops nothing and plays only when no player is running.
	 */
	public void startStartMusic() {
		if(musicReady && soundOn) { // Must be ready
			if(musicStart != null) {
				if(!checkMusicPlaying()) { 
					if(musicExplosion.getState() != Player.STARTED) {
						try {
							if(musicStart.getState() == Player.REALIZED)
								musicStart.prefetch();
							musicStart.start();
						} catch (MediaException ex) {
							System.out.println("MediaException:" + ex.toString());
						}
					}
				}
			}
		}
	}

	public void stopStartMusic() {
		if(musicReady && musicStart != null) {
			try { 
				if(musicStart.getState() == Player.STARTED)
					musicStart.stop();	
				musicStart.setMediaTime(0);
				musicStart.deallocate();
			} catch (MediaException ex) {
			}
		}
	}

	public void startLandedMusic() {
		if(musicReady && soundOn) { // Must be ready
			stopAllMusic();
			if(musicLanded != null && !checkMusicPlaying()) {
				try {
					if(musicLanded.getState() == Player.REALIZED)
						musicLanded.prefetch();
					musicLanded.start();
				} catch (MediaException ex) {
					System.out.println("MediaException:" + ex.toString());
				}
			}
		}
	}

	public void stopLandedMusic() {
		if(musicReady && musicLanded != null) {
			try {  
				if(musicLanded.getState() == Player.STARTED)
					musicLanded.stop();
				musicLanded.setMediaTime(0);
				musicLanded.deallocate();
			} catch (MediaException ex) {
			}
		}
	}

	public void startWinnerMusic() {
		if(musicReady && soundOn) { // Must be ready
			stopAllMusic();
			if(musicWinner != null) {
				try {
					if(musicWinner.getState() == Player.REALIZED)
						musicWinner.prefetch();
					musicWinner.start();
				} catch (MediaException ex) {
					System.out.println("MediaException:" + ex.toString());
				}
			}
		}
	}

	public void stopWinnerMusic() {
		if(musicReady && musicWinner != null) {
			try { 
				if(musicWinner.getState() == Player.STARTED)
					musicWinner.stop();
				musicWinner.setMediaTime(0);
				musicWinner.deallocate();
			} catch (MediaException ex) {
			}
		}
	}

	/**
	 * Calls getState on all five players, so all must be non-null; callers reach it only while
	 * musicReady is true.
	 */
	public boolean checkMusicPlaying() {
		boolean playing = false;
		if (musicMain.getState() == Player.STARTED ||
				musicStart.getState() == Player.STARTED ||
				musicExplosion.getState() == Player.STARTED ||
				musicLanded.getState() == Player.STARTED ||
				musicWinner.getState() == Player.STARTED				
		) {
			playing = true;
		}
		return playing;
	}

	public void stopAllMusic() {
		stopExplosionMusic();
		stopLandedMusic();
		stopMainMusic();
		stopStartMusic();
		stopWinnerMusic();
	}
	
	/**
	 * Only the alert's OK command is acted on; it leaves the alert and starts the splash.
	 */
	public void commandAction(Command c, Displayable s) {
		if(c == okCommand) {
			exitDemoStage();
		}
	}
}
