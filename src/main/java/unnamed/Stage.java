package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle scene: the hero (Player2, stats from the map's Player) against up to three
 * enemies from /str/enemy.str. Left/right pick the target, fire attacks; then every living enemy
 * strikes back. Won: the rewards go to the Player and fire returns to the host map (or to the
 * title in the dream start, where there is no host). Lost: fire opens GameScreen(1).
 * n is the terrain index (0 grass, 1 forest, 2 sand, 3 stone); avatarIndex picks the hero image.
 */
public final class Stage extends Scene implements Renderer {


	public Player2 activeHero;

	/** Images of /bin/battle.bin: hero avatars first, then the enemies, then the spark. */
	private static final int HERO_IMAGE = 0;
	private static final int AVATAR_COUNT = 4;
	private static final int SPARK_IMAGE = 7;

	private static final int PHASE_INPUT = 0;
	private static final int PHASE_ENEMY = 1;
	private static final int PHASE_WON = 2;
	private static final int PHASE_LOST = 3;

	private static final int[] ENEMY_X = {60, 120, 180};
	private static final int ENEMY_Y = 140;
	private static final int HERO_Y_FROM_BOTTOM = 50;
	private static final int ENEMY_HEIGHT = 40;
	private static final int HERO_HEIGHT = 48;

	private static final int[] DAY_GROUND = {0x58a048, 0x3a6a30, 0xc0a068, 0x808080};
	private static final int[] NIGHT_GROUND = {0x203c20, 0x162a14, 0x4a3e28, 0x303030};

	private static final String[] MESSAGES = {"体力全满！", "战斗胜利！", "战意高涨！"};

	private RolePlayingCanvas host;
	private String[] enemyNames;
	private boolean daytime;
	private String introScript;
	private String script;
	private int terrain;
	private int avatarIndex;
	private Player player;
	private Display display;

	private SpriteAtlas atlas;
	private String[] enemyTable;
	private Image[] images;
	private Image[] heroImages;
	private Entity[] enemies;
	private int[] enemyFlash;
	private int heroFlash;
	private int target;
	private int enemyTurn;
	private int phase;
	private boolean paused;
	/** Set once the combatants are built; update, paint and keys wait for it. */
	private boolean ready;
	private int blink;

	private Vector popups = new Vector();
	private Vector sayQueue = new Vector();
	private String sayText;
	private Ticker sayTicker = new Ticker(1500L);
	private String banner;
	private Ticker bannerTicker = new Ticker(2000L);
	private Ticker waitTicker = new Ticker(500L);
	private String info = "";
	private int rewardExperience;
	private int rewardGold;


	/**
	 * host is the map to return to (null in the dream start). a0..a2 name enemies of
	 * /str/enemy.str; a name that is not in the table leaves the slot empty. introScript is null
	 * for a random battle; otherwise it is run at the start if it holds a command "(…)" and said
	 * as a line of text if not. script runs when the battle shows (midi.play/midi.stop/battle.say).
	 */
	public Stage(RolePlayingCanvas host, String a0, String a1, String a2, boolean daytime, String introScript, String script, int n, int avatarIndex, Player player) {
		this.host = host;
		enemyNames = new String[] {a0, a1, a2};
		this.daytime = daytime;
		this.introScript = introScript;
		this.script = script;
		// Negative terrain values count like positive ones; for example n = -5 gives 5 % 4 = 1,
		// forest.
		terrain = (n < 0 ? -n : n) % DAY_GROUND.length;
		// An avatar index outside 0..3 falls back to the first avatar.
		this.avatarIndex = avatarIndex >= 0 && avatarIndex < AVATAR_COUNT ? avatarIndex : 0;
		this.player = player;
		display = Display.getInstance();
	}

	/**
	 * One step for each index that loadResource handles, 0 to 2.
	 */
	public final int getResourceCount() {
		return 3;
	}

	/**
	 * 0: atlas and enemy table; 1: images; 2: hero and enemies. Returns false after reporting an
	 * error.
	 */
	public final boolean loadResource(int index) {
		try {
			if (index == 0) {
				atlas = SpriteAtlas.load("/ant/battle.ant");
				enemyTable = TextTable.readLines("/str/enemy.str");
			} else if (index == 1) {
				// Images keep their order in the file, so HERO_IMAGE and SPARK_IMAGE index
				// straight into this array.
				images = new Image[BinaryResource.count("/bin/battle.bin")];
				for (int i = 0; i < images.length; i++) {
					byte[] data = BinaryResource.read("/bin/battle.bin", i);
					images[i] = Image.createImage(data, 0, data.length);
				}
				// the hero's images with the chosen avatar in the hero slot
				heroImages = new Image[images.length];
				// The copy lets the hero slot change without changing the image that enemies and
				// popups draw from the same index.
				System.arraycopy(images, 0, heroImages, 0, images.length);
				// If the file has fewer images than the avatar needs, the hero keeps image 0.
				if (HERO_IMAGE + avatarIndex < images.length)
					heroImages[HERO_IMAGE] = images[HERO_IMAGE + avatarIndex];
			} else {
				buildCombatants();
			}
			return true;
		} catch (Throwable e) {
			display.reportError(e, "Stage.loadResource(" + index + ")");
			System.gc();
			return false;
		}
	}

	private void buildCombatants() {
		int w = display.getWidth();
		int h = display.getHeight();
		Player2 hero = new Player2(atlas, this, player, MESSAGES);
		hero.displayName = "你";
		hero.setX(w >> 1);
		hero.setY(h - HERO_Y_FROM_BOTTOM);
		if (hero.upgrades != null)
			for (int i = 0; i < hero.upgrades.length; i++)
				hero.applyUpgrade(i);
		// the battle experience is the map's; the tiers it has reached give their boosts
		hero.experience = Math.min(player.exp, hero.maxExperience);
		for (int i = hero.tiers.length - 1; i >= 0; i--)
			hero.tryUpgrade(i);
		// onEnter runs before the health line below, so whatever health it sets is replaced by the
		// map's value. For example, hp 0 becomes 1, and hp 250 with a maximum of 200 becomes 200.
		hero.onEnter();
		// the hero keeps the map's health, set without the full-health line
		hero.health = Math.max(1, Math.min(player.hp, hero.getMaxHealth()));

		Entity[] enemies = new Entity[enemyNames.length];
		for (int i = 0; i < enemies.length; i++) {
			String[] row = findEnemy(enemyNames[i]);
			if (row != null) {
				// Slot x positions are laid out for a 240-pixel width and scaled; on a 176-wide
				// screen the middle slot sits at 176 * 120 / 240 = 88.
				Entity e = new Entity(atlas, row[1].trim(), (w * ENEMY_X[i]) / 240, ENEMY_Y, this);
				e.displayName = row[0].trim();
				e.vitality = MathUtil.toInt(row[2], 0);
				e.attack = MathUtil.toInt(row[3], 0);
				e.defense = MathUtil.toInt(row[4], 0);
				e.dodgeChance = MathUtil.toInt(row[5], 0);
				e.blockChance = MathUtil.toInt(row[6], 0);
				e.rewardExperience = MathUtil.toInt(row[7], 0);
				e.rewardGold = MathUtil.toInt(row[8], 0);
				e.onEnter();
				enemies[i] = e;
				log("enemy " + i + ": " + e.displayName);
			}
		}
		this.enemies = enemies;
		// enemyFlash shares its indexes with enemies.
		enemyFlash = new int[enemies.length];
		activeHero = hero;
		// ready is set only after enemies, enemyFlash and activeHero are all assigned, because
		// update, paint and the keys read them as soon as it is true.
		ready = true;
		target = 0;
		// This moves the target to the first living slot; with no enemy at all it stays 0.
		nextTarget(1);
	}

	/**
	 * The table row (name, sprite, hp, attack, defense, dodge%, block%, exp, gold) of the enemy
	 * called name, or null.
	 */
	private String[] findEnemy(String name) {
		if (name == null)
			return null;
		name = name.trim();
		for (int i = 0; i < enemyTable.length; i++) {
			String[] row = MathUtil.split(enemyTable[i], "/");
			// Rows with fewer than nine '/'-separated fields never match, so a short row leaves
			// the slot empty.
			if (row.length >= 9 && row[0].trim().equals(name))
				return row;
		}
		return null;
	}

	public final void paintLoadingScreen(Graphics g, int x, int y) {
		int w = display.getWidth();
		int h = display.getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);
		Display.drawText(g, 0, "战斗准备中…", w >> 1, h >> 1, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Runs the start script and the intro, then gives the hero the first turn.
	 */
	public final void onShow() {
		// If loading stopped before step 2, the scene shows only its background.
		if (!ready)
			return;
		// The start script runs first, so its battle.say lines are queued before the intro line.
		runScript(script);
		if (introScript != null && introScript.length() > 0) {
			// Any '(' makes the intro count as a script; otherwise the whole text is said.
			if (introScript.indexOf('(') >= 0)
				runScript(introScript);
			else
				say(introScript, null);
		}
		// If every slot is empty or unknown, the battle is won at once with no rewards.
		if (livingEnemies() == 0)
			win();
		else
			beginHeroTurn();
	}

	/**
	 * Stops the music; a key press resumes it.
	 */
	public final void pause() {
		// The Tickers keep counting on the clock while paused, so a say line or a wait may already
		// be over on resume.
		paused = true;
		Music.stop();
	}

	public final void update() {
		try {
			if (!paused && ready) {
				blink++;
				activeHero.animation.update();
				if (heroFlash > 0)
					heroFlash--;
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i] != null) {
						enemies[i].animation.update();
						if (enemyFlash[i] > 0)
							enemyFlash[i]--;
					}
				}
				// Walking backwards keeps removeElementAt from skipping the popup after a removed
				// one.
				for (int i = popups.size() - 1; i >= 0; i--) {
					if (!((Popup)popups.elementAt(i)).advance())
						popups.removeElementAt(i);
				}
				if (sayText != null && sayTicker.remaining() == 0L)
					sayText = null;
				// The next queued line starts in the same update in which the previous one ends.
				if (sayText == null && sayQueue.size() > 0) {
					sayText = (String)sayQueue.elementAt(0);
					sayQueue.removeElementAt(0);
					sayTicker.reset();
					sayTicker.start();
				}
				if (banner != null && bannerTicker.remaining() == 0L)
					banner = null;
				// Each enemyStep sets a new delay, so the enemies act one per wait.
				if (phase == PHASE_ENEMY && waitTicker.remaining() == 0L)
					enemyStep();
			}
		} catch (Throwable e) {
			display.reportError(e, "Stage.update()");
		}
		((Canvas)display).repaint();
		((Canvas)display).serviceRepaints();
	}

	/**
	 * Lets the next living enemy act; after the last one the hero's turn begins.
	 */
	private void enemyStep() {
		while (enemyTurn < enemies.length && (enemies[enemyTurn] == null || enemies[enemyTurn].isDefeated()))
			enemyTurn++;
		if (enemyTurn >= enemies.length) {
			beginHeroTurn();
			return;
		}
		// The post-increment makes the next step start from the following slot.
		Entity e = enemies[enemyTurn++];
		if (e.stunned) {
			e.stunned = false;
			info = e.displayName + "被击晕，无法行动";
			// A stun costs exactly one turn, because the flag is cleared as it is used.
			addText(e, "晕", 2);
		} else {
			e.refresh();
			strike(e, activeHero, true);
		}
		if (!checkEnd())
			delay(600L);
	}

	/**
	 * Regeneration, then the hero acts unless stunned.
	 */
	private void beginHeroTurn() {
		Player2 hero = activeHero;
		hero.refresh();
		if (MathUtil.chance(hero.regenChance, 100)) {
			// Regeneration heals a tenth of the maximum, at least 1; for example, a maximum of 35
			// heals 3.
			int amount = Math.max(1, hero.getMaxHealth() / 10);
			hero.setHealth(hero.health + amount);
			addText(hero, "+" + amount, 1);
		}
		if (hero.stunned) {
			hero.stunned = false;
			info = "你被击晕了，无法行动";
			addText(hero, "晕", 1);
			// A stunned hero skips straight to the enemies' turn, starting at slot 0.
			enemyTurn = 0;
			phase = PHASE_ENEMY;
			delay(800L);
		} else {
			phase = PHASE_INPUT;
			// The target is chosen again in case it fell during the enemies' turn.
			nextTarget(1);
		}
	}

	/**
	 * One attack: the defender may dodge (miss); the hit is the attacker's roll minus half the
	 * defense, at least 1, doubled by a crit and halved by a block. Then stun, drain and, if
	 * allowed, the defender's counter.
	 */
	void strike(Entity attacker, Entity defender, boolean counter) {
		// side is 1 for the hero and 2 for an enemy; it sets the popup's drift direction.
		int side = defender == activeHero ? 1 : 2;
		if (MathUtil.chance(defender.dodgeChance, 100)) {
			addText(defender, "闪避", side);
			info = defender.displayName + "闪开了" + attacker.displayName + "的攻击";
			return;
		}
		// Example: a roll of 12 against defense 5 hits 12 - 2 = 10, a crit makes it 20, and a
		// block brings it back to 10. Defense 30 against a roll of 10 still hits 1.
		int damage = Math.max(1, attacker.rollDamage() - defender.defense / 2);
		StringBuffer text = new StringBuffer();
		if (MathUtil.chance(attacker.critChance, 100)) {
			damage *= 2;
			text.append("暴击");
		}
		if (MathUtil.chance(defender.blockChance, 100)) {
			damage = Math.max(1, damage / 2);
			text.append("格挡");
		}
		text.append('-').append(damage);
		defender.setHealth(defender.health - damage);
		flash(defender);
		addText(defender, text.toString(), side);
		popups.addElement(new Popup(0, 0, SPARK_IMAGE, 0, defender.x, defender.y - height(defender) / 2));
		info = attacker.displayName + "对" + defender.displayName + "造成" + damage + "点伤害";

		// Only a defender that is still standing can be stunned.
		if (!defender.isDefeated() && MathUtil.chance(attacker.stunChance, 100)) {
			defender.stunned = true;
			addText(defender, "击晕", side);
		}
		if (!attacker.isDefeated() && MathUtil.chance(attacker.drainChance, 100)) {
			int amount = Math.max(1, damage / 2);
			attacker.setHealth(attacker.health + amount);
			// 3 - side turns the drift toward the attacker's side.
			addText(attacker, "+" + amount, 3 - side);
		}
		// The counter passes false, so a counter is never countered and the recursion stops at
		// depth one.
		if (counter && !defender.isDefeated() && !attacker.isDefeated() && MathUtil.chance(defender.counterChance, 100)) {
			addText(defender, "反击", side);
			strike(defender, attacker, false);
		}
	}

	/**
	 * Won or lost? Switches the phase and returns true if the battle is over.
	 */
	private boolean checkEnd() {
		// The hero is checked first, so if both sides fall in one exchange the battle is lost.
		if (activeHero.isDefeated()) {
			phase = PHASE_LOST;
			info = "战斗失败";
			log("lost");
			delay(800L);
			return true;
		}
		if (livingEnemies() == 0) {
			win();
			return true;
		}
		return false;
	}

	/**
	 * Hands out the enemies' experience and gold and gives the Player the hero's health.
	 */
	private void win() {
		phase = PHASE_WON;
		rewardExperience = 0;
		rewardGold = 0;
		// win runs only when no enemy is living, so every filled slot pays out here.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				rewardExperience += enemies[i].rewardExperience;
				rewardGold += enemies[i].rewardGold;
			}
		}
		activeHero.gainExperience(rewardExperience);
		activeHero.refresh();
		activeHero.onWin();
		player.addExp(rewardExperience);
		player.addGold(rewardGold);
		// The map's Player keeps the health the hero has after the battle.
		player.setHp(activeHero.health);
		info = "获得经验" + rewardExperience + "，金钱" + rewardGold;
		log("won: exp " + rewardExperience + ", gold " + rewardGold);
		// During this wait the result box stays hidden and the confirm key is ignored.
		delay(800L);
	}

	private int livingEnemies() {
		int n = 0;
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i] != null && !enemies[i].isDefeated())
				n++;
		return n;
	}

	/**
	 * Moves the target to the next living enemy in direction step (1 or -1), starting at the
	 * current one.
	 */
	private void nextTarget(int step) {
		for (int k = 0; k < enemies.length; k++) {
			// The double modulo keeps the index non-negative when step is -1: target 0 and k 1
			// give (-1 % 3 + 3) % 3 = 2.
			int i = ((target + k * step) % enemies.length + enemies.length) % enemies.length;
			if (enemies[i] != null && !enemies[i].isDefeated()) {
				target = i;
				// If no enemy is living, target stays where it was.
				return;
			}
		}
	}

	private void delay(long ms) {
		// One ticker serves every wait; the new duration applies from this restart.
		waitTicker.duration = ms;
		waitTicker.reset();
		waitTicker.start();
	}

	private void flash(Entity e) {
		if (e == activeHero)
			heroFlash = 6;
		else
			for (int i = 0; i < enemies.length; i++)
				if (enemies[i] == e)
					enemyFlash[i] = 6;
	}

	private int height(Entity e) {
		return e == activeHero ? HERO_HEIGHT : ENEMY_HEIGHT;
	}

	/**
	 * Text popup over e's head, drifting in direction (1 left, 2 right); popups that are already
	 * up push it higher.
	 */
	private void addText(Entity e, String text, int direction) {
		// Popups stack in three rows, 14 px apart, by how many are up; the fourth popup drops back
		// to the lowest row.
		int y = e.y - height(e) - 2 * Display.font.getHeight() - 14 * (popups.size() % 3);
		popups.addElement(new Popup(3, direction, text, 0, e.x, y));
	}

	public final void onKeyPressed(int code) {
		if (code == 0)
			return;
		// The first key after a pause only resumes; it does nothing else.
		if (paused) {
			paused = false;
			Music.play();
			return;
		}
		if (!ready)
			return;
		int action = display.getGameAction(code);
		switch (phase) {
			case PHASE_INPUT:
				if (action == 8) {
					// Stepping one slot first and then searching makes each press leave the
					// current enemy whenever another is living.
					target = (target + enemies.length - 1) % enemies.length;
					nextTarget(-1);
				} else if (action == 16) {
					target = (target + 1) % enemies.length;
					nextTarget(1);
				} else if (action == 1 && enemies[target] != null && !enemies[target].isDefeated()) {
					activeHero.refresh();
					strike(activeHero, enemies[target], true);
					if (!checkEnd()) {
						enemyTurn = 0;
						phase = PHASE_ENEMY;
						delay(500L);
					}
				}
				break;
			case PHASE_WON:
				// Confirm works only once the wait is over, the same moment the result box
				// appears.
				if (action == 1 && waitTicker.remaining() == 0L) {
					leave();
					// With no host map, the dream start, the battle goes on to GameScreen(0).
					display.setScene(host != null ? (Scene)host : new GameScreen(0));
				}
				break;
			case PHASE_LOST:
				if (action == 1 && waitTicker.remaining() == 0L) {
					leave();
					display.setScene(new GameScreen(1));
				}
				break;
			default:
				break;
		}
	}

	private void leave() {
		Music.stop();
		Music.load(null);
		// paint checks images for null, so a frame drawn after leaving shows only the background.
		images = null;
		heroImages = null;
		popups.removeAllElements();
		System.gc();
	}

	public final void paint(Graphics g) {
		int w = display.getWidth();
		int h = display.getHeight();
		int horizon = 90;
		g.setClip(0, 0, w, h);
		g.setColor(daytime ? 0x4a86c0 : 0x101838);
		g.fillRect(0, 0, w, horizon);
		g.setColor(daytime ? DAY_GROUND[terrain] : NIGHT_GROUND[terrain]);
		g.fillRect(0, horizon, w, h - horizon);
		// The sky and ground are drawn even before loading ends.
		if (!ready || images == null)
			return;

		for (int i = 0; i < enemies.length; i++) {
			Entity e = enemies[i];
			if (e == null || e.isDefeated())
				continue;
			// A flash of 6 counts down one per update; the odd values 5, 3 and 1 hide the sprite,
			// so it blinks three times.
			if ((enemyFlash[i] & 1) == 0)
				e.animation.drawFrame(g, images, e.x, e.y, 0, 0, w, h, null);
			g.setClip(0, 0, w, h);
			g.setColor(0xffffff);
			Display.drawText(g, 0, e.displayName, e.x, e.y + 2, Graphics.TOP | Graphics.HCENTER);
			drawBar(g, e.x - 20, e.y + Display.font.getHeight() + 4, 40, 4, e.health, e.getMaxHealth());
			// The target arrow shows for 4 updates and hides for 4.
			if (phase == PHASE_INPUT && i == target && (blink & 4) == 0) {
				int ty = e.y - ENEMY_HEIGHT - 4;
				g.setColor(0xff3030);
				g.fillTriangle(e.x - 6, ty - 8, e.x + 6, ty - 8, e.x, ty);
			}
		}

		Player2 hero = activeHero;
		if ((heroFlash & 1) == 0)
			hero.animation.drawFrame(g, heroImages, hero.x, hero.y, 0, 0, w, h, null);
		g.setClip(0, 0, w, h);

		for (int i = 0; i < popups.size(); i++)
			((Popup)popups.elementAt(i)).render(g, 0, 0, this);
		g.setClip(0, 0, w, h);

		int lineH = Display.font.getHeight();
		if (banner != null) {
			g.setColor(0x802000);
			g.fillRect(0, 30, w, lineH + 8);
			g.setColor(0xffe040);
			Display.drawText(g, 0, banner, w >> 1, 34, Graphics.TOP | Graphics.HCENTER);
		}
		if (sayText != null) {
			int y = ENEMY_Y + 2 * lineH + 16;
			g.setColor(0x202020);
			g.fillRect(10, y, w - 20, lineH + 8);
			g.setColor(0xffffff);
			Display.drawText(g, 0, sayText, w >> 1, y + 4, Graphics.TOP | Graphics.HCENTER);
		}

		// bottom panel: last action, hero health
		int panelY = h - 2 * lineH - 10;
		g.setColor(0x000000);
		g.fillRect(0, panelY, w, h - panelY);
		g.setColor(0xffffff);
		String line = info;
		if (phase == PHASE_INPUT && (line == null || line.length() == 0))
			line = "左右键选择目标，确认键攻击";
		Display.drawText(g, 0, line, 4, panelY + 3, Graphics.TOP | Graphics.LEFT);
		int barY = panelY + lineH + 6;
		Display.drawText(g, 0, "HP " + hero.health + "/" + hero.getMaxHealth(), 4, barY, Graphics.TOP | Graphics.LEFT);
		drawBar(g, w / 2, barY + (lineH >> 1) - 3, w / 2 - 6, 6, hero.health, hero.getMaxHealth());

		// the end box waits until the last hit's popups have fallen
		if ((phase == PHASE_WON || phase == PHASE_LOST) && waitTicker.remaining() == 0L) {
			int boxH = 3 * lineH + 20;
			int boxY = 40 + lineH;
			g.setColor(0x000000);
			g.fillRect(20, boxY, w - 40, boxH);
			g.setColor(0xffffff);
			g.drawRect(20, boxY, w - 41, boxH - 1);
			if (phase == PHASE_WON) {
				Display.drawText(g, 0, "战斗胜利", w >> 1, boxY + 6, Graphics.TOP | Graphics.HCENTER);
				Display.drawText(g, 0, "经验+" + rewardExperience + "  金钱+" + rewardGold, w >> 1, boxY + 10 + lineH, Graphics.TOP | Graphics.HCENTER);
			} else {
				Display.drawText(g, 0, "战斗失败", w >> 1, boxY + 6, Graphics.TOP | Graphics.HCENTER);
				Display.drawText(g, 0, "你倒下了", w >> 1, boxY + 10 + lineH, Graphics.TOP | Graphics.HCENTER);
			}
			Display.drawText(g, 0, "按确认键继续", w >> 1, boxY + 14 + 2 * lineH, Graphics.TOP | Graphics.HCENTER);
		}
		if (paused) {
			g.setColor(0xffffff);
			Display.drawText(g, 0, "按任意键继续", w >> 1, h >> 1, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void drawBar(Graphics g, int x, int y, int w, int h, int value, int max) {
		g.setColor(0x400000);
		g.fillRect(x, y, w, h);
		if (max > 0 && value > 0) {
			// The bar turns red at a quarter or less: 25 of 100 gives 100 > 100, which is false,
			// so it is red.
			g.setColor(value * 4 > max ? 0x30d030 : 0xe03030);
			// The min keeps health above the maximum from overdrawing the bar.
			g.fillRect(x, y, Math.min(w, w * value / max), h);
		}
	}

	/**
	 * Draws image popups: image imageIndex of /bin/battle.bin centred on x, y.
	 */
	public final void draw(Graphics g, int x, int y, int imageIndex, int type) {
		// Image indexes outside the loaded images draw nothing.
		if (images != null && imageIndex >= 0 && imageIndex < images.length && images[imageIndex] != null) {
			g.setClip(0, 0, display.getWidth(), display.getHeight());
			g.drawImage(images[imageIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Banner for a tier reached by experience: 0 the first, 1 the second.
	 */
	public final void showTier(int tier) {
		// Every tier other than 0 shows the second banner.
		banner = tier == 0 ? "战意提升·一阶" : "战意提升·二阶";
		bannerTicker.reset();
		bannerTicker.start();
		log("tier " + tier);
	}

	/**
	 * Queues a line of text shown for 1.5 s; lines show one after another. unused may be null.
	 */
	public final void say(String text, Object unused) {
		if (text != null && text.length() > 0)
			sayQueue.addElement(text);
	}

	public final void log(String text) {
		System.out.println("Stage: " + text);
	}

	/**
	 * Runs a script of ';'-separated commands: midi.play(name,loops), midi.stop(), battle.say(text).
	 * Conditions after '?' are ignored; other commands are logged.
	 */
	private void runScript(String text) {
		if (text == null)
			return;
		String[] lines = MathUtil.split(text, ";");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int q = line.indexOf('?');
			// The condition after '?' is cut off unevaluated, so the command always runs.
			if (q >= 0)
				line = line.substring(0, q).trim();
			int open = line.indexOf('(');
			// lastIndexOf lets the arguments themselves contain parentheses.
			int close = line.lastIndexOf(')');
			if (line.length() == 0)
				continue;
			if (open < 0 || close < open) {
				log("script: " + line);
				continue;
			}
			String command = line.substring(0, open).trim();
			// Arguments split at commas, so battle.say(a,b) says only "a".
			String[] args = MathUtil.split(line.substring(open + 1, close), ",");
			for (int k = 0; k < args.length; k++)
				args[k] = args[k].trim();
			try {
				if (command.equals("midi.play") && args.length > 0 && args[0].length() > 0) {
					// The old music is stopped and unloaded before the new file loads.
					Music.stop();
					Music.load(null);
					// midi.play(x) loops with count -1; midi.play(x,2) uses 2.
					Music.setLoopCount(args.length > 1 && args[1].length() > 0 ? MathUtil.toInt(args[1], 0) : -1);
					Music.load("/mid/" + args[0] + ".mid");
					Music.play();
				} else if (command.equals("midi.stop")) {
					Music.stop();
					Music.load(null);
				} else if (command.equals("battle.say") && args.length > 0) {
					say(args[0], null);
				} else {
					log("script: " + line);
				}
			} catch (Throwable e) {
				// A failing command is logged, and the commands after it still run.
				log("script failed: " + line + " " + e);
			}
		}
	}

}
