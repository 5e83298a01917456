package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Settings, texts and shared state of the game, the save slot headers, the fee marks and the
 * script line helpers.
 * <p>
 * Script syntax, used by every data file: a script is statements separated by ';'. A statement is
 * <code>ns.command(arg0,arg1,...)</code>, optionally followed by '?' and conditions joined by
 * '&amp;', e.g. <code>dialogBox.showDialog()?eventMarked(3)&amp;player.dir==up</code>. Arguments
 * are plain text without quotes; numbers may be expressions over script variables. Texts use the
 * full-width ；？＆ and ，, since ';', '?', '&amp;' and ',' are syntax.
 */
public final class Game {


	public static long dayDuration = 180000L;
	public static long nightDuration = 90000L;
	public static long doubleTapDelay = 300L;
	public static long distortDelay = 80L;
	public static int npcCount = 4;
	public static boolean runMode = false;
	public static int walkSpeed = 4;
	public static int runSpeed = 8;
	public static int jumpSpeed = 6;
	public static int pushSpeed = 2;
	public static int moveTolerance = 4;
	public static int cameraSpeed = 8;
	public static int fadeStep = 4;
	public static int marginColor = 0x000000;
	public static int squirrelChance = 100;
	public static int dialogFrame = 0;
	public static int dialogTextColor = 4;
	public static String hudXKey = "screen.width/2";
	public static String hudYKey = "24";
	public static int moveSpeed = 6;
	public static int textScrollSpeed = 4;
	public static int popupMinSpeed = 1;
	public static int popupMaxSpeed = 3;
	public static int popupLift = 6;
	public static int popupGravity = -1;
	public static int marginX = 10;
	public static int marginY = 10;
	public static int paddingY = 10;
	public static int panelStyle = 0;
	public static int panelColor = 0x283850;
	public static int listColor = 0x182838;
	public static String[] tips = { "按左软键打开菜单。", "连按两次方向键可以奔跑。", "1、3、7、9键斜向行走。" };
	public static String helpText = "方向键：行走\n连按方向键：奔跑\n1 3 7 9：斜向行走\n5或确定键：对话、推动\n左软键：菜单\n右软键：提示\n*键：继续";
	public static String[] menuScripts = { "", "", "" };
	public static String[] prayerScripts = { "system.markFee(0);system.showInfo(支付未成功,1500)?!feeMarked(0)", "player.addGold(100)", "player.healing()", "player.resetTalentPoint()" };
	/**
	 * Static initializers run in this order the first time Game is used, so touching Game reads
	 * the recipes and all slot stores.
	 */
	public static Recipe[] recipes = Recipe.loadAll();
	/**
	 * Read once; a later save does not show here unless this is set again.
	 */
	public static HistoryEntry[] saveSlots = loadSaveSlots();
	private static Hud hud;


	public static Hud getHud() {
		if (hud == null)
			hud = new Hud();
		return hud;
	}

	/**
	 * True if any of the atlases given uses that image.
	 */
	public static boolean usesImage(SpriteAtlas[] atlases, int index) {
		for (int i = 0; i < atlases.length; i++)
			if (atlases[i] != null && atlases[i].usesImage(index))
				return true;
		return false;
	}

