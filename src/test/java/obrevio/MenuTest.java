/*
 * Drives one MIDlet through its menu in a fixed order. The jobs run sorted by name and share the
 * canvas that Emulator.start() makes once, so each job starts from the menu index the previous one
 * left. Forms are closed by calling commandAction with the OK command. job15 destroys the MIDlet,
 * so it has to stay last.
 */
package obrevio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs around the menu, in one MIDlet run from its start to its exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Negative key codes that Emulator.key passes to keyPressed and keyReleased; RIGHT steps the
	 * menu forward and LEFT steps it back.
	 */
	private static final int LEFT = -3, RIGHT = -4, SELECT = -5;

	@Test
	public void job01SplashScreensLeadToThePromptAndAnyKeyOpensTheMenu() throws Exception {
		GameCanvas canvas = Emulator.start();
		// Right after start the state is still below the prompt's 3.
		assertTrue(Emulator.state() < 3);
		Emulator.waitFor(() -> Emulator.state() == 3);
		Emulator.key(GameCanvas.KEY_NUM0);
		Emulator.waitFor(() -> Emulator.state() == 4);
		assertEquals("开始游戏", shownItem(canvas));
	}

	@Test
	public void job02LeftAndRightCycleTheSixItemsWrappingBothWays() throws Exception {
		GameCanvas canvas = Emulator.start();
		String[] seen = new String[6];
		for (int i = 0; i < 6; i++) {
			seen[i] = shownItem(canvas);
			Emulator.key(RIGHT);
		}
		// Six RIGHT presses pass each item once in menu order, so the next assertion finds the
		// first item again, which shows the forward wrap.
		assertArrayEquals(new String[] { "开始游戏", "系统设置", "游戏帮助", "关于游戏", "高分排行", "退出游戏" }, seen);
		assertEquals("开始游戏", shownItem(canvas));
		Emulator.key(LEFT);
		assertEquals("退出游戏", shownItem(canvas));
		// Undoes the LEFT, leaving menuIndex at 0 for the jobs that follow.
		Emulator.key(RIGHT);
	}

	@Test
	public void job13HelpAndAboutShowTheirOwnTextAndOkReturnsToTheMenu() throws Exception {
		String[] texts = (String[]) Emulator.get("helpTexts");
		assertEquals(texts[0], open(2, "游戏帮助"));
		assertEquals(texts[1], open(3, "关于游戏"));
	}

	@Test
	public void job14HighScoresShowNoRecordThenTheSavedScore() throws Exception {
		// Before any save in this run, the board shows its no-record text.
		assertEquals("没有记录", open(4, "高分排行"));
		GameCanvas.player = new Player();
		GameCanvas.player.score = 1500;
		Emulator.call("saveScore");
		assertEquals("1500\n", open(4, "高分排行"));
	}

	@Test
	public void job15ExitSavesTheScoreAndDestroysTheMidlet() throws Exception {
		GameCanvas canvas = Emulator.start();
		GameCanvas.player = new Player();
		GameCanvas.player.score = 2500;
		choose(5);
		Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof OneDay));
		// Exit has saved 2500 next to job14's 1500, highest first, one score per line.
		assertEquals("2500\n1500\n", Emulator.call("readScoreboard"));
	}

	private static String shownItem(GameCanvas canvas) throws Exception {
		return canvas.menuItems[(Integer) Emulator.get("menuIndex")];
	}

	private static void choose(int index) throws Exception {
		// Only RIGHT is pressed, and the wrap reaches any index from 0 to 5; an index outside that
		// range loops forever.
		while ((Integer) Emulator.get("menuIndex") != index)
			Emulator.key(RIGHT);
		Emulator.key(SELECT);
	}

	/** Chooses the menu item at index, checks the form's title, presses OK and returns its text. */
	private static String open(int index, String title) throws Exception {
		GameCanvas canvas = Emulator.start();
		choose(index);
		Emulator.waitFor(() -> OneDay.getDisplay().getCurrent() instanceof Form);
		Form form = (Form) OneDay.getDisplay().getCurrent();
		assertEquals(title, form.getTitle());
		// The form's text is its first item, a StringItem.
		String text = ((StringItem) form.get(0)).getText();
		canvas.commandAction((Command) Emulator.get("okCommand"), form);
		Emulator.waitFor(() -> OneDay.getDisplay().getCurrent() == canvas);
		assertEquals(4, Emulator.state());
		return text;
	}
}
