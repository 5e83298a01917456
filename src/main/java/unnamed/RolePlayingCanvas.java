/*
 * Runs the map-walking part of the game as a Scene. It loads a map and its images in numbered
 * steps, turns key presses into player movement, moves the camera, interprets the text scripts
 * attached to maps and objects, keeps the day and night cycle, hands over to a battle Stage and
 * back, and saves or restores the whole state in record stores. Each update first drains the
 * script queue and any scripted move, then advances tickers, camera, border bars and player
 * movement; paint draws the map into an offscreen buffer and overlays hud, menu, dialog and
 * markers. One idle test (no scripted move, no border fade, no distortion, empty queue, hud idle
 * or of type 2) gates both key input and the guide marker. Area changes, day switches and fights
 * all go through resetHud, which starts a hud transition with this canvas as its
 * TransitionListener; onTransitionEnd then clears the old area or builds the Stage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class RolePlayingCanvas extends Scene implements TransitionListener, AnimationListener, DrawFilter
{
	//offscreen
	private Image offscreen;
	/**
	 * The offscreen image and its Graphics form one buffer, virtualWidth wide and screenHeight
	 * tall, that holds the drawn map layers. It is created only in the last loadResource step,
	 * dropped by unloadImages before a fight, and saveGame cuts its thumbnail from it.
	 */
	private Graphics offGraphics;
	
	//images
	private Image[] uiImages;
	/**
	 * Sized by init from the tileset's resource count. A slot is filled only if the map or the
	 * area atlas uses that image. clearArea sets this array to null, so init must run again before
	 * the next getResourceCount or loadResource call.
	 */
	private Image[] mapImages;
	/**
	 * Slots 0 to 7 stay loaded across area changes; clearArea frees only slot 8 and above.
	 * drawRegion swaps slot 1 for the slot chosen by avatarIndex.
	 */
	private Image[] characterImages;
	private Image[] portraitImages;
	
	//atlases
	private SpriteAtlas uiAtlas;
	private SpriteAtlas simonAtlas;
	private SpriteAtlas portraitAtlas;
	private SpriteAtlas mapAtlas;
	/**
	 * Indexed by NPC id. A non-null entry means that NPC's resources are loaded: loadNpc skips ids
	 * that already have one, and saveGame stores one flag per entry so loadGame can load the same
	 * set again.
	 */
	private SpriteAtlas[] npcAtlases;
	private SpriteAtlas[] npcPortraitAtlases;
	
	//static game settings
	private int[][][] npcZones;
	/**
	 * Talk lines per NPC id, read from that NPC's talk file by loadNpc and shared by reference
	 * with every Npc through talkTexts.
	 */
	private String[][] npcTalk;
	/**
	 * Every Npc ever created, indexed by id, so npcs[i].id == i. The array outlives area changes:
	 * applyElement respawns a cached Npc instead of building a new one, and a saved npcList holds
	 * only ids that loadGame looks up here.
	 */
	private Npc[] npcs;
	
	//dynamic game settings
	public Player2 playerSprite;
	/**
	 * Layer 1 holds the player, NPCs, runes, blocks and ores; layer 2 holds masks.
	 */
	public TileMap map;
	/**
	 * Masks are never removed while an area is loaded; world.removeAllMask only clears their
	 * enabled flag, and world.addMask turns a matching one back on rather than adding a duplicate.
	 */
	private Vector masks;
	/**
	 * Each element is an Object[] of {script line, parent object}. updateScriptQueue takes
	 * elements from the front.
	 */
	private Vector scriptQueue;
	private Vector npcList;
	private Vector runeList;
	private Vector oreList;
	/**
	 * Guards listed in the order changeToBlock lines created them. blockCounter walks this list on
	 * each load, so a reload of the same area gives each block line its old Guard back.
	 */
	public Vector blockList;
	private Vector squirrelList;
	private Vector effectList;
	/**
	 * Maps a script file name to its TextTable, filled by script.load and read by script.include
	 * and event fights; clearArea empties it.
	 */
	private Hashtable scriptCache;
	private String mapName;
	private String areaName;
	private String tilesetName;
	private int spawnX;
	private int spawnY;
	/**
	 * Direction given to the player on a new-game load; -1 leaves the current direction.
	 */
	private int spawnDir;
	/**
	 * Set only by world.change. clearArea then also empties the NPC, ore and block lists and
	 * resets the player state; a day or night reload of the same map keeps them.
	 */
	private boolean needsReload;
	/**
	 * Target for the guide arrow; -1 in either coordinate means no target.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Text shown by the guide key; null hides the guide icon and makes the key do nothing.
	 */
	private String guideText;
	/**
	 * Short message drawn until infoTicker runs out; paint sets it back to null then.
	 */
	private String infoText;
	
	//game states
	private Ticker dayTicker;
	/**
	 * Counts down to the next bird flight; onShow sets a first delay of 0 to 10000, later flights
	 * wait 10000 to 30000.
	 */
	private Ticker birdTicker;
	private Ticker animTicker;
	/**
	 * A passed script wait sets this; while it has time left updateScriptQueue does nothing.
	 */
	private Ticker waitTicker;
	private Ticker infoTicker;
	/**
	 * Double-tap window: restarted on each key release, and a second press of the same key state
	 * inside it starts running.
	 */
	private Ticker inputTicker;
	private Display display;
	private Variables variables;
	private boolean timeEnabled;
	private boolean birdsEnabled;
	/**
	 * When set, tile images and most character images are built as gray copies on load.
	 */
	private boolean grayMode;
	public boolean daytime;
	private boolean timePaused;
	private boolean resourcesLoaded;
	/**
	 * True from game.fightWith until the last load step after the fight. While set, key input is
	 * ignored, init and load step 0 skip their map work, and later steps reload the images that
	 * unloadImages freed.
	 */
	private boolean inFight;
	/**
	 * Passed inverted as the last argument of moveEntity for scripted player moves.
	 */
	private boolean slowMove;
	/**
	 * True between openScriptList and closeScriptList in runScript; while true, updateScriptQueue
	 * does nothing and runScript queues lines instead of running them.
	 */
	private boolean scriptBlocking;
	/**
	 * While set inside a script block, lines are dropped instead of queued; a conditional
	 * openScriptList whose conditions pass clears it.
	 */
	private boolean scriptSkip;
	private boolean dreamMode;
	
	//temporary objects
	private String[] fightArgs;
	/**
	 * Bit set of held directions: 2 moves toward direction 1, 4 toward 2, 8 toward 4 and 0x10
	 * toward 8. A diagonal key sets two bits, so 10, 12, 18 and 20 are the diagonal states.
	 */
	private int keyState;
	/**
	 * Key state at the last release, compared on the next press for the double tap.
	 */
	private int lastKeyState;
	/**
	 * Twenty pixels wider than the screen; during a distortion paint shifts the map 10 pixels
	 * right in this wider buffer. A 240-pixel screen gives 260.
	 */
	private int virtualWidth;
	/**
	 * Wave phase, advanced by 3 on each distorted paint.
	 */
	private long waveTime;
	/**
	 * Wave strength from 0 to 10, stepped once per animTicker period by updateTransition.
	 */
	private int transitionCounter;
	/**
	 * 0 means no distortion, 1 fades one out, 2 builds one up; see startTransition.
	 */
	private int transitionState;
	/**
	 * Actor that a scripted moveTo or runTo is moving.
	 */
	private Actor moveTarget;
	private boolean runMove;
	/**
	 * Goal of the scripted move; -1 marks an axis as done or unused. X is resolved first, then Y.
	 */
	private int moveTargetX;
	private int moveTargetY;
	/**
	 * Pixels per update for scripted NPC moves, taken from the script line.
	 */
	private int npcMoveSpeed;
	/**
	 * Actor the camera follows; null while the camera is placed or moved by a camera script
	 * command.
	 */
	private Actor cameraTarget;
	private int camX;
	private int camY;
	/**
	 * How far the camera may trail its target: an eighth of the screen, 30 pixels on a 240-wide
	 * screen.
	 */
	private int panMarginX;
	private int panMarginY;
	/**
	 * Goal of a camera.moveTo; -1 means no camera move is running.
	 */
	private int camTargetX;
	private int camTargetY;
	private int camSpeed;
	/**
	 * Full height of each black bar, a sixth of the screen height.
	 */
	private int fadeMax;
	private int fadeAmount;
	private boolean fadingOut;
	/**
	 * Index of the next changeToBlock line during a load; load step 0 sets it back to 0.
	 */
	private int blockCounter;
	private Hud hud;
	private MenuScreen menu;
	private TextBox textBox;
	private Player player;
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	/**
	 * Offset added to 1 in drawRegion to pick the player's character image; 0 keeps image 1.
	 */
	private int avatarIndex;
	/**
	 * Steps left before the encounter() condition passes; set to a random 80 to 120 on each area
	 * entry and fight.
	 */
	private int encounterCounter;
	/**
	 * Non-null only while a saved game is being restored; the last load step clears it, and until
	 * then applyElement refuses to build NPCs, runes and blocks, since those come from the save.
	 */
	private HistoryEntry saveEntry;
	/**
	 * Position left by a script player.move or takeTheStairs, put back by moveEntity on the
	 * player's next move; -1 means none.
	 */
	private int pendingX;
	private int pendingY;
	/**
	 * 0 normal, 1 save requested, 2 save running; see update.
	 */
	private int saveState;
	private int saveSlot;
	private String[] tipLines;
	/**
	 * Set by pause; only the key with code 32768 clears it, and update freezes the world until
	 * then.
	 */
	private boolean waitingContinue;

	/**
	 * Fields are filled in order, but screenWidth and screenHeight are still 0 when the TextBox is
	 * built, so its size is set again below. A new game starts by day, so dayTicker starts with
	 * dayDuration.
	 */
	public RolePlayingCanvas(HistoryEntry saveEntry, boolean dreamMode)
	{
		try
		{		
			this.saveEntry = saveEntry;
			this.dreamMode = dreamMode;			
			display = Display.getInstance();
			hud = Game.getHud();
			textBox = new TextBox(Game.dialogFrame, screenWidth - 8, screenHeight >> 2, Display.font, Game.dialogTextColor);		
			player = new Player();
			variables = new Variables();
			dayTicker = new Ticker(Game.dayDuration);
			infoTicker = new Ticker(1000L);
			inputTicker = new Ticker(Game.doubleTapDelay);
			animTicker = new Ticker(Game.distortDelay);			
			birdTicker = new Ticker(1000L);
			waitTicker = new Ticker(1000L);			
			masks = new Vector();
			scriptQueue = new Vector();
			npcList = new Vector();
			runeList = new Vector();
			oreList = new Vector();
			blockList = new Vector();
			squirrelList = new Vector();
			effectList = new Vector();
			scriptCache = new Hashtable();						
			uiImages = new Image[BinaryResource.count("/bin/ui.bin")];
			characterImages = new Image[BinaryResource.count("/bin/character.bin")];
			portraitImages = new Image[BinaryResource.count("/bin/portrait.bin")];
			npcAtlases = new SpriteAtlas[Game.npcCount];
			npcPortraitAtlases = new SpriteAtlas[Game.npcCount];	
			npcZones = new int[Game.npcCount][][];
			npcTalk = new String[Game.npcCount][];
			npcs = new Npc[Game.npcCount];
			
			screenWidth = display.screenWidth;
			screenHeight = display.screenHeight;
			centerX = display.centerX;
			centerY = display.centerY;
			// Extra 20 pixels give the 10-pixel shift used by paint during a distortion.
			virtualWidth = screenWidth + 20;
			panMarginX = screenWidth >> 3;
			panMarginY = screenHeight >> 3;
			// Integer division: a 320-pixel screen gives bars 53 pixels tall.
			fadeMax = screenHeight / 6;				
				
			textBox.setSize(screenWidth - 8, screenHeight >> 2);
			
			daytime = true;
			
			// Dream mode starts on a forest map, a normal game indoors; init replaces these names
			// when a save is restored.
			if (dreamMode)
			{
				mapName = "fogforest11";
				areaName = "fogforest";
				tilesetName = "fogforest";			
			}
			else
			{
				mapName = "house_simon";
				areaName = "indoor";
				tilesetName = "indoor";
			}
		}
		catch (Throwable e)
		{
			display.reportError(e, "RolePlayingCanvas()");
		}
	}
	
	/**
	 * Picks one random loading tip and wraps it to the screen width minus 30 for
	 * paintLoadingScreen. Outside a fight it also clears the guide target, takes the map, area and
	 * tileset names from the save entry when restoring, and sizes mapImages for that tileset.
	 * After a fight the old mapImages array is kept, because its length is part of
	 * getResourceCount and the same map is loaded again.
	 */
	public final void init()
	{
		tipLines = MathUtil.wrapText(Game.tips[MathUtil.random(0, Game.tips.length - 1)], screenWidth - 30, Display.font);
		
		if (!inFight)
		{
			targetX = -1;
			targetY = -1;
			
			if (saveEntry != null)
			{
				mapName = saveEntry.mapName;
				areaName = saveEntry.areaName;
				tilesetName = saveEntry.tilesetName;
			}
							
			try
			{
				// The .bin resource of the tileset decides how many image slots the map may need.
				mapImages = new Image[BinaryResource.count("/bin/" + tilesetName + ".bin")];
			}
			catch (Throwable e)
			{
				display.reportError(e, "RolePlayingCanvas.init()");
			}
		}
	}
	
	/**
	 * Frees the current area before another one is loaded: per-NPC data, portraits, character
	 * images from slot 8 on, tile images, tile rows and the map itself, plus masks, effects,
	 * runes, squirrels, queued script lines and cached scripts. NPC, ore and block lists are
	 * cleared only after a world.change. It leaves map null, so nothing that reads map may run
	 * until load step 0 builds a new one.
	 */
	private void clearArea()
	{	
		if (needsReload)
		{
			needsReload = false;
			npcList.removeAllElements();
			oreList.removeAllElements();	
			blockList.removeAllElements();
			playerSprite.resetState();						
		}
		
		// Slots 0 to 7 are loaded once per game, or again after a fight, so they stay.
		for (int i = 8; i < characterImages.length; i++) characterImages[i] = null;
		for (int i = 0; i < portraitImages.length; i++) portraitImages[i] = null;
		for (int i = 0; i < npcZones.length; i++) if (npcZones[i] != null) npcZones[i] = null;
		for (int i = 0; i < npcTalk.length; i++)
		{
			if (npcTalk[i] != null)
			{
				for (int j = 0; j < npcTalk[i].length; j++) npcTalk[i][j] = null;
				npcTalk[i] = null;
			}
		}
		for (int i = 0; i < npcAtlases.length; i++) npcAtlases[i] = null;
		for (int i = 0; i < npcPortraitAtlases.length; i++) npcPortraitAtlases[i] = null;
		for (int i = 0; i < mapImages.length; i++) mapImages[i] = null;
		mapImages = null;
		mapAtlas = null;
		
		// Row arrays are cut loose one by one so that the large tile data can be collected even if
		// something still holds the layer objects.
		for (int i = 0; i < map.layers.length; i++)
		{			
			short[][] tiles = map.layers[i].tiles;
			
			for (int j = 0; tiles != null && j < tiles.length; j++) tiles[j] = null;
		}
		
		map = null;
		infoText = null;
		moveTarget = null;
		textBox.setText(null);		
		masks.removeAllElements();
		effectList.removeAllElements();		
		runeList.removeAllElements();
		squirrelList.removeAllElements();
		scriptQueue.removeAllElements();
		scriptCache.clear();
		System.gc();
	}
	
	/**
	 * Drops every image and the offscreen buffer before a battle scene takes over. The arrays keep
	 * their lengths, so getResourceCount stays the same and the load steps can fill them again
	 * when this scene returns.
	 */
	private void unloadImages()
	{
		for (int i = 0; i < characterImages.length; i++) characterImages[i] = null;
		for (int i = 0; i < portraitImages.length; i++) portraitImages[i] = null;
		for (int i = 0; i < mapImages.length; i++) mapImages[i] = null;
		for (int i = 0; i < uiImages.length; i++) uiImages[i] = null;

		offscreen = null;
		offGraphics = null;
		System.gc();
	}
	
	/**
	 * One step per image slot plus the setup step 0 and the final step. Example: 10 ui, 20 map, 15
	 * character and 5 portrait images give 52 steps: 0 is setup, 1 to 10 ui, 11 to 30 map, 31 to
	 * 45 character, 46 to 50 portrait, 51 final.
	 */
	public final int getResourceCount() 
	{
		return uiImages.length + mapImages.length + characterImages.length + portraitImages.length + 2;
	}
	
	/**
	 * Performs one step of the numbered load sequence described at getResourceCount, choosing the
	 * range by comparing index with running sums of the array lengths. Steps must run in order:
	 * step 0 builds the map that the map image step queries, and the last step needs the map and
	 * player sprite. Any Throwable is reported and turned into a false result.
	 */
	public final boolean loadResource(int index)
	{
		try
		{
			if (index == 0)
			{
				// After a fight the map, atlases and player are still in place, so step 0 does
				// nothing.
				if (!inFight)
				{
					// Screen variables, the ui, player and portrait atlases, the menu and the
					// player sprite are built once per canvas.
					if (!resourcesLoaded)
					{
						//屏幕尺寸变量
						variables.eval("screen.width=" + screenWidth);
						variables.eval("screen.height=" + screenHeight);
						
						//加载sprite
						uiAtlas = SpriteAtlas.load("/ant/ui.ant");
						simonAtlas = SpriteAtlas.load("/ant/simon.ant");
						portraitAtlas = SpriteAtlas.load("/ant/portrait_simon.ant");
						
						//初始化菜单
						menu = new MenuScreen(uiAtlas, uiImages, this, player);
						
						//初始化player
						playerSprite = new Player2(simonAtlas, this, spawnX, spawnY);
						playerSprite.setImages(characterImages);
						playerSprite.drawFilter = this;
						playerSprite.animationListener = this;
					}
					
					// The hud position is evaluated from the script variables on every load, so
					// scripts can move it.
					hud.setOrigin((int)variables.eval(Game.hudXKey), (int)variables.eval(Game.hudYKey));
					
					//设置player属性
					if (saveEntry == null)
					{
						playerSprite.setState(0, true, true);				 //状态为stand
						playerSprite.setX(spawnX);                     //X
						playerSprite.setY(spawnY);                     //Y
						if (spawnDir != -1) playerSprite.setDirection(spawnDir);//方向
					}
					
					// The tower tileset is loaded with a different size value than every other
					// tileset; both size arguments get the same value.
					int mapSize = tilesetName.equals("tower") ? 925 : 32;
							
					//加载图块
					if (saveEntry != null)
					{
						// loadGame also picks the map atlas, so the day and night choice below is
						// skipped.
						loadGame();
					}				
					else if (!daytime && (areaName.equals("indoor") || areaName.equals("village") || areaName.equals("holyCity") || areaName.equals("square")))
					{
						// Four areas have a separate night atlas; every other area uses its one
						// atlas at any time.
						mapAtlas = SpriteAtlas.load("/ant/" + areaName + "_night.ant"); //加载夜景
					}
					else
					{
						mapAtlas = SpriteAtlas.load("/ant/" + areaName + ".ant"); //加载日景
					}
					map = TileMap.load("/map/" + mapName + ".map", mapSize, mapSize, mapAtlas, this);			
					
					// Objects restored by loadGame are put on the map here, since applyElement
					// returns null for them while saveEntry is set.
					if (saveEntry != null)
					{
						for (int i = 0, n = npcList.size(); i < n; i++) map.layers[1].add((Npc)npcList.elementAt(i));
						for (int i = 0, n = runeList.size(); i < n; i++) map.layers[1].add((Rune)runeList.elementAt(i));
						for (int i = 0, n = blockList.size(); i < n; i++) map.layers[1].add((Guard)blockList.elementAt(i));
						for (int i = 0, n = masks.size(); i < n; i++) map.layers[2].add((Mask)masks.elementAt(i));
					}
					// Ores are re-added on every load because oreList survives reloads unless
					// world.change cleared it.
					for (int i = 0, n = oreList.size(); i < n; i++) map.layers[1].add((Ore)oreList.elementAt(i));
					map.setImages(mapImages);
					
					blockCounter = 0;
				}
			}
			else if (index <= (uiImages.length))
			{
				// Ui images are read on the first load and after a fight, since unloadImages freed
				// them; between areas they stay.
				if (!resourcesLoaded || inFight)
				{
					int i = index - 1;
		
					if (uiAtlas.usesImage(i))
					{
						byte[] bs = BinaryResource.read("/bin/ui.bin", i);
						uiImages[i] = Image.createImage(bs, 0, bs.length);
					}
				}
			}
			else if (index <= (uiImages.length + mapImages.length))
			{
				int i = index - uiImages.length - 1;

				// Only images the map or the area atlas refers to are decoded; the rest stay null.
				if (map.usesImage(i) || mapAtlas.usesImage(i))
				{
					byte[] bs = BinaryResource.read("/bin/" + tilesetName + ".bin", i);
					
					// Gray mode takes precedence over night colours.
					if (grayMode)
					{
						mapImages[i] = MathUtil.createGrayImage(bs, 0, bs.length);
					}
					else if (!daytime && (tilesetName.equals("outdoor") || tilesetName.equals("holyCity") || tilesetName.equals("square")))
					{
						// At night three tilesets recolour each image with its own palette entry;
						// an empty entry leaves the image as it is.
						byte[] palette;
						
						if ((palette = BinaryResource.read("/bin/" + tilesetName + "_plt.bin", i)).length == 0)
						{
							mapImages[i] = Image.createImage(bs, 0, bs.length);
						}
						else
						{
							mapImages[i] = MathUtil.createPalettedImage(bs, 0, bs.length, palette, 0, palette.length);
						}
					}
					else
					{
						mapImages[i] = Image.createImage(bs, 0, bs.length);
					}
				}
			}
			else if (index <= (uiImages.length + mapImages.length + characterImages.length))
			{
				int i;
				
				// Slots 0 to 7 load on the first load or after a fight; any slot also loads when a
				// loaded NPC atlas uses it.
				if (((i = index - uiImages.length - mapImages.length - 1) < 8 && (!resourcesLoaded || inFight)) || Game.usesImage(npcAtlases, i))
				{
					byte[] bs = BinaryResource.read("/bin/character.bin", i);
					
					// Slots 0, 1 and 11 keep their colours in gray mode.
					if (!grayMode || i == 0 || i == 1 || i == 11)
					{
						characterImages[i] = Image.createImage(bs, 0, bs.length);
					}
					else
					{
						characterImages[i] = MathUtil.createGrayImage(bs, 0, bs.length);
					}
				}
			}
			else if (index <= (uiImages.length  + mapImages.length + characterImages.length + portraitImages.length))
			{
				int i = index - uiImages.length - mapImages.length - characterImages.length - 1;
								
				// A portrait is loaded if the player portrait atlas or any loaded NPC portrait
				// atlas uses it.
				if (portraitAtlas.usesImage(i))
				{
					byte[] bs = BinaryResource.read("/bin/portrait.bin", i);
					portraitImages[i] = Image.createImage(bs, 0, bs.length); //主角头像
				}
				else if (Game.usesImage(npcPortraitAtlases, i))
				{
					byte[] bs = BinaryResource.read("/bin/portrait.bin", i);
					portraitImages[i] = Image.createImage(bs, 0, bs.length); //NPC头像
				}
			}
			else
			{
				if (inFight)
				{
					// Back from a fight: snap the camera to the player, rebuild the buffer freed
					// by unloadImages, and let queued script lines carry on.
					if (cameraTarget == playerSprite)
					{
						camX = playerSprite.x;
						camY = playerSprite.y;
					}					
					offscreen = Image.createImage(virtualWidth, screenHeight);
					offGraphics = offscreen.getGraphics();
					inFight = false;
					updateScriptQueue();
				}
				else
				{
					if (!resourcesLoaded)
					{
						// A new game reads the starting player settings from the dream or normal
						// config file; a restored game already has them from loadGame.
						if (saveEntry == null)
						{
							player.load(dreamMode ? "/str/config_dream.str" : "/str/config_simon.str", this);
						}
						offscreen = Image.createImage(virtualWidth, screenHeight);
						offGraphics = offscreen.getGraphics();
						resourcesLoaded = true;
					}
					
					// Everything a previous area or script may have left running is reset, and the
					// camera starts on the player.
					transitionState = 0;                    //无变形
					textBox.setOpen(false);              //隐藏对话框
					moveTargetX = -1;                       //停止移动
					moveTargetY = -1;
					camTargetX = -1;                        //停止移动镜头
					camTargetY = -1;
					fadeAmount = 0;
					fadingOut = false;                      //没有边框渐进效果
					scriptBlocking = false;
					scriptSkip = false;
					cameraTarget = playerSprite;            //镜头对准player
					camX = cameraTarget.x;
					camY = cameraTarget.y;
					waitTicker.duration = 0L;
					// Sorting is turned off for the tile and mask layers; layer 1 keeps its
					// setting.
					map.layers[0].setSorting(false);
					map.layers[2].setSorting(false);
					map.layers[1].add(playerSprite);			
					
					// A restored game resumes its saved music looping and drops saveEntry, so
					// later area loads run the normal path.
					if (saveEntry != null)
					{
						Music.setLoopCount(-1);
						Music.play();
						saveEntry = null;
					}
					else
					{				
						encounterCounter = MathUtil.random(80, 120);
						
						// The map's own script runs last, when the player and every object are on
						// the map.
						runScript(map.script, map);
					}
				}
				
				// Stale pending positions and held keys from before the load are cleared, then the
				// camera is placed once.
				pendingX = -1;
				pendingY = -1;
				keyState = 0;
				updateCamera();
			}
		}
		catch (Throwable e)
		{
			// Garbage is collected after a failure in case it ran out of memory.
			display.reportError(e, "RolePlayingCanvas.loadResource(" + index + ")");
			System.gc();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Birds get a first random delay of up to 10000 when the scene is shown; the flight setup
	 * itself is in update.
	 */
	public final void onShow()
	{
		if (birdsEnabled)
		{
			birdTicker.duration = MathUtil.random(0, 10000);
			birdTicker.reset();
			birdTicker.start();
		}
		hud.start(2, null);
	}
	
	public final void onHide()
	{
		hud.stop();
	}	
	
	/**
	 * Routes a key press by priority: the continue prompt after pause, then an open text box (only
	 * game action 1 scrolls it), then open menus, then world input. World input is ignored during
	 * fights, saves and while not idle; the idle test is the same one update uses before it moves
	 * the player.
	 */
	public final void onKeyPressed(int keyCode)
	{
		if (waitingContinue)
		{
			if (keyCode == 32768) //*键
			{
				waitingContinue = false;
				Music.play();
			}
		}
		else if (keyCode != 0 && !inFight && saveState == 0)
		{					
			if (textBox.isVisible())
			{
				if (display.getGameAction(keyCode) == 1) textBox.scroll();
			}
			else if (menu.menuVisible || menu.tradeVisible || menu.messageOpen)
			{
				menu.onKeyPressed(display.getGameAction(keyCode));
			}
			else
			{
				if (moveTargetX == -1 && moveTargetY == -1 && fadeAmount == 0 && transitionState == 0 && scriptQueue.size() == 0 && (hud.isIdle() || hud.type == 2))
				{					
					// The first four codes set two direction bits each, giving the diagonal states
					// 10, 18, 12 and 20.
					switch (keyCode)
					{
						case 64: //左上
							keyState |= 2;
							keyState |= 8;
							break;
						case 256: //右上
							keyState |= 2;
							keyState |= 0x10;
							break;
						case 4096: //左下
							keyState |= 4;
							keyState |= 8;
							break;
						case 16384: //右下
							keyState |= 4;
							keyState |= 0x10;
							break;
						case 131072:
							openMainMenu();
							return;
						case 262144:
							// Shows the guide text right-aligned and pauses buffs and the day
							// clock, as a dialog does.
							if (guideText != null)
							{
								textBox.setText(guideText);
								textBox.alignRight = true;
								textBox.setOpen(true);
								playerSprite.setState(0, false, true);
								player.buffs.pause();
								dayTicker.pause();
							}
							return;
						default:
							int dir;
							switch (dir = display.getGameAction(keyCode))
							{
								// Action 1 releases a block being pushed; otherwise it offers the
								// action to each block, then each NPC, and the first one that
								// accepts ends the search.
								case 1:
									if (playerSprite.isPushing())
									{
										playerSprite.release();
										return;
									}
									for (int i = 0, n = blockList.size(); i < n; i++)
									{
										if (playerSprite.interact((Guard)blockList.elementAt(i))) return;
									}
									for (int i = 0, n = npcList.size(); i < n; i++)
									{
										if (((Npc)npcList.elementAt(i)).talk()) return;
									}
									return;
								case 2:
								case 4:
								case 8:
								case 16:
									// Directional game actions 2, 4, 8 and 16 map one to one onto
									// the keyState bits.
									keyState |= dir;
									break;
								default:
									return;
							}
							break;
					}					
					
					//重复按键切换为跑
					if ((keyState & 8) != 0)
					{	
						// && binds tighter than ||: the player runs if run mode is on, or if this
						// press repeats the key state of the last release inside the double-tap
						// window. The four branches differ only in the bit tested.
						if (Player2.isRunMode() || lastKeyState == keyState && inputTicker.remaining() > 0L)
						{
							playerSprite.setState(2, false, true);
						}
					}
					else if ((keyState & 0x10) != 0)
					{
						if (Player2.isRunMode() || lastKeyState == keyState && inputTicker.remaining() > 0L)
						{
							playerSprite.setState(2, false, true);
						}
					}
					else if ((keyState & 2) != 0)
					{
						if (Player2.isRunMode() || lastKeyState == keyState && inputTicker.remaining() > 0L)
						{
							playerSprite.setState(2, false, true);
						}
					}
					else if ((keyState & 4) != 0)
					{
						if (Player2.isRunMode() || lastKeyState == keyState && inputTicker.remaining() > 0L)
						{
							playerSprite.setState(2, false, true);
						}	
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the state before the release for the double-tap test and restarts its window. A
	 * diagonal code clears both of its bits; any other key clears the bit equal to its game
	 * action, which matches the direction bits set on press.
	 */
	public final void onKeyReleased(int keyCode)
	{
		if (keyCode != 0 && !inFight)
		{
			lastKeyState = keyState;
			inputTicker.reset();
			inputTicker.start();
			
			switch (keyCode)
			{
				case 64:
					keyState &= ~2;
					keyState &= ~8;
					break;
				case 256:
					keyState &= ~2;
					keyState &= ~0x10;
					break;
				case 4096:
					keyState &= ~4;
					keyState &= ~8;
					break;
				case 16384:	
					keyState &= ~4;
					keyState &= ~0x10;
					break;
				default:
					keyState &= ~display.getGameAction(keyCode);
					break;				
			}
		}
	}
	
	/**
	 * Held keys repeat only into open menus, never into world movement.
	 */
	public final void onKeyRepeated(int keyCode)
	{
		if (keyCode != 0 && !inFight && saveState == 0 && !textBox.isVisible() && (menu.menuVisible || menu.tradeVisible || menu.messageOpen))
		{
			menu.onKeyRepeat(display.getGameAction(keyCode));
		}
	}	
	
	/**
	 * Turns the held direction bits into one movement step. The facing comes from the first set
	 * bit in the order 8, 0x10, 2, 4. Speed comes from the sprite state: walk, run, push or jump,
	 * and a jump moves without tolerance. Unlisted key states, such as two opposite directions,
	 * move nothing.
	 */
	private void updatePlayerMove()
	{
		int tolerance = 0;
		boolean jumping = false;
		
		if ((keyState & 8) != 0) playerSprite.setDirection(4);
		else if ((keyState & 0x10) != 0) playerSprite.setDirection(8);
		else if ((keyState & 2) != 0) playerSprite.setDirection(1);
		else if ((keyState & 4) != 0) playerSprite.setDirection(2);
		
		int moveSpeed;
		
		switch (playerSprite.state)
		{
			// A standing player is switched to walking and falls through to the walking speed.
			case 0:
				playerSprite.setState(1, false, true);
			case 1:
				if (playerSprite.isPushing())
				{
					moveSpeed = Game.pushSpeed;
					tolerance = Game.moveTolerance;
				}
				else
				{
					moveSpeed = Game.walkSpeed;
					tolerance = Game.moveTolerance;
				}
				break;
			case 2:
				if (playerSprite.isPushing())
				{
					moveSpeed = Game.pushSpeed;
					tolerance = Game.moveTolerance;
				}
				else
				{
					moveSpeed = Game.runSpeed;
					tolerance = Game.moveTolerance;
				}
				break;
			case 3:
				moveSpeed = Game.jumpSpeed;
				jumping = true;
				break;
			default:return;
		}
		
		int diagonal;
		
		//跳跃时不能斜向移动
		switch (keyState)
		{
			// Diagonal states move both axes at 7/10 of the speed each; walking speed 5 gives 3
			// pixels on each axis by integer division. While jumping, diagonal states move
			// nothing.
			case 2:
				moveEntity(playerSprite, 1, moveSpeed, tolerance, false);
				return;
			case 4:
				moveEntity(playerSprite, 2, moveSpeed, tolerance, false);
				return;
			case 8:
				moveEntity(playerSprite, 4, moveSpeed, tolerance, false);
				return;
			case 10:
				if (!jumping)
				{
					diagonal = moveSpeed * 7 / 10;
					moveEntity(playerSprite, 1, diagonal, 0, true);
					moveEntity(playerSprite, 4, diagonal, 0, false);
				}
				return;	
			case 12:
				if (!jumping)
				{
					diagonal = moveSpeed * 7 / 10;
					moveEntity(playerSprite, 2, diagonal, 0, true);
					moveEntity(playerSprite, 4, diagonal, 0, false);
				}
				return;
			case 16:
				moveEntity(playerSprite, 8, moveSpeed, tolerance, false);
				return;
			case 18:
				if (!jumping)
				{
					diagonal = moveSpeed * 7 / 10;
					moveEntity(playerSprite, 1, diagonal, 0, true);
					moveEntity(playerSprite, 8, diagonal, 0, false);
				}
				return;
			case 20:
				if (!jumping)
				{
					diagonal = moveSpeed * 7 / 10;
					moveEntity(playerSprite, 2, diagonal, 0, true);
					moveEntity(playerSprite, 8, diagonal, 0, false);
				}
				return;
		}
	}
	
	/**
	 * Every move of the player counts down the encounter counter, unless a script-driven player
	 * move (moveTarget) is running. A position recorded by a script "move" or "takeTheStairs"
	 * command (pendingX/Y) is put back on the player at his next move, on the axis he is not
	 * facing, so the step only changes the facing axis.
	 */
	private void moveEntity(Actor entity, int dir, int speed, int tolerance, boolean path)
	{		
		entity.move(map.layers[1], dir, speed, tolerance, speed, false, false, path);
		if (entity == playerSprite && pendingX != -1 && pendingY != -1)
		{
			int facing = playerSprite.direction;
			
			if (facing != 4 && facing != 8) entity.setX(pendingX);
			if (facing != 1 && facing != 2) entity.setY(pendingY);
			
			pendingX = -1;
			pendingY = -1;
		}
		
		// A running scripted move of the player pauses the encounter count; once both target axes
		// are -1 the count resumes.
		if (entity == playerSprite && (moveTarget != playerSprite || (moveTargetX == -1 && moveTargetY == -1)) && encounterCounter > 0)
		{
			encounterCounter--;
		}
	}	
	
	/**
	 * Moves camX and camY one step per call. With a camera.moveTo target it steps straight toward
	 * that point at camSpeed; otherwise it follows cameraTarget at Game.cameraSpeed per axis but
	 * never trails it by more than the pan margin. On an axis where the map is no larger than the
	 * screen, the camera is fixed at the map's middle.
	 */
	private void updateCamera()
	{
		if (camTargetX != -1 && camTargetY != -1)
		{
			int xDif = camX - camTargetX;
			int yDif = camY - camTargetY;
			int xAmount = Math.abs(xDif);
			int yAmount = Math.abs(yDif);
			int xStep;
			int yStep;
				
			//按比例分配两个方向的步长
			if (xAmount > yAmount)
			{
				xStep = Math.min(camSpeed, xAmount);
				// The shorter axis gets a step in proportion, in 10-bit fixed point. Example:
				// xAmount 100, yAmount 40, camSpeed 10 gives (40960 / 100 = 409) * 10 >> 10 = 3.
				// When the longer axis can finish this step, the shorter one jumps its whole
				// remaining distance so both arrive together.
				yStep = xAmount == xStep ? yAmount : (yAmount << 10) / xAmount * xStep >> 10;
			}
			else
			{
				yStep = Math.min(camSpeed, yAmount);
				xStep = yAmount == yStep ? xAmount : (xAmount << 10) / yAmount * yStep >> 10;
			}
			
			camX = map.width > screenWidth ? camX + (xDif > 0 ? -xStep : xStep) : map.width >> 1;
			camY = map.height > screenHeight ? camY + (yDif > 0 ? -yStep : yStep) : map.height >> 1;
			
			// Reaching the point ends the camera move; cameraTarget stays null until a script sets
			// it.
			if (camX == camTargetX && camY == camTargetY)
			{
				camTargetX = -1;
				camTargetY = -1;
			}
		}
		else if (cameraTarget != null)
		{
			int xDif = camX - cameraTarget.x;
			int yDif = camY - cameraTarget.y;
			int xStep = Math.min(Game.cameraSpeed, Math.abs(xDif));
			int yStep = Math.min(Game.cameraSpeed, Math.abs(yDif));
			
			// Each axis moves toward the target by at most Game.cameraSpeed, then is clamped to
			// within panMarginX of the target. Target at x 500, camera at 440, margin 30, speed 4:
			// the step gives 444, the clamp lifts it to 470.
			camX = map.width > screenWidth ? Math.max(Math.min(camX + (xDif > 0 ? -xStep : xStep), cameraTarget.x + panMarginX), cameraTarget.x - panMarginX) : map.width >> 1;
			camY = map.height > screenHeight ? Math.max(Math.min(camY + (yDif > 0 ? -yStep : yStep), cameraTarget.y + panMarginY), cameraTarget.y - panMarginY) : map.height >> 1;
		}
	}	
	
	/**
	 * Advances the distortion once per animTicker period, which is Game.distortDelay.
	 */
	private void updateTransition()
	{
		if (animTicker.remaining() == 0L)
		{
			switch (transitionState)
			{
				case 1:
					// State 1 counts down from 10; at 0 the player goes back onto map layer 1 and
					// the distortion ends.
					transitionCounter--;
		
					if (transitionCounter == 0)
					{
						map.layers[1].add(playerSprite);
						transitionState = 0;
					}
					break;
				case 2:
					// State 2 counts up to 10 and then stays distorted; this method never ends it.
					if (transitionCounter < 10)
					{
						transitionCounter++;
					}
					break;
			}
	
			animTicker.reset();
			animTicker.start();
		}
	}
	
	/**
	 * One frame of the scene. saveState decides whether the world runs: 0 runs it, 1 only moves to
	 * 2 so a frame with the saving text and an unchanged offscreen gets painted, and 2 writes the
	 * save. Hud, menu and repaint run in every state. While a menu, shop, message or the continue
	 * prompt is open, only the script queue runs.
	 */
	public final void update()
	{
		try
		{		
			if (saveState == 0) 
			{
				updateScriptQueue();
		
				if (!menu.messageOpen && !menu.tradeVisible && !menu.menuVisible && !waitingContinue)
				{
					// When the day or night runs out, NPCs are reset and the same map is entered
					// again at the player's position with the other time, which makes it load the
					// other phase's atlas and palettes; the rest of this frame is skipped.
					if (dayTicker.remaining() == 0L)
					{
						resetNpcs();
						
						if (!tilesetName.equals("fogforest"))
						{
							enterArea(mapName, tilesetName, areaName, playerSprite.x, playerSprite.y, -1, daytime ? -1 : 1); //切换昼夜					
							playerSprite.setState(0, false, false);
							return;
						}
						else
						{
							// The fog forest changes phase in place, without a reload.
							daytime = !daytime;
							dayTicker.duration = daytime ? Game.dayDuration : Game.nightDuration;
							dayTicker.reset();
						}
					}
							
					// Starting the bird ticker every frame is harmless once it runs; it resumes it
					// after menus paused it.
					if (birdsEnabled)
					{
						birdTicker.start();
					}				
							
					if (birdTicker.remaining() == 0L)
					{
						birdTicker.duration = MathUtil.random(10000, 30000);
						birdTicker.reset();
						birdTicker.start();
						
						//生成鸟的飞行
						boolean right = MathUtil.chance(1, 2);
						Animation birdAnim = mapAtlas.findSprite(right ? "birdfly_right" : "birdfly_left");
						int birdRangeY = screenHeight / 6;
						// Birds start off screen beside the player, on the side away from the way
						// they fly.
						int birdX = playerSprite.x - (right ? (centerY + 60) : -centerY - 60);
						// A random height near the player, kept at least birdRangeY from the top
						// and bottom of the map.
						int birdY = Math.min(Math.max(MathUtil.random(playerSprite.y - birdRangeY, playerSprite.y + birdRangeY), birdRangeY), map.height - birdRangeY);
						MathUtil.chance(2, 3);
						int speed = MathUtil.random(-2, 3);
						
						effectList.addElement(new Effect(birdAnim, mapImages, this, birdX, birdY, speed));
						if (MathUtil.chance(1, 3))
						{
							// One time in three a second bird follows behind the first at the same
							// speed.
							effectList.addElement(new Effect(birdAnim, mapImages, this, birdX - MathUtil.random(15, 30), birdY - MathUtil.random(-30, 30), speed));
						}
					}
					
					player.buffs.update();
					updateCamera();
					
					// The bars grow or shrink by Game.fadeStep per frame, clamped to 0 and
					// fadeMax.
					if (fadingOut)
					{
						if (fadeAmount < fadeMax)
						{
							fadeAmount = Math.min(fadeAmount + Game.fadeStep, fadeMax);
						}
					}
					else if (fadeAmount > 0)
					{
						fadeAmount = Math.max(fadeAmount - Game.fadeStep, 0);
					}
					
					// The idle test: only then do time and buffs run again and the player move
					// under key control.
					if (moveTargetX == -1 && moveTargetY == -1 && fadeAmount == 0 && transitionState == 0 && scriptQueue.size() == 0 && !textBox.isVisible() && (hud.isIdle() || hud.type == 2) && !menu.menuVisible && !menu.tradeVisible && !menu.messageOpen)
					{
						if (timeEnabled && !timePaused)
						{
							player.buffs.resume();
							dayTicker.start();
						}
						if (keyState == 0)
						{
							playerSprite.setState(0, false, true);
						}
						else
						{
							// A jump ends as soon as the key for the jump's direction is no longer
							// held.
							if (playerSprite.state == 3)
							{
								switch (playerSprite.direction)
								{
									case 1:
										if ((keyState & 2) == 0)
										{
											playerSprite.setState(0, false, true);
										}
										break;
									case 2:
										if ((keyState & 4) == 0)
										{
											playerSprite.setState(0, false, true);
										}
										break;
									case 4:
										if ((keyState & 8) == 0)
										{
											playerSprite.setState(0, false, true);
										}
										break;
									case 8:
										if ((keyState & 0x10) == 0)
										{
											playerSprite.setState(0, false, true);
										}
										break;
								}
							}
							
							updatePlayerMove();
						}
					}
					
					if (transitionState != 0)
					{
						updateTransition();
					}
					
					map.update();
					// An effect whose update returns false is removed; the index advances only
					// when one stays.
					int i = 0;
					while (i < effectList.size())
					{
						if (((Effect)effectList.elementAt(i)).update())
						{												
							i++;
						}
						else
						{
							effectList.removeElementAt(i);
						}
					}
				}
			}
			else if (saveState == 1)
			{
				saveState = 2;
			}
			else if (saveState == 2)
			{
				saveGame();
			}
			
			hud.update();
			menu.update();
			display.repaint();
			display.serviceRepaints();			
		}
		catch (Throwable e)
		{
			display.reportError(e, "RolePlayingCanvas.update()");
		}
	}
	
	public final void paintLoadingScreen(Graphics g, int x, int y)
	{	
		hud.paintBackground(g, x, y, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.setClip(0, 0, screenWidth, screenHeight);
		// Tip lines are centred vertically, each line the font height plus 5 pixels below the
		// last.
		Hud.drawLines(g, tipLines, 0, tipLines.length, 15, centerY - ((Display.font.getHeight() + 5) * tipLines.length >> 1), Display.font.getHeight() + 5, Display.font);
	}
	
	/**
	 * Draws one frame. The map goes into the offscreen buffer only when no menu is open and no
	 * save is running, so during a save the buffer still holds the last plain map frame. The
	 * buffer is then copied, or drawn as a wave during a distortion, and effects, markers, time
	 * label, hud, bars, menu, dialog and messages are drawn on top in that order.
	 */
	public final void paint(Graphics g)
	{
		try
		{
			int viewX = getViewX();
			int viewY = getViewY();
			int distortOffset;
			int offsetX;
			int viewWidth;
			int offsetY;
			int viewHeight;
			
			// A distortion uses the 10-pixel shift and the wider buffer.
			if (transitionState == 0)
			{
				distortOffset = 0;
				viewWidth = screenWidth;
			}
			else
			{
				distortOffset = 10;
				viewWidth = virtualWidth;
			}
			
			if (map.width < viewWidth)
			{
				// A map smaller than the view is centred: >> binds looser than -, so a 240 view
				// and a 160 map give (240 - 160) >> 1 = 40.
				offsetX = viewWidth - map.width >> 1;
				viewWidth = map.width;
			}
			else 
			{
				offsetX = 0;
			}
			
			if (map.height < screenHeight)
			{
				offsetY = screenHeight - map.height >> 1;
				viewHeight = map.height;
			}
			else
			{
				offsetY = 0;
				viewHeight = screenHeight;
			}
					
			if (!menu.menuVisible && !menu.messageOpen && !menu.tradeVisible && saveState == 0)
			{
				offGraphics.setClip(0, 0, virtualWidth, screenHeight);
				offGraphics.setColor(0);
				offGraphics.fillRect(0, 0, virtualWidth, screenHeight);
				map.paint(offGraphics, mapImages, distortOffset - viewX, -viewY, offsetX, offsetY, viewWidth, viewHeight, false);
			}
			
			if (transitionState == 0)
			{
				g.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				// During a distortion the player is off layer 1, so it is updated and drawn here
				// over the wave, undistorted.
				Display.drawWave(g, offscreen, 0, 0, virtualWidth, screenHeight, 1, transitionCounter, waveTime += 3L, -10, 0, Graphics.LEFT | Graphics.TOP);
				playerSprite.update();
				playerSprite.paint(g, -viewX, -viewY, offsetX, offsetY, viewWidth, viewHeight);
			}
			
			for (int i = 0; i < effectList.size(); i++) ((Effect)effectList.elementAt(i)).paint(g, -viewX, -viewY, offsetX, offsetY, viewWidth, viewHeight);
			
			// Guide arrow and menu icons appear only in the idle state, the same test that gates
			// input.
			if (moveTargetX == -1 && moveTargetY == -1 && fadeAmount == 0 && transitionState == 0 && scriptQueue.size() == 0 && (hud.isIdle() || hud.type == 2) && !textBox.isVisible() && !menu.menuVisible && !menu.messageOpen && !menu.tradeVisible)
			{
				drawTargetMarker(g);
				menu.drawMenuIcon(g, 0, screenHeight, 0);
				
				if (guideText != null) menu.drawMenuIcon(g, screenWidth, screenHeight, 1);
			}
			
			if (!dayTicker.paused)
			{
				// The label index is 0 or 2 while more than 30% of the day or night is left,
				// otherwise 1 or 3. Duration 60000 with 15000 left gives 25%, so index 1 by day.
				menu.drawTimeLabel(g, screenWidth, 0, (dayTicker.remaining() * 100L / dayTicker.duration) > 30L ? (daytime ? 0 : 2) : (daytime ? 1 : 3));
			}
			
			hud.paint(g, 0, 0, screenWidth, screenHeight);
			
			// The bars use fadeAmount directly as their height, at the top and bottom of the
			// screen.
			if (fadeAmount > 0) //上下黑边
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(Game.marginColor);
				g.fillRect(0, 0, screenWidth, fadeAmount);
				g.fillRect(0, screenHeight - fadeAmount, screenWidth, fadeAmount);
			}
			
			menu.paint(g);
			textBox.draw(g, centerX, screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM, portraitImages);
			
			if (saveState != 0)
			{
				hud.drawText(g, "正在存储", centerX, centerY, Display.font, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			if (waitingContinue)
			{
				hud.drawText(g, "按*键继续", centerX, centerY, Display.font, Graphics.HCENTER | Graphics.VCENTER);
			}
			else if (infoText != null)
			{
				// An expired message is cleared here rather than in update.
				if (infoTicker.remaining() > 0L)
				{
					hud.drawInfo(g, infoText);
				}
				else
				{
					infoText = null;
				}		
			}			
		}
		catch (Throwable e)
		{
			display.reportError(e, "RolePlayingCanvas.paint(g)");
		}
	}
	
	/**
	 * Points an arrow toward the guide target when it is more than 50 pixels away on either axis.
	 * Quadrants: 1 right and up, 2 left and up, 3 left and down, 4 right and down; an x difference
	 * of 0 counts as left. The arrow sits on the line from the player toward the target, at most
	 * as far as the target or 10 pixels short of the screen edge.
	 */
	private void drawTargetMarker(Graphics g)
	{		
		if (targetX != -1 && targetY != -1)
		{
			int xDif = targetX - playerSprite.x;
			int yDif = targetY - playerSprite.y;
			int xAmount = Math.abs(xDif);
			int yAmount = Math.abs(yDif);
			
			if (xAmount > 50 || yAmount > 50)
			{
				int viewX = playerSprite.x - getViewX();
				int viewY = playerSprite.y - getViewY();
				int quadrant;
				int space;
				
				if (xDif > 0)
				{
					if (yDif > 0)
					{
						quadrant = 4;
					}
					else
					{
						quadrant = 1;
					}
				}
				else
				{
					if (yDif > 0)
					{
						quadrant = 3;
					}
					else
					{
						quadrant = 2;
					}
				}
				
				//到屏幕上、下、左、右边缘的距离
				space = viewY - 10;
				
				// space, space1, space2 and space3 are the player's distances to the top, bottom,
				// left and right edges, each minus 10; space1 is reused as a temporary below.
				int space1 = screenHeight - viewY - 10;
				int space2 = viewX - 10;
				int space3 = screenWidth - viewX - 10;
				int x;
				int y;
				
				// A target almost straight above or below gets a vertical arrow at the target's x.
				if (xAmount < 50)
				{
					switch (quadrant)
					{
						case 1:
						case 2:
							space = Math.min(yAmount, space);
							x = viewX + xDif;
							y = viewY - space;
							menu.drawArrow(g, x, y, 0);
							break;
						case 3:
						case 4:
							space = Math.min(yAmount, space1);
							x = viewX + xDif;
							y = viewY + space;
							menu.drawArrow(g, x, y, 1);
							break;
					}
				}
				else if (yAmount < 50)
				{
					// A target almost level with the player gets a horizontal arrow at the
					// target's y.
					switch (quadrant)
					{
						case 1:
						case 4:
							space = Math.min(xAmount, space3);
							x = viewX + space;
							y = viewY + yDif;
							menu.drawArrow(g, x, y, 3);
							break;
						case 2:
						case 3:
							space = Math.min(xAmount, space2);
							x = viewX - space;
							y = viewY + yDif;
							menu.drawArrow(g, x, y, 2);
							break;
					}
				}
				else
				{
					switch (quadrant)
					{
						case 1:
							// Cross-multiplied slopes decide whether the line meets the top or the
							// right edge first. Player at (120, 160) on a 240 screen, target 300
							// right and 200 up: 300 * 150 = 45000 > 200 * 110, so the right edge
							// is used, x = 230 and y = 160 - 200 * 110 / 300 = 87.
							if (xAmount * space <= yAmount * space3)
							{
								space1 = Math.min(yAmount, space);
								x = viewX + xAmount * space1 / yAmount;
								y = viewY - space1;
								menu.drawArrow(g, x, y, 5);
							}		
							else
							{
								space1 = Math.min(xAmount, space3);
								x = viewX + space1;
								y = viewY - yAmount * space1 / xAmount;
								menu.drawArrow(g, x, y, 5);
							}
							break;
						case 2:
							if (xAmount * space <= yAmount * space2)
							{
								space1 = Math.min(yAmount, space);
								x = viewX - xAmount * space1 / yAmount;
								y = viewY - space1;
								menu.drawArrow(g, x, y, 4);
							}		
							else
							{
								space1 = Math.min(xAmount, space2);
								x = viewX - space1;
								y = viewY - yAmount * space1 / xAmount;
								menu.drawArrow(g, x, y, 4);
							}
							break;
						case 3:
							if (xAmount * space1 <= yAmount * space2)
							{
								space1 = Math.min(yAmount, space1);
								x = viewX - xAmount * space1 / yAmount;
								y = viewY + space1;
								menu.drawArrow(g, x, y, 6);
							}		
							else
							{
								space1 = Math.min(xAmount, space2);
								x = viewX - space1;
								y = viewY + yAmount * space1 / xAmount;
								menu.drawArrow(g, x, y, 6);
							}
							break;
						case 4:
							if (xAmount * space1 <= yAmount * space3)
							{
								space1 = Math.min(yAmount, space1);
								x = viewX + xAmount * space1 / yAmount;
								y = viewY + space1;
								menu.drawArrow(g, x, y, 7);
							}		
							else
							{
								space1 = Math.min(xAmount, space3);
								x = viewX + space1;
								y = viewY + yAmount * space1 / xAmount;
								menu.drawArrow(g, x, y, 7);
							}
							break;
					}			
				}
			}		
		}
	}
	
	/**
	 * Runs once per update and again after a fight. It does nothing during a fight, a script wait
	 * or an open script block. Otherwise it advances a scripted move by one step (X axis first,
	 * then Y) and returns; only when no move, camera move, text box, busy player, shop or message
	 * is active does it drain queued lines. So a line queued after a moveTo runs only when the
	 * move is finished, if a break or wait sits between them.
	 */
	private void updateScriptQueue()
	{
		if (inFight || waitTicker.remaining() > 0L || scriptBlocking) return;
		
		if (moveTargetX != -1)
		{		
			int xDif;
			
			// X is already reached: stop the actor if no Y goal is left or Y is also reached, and
			// mark X done; Y, if any, continues on the next call.
			if ((xDif = moveTargetX - moveTarget.x) == 0)
			{
				if (moveTarget == playerSprite)
				{
					if (moveTargetY == -1)
					{
						playerSprite.setState(0, false, true);
					}
					else if (moveTargetY == playerSprite.y) //y到达目标值，终止移动
					{
						playerSprite.setState(0, false, true);
						moveTargetY = -1;
					}
				}
				else if (moveTarget instanceof Npc)
				{
					Npc targetNpc = (Npc)moveTarget;
						
					if (moveTargetY == -1)
					{
						targetNpc.setMovement(0);
					}
					else if (moveTargetY == targetNpc.y) //y到达目标值，终止移动
					{
						targetNpc.setMovement(0);
						moveTargetY = -1;
					}
				}
					
				moveTargetX = -1;
				
				return;
			}
			
			// A negative difference moves toward direction 4, a positive one toward direction 8.
			int dir = xDif < 0 ? 4 : 8;
			int speed = 0;
			
			if (moveTarget == playerSprite)
			{
				// Scripted player speed follows runTo or moveTo, switching the sprite between
				// walking and running; a jump keeps the jump speed.
				switch (playerSprite.state)
				{
					case 0:
						if (runMove)
						{
							playerSprite.setState(2, false, true);
							speed = Game.runSpeed;
						}
						else 
						{		
							playerSprite.setState(1, false, true);
							speed = Game.walkSpeed;
						}
						break;
					case 1:
						if (runMove)
						{
							playerSprite.setState(2, false, true);
							speed = Game.runSpeed;
						}
						else 
						{
							speed = Game.walkSpeed;
						}
						break;
					case 2:
						if (runMove)
						{
							speed = Game.runSpeed;
						}
						else 
						{		
							playerSprite.setState(1, false, true);
							speed = Game.walkSpeed;
						}
						break;
					case 3:
						speed = Game.jumpSpeed;
						break;
					default:return;
				}
				
				playerSprite.setDirection(dir);
				xDif = Math.abs(xDif);
				
				// Full steps until the remaining distance fits in one, then the exact rest. x 100
				// to 112 at speed 5 moves 5, 5, then 2. If the move is blocked, the distance stays
				// and the step is tried again on every call.
				if (xDif > speed) //单步移动
				{
					moveEntity(playerSprite, dir, speed, 0, !slowMove);
					return;
				}
				else //移动到达目标值
				{
					moveEntity(playerSprite, dir, xDif, 0, !slowMove);
					moveTargetX = -1;
					
					// With no Y goal the move ends here; otherwise Y starts on the next call.
					if (moveTargetY == -1) //x, y单独移动
					{
						playerSprite.setState(0, false, true);
						return;
					}
				}
			}
			else if (moveTarget instanceof Npc)
			{
				Npc targetNpc = (Npc)moveTarget;
				
				// NPCs use the speed given in the script line, walking or running by command.
				if (runMove)
				{
					targetNpc.setMovement(2);
				}
				else
				{
					targetNpc.setMovement(1);
				}
				
				targetNpc.setDirection(dir);
				speed = npcMoveSpeed;
				xDif = Math.abs(xDif);
						
				if (xDif > speed)
				{				
					moveEntity(targetNpc, dir, speed, 0, true);
					return;
				}
				else
				{
					moveEntity(targetNpc, dir, xDif, 0, true);
					moveTargetX = -1; //移动到达目标值		
				
					if (moveTargetY == -1) //x, y单独移动
					{
						targetNpc.setMovement(0);
						return;
					}
				}
			}
		}
		else if (moveTargetY != -1)
		{
			int yDif;
			
			// Y reached: stop the actor and end the move.
			if ((yDif = moveTargetY - moveTarget.y) == 0)
			{
				if (moveTarget == playerSprite)
				{
					playerSprite.setState(0, false, true);
				}
				else if (moveTarget instanceof Npc)
				{
					((Npc)moveTarget).setMovement(0);
				}
				
				moveTargetY = -1;
				return;
			}
			
			// Negative moves toward direction 1, positive toward direction 2.
			int dir = yDif < 0 ? 1 : 2;
			int speed = 0;			
			
			if (moveTarget == playerSprite)
			{
				switch (playerSprite.state)
				{
					case 0:
						if (runMove)
						{
							playerSprite.setState(2, false, true);
							speed = Game.runSpeed;
						}
						else 
						{		
							playerSprite.setState(1, false, true);
							speed = Game.walkSpeed;
						}
						break;
					case 1:
						if (runMove)
						{
							playerSprite.setState(2, false, true);
							speed = Game.runSpeed;
						}
						else 
						{
							speed = Game.walkSpeed;
						}
						break;
					case 2:
						if (runMove)
						{
							speed = Game.runSpeed;
						}
						else 
						{		
							playerSprite.setState(1, false, true);
							speed = Game.walkSpeed;
						}
						break;
					case 3:
						speed = Game.jumpSpeed;
						break;
					default:return;
				}
				playerSprite.setDirection(dir);
				yDif = Math.abs(yDif);
				
				if (yDif > speed) //单步移动
				{
					moveEntity(playerSprite, dir, speed, 0, !slowMove);
					return;
				}
				else //移动到达目标值
				{
					moveEntity(playerSprite, dir, yDif, 0, !slowMove);
					playerSprite.setState(0, false, true);
					moveTargetY = -1;
					return;
				}
			}
			else if (moveTarget instanceof Npc)
			{
				Npc targetNpc = (Npc)moveTarget;
				
				if (runMove)
				{
					targetNpc.setMovement(2);
				}
				else
				{
					targetNpc.setMovement(1);
				}
					
				targetNpc.setDirection(dir);
				speed = npcMoveSpeed;
				yDif = Math.abs(yDif);
				
				if (yDif > speed)
				{					
					moveEntity(targetNpc, dir, speed, 0, true);
					return;
				}
				else
				{					
					moveEntity(targetNpc, dir, yDif, 0, true);
					targetNpc.setMovement(0);  //移动到达目标值
					moveTargetY = -1;
				}
			}			
		}
		else if (camTargetX == -1 && camTargetY == -1 && !textBox.isVisible() && !playerSprite.busy && !menu.tradeVisible && !menu.messageOpen)
		{
			Object[] args;
			String command;
			
			//执行脚本队列
			while(scriptQueue.size() > 0)
			{		
				// Lines are taken from the front one at a time, so a line run here that queues new
				// lines adds them behind the rest.
				command = Game.getCommand((String)(args = (Object[])scriptQueue.firstElement())[0]);
				scriptQueue.removeElementAt(0);
				
				// Only wait and break lines starting with "script" stop draining, and only when
				// their conditions pass; a failed one is dropped and draining continues.
				if (((String)args[0]).startsWith("script") && (command.equals("wait") || command.equals("break")))
				{
					System.out.println(args[0]);
					
					if (checkConditions(Game.getConditions((String)args[0])))
					{
						if (command.equals("wait"))
						{
							// The wait length is an expression; waitTicker then blocks this method
							// until it runs out.
							waitTicker.duration = (int)variables.eval(Game.getArgs((String)args[0])[0]);
							waitTicker.reset();
							waitTicker.start();
							return;
						}
						else
						{
							return;
						}
					}
				}
				else
				{
					// Each other line runs with the object it was queued with as parent.
					runScript((String)args[0], args[1]);		
				}
			}
		}
	}
	
	/**
	 * Records where the next load should go and starts the hud transition that leads to
	 * onTransitionEnd. time picks the phase: positive means day, negative means night and 0 keeps
	 * the current one; a new phase restarts the day clock at full length.
	 */
	private void enterArea(String mapName, String tileset, String area, int x, int y, int dir, int time)
	{	
		resetHud(true);
		this.mapName = mapName;
		tilesetName = tileset;
		areaName = area;
		spawnX = x;
		spawnY = y;
		spawnDir = dir;

		if (time != 0)
		{
			daytime = time >= 0;
			dayTicker.duration = daytime ? Game.dayDuration : Game.nightDuration;
			dayTicker.reset();					
		}	
	}
	
	/**
	 * show sets the direction. animate=true jumps a fade-out to its start (0). animate=false jumps
	 * straight to the end state, so no animation plays.
	 */
	private void setBlackMargin(boolean show, boolean animate)
	{
		fadingOut = show;
		if (animate)
		{
			if (!fadingOut) 
			{
				fadeAmount = fadeMax;
				return;
			}
		}
		else
		{
			if (fadingOut) 
			{
				fadeAmount = fadeMax;
				return;
			}
		}
		
		fadeAmount = 0;
	}
	
	/**
	 * Stops time and buffs and starts hud effect 0; with closeHud this canvas is passed as the
	 * listener, so script fadeOut passes none.
	 */
	private void resetHud(boolean closeHud) //重置Hud
	{
		player.buffs.pause();
		dayTicker.pause();
		hud.start(0, closeHud ? this : null);
	}
	
	/**
	 * Type 1 starts at full strength and fades out; type 2 starts at 0 and builds up. The player
	 * is taken off layer 1 so paint draws it over the wave, and time stops while the distortion
	 * runs.
	 */
	private void startTransition(int type) //改变视图扭曲状态
	{
		switch (type)
		{
			case 1:
				transitionCounter = 10;
				playerSprite.setState(0, false, false);
				map.layers[1].remove(playerSprite);
				break;
			case 2:
				transitionCounter = 0;
				playerSprite.setState(0, false, false);
				map.layers[1].remove(playerSprite);
				break;
			default:return;
		}
		player.buffs.pause();
		dayTicker.pause();
		transitionState = type;
		animTicker.reset();
		animTicker.start();
	}
	
	/**
	 * Left edge of the view: camX minus half the screen, clamped to 0 .. map.width - screenWidth.
	 * Map 800, screen 240, camX 50 gives -70, clamped to 0. A narrower map gives a negative value
	 * that centres it.
	 */
	private int getViewX()
	{
		if (map.width > screenWidth)
		{
			return Math.max(Math.min(camX - centerX, map.width - screenWidth), 0);
		}
		else
		{
			return (map.width >> 1) - centerX;
		}
	}
	
	/**
	 * Like getViewX with 15 pixels more upward shift, so the camera point sits 15 pixels below the
	 * screen centre. camY 300 with centerY 160 gives 125, drawing the point at 175.
	 */
	private int getViewY()
	{
		if (map.height > screenHeight)
		{
			return Math.max(Math.min(camY - centerY - 15, map.height - screenHeight), 0);
		}
		else
		{
			return (map.height >> 1) - centerY;
		}
	}
	
	/**
	 * Searches only NPCs on the current map, not the whole npcs cache.
	 */
	private Npc findNpc(int id)
	{
		Npc npc;
		
		for (int i = 0, n = npcList.size(); i < n; i++)
		{
			if ((npc = (Npc)npcList.elementAt(i)).id == id) return npc;
		}
		
		return null;
	}
	
	/**
	 * Returns null past the end, which applyElement takes as the sign to build a new Guard.
	 */
	private Guard findBlock(int index)
	{
		if (index < blockList.size())
		{
			return (Guard)blockList.elementAt(index);
		}
		
		return null;
	}
	
	/**
	 * Adds an ore only when Ore.create returns one; it goes on layer 1 and into oreList so it
	 * survives reloads and saves.
	 */
	public final void spawnAt(int key, int index)
	{
		Component component;
		
		if ((component = Ore.create(mapAtlas, key, index)) != null)
		{
			component.setImages(mapImages);
			map.layers[1].add(component);
			oreList.addElement(component);
		}
	}
			
	/**
	 * Opens the menu in mode 8 and freezes time, buffs, birds and the player.
	 */
	private void openMainMenu()
	{
		menu.dialogOpen = false;
		menu.menuVisible = true;
		player.buffs.pause();
		dayTicker.pause();
		birdTicker.pause();		
		menu.setMode(8);
		playerSprite.setState(0, false, false);
	}
	
	/**
	 * Loads config, atlas, talk lines, talk zones and, if the config says so, a portrait atlas for
	 * one NPC id. It returns the config only when it loads the NPC now; if the atlas is already
	 * there it returns null. IOException is reported and the partial result returned.
	 */
	private NpcConfig loadNpc(int npcId)
	{
		NpcConfig config = null;
		
		if (npcAtlases[npcId] == null)
		{						
			try
			{	
				config = new NpcConfig(TextTable.readLines("/str/config_npc_" + npcId + ".str"));
				npcAtlases[npcId] = SpriteAtlas.load("/ant/npc_" + npcId + ".ant");						
				npcTalk[npcId] = TextTable.readLines("/str/talk_npc_" + npcId + ".str");						
				npcZones[npcId] = Game.parseZones(config.get("对话区域"));						
				if (config.get("对话肖像").equals("有"))
				{
					npcPortraitAtlases[npcId] = SpriteAtlas.load("/ant/portrait_npc_" + npcId + ".ant");
				}
			}
			catch (IOException e)
			{
				display.reportError(e, "RolePlayingCanvas.loadNpcResource(" + npcId + ")");
			}
		}
		return config;
	}
	
	/**
	 * Only marks the request; update performs the save two frames later, see update.
	 */
	public final void requestSave(int slot)
	{
		saveState = 1;
		saveSlot = slot;
	}
	
	/**
	 * Restores a game from record 1 of the slot's data store, reading fields in exactly the order
	 * saveGame writes them; any field added to one must be added to the other at the same place.
	 * The list objects go into npcList, runeList, oreList, blockList and masks, and load step 0
	 * puts them on the map.
	 */
	private void loadGame()
	{
		RecordStore store = null;
		DataInputStream stream = null;
		
		try
		{							
			store = RecordStore.openRecordStore("TWOF_DATA" + saveEntry.slot, true);
									
			// An empty store leaves everything at its new-game values.
			if (store.getNumRecords() > 0)
			{
				byte[] data = store.getRecord(1);							
										
				stream = MathUtil.openStream(data, 0, data.length);					
				if (stream.readBoolean()) Music.load(stream.readUTF());
				avatarIndex = stream.readInt();
				encounterCounter = stream.readInt();
				camX = stream.readInt();
				camY = stream.readInt();
				timeEnabled = stream.readBoolean();
				birdsEnabled = stream.readBoolean();
				grayMode = stream.readBoolean();
				daytime = stream.readBoolean();
				timePaused = stream.readBoolean();
				dreamMode = stream.readBoolean();						
				
				// The atlas must exist before runes, ores and blocks below look up their
				// animations by name.
				if (!daytime && (areaName.equals("indoor") || areaName.equals("village") || areaName.equals("holyCity") || areaName.equals("square")))
				{
					mapAtlas = SpriteAtlas.load("/ant/" + areaName + "_night.ant");
				}
				else
				{
					mapAtlas = SpriteAtlas.load("/ant/" + areaName + ".ant");
				}
				
				// The paused flag sits before the duration and remaining time in the stream.
				if (stream.readBoolean())
				{
					dayTicker.pause();
				}
				else
				{
					dayTicker.start();
				}
				
				dayTicker.duration = stream.readLong();
				dayTicker.setRemaining(stream.readLong());
				playerSprite.setX(stream.readInt());
				playerSprite.setY(stream.readInt());
				playerSprite.setState(stream.readInt(), true, true);
				playerSprite.setDirection(stream.readInt());
				targetX = stream.readInt();
				targetY = stream.readInt();
				
				if (stream.readBoolean())
				{
					guideText = stream.readUTF();
				}

				//变量控制
				for (int i = 0, n = stream.readInt(); i < n; i++) variables.eval(stream.readUTF() + "=" + stream.readLong());
				
				//NPC资源
				for (int i = 0; i < npcAtlases.length; i++)
				{
					// NPC resources are loaded from the saved flags first, so that the animation
					// names further on can be found in the atlases.
					if (stream.readBoolean()) loadNpc(i);
				}
								
				//NPC列表
				for (int i = 0; i < npcs.length; i++)
				{
					if (stream.readBoolean())
					{
						npcs[i] = new Npc(stream.readInt(), stream.readInt(), stream.readInt(), stream.readBoolean(), stream.readBoolean());
						npcs[i].host = this;
						npcs[i].atlases = npcAtlases;
						npcs[i].talkZones = npcZones;
						npcs[i].talkTexts = npcTalk;
						npcs[i].setCharacterImages(characterImages);
						npcs[i].animationListener = this;
						
						// An animation name was written only for NPCs whose atlas was loaded, so
						// it is read under the same test.
						if (npcAtlases[i] != null)
						{
							npcs[i].setAnimation(npcAtlases[i].findSprite(stream.readUTF()));
						}
						
						npcs[i].aiTimer = stream.readInt();
						npcs[i].aiDelay = stream.readInt();
						npcs[i].velocity = stream.readInt();
						npcs[i].aiDirection = stream.readInt();
						npcs[i].randomicity = stream.readInt();
						npcs[i].talkCount = stream.readInt();
						npcs[i].talkIndex = stream.readInt();
						npcs[i].nodeIndex = stream.readInt();
						npcs[i].regionIndex = stream.readInt();
						npcs[i].aiRun = stream.readBoolean();
						npcs[i].ignoreEvent = stream.readBoolean();
						npcs[i].aiActive = stream.readBoolean();
						npcs[i].reversed = stream.readBoolean();
						npcs[i].talking = stream.readBoolean();
						
						for (int j = 0, n = stream.readInt(); j < n; j++)
						{
							npcs[i].addActivityRegion(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
						}
						for (int j = 0, n = stream.readInt(); j < n; j++)
						{
							npcs[i].addNode(stream.readInt(), stream.readInt());
						}
					}
				}
								
				//NPC实体	
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					// npcList is saved as ids and rebuilt from the npcs cache, relying on
					// npcs[i].id == i.
					npcList.addElement(npcs[stream.readInt()]);	
				}
				
				//符文
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					Rune rune = new Rune(mapAtlas, mapAtlas.findSprite(stream.readUTF()), stream.readInt(), stream.readInt(), stream.readInt());
					runeList.addElement(rune);
				}
				
				//矿石
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					Ore ore = new Ore(mapAtlas.findSprite(stream.readUTF()), stream.readInt(), stream.readInt());
					ore.collected = stream.readBoolean();
					oreList.addElement(ore);
				}
				
				//场景阻挡
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					Guard guard = new Guard(mapAtlas, mapAtlas.findSprite(stream.readUTF()), this, stream.readInt(), stream.readInt(), stream.readBoolean());
					guard.originX = stream.readInt();
					guard.originY = stream.readInt();
					guard.pushable = stream.readBoolean();
					guard.pushed = stream.readBoolean();
					guard.locked = stream.readBoolean();
					guard.animation.setFrame(stream.readInt());
					blockList.addElement(guard);
				}
				
				//遮罩区域
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					Mask mask = new Mask(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
					mask.enabled = stream.readBoolean();
					masks.addElement(mask);
				}					
				
				//主角属性
				player.firstTalent = menu.slots[4] = stream.readInt();
				player.secondTalent = menu.slots[5] = stream.readInt();
				player.thirdTalent = menu.slots[6] = stream.readInt();
				player.baseMaxHp = stream.readInt();
				player.baseMaxEn = stream.readInt();
				player.baseEr = stream.readInt();
				player.baseAttack = stream.readInt();
				player.baseDefense = stream.readInt();
				player.baseParry = stream.readInt();
				player.baseDodge = stream.readInt();
				player.baseCrt = stream.readInt();
				player.baseBdr = stream.readInt();
				player.baseParryRate = stream.readInt();
				player.baseJinkRate = stream.readInt();
				player.baseValorRate = stream.readInt();
				player.baseCounterattackRate = stream.readInt();
				player.baseImpertinenceRate = stream.readInt();
				player.baseWeakenArmorRate = stream.readInt();
				player.baseTelesportRate = stream.readInt();
				player.baseHitAgainRate = stream.readInt();
				player.baseVengeanceRate = stream.readInt();
				player.firstSkill = stream.readUTF();
				player.secondSkill = stream.readUTF();
				player.thirdSkill = stream.readUTF();
				player.fourthSkill = stream.readUTF();
				player.fifthSkill = stream.readUTF();
				player.sixthSkill = stream.readUTF();
				player.seventhSkill = stream.readUTF();
				player.eighthSkill = stream.readUTF();
				player.ninthSkill = stream.readUTF();
				player.questId = stream.readInt();
				player.questStep = stream.readInt();
				player.questTitle = stream.readUTF();
				
				//商店列表
				for (int i = 0; i < player.buyList.length; i++)
				{
					player.buyList[i] = new Shop(stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF(), stream.readBoolean(), stream.readBoolean(), stream.readInt(), stream.readInt());
				}
				for (int i = 0; i < player.sellList.length; i++)
				{
					player.sellList[i] = new Shop(stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF(), stream.readBoolean(), stream.readBoolean(), stream.readInt(), stream.readInt());
				}
				
				//主角属性变更
				player.setStrength(stream.readInt());
				player.setEngineering(stream.readInt());
				player.setConstitution(stream.readInt());
				player.setWillpower(stream.readInt());
				player.setTalentParry(stream.readInt());
				player.setTalentDodge(stream.readInt());
				player.setTalentValor(stream.readInt());
				player.setTalentCounter(stream.readInt());
				player.setTalentReckless(stream.readInt());
				player.setTalentArmorBreak(stream.readInt());
				player.setTalentBlink(stream.readInt());
				player.setTalentCombo(stream.readInt());
				player.setTalentRevenge(stream.readInt());
				player.setEnergy(stream.readInt());
				player.setHp(stream.readInt());
				player.level = stream.readInt();
				player.setGold(stream.readInt());
				player.equipWeapon(new Item(stream.readUTF()), this);
				player.equipArmor(new Item(stream.readUTF()), this);
				player.equipShoes(new Item(stream.readUTF()), this);
				player.equipRing(new Item(stream.readUTF()), this);				
				Vector items;
				
				//主角携带列表
				items = player.buffs.items;
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					Item item = new Item(stream.readUTF());
					item.setTime(stream.readLong());
					items.addElement(item);
				}
				items = player.inventory.getList(0);
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					items.addElement(new Item(stream.readUTF(), stream.readInt()));
				}
				items = player.inventory.getList(1);
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					items.addElement(new Item(stream.readUTF(), stream.readInt()));
				}
				items = player.inventory.getList(2);
				for (int i = 0, n = stream.readInt(); i < n; i++)
				{
					items.addElement(new Item(stream.readUTF(), stream.readInt()));
				}
			}
		}
		catch(Throwable e)
		{
			display.reportError(e, "RolePlayingCanvas.load()");
		}
		finally
		{		
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
						
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes two record stores for the slot: a title store with thumbnail, time and map names for
	 * the load screen, and a data store with the full state that loadGame reads back. Each uses
	 * record 1, added on the first save and overwritten later. saveState goes back to 0 in every
	 * case.
	 */
	private void saveGame()
	{
		RecordStore store = null;
		ByteArrayOutputStream stream = null;
		DataOutputStream stream1 = null;		
		
		try
		{	
			//存档缩略图
			int[] pixels = new int [40 * 40];
			int x = playerSprite.x - getViewX() - 20;
			int y = playerSprite.y - getViewY() - 35;					
			
			// 40x40 thumbnail taken around the player, 20 px left of and 35 px above the sprite.
			// The clamp keeps the rectangle inside the screen buffer. Example: player at screen
			// (10, 20) gives x = -10 and y = -15, both clamped to 0.
			offscreen.getRGB(pixels, 0, 40, Math.min(Math.max(0, x), offscreen.getWidth() - 40), Math.min(Math.max(0, y), offscreen.getHeight() - 40), 40, 40);
			// The in-memory slot list is updated too, so the load screen shows this save without
			// reading the store.
			if (Game.saveSlots[saveSlot] == null)
			{
				Game.saveSlots[saveSlot] = new HistoryEntry(saveSlot, pixels, System.currentTimeMillis(), mapName, areaName, tilesetName);
			}
			else
			{
				Game.saveSlots[saveSlot].thumbnail = pixels;
				Game.saveSlots[saveSlot].mapName = mapName;
				Game.saveSlots[saveSlot].areaName = areaName;
				Game.saveSlots[saveSlot].tilesetName = tilesetName;
				Game.saveSlots[saveSlot].setTime(System.currentTimeMillis());
			}
									
			store = RecordStore.openRecordStore("TWOF_TITLE" + saveSlot, true);
			stream = new ByteArrayOutputStream();
			stream1 = new DataOutputStream(stream);
			stream1.writeInt(Game.saveSlots[saveSlot].thumbnail.length);

			for (int i = 0, n = Game.saveSlots[saveSlot].thumbnail.length; i < n; i++)
			{
				stream1.writeInt(Game.saveSlots[saveSlot].thumbnail[i]);
			}
		
			stream1.writeLong(Game.saveSlots[saveSlot].time);
			stream1.writeUTF(Game.saveSlots[saveSlot].mapName);
			stream1.writeUTF(Game.saveSlots[saveSlot].areaName);
			stream1.writeUTF(Game.saveSlots[saveSlot].tilesetName);
						
			// A new store gets its first record, which is record 1; later saves overwrite it.
			byte[] data = stream.toByteArray();						
			
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			
			stream1.close();
			stream.close();
			store.closeRecordStore();
			// Cleared so the finally block does not close them twice.
			stream1 = null;
			stream = null;
			store = null;		
			
			//存档
			store = RecordStore.openRecordStore("TWOF_DATA" + saveSlot, true);
			stream = new ByteArrayOutputStream();
			stream1 = new DataOutputStream(stream);
			
			// The music path is written behind a flag so that no music can be stored.
			if (Music.getPath() != null)
			{
				stream1.writeBoolean(true);
				stream1.writeUTF(Music.getPath());
			}
			else
			{
				stream1.writeBoolean(false);
			}
			
			stream1.writeInt(avatarIndex);
			stream1.writeInt(encounterCounter);
			stream1.writeInt(camX);
			stream1.writeInt(camY);
			stream1.writeBoolean(timeEnabled);
			stream1.writeBoolean(birdsEnabled);
			stream1.writeBoolean(grayMode);		
			stream1.writeBoolean(daytime);
			stream1.writeBoolean(timePaused);
			stream1.writeBoolean(dreamMode);
			stream1.writeBoolean(dayTicker.paused);
			stream1.writeLong(dayTicker.duration);
			stream1.writeLong(dayTicker.remaining());
			stream1.writeInt(playerSprite.x);
			stream1.writeInt(playerSprite.y);
			stream1.writeInt(playerSprite.state);
			stream1.writeInt(playerSprite.direction);
			stream1.writeInt(targetX);
			stream1.writeInt(targetY);
			
			if (guideText != null)
			{
				stream1.writeBoolean(true);
				stream1.writeUTF(guideText);
			}
			else
			{
				stream1.writeBoolean(false);
			}

			//变量控制
			String[] names = variables.getNames();
			
			stream1.writeInt(names.length);
			for (int i = 0; i < names.length; i++)
			{
				stream1.writeUTF(names[i]);
				stream1.writeLong(variables.eval(names[i]));
			}
			
			//NPC资源
			for (int i = 0; i < npcAtlases.length; i++) 
			{
				// One flag per NPC id, read back by loadGame to reload the same NPC resources.
				stream1.writeBoolean(npcAtlases[i] != null);
			}
			
			//NPC列表
			for (int i = 0; i < npcs.length; i++)
			{
				if (npcs[i] != null)
				{						
					stream1.writeBoolean(true);
					stream1.writeInt(npcs[i].x);
					stream1.writeInt(npcs[i].y);
					stream1.writeInt(npcs[i].id);
					stream1.writeBoolean(npcs[i].horizontal);
					stream1.writeBoolean(npcs[i].vertical);
					
					// The animation name is written only when the NPC's atlas is loaded, matching
					// the test in loadGame.
					if (npcAtlases[i] != null)
					{
						stream1.writeUTF(npcs[i].animation.name);
					}
					
					stream1.writeInt(npcs[i].aiTimer);
					stream1.writeInt(npcs[i].aiDelay);
					stream1.writeInt(npcs[i].velocity);
					stream1.writeInt(npcs[i].aiDirection);
					stream1.writeInt(npcs[i].randomicity);
					stream1.writeInt(npcs[i].talkCount);
					stream1.writeInt(npcs[i].talkIndex);
					stream1.writeInt(npcs[i].nodeIndex);
					stream1.writeInt(npcs[i].regionIndex);				
					stream1.writeBoolean(npcs[i].aiRun);
					stream1.writeBoolean(npcs[i].ignoreEvent);
					stream1.writeBoolean(npcs[i].aiActive);
					stream1.writeBoolean(npcs[i].reversed);
					stream1.writeBoolean(npcs[i].talking);
					stream1.writeInt(npcs[i].regions.size());
					
					for (int j = 0, n = npcs[i].regions.size(); j < n; j++)
					{
						int[] region = (int[])npcs[i].regions.elementAt(j);
						stream1.writeInt(region[0]);
						stream1.writeInt(region[1]);
						stream1.writeInt(region[2]);
						stream1.writeInt(region[3]);
					}
					
					stream1.writeInt(npcs[i].nodes.size());
					for (int j = 0, n = npcs[i].nodes.size(); j < n; j++)
					{
						int[] node = (int[])npcs[i].nodes.elementAt(j);
						stream1.writeInt(node[0]);
						stream1.writeInt(node[1]);
					}
				}
				else
				{
					stream1.writeBoolean(false);
				}						
			}
			
			//NPC实体
			stream1.writeInt(npcList.size());
			for (int i = 0, n  = npcList.size(); i < n; i++)
			{
				stream1.writeInt(((Npc)npcList.elementAt(i)).id);
			}
			
			//符文
			stream1.writeInt(runeList.size());
			for (int i = 0, n  = runeList.size(); i < n; i++)
			{
				Rune rune = (Rune)runeList.elementAt(i);
				
				stream1.writeUTF(rune.animation.name);
				stream1.writeInt(rune.x);
				stream1.writeInt(rune.y);
				stream1.writeInt(rune.group);
			}
				
			//矿石
			stream1.writeInt(oreList.size());
			for (int i = 0, n = oreList.size(); i < n; i++)
			{
				Ore ore = (Ore)oreList.elementAt(i);
				
				stream1.writeUTF(ore.animation.name);
				stream1.writeInt(ore.x);
				stream1.writeInt(ore.y);
				stream1.writeBoolean(ore.collected);
			}
			
			//场景阻挡
			stream1.writeInt(blockList.size());
			for (int i = 0, n = blockList.size(); i < n; i++)
			{
				Guard guard = (Guard)blockList.elementAt(i);
				
				stream1.writeUTF(guard.animation.name);
				stream1.writeInt(guard.x);
				stream1.writeInt(guard.y);
				// Saved in the slot of the Guard constructor's boolean argument.
				stream1.writeBoolean(guard.isRaised());
				stream1.writeInt(guard.originX);
				stream1.writeInt(guard.originY);
				stream1.writeBoolean(guard.pushable);
				stream1.writeBoolean(guard.pushed);
				stream1.writeBoolean(guard.locked);
				stream1.writeInt(guard.animation.getFrameIndex());
			}
		
			//遮罩区域
			stream1.writeInt(masks.size());
			for (int i = 0, n = masks.size(); i < n; i++)
			{
				Mask mask = (Mask)masks.elementAt(i);
				
				stream1.writeInt(mask.x);
				stream1.writeInt(mask.y);
				stream1.writeInt(mask.width);
				stream1.writeInt(mask.height);
				stream1.writeBoolean(mask.enabled);
			}
			
			//主角属性
			stream1.writeInt(player.firstTalent);
			stream1.writeInt(player.secondTalent);
			stream1.writeInt(player.thirdTalent);
			stream1.writeInt(player.baseMaxHp);
			stream1.writeInt(player.baseMaxEn);
			stream1.writeInt(player.baseEr);
			stream1.writeInt(player.baseAttack);
			stream1.writeInt(player.baseDefense);
			stream1.writeInt(player.baseParry);
			stream1.writeInt(player.baseDodge);
			stream1.writeInt(player.baseCrt);
			stream1.writeInt(player.baseBdr);
			stream1.writeInt(player.baseParryRate);
			stream1.writeInt(player.baseJinkRate);
			stream1.writeInt(player.baseValorRate);
			stream1.writeInt(player.baseCounterattackRate);
			stream1.writeInt(player.baseImpertinenceRate);
			stream1.writeInt(player.baseWeakenArmorRate);
			stream1.writeInt(player.baseTelesportRate);
			stream1.writeInt(player.baseHitAgainRate);
			stream1.writeInt(player.baseVengeanceRate);
			stream1.writeUTF(player.firstSkill);
			stream1.writeUTF(player.secondSkill);
			stream1.writeUTF(player.thirdSkill);
			stream1.writeUTF(player.fourthSkill);
			stream1.writeUTF(player.fifthSkill);
			stream1.writeUTF(player.sixthSkill);
			stream1.writeUTF(player.seventhSkill);
			stream1.writeUTF(player.eighthSkill);
			stream1.writeUTF(player.ninthSkill);
			stream1.writeInt(player.questId);
			stream1.writeInt(player.questStep);
			stream1.writeUTF(player.questTitle);
			
			//商店列表
			for (int i = 0; i < player.buyList.length; i++)
			{
				stream1.writeUTF(player.buyList[i].name);
				stream1.writeUTF(player.buyList[i].description);
				stream1.writeInt(player.buyList[i].price);
				stream1.writeInt(player.buyList[i].stock);
				stream1.writeUTF(player.buyList[i].icon);				
				stream1.writeUTF(player.buyList[i].script);
				stream1.writeBoolean(player.buyList[i].sold);
				stream1.writeBoolean(player.buyList[i].visible);
				stream1.writeInt(player.buyList[i].minLevel);
				stream1.writeInt(player.buyList[i].maxLevel);
			}
			for (int i = 0; i < player.sellList.length; i++)
			{
				stream1.writeUTF(player.sellList[i].name);
				stream1.writeUTF(player.sellList[i].description);
				stream1.writeInt(player.sellList[i].price);
				stream1.writeInt(player.sellList[i].stock);
				stream1.writeUTF(player.sellList[i].icon);				
				stream1.writeUTF(player.sellList[i].script);
				stream1.writeBoolean(player.sellList[i].sold);
				stream1.writeBoolean(player.sellList[i].visible);
				stream1.writeInt(player.sellList[i].minLevel);
				stream1.writeInt(player.sellList[i].maxLevel);
			}	
			
			//主角属性变更
			stream1.writeInt(player.strength);
			stream1.writeInt(player.engineering);
			stream1.writeInt(player.constitution);
			stream1.writeInt(player.willpower);
			stream1.writeInt(player.talentParry);
			stream1.writeInt(player.talentDodge);
			stream1.writeInt(player.talentValor);
			stream1.writeInt(player.talentCounter);
			stream1.writeInt(player.talentReckless);
			stream1.writeInt(player.talentArmorBreak);
			stream1.writeInt(player.talentBlink);
			stream1.writeInt(player.talentCombo);
			stream1.writeInt(player.talentRevenge);
			stream1.writeInt(player.energy);
			stream1.writeInt(player.hp);
			stream1.writeInt(player.level);
			stream1.writeInt(player.gold);
			stream1.writeUTF(player.weapon.name);
			stream1.writeUTF(player.armor.name);
			stream1.writeUTF(player.shoes.name);
			stream1.writeUTF(player.ring.name);
				
			Vector items;
			
			//主角携带列表
			items = player.buffs.items;
			stream1.writeInt(items.size());
			for (int i = 0, n = items.size(); i < n; i++)
			{
				Item item = (Item)items.elementAt(i);
				stream1.writeUTF(item.name);
				stream1.writeLong(item.getTime());
			}
			
			items = player.inventory.getList(0);
			stream1.writeInt(items.size());
			for (int i = 0, n = items.size(); i < n; i++)
			{
				Item item = (Item)items.elementAt(i);
				stream1.writeUTF(item.name);
				stream1.writeInt(item.count);
			}
			
			items = player.inventory.getList(1);
			stream1.writeInt(items.size());
			for (int i = 0, n = items.size(); i < n; i++)
			{
				Item item = (Item)items.elementAt(i);
				stream1.writeUTF(item.name);
				stream1.writeInt(item.count);
			}
				
			items = player.inventory.getList(2);
			stream1.writeInt(items.size());
			for (int i = 0, n = items.size(); i < n; i++)
			{
				Item item = (Item)items.elementAt(i);
				stream1.writeUTF(item.name);
				stream1.writeInt(item.count);
			}
						
			data = stream.toByteArray();
			
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (Throwable e)
		{
			display.reportError(e, "RolePlayingCanvas.save()");
		}
		finally
		{
			if (stream1 != null)
			{
				try
				{
					stream1.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Resets the request even after a failure, so the game does not stay in the saving
			// state.
			saveState = 0;
		}
	}
	
	/**
	 * Reports whether fee mark 0 is set.
	 */
	public static boolean isEnhanceActive()
	{
		return Game.isFeeMarked(0);
	}
	
	/**
	 * Called with a block; each squirrel overlapping it starts running if the block is raised and
	 * guards otherwise. A null block does nothing.
	 */
	public final void checkSquirrelVisibility(Guard guard)
	{
		Squirrel squirrel;
		
		if (guard != null)
		{
			for (int i = 0, n = squirrelList.size(); i < n; i++)
			{
				squirrel = (Squirrel)squirrelList.elementAt(i);
				
				if (guard.intersects(squirrel, true, null))
				{
					if (guard.isRaised())
					{
						squirrel.startRunning();
					}
					else
					{
						squirrel.guard();
					}
				}
			}
		}
	}
	
	/**
	 * Resets every NPC ever created, on any map.
	 */
	private void resetNpcs()
	{
		for (int i = 0; i < npcs.length; i++) 
		{
			if (npcs[i] != null) npcs[i].reset();
		}
	}
	
	/**
	 * Returns true when every condition holds; blank entries are ignored, so an empty list passes.
	 * An unknown condition fails. Entries are trimmed in place in the caller's array. Numeric
	 * arguments are variable expressions. eventMarked fails only on a value of 0 and !eventMarked
	 * only on 1. NPC conditions index npcs by the evaluated id.
	 */
	public final boolean checkConditions(String[] conditions)
	{
		for (int i = 0; i < conditions.length; i++)
		{
			conditions[i] = conditions[i].trim();
							
			if (conditions[i].length() > 0)
			{
				// Passes only after the encounter counter has counted down to 0.
				if (conditions[i].equals("encounter()"))
				{
					if (encounterCounter > 0) return false;						
				}					
				else if (conditions[i].equals("player.dir==up"))
				{
					if (playerSprite.direction != 1) return false;
				}
				else if (conditions[i].equals("player.dir==down"))
				{
					if (playerSprite.direction != 2) return false;
				}
				else if (conditions[i].equals("player.dir==left"))
				{
					if (playerSprite.direction != 4) return false;
				}
				else if (conditions[i].equals("player.dir==right"))
				{
					if (playerSprite.direction != 8) return false;
				}
				else if (conditions[i].equals("time==day"))
				{
					if (!daytime) return false;
				}
				else if (conditions[i].equals("time==night"))
				{
					if (daytime) return false;
				}
				else if (conditions[i].equals("time==midday"))
				{
					// Time phases split each day and night at 30% remaining. Day of 60000 with
					// 20000 left gives 33, so midday passes and nightfall fails.
					if (!daytime || (dayTicker.remaining() * 100L / dayTicker.duration) <= 30L) return false;
				}
				else if (conditions[i].equals("time==nightfall"))
				{
					if (!daytime || (dayTicker.remaining() * 100L / dayTicker.duration) > 30L) return false;
				}
				else if (conditions[i].equals("time==midnight"))
				{
					if (daytime || (dayTicker.remaining() * 100L / dayTicker.duration) <= 30L) return false;
				}
				else if (conditions[i].equals("time==daybreak"))
				{
					if (daytime || (dayTicker.remaining() * 100L / dayTicker.duration) > 30L) return false;
				}
				else if (conditions[i].startsWith("eventMarked"))
				{
					if (variables.eval("event" + Game.getConditionArgs(conditions[i])[0]) == 0L) return false;
				}
				else if (conditions[i].startsWith("!eventMarked"))
				{
					if (variables.eval("event" + Game.getConditionArgs(conditions[i])[0]) == 1L) return false;
				}
				else if (conditions[i].startsWith("feeMarked"))
				{
					if (!Game.isFeeMarked(Integer.parseInt(Game.getConditionArgs(conditions[i])[0]))) return false;					
				}
				else if (conditions[i].startsWith("!feeMarked"))
				{
					if (Game.isFeeMarked(Integer.parseInt(Game.getConditionArgs(conditions[i])[0]))) return false;					
				}
				else if (conditions[i].startsWith("npc.randomicityIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (npcs[(int)variables.eval(args[0])].randomicity <= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("npc.randomicityIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (npcs[(int)variables.eval(args[0])].randomicity >= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("npc.talkCountIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (npcs[(int)variables.eval(args[0])].talkCount <= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("npc.talkCountIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (npcs[(int)variables.eval(args[0])].talkCount >= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("player.itemCountIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.inventory.count(new Item(args[0])) <= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("player.itemCountIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.inventory.count(new Item(args[0])) >= (int)variables.eval(args[1])) return false;
				}
				else if (conditions[i].startsWith("player.itemExists"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.inventory.count(new Item(args[0])) == 0)
					{
						return false;
					}
				}
				else if (conditions[i].startsWith("player.strIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.strength <= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.strIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.strength >= (int)variables.eval(args[0]))
					{
						return false;
					}
				}
				else if (conditions[i].startsWith("player.engIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.engineering <= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.engIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.engineering >= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.conIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.constitution <= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.conIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.constitution >= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.wilIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.willpower <= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.wilIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.willpower >= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.goldIsGreaterThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.gold <= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.goldIsLesserThan"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (player.gold >= (int)variables.eval(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.weaponIs"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (!player.weapon.name.equals(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.armorIs"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (!player.armor.name.equals(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.shoesIs"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (!player.shoes.name.equals(args[0])) return false;
				}
				else if (conditions[i].startsWith("player.ringIs"))
				{
					String[] args = Game.getConditionArgs(conditions[i]);
					
					if (!player.ring.name.equals(args[0])) return false;
				}
				else return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Runs the script of a map object before it is placed and returns the object to place in its
	 * stead: an Npc, Rune, Guard or Squirrel built from it, the object itself, or null for no
	 * object. element lines choose the replacement; npc, rune and squirrel lines then configure
	 * the one last made. A Sprite result starts at a random animation frame.
	 */
	public final Component applyElement(Component lastObj)
	{
		String command;
		
		if (lastObj.script != null && (command = lastObj.script.trim()).length() > 0)
		{
			// Scripts can read the player position through these variables.
			variables.eval("player.x=" + playerSprite.x);
			variables.eval("player.y=" + playerSprite.y);	
			
			if (command.endsWith(";"))
			{
				command = command.substring(0, command.length() - 1);
			}
			
			Npc lastNpc = null;
			Rune lastRune = null;
			Squirrel lastSquir = null;
			String[] lines = Game.splitLines(command);
			String[] args;
			
			for (int i = 0, n = lines.length; i < n; i++)
				{			
					lines[i] = lines[i].trim();
					command = Game.getCommand(lines[i]);
					args = Game.getArgs(lines[i]);
					
					System.out.println("# " + lines[i]);
					// A line whose conditions fail is skipped; the rest of the script still runs.
					if (!checkConditions(Game.getConditions(lines[i]))) continue;
					
					if (lines[i].startsWith("element"))
					{
						if (command.equals("addToNpc")) //加NPC
						{
							// A restored save supplies its own NPCs, runes and blocks, so these
							// lines yield no object.
							if (saveEntry != null) return null;
							
							int npcId = (int)variables.eval(args[0]);
							NpcConfig npcConfig = loadNpc(npcId);
							
							// An NPC already on this map is reused, so a reload does not add it
							// twice; otherwise the cached Npc is moved here, or a new one built
							// from its config.
							if ((lastNpc = findNpc(npcId)) == null)
							{
								if ((lastNpc = npcs[npcId]) == null)
								{
									lastNpc = new Npc(lastObj.x, lastObj.y, npcId, npcConfig.get("左右移动").equals("是"), npcConfig.get("上下移动").equals("是"));
									lastNpc.host = this;
									lastNpc.atlases = npcAtlases;
									lastNpc.talkZones = npcZones;
									lastNpc.talkTexts = npcTalk;
									lastNpc.setCharacterImages(characterImages);
									lastNpc.animationListener = this;
									npcs[npcId] = lastNpc;
								}
								else
								{
									lastNpc.respawn(lastObj.x, lastObj.y);
								}	
						
								npcList.addElement(lastNpc);
							}							
							
							lastObj = lastNpc;	
						}
						else if (command.equals("changeToRune")) //变成符文
						{
							if (saveEntry != null) return null;
							
							// The rune takes over the object's animation and position; the
							// argument becomes its group for rune.setSequence.
							lastObj = lastRune = new Rune(mapAtlas, ((Sprite)lastObj).animation, lastObj.x, lastObj.y, (int)variables.eval(args[0]));
							runeList.addElement(lastRune);
						}
						else if (command.equals("changeToBlock")) //变成阻挡
						{
							if (saveEntry != null) return null;
							
							Guard guard;
							
							// Reuses the Guard at this line's position in blockList, keeping a
							// block's pushed state through reloads that keep the list.
							if ((guard = findBlock(blockCounter++)) == null)
							{
								guard = new Guard(mapAtlas, ((Sprite)lastObj).animation, this, lastObj.x, lastObj.y, args[0].equals("true"));
								blockList.addElement(guard);										
							}
							
							lastObj = guard;
						}
						else if (command.equals("changeToSquirrel")) //变成松鼠
						{						
							// A squirrel appears with Game.squirrelChance percent odds and not on
							// top of the player or any block.
							if (MathUtil.chance(Game.squirrelChance, 100))
							{
								lastSquir = new Squirrel(mapAtlas, this, lastObj.x, lastObj.y);
								if (playerSprite.intersects(lastSquir, true, null))
								{
									return null;
								}
								else
								{
									for (int i2 = 0, n2 = blockList.size(); i2 < n2; i2++)
									{
										if (((Guard)blockList.elementAt(i2)).intersects(lastSquir, false, null)) return null;
									}
									
									squirrelList.addElement(lastSquir);
									lastObj = lastSquir;
								}
							}
							else
							{
								return null;
							}
						}
						else if (command.equals("remove")) //移除元素
						{
							// Removing an NPC also frees its resources, so loadNpc will read them
							// again if it returns.
							if (lastObj != null)
							{							
								if (lastObj instanceof Npc)
								{
									int npcID = ((Npc)lastObj).id;
									
									npcAtlases[npcID] = null;
									npcPortraitAtlases[npcID] = null;
									npcZones[npcID] = null;
									npcTalk[npcID] = null;
									npcList.removeElement(lastObj);
								}
								else if (lastObj instanceof Squirrel)
								{
									squirrelList.removeElement(lastObj);
								}
								else if (lastObj instanceof Guard)
								{
									blockList.removeElement(lastObj);
								}
								else if (lastObj instanceof Rune)
								{
									runeList.removeElement(lastObj);
								}
							}
							
							return null;
						}
					}
					else if (lines[i].startsWith("npc"))
					{
						// npc, rune and squirrel lines apply only after an element line made that
						// kind of object; otherwise they are skipped.
						if (lastNpc != null)
						{
							if (command.equals("addInitialPosition")) //添加初始位置
							{
								lastNpc.addInitialPosition((int)variables.eval(args[0]), (int)variables.eval(args[1]));
							}
							else if (command.equals("addActivityRegion")) //添加活动区域
							{
								lastNpc.addActivityRegion((int)variables.eval(args[0]), (int)variables.eval(args[1]), (int)variables.eval(args[2]), (int)variables.eval(args[3]));
							}
							else if (command.equals("addNode")) //添加节点
							{
								lastNpc.addNode((int)variables.eval(args[0]), (int)variables.eval(args[1]));
							}
							else if (command.equals("setVelocity")) //设置速度
							{
								lastNpc.velocity = (int)variables.eval(args[0]);
							}
							else if (command.equals("setState")) //设置状态
							{
								if (args[0].equals("walk"))
								{
									lastNpc.setMovement(1);
								}
								else if (args[0].equals("stand"))
								{
									lastNpc.setMovement(0);
								}
								else if (args[0].equals("run"))
								{
									lastNpc.setMovement(2);
								}
							}
							else if (command.equals("setDirection")) //设置方向
							{
								lastNpc.setDirection(Game.parseDirection(args[0]));
							}
							else if (command.equals("setSequence")) //设置动作
							{
								lastNpc.setSequence(args[0]);
							}
							else if (command.equals("setPosition")) //设置位置
							{
								lastNpc.setPosition((int)variables.eval(args[0]), (int)variables.eval(args[1]));
							}
							else if (command.equals("setAiEnabled"))
							{
								if (args[0].equals("true"))
								{
									lastNpc.setAiEnabled(true);
								}
								else
								{
									lastNpc.setAiEnabled(false);
								}								
							}
							else if (command.equals("setAiAction")) //AI走还是跑
							{
								if (args[0].equals("walk"))
								{
									lastNpc.aiRun = false;
								}
								else if (args[0].equals("run"))
								{
									lastNpc.aiRun = true;
								}									
							}
							else if (command.equals("removeNode")) //移除节点
							{
								lastNpc.removeNode();
							}
							else if (command.equals("setIgnoreEvent")) //设置是否忽略事件
							{
								lastNpc.ignoreEvent = args[0].equals("true");
							}	
						}
					}
					else if (lines[i].startsWith("rune"))
					{
						if (lastRune != null)
						{
							if (command.equals("setSequence")) //设置动作
							{
								lastRune.setSequence(args[0]);
							}		
						}
					}
					else if (lines[i].startsWith("squirrel"))
					{
						if (lastSquir != null)
						{
							if (command.equals("addInitialPosition")) //添加初始位置
							{
								lastSquir.addInitialPosition((int)variables.eval(args[0]), (int)variables.eval(args[1]));
							}
							else if (command.equals("addVisibilityRegion"))
							{
								lastSquir.addVisibilityRegion((int)variables.eval(args[0]), (int)variables.eval(args[1]), (int)variables.eval(args[2]), (int)variables.eval(args[3]));
								// A squirrel the player can already overlap yields no object.
								if (playerSprite.intersects(lastSquir, true, null))
								{
									return null;
								}
							}
							else if (command.equals("addEastNode")) //添加节点
							{
								lastSquir.addWaypoint((int)variables.eval(args[0]), (int)variables.eval(args[1]), 0);
							}	
							else if (command.equals("addWestNode")) //添加节点
							{
								lastSquir.addWaypoint((int)variables.eval(args[0]), (int)variables.eval(args[1]), 1);
							}
						}
					}
			}
		}
		
		if (lastObj instanceof Sprite)
		{
			Animation animation;
			
			//随机起始帧
			if ((animation = ((Sprite)lastObj).animation) != null && animation.frames.length > 0)
			{
				// Picks a start frame from 0 to the last, so objects with the same animation do
				// not move in step.
				animation.setFrame(MathUtil.random(1, animation.frames.length) - 1);
			}
		}
		
		return lastObj;
	}	
	
	/**
	 * Runs a script line by line. Between openScriptList and closeScriptList, lines are queued for
	 * updateScriptQueue with their parent, not run now. scriptSkip drops lines until a conditional
	 * openScriptList inside the block passes.
	 */
	public final void runScript(String command, Object parent)
	{
		Npc lastNpc;
		Rune lastRune;
		String[] args;
		String line;
		String[] lines;
		
		if ((command = command.trim()).length() > 0)
		{			
			// The player position variables are set again on each run, and after commands that
			// move the player.
			variables.eval("player.x=" + playerSprite.x);
			variables.eval("player.y=" + playerSprite.y);
			
			if (command.endsWith(";"))
			{
				command = command.substring(0, command.length() - 1);
			}				
			
			lines = Game.splitLines(command);
					
			for (int i = 0, n = lines.length; i < n; i++)
			{
				boolean pause = false;
				
				line = lines[i] = lines[i].trim();
				command = Game.getCommand(line);
				
				if (line.startsWith("script"))
				{
					// openScriptList starts queueing and is itself kept out of the queue; it still
					// runs below, so its conditions decide whether queueing starts at once.
					if (command.equals("openScriptList"))
					{
						scriptBlocking = true;
						scriptSkip = true;
						pause = true;
					}
					else if (command.equals("closeScriptList"))
					{
						// closeScriptList ends the block unconditionally and is not queued.
						System.out.println(line);
						scriptBlocking = false;
						scriptSkip = false;
						continue;
					}
				}
				
				// Queued lines stop time and buffs at once, since the queue will run as a
				// cutscene.
				if (scriptBlocking && !pause)
				{
					if (!scriptSkip)
					{				
						System.out.println("<< " + line);
						scriptQueue.addElement(new Object[]{line, parent});
						player.buffs.pause();
						dayTicker.pause();
					}
				}
				else
				{					
					args = Game.getArgs(line);					
					System.out.println(line);
					
					// Conditions are checked when a line runs, not when it is queued.
					if (!checkConditions(Game.getConditions(line))) continue;	
			
					if (line.startsWith("door"))
					{
						if (command.equals("open")) //门打开
						{
							// Door commands need a Sprite parent and give it a fresh copy of the
							// open or closed animation.
							if (parent instanceof Sprite)
							{
								((Sprite)parent).setAnimation(mapAtlas.findSprite("door_open").copy());
							}
						}	
						else if (command.equals("close")) //门关闭
						{
							if (parent instanceof Sprite)
							{
								((Sprite)parent).setAnimation(mapAtlas.findSprite("door_close").copy());
							}
						}
					}
					else if (line.startsWith("world"))
					{
						if (command.equals("addMask")) //添加遮罩
						{
							int xPos = (int)variables.eval(args[0]);
							int yPos = (int)variables.eval(args[1]);
							int width = (int)variables.eval(args[2]);
							int height = (int)variables.eval(args[3]);
							Mask mask;
							boolean added = false;
							
							// A mask with the same rectangle is turned back on instead of added
							// twice.
							for (int i2 = 0, n2 = masks.size(); i2 < n2; i2++)
							{
								if ((mask = (Mask)masks.elementAt(i2)).matches(xPos, yPos, width, height))
								{
									mask.enabled = true;
									added = true;
									break;
								}
							}
							
							if (!added)
							{
								mask = new Mask(xPos, yPos, width, height);
								map.layers[2].add(mask);
								masks.addElement(mask);
							}
						}
						else if (command.equals("removeAllMask"))
						{
							for (int i2 = 0, n2 = masks.size(); i2 < n2; i2++)
							{
								((Mask)masks.elementAt(i2)).enabled = false;
							}
						}
						else if (command.equals("change")) //切换地图
						{
							// Arguments: map, tileset, area, x, y, direction and day, night or
							// anything else to keep the current time.
							enterArea(args[0], args[1], args[2], (int)variables.eval(args[3]), (int)variables.eval(args[4]), Game.parseDirection(args[5]), args[6].equals("day") ? 1 : (args[6].equals("night") ? -1 : 0) );
							// Marks the change as a real area change, so clearArea also clears the
							// NPC, ore and block lists.
							needsReload = true;
						}
						else if (command.equals("fadeOut")) //淡出
						{
							resetHud(false);
						}
						else if (command.equals("distort"))
						{
							if (args[0].equals("weaken")) //弱化视图
							{
								startTransition(1);
							}
							else if (args[0].equals("enhance"))
							{
								startTransition(2);
							}
						}
						else if (command.equals("setTimeEnabled"))
						{
							// Turning time off stops the day clock; turning it on lets update
							// start it on the next idle frame.
							timeEnabled = args[0].equals("true");
							if (!timeEnabled) dayTicker.pause();
						}
						else if (command.equals("setBirdEnabled")) 
						{
							birdsEnabled = args[0].equals("true");
						}
					}
					else if (line.startsWith("player"))
					{
						if (command.equals("moveTo")) //player.moveTo
						{
							runMove = false;
							moveTarget = playerSprite;
							// The third argument set to true makes the scripted move pass false as
							// moveEntity's last argument.
							slowMove = args[2].equals("true");
							moveTargetX = (int)variables.eval(args[0]);
							moveTargetY = (int)variables.eval(args[1]);
						}
						else if (command.equals("runTo")) //player.runTo
						{
							runMove = true;
							moveTarget = playerSprite;
							slowMove = args[2].equals("true");
							moveTargetX = (int)variables.eval(args[0]);
							moveTargetY = (int)variables.eval(args[1]);
						}
						else if (command.equals("move")) //player.move
						{
							// With no arguments the player takes one walking step the way he faces.
							if (args.length == 0)
							{
								moveEntity(playerSprite, playerSprite.direction, Game.walkSpeed, Game.moveTolerance, true);
							}
							else
							{
								moveEntity(playerSprite, Game.parseDirection(args[0]), (int)variables.eval(args[1]), 0, !args[2].equals("true"));
							}
							
							// The new position is both published to scripts and kept for the next
							// player move.
							variables.eval("player.x=" + (pendingX = playerSprite.x));
							variables.eval("player.y=" + (pendingY = playerSprite.y));
						}
						else if (command.equals("takeTheStairs")) //上楼梯
						{
							// Half of the speed for the current state; a standing player gets 0.
							int speed = 0;
							
							switch (playerSprite.state)
							{
								case 1:
									if (playerSprite.isPushing())
									{
										speed = Game.pushSpeed;
									}
									else
									{
										speed = Game.walkSpeed;
									}
									break;
								case 2:
									if (playerSprite.isPushing())
									{
										speed = Game.pushSpeed;
									}
									else
									{
										speed = Game.runSpeed;
									}
									break;
								case 3:
									speed = Game.jumpSpeed;
									break;
							}
											
							playerSprite.startStairs();
							moveEntity(playerSprite, Game.parseDirection(args[0]), speed >> 1, 0, true);
							pendingX = playerSprite.x;
							pendingY = playerSprite.y;
						}
						else if (command.equals("playAnimation"))
						{
							playerSprite.playAnimation(args[0]);
						}
						else if (command.equals("setSequence")) //动画
						{
							// A true second argument passes -1, anything else 1.
							playerSprite.setSequence(args[0], args[1].equals("true") ? -1 : 1);
						}
						else if (command.equals("setState")) //状态
						{
							if (args[0].equals("walk"))
							{
								playerSprite.setState(1, false, true);
							}
							else if (args[0].equals("stand"))
							{
								playerSprite.setState(0, false, true);
							}
							else if (args[0].equals("run"))
							{
								playerSprite.setState(2, false, true);
							}				
						}
						else if (command.equals("setDirection")) //方向
						{
							playerSprite.setDirection(Game.parseDirection(args[0]));
						}
						else if (command.equals("push"))
						{
							// Every block is offered to the push.
							for (int i2 = 0, n2 = blockList.size(); i2 < n2; i2++)
							{
								playerSprite.push((Guard)blockList.elementAt(i2));
							}
						}
						else if (command.equals("setPosition")) //player.setPosition位置
						{
							playerSprite.setPosition((int)variables.eval(args[0]), (int)variables.eval(args[1]));
							variables.eval("player.x=" + playerSprite.x);
							variables.eval("player.y=" + playerSprite.y);
						}
						else if (command.equals("addItem")) //添加物品
						{
							player.inventory.add(new Item(args[0]));
						}
						else if (command.equals("removeItem")) //移除物品
						{
							player.inventory.remove(new Item(args[0]), 1);
						}
						else if (command.equals("addGold")) //添加金币
						{
							player.addGold((int)variables.eval(args[0]));
						}
						else if (command.equals("reduceGold")) //减少金币
						{
							player.setGold(player.gold - (int)variables.eval(args[0]));
						}
						else if (command.equals("setGold")) //设置当前金币
						{
							player.setGold((int)variables.eval(args[0]));							
						}
						else if (command.equals("healing")) //治疗
						{
							player.setHp(player.maxHp);							
						}
						else if (command.equals("setAvatar")) //设置头像编号
						{
							avatarIndex = (int)variables.eval(args[0]);							
						}
						else if (command.equals("addSTR")) //添加力量
						{
							player.setStrength(player.strength + (int)variables.eval(args[0]));
						}
						else if (command.equals("addENG"))
						{
							player.setEngineering(player.engineering + (int)variables.eval(args[0]));
						}
						else if (command.equals("addCON"))
						{
							player.setConstitution(player.constitution + (int)variables.eval(args[0]));
						}
						else if (command.equals("addWIL"))
						{
							player.setWillpower(player.willpower + (int)variables.eval(args[0]));
						}
						else if (command.equals("resetAttributePoint")) //重置属性点
						{
							player.resetAttributePoints();							
						}
						else if (command.equals("resetTalentPoint")) //重置天赋
						{
							// Menu talent slots are cleared along with the talent points.
							menu.slots[4] = -1;
							menu.slots[5] = -1;
							menu.slots[6] = -1;
							player.resetTalentPoints();							
						}
						else if (command.equals("levelup")) //升级
						{
							player.levelUp();
						}
					}
					else if (line.startsWith("npc"))
					{
						// reverse with only one argument flips the parent NPC; with more, the
						// first argument picks an NPC.
						if (command.equals("reverse") && args.length == 1) //翻转
						{
							if (parent instanceof Npc)
							{
								((Npc)parent).setReversed(args[0].equals("true"));
							}
						}
						else if ((lastNpc = findNpc((int)variables.eval(args[0]))) != null)
						{							
							// All other npc commands take an NPC id first; an NPC not on this map
							// makes the line do nothing.
							if (command.equals("moveTo")) //走到
							{
								runMove = false;
								moveTarget = lastNpc;
								moveTargetX = (int)variables.eval(args[1]);
								moveTargetY = (int)variables.eval(args[2]);
								npcMoveSpeed = (int)variables.eval(args[3]);
							}
							else if (command.equals("runTo")) //跑到
							{
								runMove = true;
								moveTarget = lastNpc;
								moveTargetX = (int)variables.eval(args[1]);
								moveTargetY = (int)variables.eval(args[2]);
								npcMoveSpeed = (int)variables.eval(args[3]);
							}
							else if (command.equals("setState")) //状态
							{
								if (args[1].equals("walk"))
								{
									lastNpc.setMovement(1);
								}
								else if (args[1].equals("stand"))
								{
									lastNpc.setMovement(0);
								}
								else if (args[1].equals("run"))
								{
									lastNpc.setMovement(2);
								}
							}
							else if (command.equals("setDirection")) //方向
							{
								lastNpc.setDirection(Game.parseDirection(args[1]));
							}
							else if (command.equals("setPosition")) //位置
							{
								lastNpc.setPosition((int)variables.eval(args[1]), (int)variables.eval(args[2]));
							}
							else if (command.equals("setSequence")) //动画
							{
								lastNpc.setSequence(args[1]);
							}
							else if (command.equals("setAiEnabled")) //Ai使能
							{
								if (args[1].equals("true"))
								{
									lastNpc.setAiEnabled(true);
								}
								else
								{
									lastNpc.setAiEnabled(false);
								}								
							}
							else if (command.equals("setAiAction")) //AI走还是跑
							{
								if (args[1].equals("walk"))
								{
									lastNpc.aiRun = false;
								}
								else if (args[1].equals("run"))
								{
									lastNpc.aiRun = true;
								}									
							}
							else if (command.equals("reverse"))
							{
								lastNpc.setReversed(args[1].equals("true"));
							}
							else if (command.equals("setIgnoreEvent")) //设置是否忽略事件
							{
								lastNpc.ignoreEvent = args[1].equals("true");
							}
						}	
					}
					else if (line.startsWith("squirrel"))
					{
						if (command.equals("guard") && parent instanceof Squirrel)
						{
							((Squirrel)parent).guard();
						}	
					}
					else if (line.startsWith("item"))
					{
						if (parent instanceof Item)
						{
							if (command.equals("remove")) //移除物品
							{
								Item lastItem;
								
								// An item with more than one count loses one in place; the last
								// one is taken out of the inventory.
								if ((lastItem = (Item)parent).count > 1)
								{
									lastItem.count--;
								}
								else
								{
									player.inventory.remove(lastItem, 1);
								}								
							}
							else if (command.equals("setHpAdj"))
							{
								((Item)parent).hpAdj = (int)variables.eval(args[0]);								
							}
							else if (command.equals("setEnAdj"))
							{
								((Item)parent).enAdj = (int)variables.eval(args[0]);
							}
							else if (command.equals("setErAdj"))
							{
								((Item)parent).erAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setAtkAdj"))
							{
								((Item)parent).atkAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setDefAdj"))
							{
								((Item)parent).defAdj = (int)variables.eval(args[0]);								
							}		
							else if (command.equals("setPryAdj"))
							{
								((Item)parent).pryAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setDdgAdj"))
							{
								((Item)parent).ddgAdj = (int)variables.eval(args[0]);								
							}
							else if (command.equals("setCrtAdj"))
							{
								((Item)parent).crtAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setBdrAdj"))
							{
								((Item)parent).bdrAdj = (int)variables.eval(args[0]);								
							}			
							else if (command.equals("setParryRateAdj"))
							{
								((Item)parent).parryRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setJinkRateAdj"))
							{
								((Item)parent).jinkRateAdj = (int)variables.eval(args[0]);								
							}
							else if (command.equals("setJinkRateAdj"))
							{
								((Item)parent).jinkRateAdj = (int)variables.eval(args[0]);								
							}
							else if (command.equals("setValorRateAdj"))
							{
								((Item)parent).valorRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setCounterattackRateAdj"))
							{
								((Item)parent).counterattackRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setImpertinenceRateAdj"))
							{
								((Item)parent).impertinenceRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setWeakenArmorRateAdj"))
							{
								((Item)parent).weakenArmorRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setTelesportRateAdj"))
							{
								((Item)parent).telesportRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setHitAgainRateAdj"))
							{
								((Item)parent).hitAgainRateAdj = (int)variables.eval(args[0]);								
							}	
							else if (command.equals("setVengeanceRateAdj"))
							{
								((Item)parent).vengeanceRateAdj = (int)variables.eval(args[0]);								
							}			
						}
					}
					else if (line.startsWith("user"))
					{
						if (command.equals("addHP")) //加血
						{
							player.setHp(player.hp + (int)variables.eval(args[0]));
						}
					}
					else if (line.startsWith("rune"))
					{
						if (command.equals("setSequence"))
						{
							// With more than one argument, every rune in the group gets the
							// sequence; with one, only the parent rune.
							if (args.length != 1)
							{
								int group = (int)variables.eval(args[0]);
								
								for (int i2 = 0, n2 = runeList.size(); i2 < n2; i2++)
								{
									if ((lastRune = (Rune)runeList.elementAt(i2)).group == group)
									{
										lastRune.setSequence(args[1]);
									}
								}
								
								continue;
							}
							
							if (parent instanceof Rune)
							{
								((Rune)parent).setSequence(args[0]);
							}
						}
					}
					else if (line.startsWith("ore"))
					{
						if (command.equals("collect") && parent instanceof Ore)
						{
							((Ore)parent).collect(player);
						}
					}
					else if (line.startsWith("camera"))
					{						
						// Focusing snaps the camera at once and cancels a running camera move.
						if (command.equals("setFocusOnPlayer")) //镜头对准player
						{
							cameraTarget = playerSprite;
							camX = cameraTarget.x;
							camY = cameraTarget.y;
							camTargetX = -1;
							camTargetY = -1;
						}
						else if (command.equals("setFocusOnNpc")) //镜头对准npc
						{
							if ((lastNpc = findNpc((int)variables.eval(args[0]))) != null)
							{
								cameraTarget = lastNpc;
								camX = cameraTarget.x;
								camY = cameraTarget.y;
								camTargetX = -1;
								camTargetY = -1;
							}
						}
						else if (command.equals("setPosition"))
						{
							// A fixed position detaches the camera from any actor until a focus
							// command.
							cameraTarget = null;
							camX = (int)variables.eval(args[0]);
							camY = (int)variables.eval(args[1]);
							camTargetX = -1;
							camTargetY = -1;
						}
						else if (command.equals("moveTo"))
						{
							// The camera then glides to the point at the given speed; see
							// updateCamera.
							cameraTarget = null;
							camTargetX = (int)variables.eval(args[0]);
							camTargetY = (int)variables.eval(args[1]);
							camSpeed = (int)variables.eval(args[2]);
						}
					}
					else if (line.startsWith("dialogBox"))
					{
						if (command.equals("setText"))
						{
							textBox.setText(args[0]);
						}
						else if (command.equals("setType")) //展开方式
						{
							textBox.alignRight = args[0].equals("type_right");
						}
						else if (command.equals("showDialog")) //展开对话
						{
							playerSprite.setState(0, false, false);
							textBox.setOpen(true);
							player.buffs.pause();
							dayTicker.pause();
						}
						else if (command.equals("hideDialog")) //隐藏对话
						{
							textBox.setOpen(false);
						}
						else if (command.equals("showPlayerPortrait"))
						{
							// Showing a portrait stops time and buffs like showing the dialog.
							textBox.portrait = portraitAtlas.findSprite(args[0]);
							
							textBox.portraitVisible = true;
							player.buffs.pause();
							dayTicker.pause();
						}
						else if (command.equals("showNpcPortrait"))
						{
							// The NPC id indexes npcPortraitAtlases directly, so that NPC's
							// portrait atlas must be loaded.
							textBox.portrait = npcPortraitAtlases[(int)variables.eval(args[0])].findSprite(args[1]);
							textBox.portraitVisible = true;
							player.buffs.pause();
							dayTicker.pause();
						}
						else if (command.equals("hidePortrait"))
						{
							textBox.portraitVisible = false;
						}
					}
					else if (line.startsWith("time"))
					{
						if (command.equals("start")) //昼夜循环
						{
							timePaused = false;
						}
						else if (command.equals("pause")) //昼夜循环
						{
							timePaused = true;
							dayTicker.pause();
						}
						else if (command.equals("setTime")) //昼夜循环
						{
							// Setting the time reloads the same map at the player's position in
							// the chosen phase.
							if (args[0].equals("day"))
							{
								enterArea(mapName, tilesetName, areaName, playerSprite.x, playerSprite.y, -1, 1);
								resetNpcs();
							}
							else if (args[0].equals("night"))
							{
								enterArea(mapName, tilesetName, areaName, playerSprite.x, playerSprite.y, -1, -1);
								resetNpcs();
							}
						}
					}
					else if (line.startsWith("guide"))
					{
						if (command.equals("setText"))
						{
							// A blank guide text is stored as null, which hides the guide icon and
							// disables the guide key.
							if ((guideText = args[0]) != null && guideText.trim().length() == 0) guideText = null;
							menu.startIconAnim();
						}
						else if (command.equals("setTarget"))
						{
							targetX = (int)variables.eval(args[0]);
							targetY = (int)variables.eval(args[1]);
						}
					}
					else if (line.startsWith("script"))
					{
						if (command.equals("load"))
						{
							try
							{
								scriptCache.put(args[0], new TextTable("/str/" + args[0] + ".str"));
							}
							catch (IOException e)
							{
								display.reportError(e, "RolePlayingCanvas.runScript(script,host)");
							}
						}
						else if (command.equals("include")) //加载脚本
						{
							try
							{
								Object scriptTable;
								
								// A loaded script table is used if there is one; otherwise the
								// entry is read straight from its file. The included script runs
								// at once with the same parent.
								if ((scriptTable = scriptCache.get(args[0])) == null)
								{
									runScript(TextTable.readEntry("/str/" + args[0] + ".str", (int)variables.eval(args[1])), parent);
								}
								else
								{
									runScript(((TextTable)scriptTable).get((int)variables.eval(args[1])), parent);
								}
							}
							catch (IOException e)
							{
								display.reportError(e, "RolePlayingCanvas.runScript(script,host)");
							}
						}
						else if (command.equals("openScriptList")) //加入脚本队列
						{
							// A conditional openScriptList whose conditions passed stops dropping
							// lines, so the rest of the block is queued.
							scriptSkip = false;
						}
					}
					else if (line.startsWith("game"))
					{
						if (command.equals("markEvent")) //标记事件
						{
							// Events are script variables named event followed by the number;
							// checkConditions reads them back.
							variables.eval("event" + args[0] + "=1");
						}
						else if (command.equals("unmarkEvent")) //去除事件
						{
							variables.eval("event" + args[0] + "=0");
						}
						else if (command.equals("fightWith")) //开启战斗
						{
							// A fight starts only when the hud is free; the hud transition then
							// leads to onTransitionEnd, which builds the Stage. Arguments are kept
							// for that step.
							if (hud.isIdle() || hud.type == 2)
							{
								inFight = true;
								fightArgs = args;
								playerSprite.setState(0, false, true);
								encounterCounter = MathUtil.random(80, 120);
								resetHud(true);
							}
						}
						else if (command.equals("branch")) //分支
						{
							player.buffs.pause();
							dayTicker.pause();
							birdTicker.pause();
							
							try
							{
								// Opens a two-choice dialog whose choice scripts are read from
								// files now; read errors only print a trace.
								menu.openConfirm(args[0], TextTable.readEntry("/str/" + args[1] + ".str", (int)variables.eval(args[2])), args[3], TextTable.readEntry("/str/" + args[4] + ".str", (int)variables.eval(args[5])));
							}
							catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						else if (command.equals("gray"))
						{
							grayMode = args[0].equals("true");
						}
						else if (command.equals("end"))
						{
							Music.stop();
							Music.load(null);
							display.setScene(new GameScreen(1));
						}
						else if (command.equals("luckyDraw"))
						{					
							// Adds a random item and shows its name for 1000.
							Item prize = Item.randomItem();
							
							player.inventory.add(prize);
							infoText = "获得" + prize.name;
							infoTicker.duration = 1000L;
							infoTicker.reset();
							infoTicker.start();
						}
					}
					else if (line.startsWith("midi"))
					{
						if (command.equals("play")) //播放midi
						{
							// Music changes wait for the hud in the same way as fights.
							if (hud.isIdle() || hud.type == 2)
							{
								Music.stop();
								Music.load(null);
								Music.setLoopCount((int)variables.eval(args[1]));
								Music.load("/mid/" + args[0] + ".mid");
								Music.play();
							}
						}
						else if (command.equals("stop")) //停止midi
						{
							Music.stop();
							Music.load(null);
						}
					}
					else if (line.startsWith("system"))
					{
						if (command.equals("showInfo")) //显示信息
						{
							// The second argument is an expression for how long the message stays.
							infoText = args[0];
							infoTicker.duration = variables.eval(args[1]);
							infoTicker.reset();
							infoTicker.start();
						}
						else if (command.equals("showBlackMargin")) //显示黑框
						{
							playerSprite.setState(0, false, false);
							// The argument is the animate flag of setBlackMargin; the player
							// stands still while bars appear.
							setBlackMargin(true, args[0].equals("true"));
						}
						else if (command.equals("hideBlackMargin")) //隐藏黑框
						{
							setBlackMargin(false, args[0].equals("true"));
						}
						else if (command.equals("trade"))
						{
							// Opens a shop offering one of each item named in the argument.
							String[] itemNames = MathUtil.split(args[0], "|"); //道具名称以|分割
							Inventory buyBox = new Inventory();
							
							for (int i2 = 0; i2 < itemNames.length; i2++) buyBox.add(new Item(itemNames[i2]));
							player.buffs.pause();
							dayTicker.pause();
							birdTicker.pause();
							menu.openShop(buyBox, true);
						}
						else if (command.equals("returnToMainMenu")) //返回主菜单
						{
							Music.stop();
							Music.load(null);
							display.setScene(new GameScreen(0));
						}
						else if (command.equals("hideMenu"))
						{
							menu.menuVisible = false;
							menu.messageOpen = false;
							menu.tradeVisible = false;
						}
						else if (command.equals("markFee")) //标记费用
						{
							Game.markFee(Integer.parseInt(args[0]));
						}			
						else if (command.equals("unmarkFee")) //取消标记费用
						{
							Game.unmarkFee(Integer.parseInt(args[0]));
						}							
					}
				}
			}
		}
	}
	
	public final void onLoop(Animation animation) {}
	
	public final void onComplete() {}
	
	/**
	 * Called when a hud transition ends. In a fight it frees the images and hands the display to a
	 * battle Stage; otherwise it clears the old area and sets this scene again for the next load.
	 */
	public final void onTransitionEnd()
	{
		if (inFight)
		{
			// Five arguments mean a plain fight whose music comes from argument 3; otherwise
			// argument 3 goes to the Stage as is and arguments 4 and 5 pick its script.
			if (fightArgs.length == 5) //随机战斗
			{
				Music.stop();
				Music.load(null);
				unloadImages();
				// In dream mode the Stage gets null instead of this canvas.
				display.setScene(new Stage(dreamMode ? null : this, fightArgs[0], fightArgs[1], fightArgs[2], daytime, null, "midi.play(" + fightArgs[3] + ",-1);", (int)variables.eval(fightArgs[4]), avatarIndex, player));
			}
			else //事件战斗
			{
				String script;
				
				try
				{
					Object scriptTable;
					
					// The fight script comes from the loaded table when there is one, else from
					// its file.
					if ((scriptTable = scriptCache.get(fightArgs[4])) == null)
					{
						script = TextTable.readEntry("/str/" + fightArgs[4] + ".str", (int)variables.eval(fightArgs[5]));
					}
					else
					{
						script = ((TextTable)scriptTable).get((int)variables.eval(fightArgs[5]));
					}
					
					Music.stop();
					Music.load(null);
					unloadImages();
					display.setScene(new Stage(dreamMode ? null : this, fightArgs[0], fightArgs[1], fightArgs[2], daytime, fightArgs[3], script, (int)variables.eval(fightArgs[6]), avatarIndex, player));
				}
				catch (IOException e)
				{
					display.reportError(e, "RolePlayingCanvas.runScript(script,host)");
				}
			}				
		}
		else
		{
			// Outside indoor areas, a phase with less than 10000 left is switched now, so daytime
			// already holds the next phase when the area's atlas and palettes are picked again.
			if (!areaName.equals("indoor") && dayTicker.remaining() < 10000L) //调整昼夜
			{
				daytime = !daytime;
				dayTicker.duration = daytime ? Game.dayDuration : Game.nightDuration;
				dayTicker.reset();
				resetNpcs();
			}
			
			Music.stop();
			Music.load(null);
			birdTicker.reset();
			// The old area is cleared before the scene is set again.
			clearArea();
			display.setScene(this);
		}
	}
	
	/**
	 * Swaps character image 1 for the avatar image when sprites draw: avatarIndex 2 draws
	 * characterImages[3] instead.
	 */
	public final void drawRegion(Graphics graphics, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
	{
		//替换为当前头像
		if (image == characterImages[1])
		{
			image = characterImages[avatarIndex + 1];
		}				
		
		Display.drawRegion(graphics, image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
	}
	
	public final void lockDisplay()
	{
		display.lock();
	}
	
	public final void unlockDisplay()
	{
		display.unlock();
	}	
	
	/**
	 * Freezes time, buffs and birds, stops the music and waits for the continue key in
	 * onKeyPressed.
	 */
	public final void pause()
	{
		player.buffs.pause();
		dayTicker.pause();
		birdTicker.pause();
		waitingContinue = true;
		Music.stop();
	}
}