	/**
	 * The slot headers that earlier saves wrote to "TWOF_TITLE" + slot; null for an empty slot.
	 */
	static HistoryEntry[] loadSaveSlots() {
		// Always three slots, the same count the title's slot list shows.
		HistoryEntry[] slots = new HistoryEntry[3];
		for (int slot = 0; slot < slots.length; slot++) {
			RecordStore store = null;
			try {
				// Opening with create set leaves an empty store for each slot on first run.
				store = RecordStore.openRecordStore("TWOF_TITLE" + slot, true);
				if (store.getNumRecords() > 0) {
					byte[] data = store.getRecord(1);
					DataInputStream in = MathUtil.openStream(data, 0, data.length);
					// Layout of record 1: int pixel count, the pixels, a long, then three UTF
					// strings. The title draws 40 x 40 with scan length 40, so 1600 pixels are
					// needed.
					int[] thumbnail = new int[in.readInt()];
					for (int i = 0; i < thumbnail.length; i++)
						thumbnail[i] = in.readInt();
					slots[slot] = new HistoryEntry(slot, thumbnail, in.readLong(), in.readUTF(), in.readUTF(), in.readUTF());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(store);
			}
		}
		return slots;
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fee marks are kept in the record store "TWOF_FEE", one byte a fee.
	 */
	public static boolean isFeeMarked(int fee) {
		byte[] marks = readFees();
		// A fee past the stored bytes, or an unreadable store, counts as unmarked.
		return fee < marks.length && marks[fee] != 0;
	}

	/**
	 * Asks the billing service to charge fee n; only a paid charge marks it.
	 */
	public static void markFee(int fee) {
		// A failed charge leaves the mark as it was.
		if (Billing.charge(fee))
			writeFee(fee, (byte)1);
	}

	public static void unmarkFee(int fee) {
		writeFee(fee, (byte)0);
	}

	private static byte[] readFees() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("TWOF_FEE", true);
			if (store.getNumRecords() > 0)
				return store.getRecord(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
		return new byte[0];
	}

	private static void writeFee(int fee, byte mark) {
		byte[] old = readFees();
		// Grows to fee + 1 bytes. For example, 2 stored bytes and fee 4 give 5 bytes, with 2 and 3
		// left at 0. A negative fee throws.
		byte[] marks = new byte[Math.max(old.length, fee + 1)];
		System.arraycopy(old, 0, marks, 0, old.length);
		marks[fee] = mark;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("TWOF_FEE", true);
			// All marks live in record 1.
			if (store.getNumRecords() == 0)
				store.addRecord(marks, 0, marks.length);
			else
				store.setRecord(1, marks, 0, marks.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	public static String[] splitLines(String script) {
		return MathUtil.split(script, ";");
	}

	/**
	 * The statement without its conditions.
	 */
	private static String call(String statement) {
		// Splits at the first '?', which is why texts use the full-width ？.
		int q = statement.indexOf('?');
		return q < 0 ? statement : statement.substring(0, q);
	}

	/**
	 * "script.wait(500)" gives "wait".
	 */
	public static String getCommand(String statement) {
		String call = call(statement);
		int dot = call.indexOf('.'), paren = call.indexOf('(');
		// A missing dot starts at 0 and a missing '(' takes the rest. For example, "wait(5)" gives
		// "wait".
		return call.substring(dot + 1, paren < 0 ? call.length() : paren).trim();
	}

	public static String[] getArgs(String statement) {
		return argsOf(call(statement));
	}

	public static String[] getConditions(String statement) {
		int q = statement.indexOf('?');
		// For example, "a()?x&y" gives "x" and "y"; no '?' gives none.
		return q < 0 ? new String[0] : MathUtil.split(statement.substring(q + 1), "&");
	}

	public static String[] getConditionArgs(String condition) {
		return argsOf(condition);
	}

	/**
	 * The comma separated text between the first '(' and the last ')'; "f()" gives no argument.
	 */
	private static String[] argsOf(String s) {
		int open = s.indexOf('('), close = s.lastIndexOf(')');
		// For example, "f( )" still gives one argument, " ".
		if (open < 0 || close <= open + 1)
			return new String[0];
		return MathUtil.split(s.substring(open + 1, close), ",");
	}

	/**
	 * up 1, down 2, left 4, right 8; anything else -1 (keep the facing).
	 */
	public static int parseDirection(String word) {
		word = word.trim();
		// Case-sensitive: "Up" gives -1.
		return word.equals("up") ? 1 : word.equals("down") ? 2 : word.equals("left") ? 4 : word.equals("right") ? 8 : -1;
	}

	/**
	 * "x,y,w,h|x,y,w,h" gives one {x, y, w, h} a zone.
	 */
	public static int[][] parseZones(String text) {
		Vector zones = new Vector();
		String[] parts = MathUtil.split(text, "|");
		for (int i = 0; i < parts.length; i++) {
			String[] n = MathUtil.split(parts[i], ",");
			// A part without exactly four fields is skipped, while a field that is not a number
			// throws. For example, "0,0,16,16|1,2" gives one zone.
			if (n.length == 4)
				zones.addElement(new int[] { Integer.parseInt(n[0].trim()), Integer.parseInt(n[1].trim()), Integer.parseInt(n[2].trim()), Integer.parseInt(n[3].trim()) });
		}
		int[][] result = new int[zones.size()][];
		zones.copyInto(result);
		return result;
	}

}
