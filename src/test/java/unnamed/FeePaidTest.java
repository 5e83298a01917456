package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The fee-gated prayer with the billing stand-in set paid by this test: choosing 强化 marks
 * fee 0, the mark holds and the feeMarked condition passes.
 */
public class FeePaidTest {


	@Test
	public void paidEnhanceHoldsAndPassesCondition() throws Exception {
		RolePlayingCanvas map = Emulator.enter(0);
		MenuScreen menu = (MenuScreen)Emulator.field(map, "menu");
		Player player = (Player)Emulator.field(map, "player");
		// Paid only while these keys choose the prayer. It is reset before the checks, so they
		// show that the mark holds without paying.
		Billing.setPaid(true);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		Billing.setPaid(false);
		assertTrue("paid: 强化 is on", RolePlayingCanvas.isEnhanceActive());
		Emulator.press(Canvas.KEY_NUM5);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals("强化已开启", Emulator.field(menu, "message"));
		assertTrue("the mark holds without another charge", Game.isFeeMarked(0));

		int gold = player.gold;
		// The first command runs only if fee 0 is marked, the second only if it is not. A gain of
		// exactly 7 shows that feeMarked(0) held.
		map.runScript("player.addGold(7)?feeMarked(0);player.addGold(1000)?!feeMarked(0)", null);
		assertEquals(gold + 7, player.gold);
	}

}
