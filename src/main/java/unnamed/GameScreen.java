/*
 * Runs the title and end screens as one scene, chosen by mode. In mode 0 the keys move a cursor
 * over the three entries or, after "load", over the three save slots in Game.saveSlots. Fire or
 * the left soft key starts a new game, loads a non-empty slot or starts the dream as a
 * RolePlayingCanvas. The shared HUD is started on show, stopped on hide, updated on every tick and
 * painted over the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The title (mode 0): new game, load one of the three slots, the dream. Up and down choose, fire or
 * the left soft key take; in the slot list the right soft key goes back. Mode 1 is the end the
 * script "game.end()" leads to: a closing text, then any key goes to the title.
 */
public final class GameScreen extends Scene {


	private static final String[] ENTRIES = { "新游戏", "读取进度", "梦境" };

	private final int mode;
	private final Display display;
	private int choice;
	private boolean slotList;


	public GameScreen(int mode) {
		this.mode = mode;
		display = Display.getInstance();
	}

	public final void onShow() {
		Game.getHud().start(2, null);
	}

	public final void onHide() {
		Game.getHud().stop();
	}

	public final void update() {
		// Each game-thread tick both updates the HUD and forces a repaint at once.
		Game.getHud().update();
		((Canvas)display).repaint();
		((Canvas)display).serviceRepaints();
	}

	public final void onKeyPressed(int keyCode) {
		if (mode == 1) {
			// toCode gives 0 for an unknown key, so such a key does not leave the end screen.
			if (keyCode != 0)
				display.setScene(new GameScreen(0));
			return;
		}
		int action = display.getGameAction(keyCode);
		// Both lists have 3 entries, and choice wraps: up from 0 gives (0 + 3 - 1) % 3 = 2.
		int count = slotList ? 3 : ENTRIES.length;
		if (action == 2)
			choice = (choice + count - 1) % count;
		else if (action == 4)
			choice = (choice + 1) % count;
		else if (action == 262144 && slotList) {
			slotList = false;
			// Going back puts the cursor on "load" (index 1) again.
			choice = 1;
		} else if (action == 1 || action == 131072) {
			if (slotList) {
				// An empty slot is null, so taking it does nothing.
				if (Game.saveSlots[choice] != null)
					display.setScene(new RolePlayingCanvas(Game.saveSlots[choice], false));
			} else if (choice == 0)
				display.setScene(new RolePlayingCanvas(null, false));
			else if (choice == 1) {
				slotList = true;
				choice = 0;
			} else
				display.setScene(new RolePlayingCanvas(null, true));
		}
	}

	public final void paint(Graphics g) {
		Hud hud = Game.getHud();
		int w = display.screenWidth, h = display.screenHeight;
		hud.paintBackground(g, 0, 0, w, h);
		g.setColor(0xffffff);
		if (mode == 1) {
			Display.drawText(g, 0, "剧终", display.centerX, display.centerY - 20, Graphics.HCENTER | Graphics.TOP);
			Display.drawText(g, 0, "按任意键返回", display.centerX, display.centerY + 10, Graphics.HCENTER | Graphics.TOP);
		} else if (slotList) {
			for (int i = 0; i < 3; i++) {
				// Panels are 80 px apart and 70 px high, so slot 2 starts at y 200.
				int y = 40 + i * 80;
				hud.drawPanel(g, 20, y, w - 40, 70, Game.panelStyle, i == choice ? 0 : 1);
				g.setClip(0, 0, w, h);
				g.setColor(0xffffff);
				HistoryEntry slot = Game.saveSlots[i];
				if (slot != null) {
					// The thumbnail is read as 40 by 40 pixels with a scan length of 40, so it
					// must hold at least 1600 ints.
					g.drawRGB(slot.thumbnail, 0, 40, 35, y + 15, 40, 40, false);
					Display.drawText(g, 0, slot.timestamp, 90, y + 15, Graphics.LEFT | Graphics.TOP);
				} else
					Display.drawText(g, 0, "--/-- --:--  空", 90, y + 15, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			for (int i = 0; i < ENTRIES.length; i++) {
				int y = h / 2 - 40 + i * 40;
				hud.drawPanel(g, display.centerX - 60, y, 120, 32, Game.panelStyle, i == choice ? 0 : 1);
				g.setClip(0, 0, w, h);
				g.setColor(i == choice ? 0xffff00 : 0xffffff);
				Display.drawText(g, 0, ENTRIES[i], display.centerX, y + 8, Graphics.HCENTER | Graphics.TOP);
			}
		}
		hud.paint(g, 0, 0, w, h);
	}

}
