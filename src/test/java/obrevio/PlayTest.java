/*
 * Plays the game through its own entry points. Each test starts a new game from the menu.
 * Emulator.newGame leaves the canvas loop running, while steppedGame stops the loop, empties the
 * enemies and ticks by hand. State is shared through statics of GameCanvas, Player and Enemy.
 * Time-gated actions are made due by zeroing lastActionTime or by sleeping.
 */
package obrevio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The jobs of play, each from a new game chosen in the menu. */
public class PlayTest implements GameTables {
	/**
	 * Key codes passed straight to keyPressed; SOFT_LEFT is the left soft key, which pauses the
	 * game.
	 */
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6;

	@Test
	public void newGameStartsAtFullHealthAndTheLevelTablesFillTheScrollingField() throws Exception {
		Player player = Emulator.newGame();
		assertEquals(Player.maxEnergy, player.health);
		assertEquals(2, Player.bombCount);
		assertEquals(0, player.score);
		int tick = GameCanvas.tickCounter;
		// A rising tickCounter shows that the loop is running the game before the jump.
		Emulator.waitFor(() -> GameCanvas.tickCounter > tick + 2);
		// Jumping tickCounter to the second ENEMY_Y entry of level 0 makes the running loop spawn
		// enemies from the level tables.
		GameCanvas.tickCounter = ENEMY_Y[0][1];
		Emulator.waitFor(() -> GameCanvas.enemyCount >= 2);
		assertEquals(TOWER_Y[0][0], GameCanvas.towers[0].getY());
		assertEquals(WAVES[ENEMY_WAVES[0][0]].getWidth(), GameCanvas.enemies[0].width);
		assertEquals(ENEMY_DROPS[0][0], GameCanvas.enemies[0].group);
	}

	@Test
	public void keysMoveAndBankTheShipWhichStopsAtTheEdgeAndWhenReleased() throws Exception {
		Player player = Emulator.steppedGame();
		// key, direction, frame, and the steps it moves right and down the screen
		int[][] keys = { { RIGHT, 4, 2, 1, 0 }, { '9', 4, 2, 1, 0 }, { LEFT, 0, 1, -1, 0 }, { '7', 0, 1, -1, 0 },
				{ UP, 2, 0, 0, -1 }, { '5', 2, 0, 0, -1 }, { DOWN, 6, 0, 0, 1 }, { '8', 6, 0, 0, 1 } };
		Emulator.canvas.keyPressed(UP); // room below the ship for both down keys
		Emulator.tick();
		for (int[] key : keys) {
			// Screen rows run opposite to y, with row = tickCounter - y, as the bullets draw, so a
			// move down the screen raises row; for example, DOWN at speed s adds s to row.
			int x = player.x, row = GameCanvas.tickCounter - player.y;
			// Each digit key gives the same direction, frame and step as the arrow key before it
			// in the table.
			Emulator.canvas.keyPressed(key[0]);
			Emulator.tick();
			assertEquals(key[1], player.direction);
			assertEquals(key[2], player.frame);
			assertEquals(key[3] * player.speed, player.x - x);
			assertEquals(key[4] * player.speed, GameCanvas.tickCounter - player.y - row);
			Emulator.canvas.keyReleased(key[0]);
		}
		Emulator.canvas.keyPressed(RIGHT);
		for (int i = 0; i < 40; i++)
			Emulator.tick();
		int edge = player.x;
		Emulator.tick();
		assertEquals(edge, player.x);
		// The border leaves room for the ship's width plus 8 inside the 128-pixel screen that
		// Emulator asks for.
		assertTrue(edge + player.width + 8 <= 128);
		Emulator.canvas.keyReleased(RIGHT);
		int row = GameCanvas.tickCounter - player.y;
		Emulator.tick();
		// Once released, direction is -1 and frame returns to 0, and neither x nor row changes.
		assertEquals(-1, player.direction);
		assertEquals(0, player.frame);
		assertEquals(row, GameCanvas.tickCounter - player.y);
		assertEquals(edge, player.x);
	}

	@Test
	public void shotsByShotLevelHitAnEnemyUntilItDiesAndLeavesABlast() throws Exception {
		Player player = Emulator.steppedGame();
		// For shot levels 0 to 4: how many bullets one fireWeapon places, and the weapon index of
		// the first bullet.
		int[] shots = { 1, 2, 3, 3, 2 }, weapons = { 16, 17, 18, 19, 21 };
		for (byte level = 0; level < 5; level++) {
			Player.shotLevel = level;
			// Emptying the pool count and zeroing lastActionTime puts each volley at index 0 and
			// lets it fire without waiting.
			GameCanvas.playerBulletCount = 0;
			player.lastActionTime = 0;
			player.fireWeapon();
			assertEquals(shots[level], GameCanvas.playerBulletCount);
			assertEquals(weapons[level], GameCanvas.playerBullets[0].weaponIndex);
			for (int i = 0; level == 3 && i < 3; i++) // up-left, up, up-right
				assertEquals(i + 1, GameCanvas.playerBullets[i].direction);
		}
		Player.shotLevel = 0;
		GameCanvas.playerBulletCount = 0;
		// The slot-0 enemy sits 40 up the field from the ship, in the path of its shots, and
		// carries no item (-1).
		Enemy enemy = stillEnemy(player.x - 7, player.y + 40, -1);
		int health = enemy.health;
		// Ticks until the first hit lands, which must cost exactly the damage of weapon 16, the
		// level-0 weapon.
		while (enemy.health == health)
			shootOnce(player);
		assertEquals(health - TOWER_TYPES[16].damage, enemy.health);
		while (GameCanvas.enemyCount > 0)
			shootOnce(player);
		assertEquals(1, Enemy.deathCount);
		// The death leaves one blast, at the enemy's x.
		assertEquals((byte) 1, Emulator.get("explosionCount"));
		assertEquals(player.x - 7, ((Explosion[]) Emulator.get("explosions"))[0].getX());
	}

	@Test
	public void aBlastDropsItsItemAndCollectingAppliesItsKindOrPointsPastTheCap() throws Exception {
		Player player = Emulator.steppedGame();
		// Health 0 makes the enemy die on the coming ticks and drop its item of kind 2 at its x,
		// 20.
		stillEnemy(20, player.y + 60, 2).health = 0;
		for (int i = 0; i < 5; i++)
			Emulator.tick();
		assertEquals((byte) 1, Emulator.get("itemCount"));
		assertEquals(2, GameCanvas.items[0].kind);
		assertEquals(20, GameCanvas.items[0].x);

		// Starting from health 100 and one bomb, kinds 0 to 4 each take one effect: shot level up,
		// health to 250, speed up by 1, one more bomb, and weapon 4's damage as points.
		player.health = 100;
		Player.bombCount = 1;
		int speed = player.speed;
		collect(player, 0);
		assertEquals(1, Player.shotLevel);
		collect(player, 1);
		assertEquals(250, player.health);
		collect(player, 2);
		assertEquals(speed + 1, player.speed);
		collect(player, 3);
		assertEquals(2, Player.bombCount);
		collect(player, 4);
		assertEquals(TOWER_TYPES[4].damage, player.score);
		// At the caps, shot level 4 and two bombs, kind 0 pays 50 points and kind 3 pays 100
		// instead.
		Player.shotLevel = 4;
		collect(player, 0);
		collect(player, 3);
		assertEquals(4, Player.shotLevel);
		assertEquals(2, Player.bombCount);
		assertEquals(TOWER_TYPES[4].damage + 50 + 100, player.score);
	}

	@Test
	public void beamAndBombFireWhenPaidForDamageEnemiesAndTheBombClearsShots() throws Exception {
		Player player = Emulator.steppedGame();
		Enemy enemy = stillEnemy(player.x - 7, player.y + 40, -1);
		// '1' starts the beam effect; the test waits until it stops running and finds the enemy in
		// its path with no health left.
		Emulator.key('1');
		Emulator.tick();
		assertTrue(player.effect.running);
		Emulator.waitFor(() -> !player.effect.running);
		assertTrue(enemy.health <= 0);
		Effect beam = player.effect;
		Emulator.key('3');
		Emulator.tick();
		assertSame("the beam wants 90 charge", beam, player.effect);

		enemy = stillEnemy(10, player.y + 50, -1);
		// An enemy shot of type 18 is placed in the effect pool, so the bomb's clearing of shots
		// shows as effectCount 0.
		GameCanvas.effects[0].launch(18, player.x + 40, player.y + 60, 6);
		GameCanvas.effectCount = 1;
		// '6' drops a bomb: the shots are cleared, bombCount goes from 2 to 1, and the blast kills
		// the new enemy.
		Emulator.key('6');
		Emulator.tick();
		assertEquals(0, GameCanvas.effectCount);
		assertEquals(1, Player.bombCount);
		Emulator.waitFor(() -> !player.effect.running);
		assertTrue(enemy.health <= 0);
		Player.bombCount = 0;
		Effect bomb = player.effect;
		// With bombCount at 0, '4' starts no new effect.
		Emulator.key('4');
		Emulator.tick();
		assertSame("no bomb left", bomb, player.effect);
	}

	@Test
	public void theBossFiresItsRingAndVolleysFromItsMiddleAsFarAsTheShotPoolHoldsThem() throws Exception {
		Emulator.steppedGame();
		Enemy boss = GameCanvas.enemies[0];
		// A type 11 enemy at x 30, ten rows below the top of the screen.
		boss.setupEnemy(11, 30, GameCanvas.tickCounter - 10, 0, -1, 9);
		GameCanvas.enemyCount = 1;
		// Thirteen slots are already taken, so the seven new shots fill indexes 13 to 19 and the
		// count stops at 20.
		GameCanvas.effectCount = 13;
		fire(boss);
		assertEquals(20, GameCanvas.effectCount);
		for (int i = 13; i < 20; i++)
			assertEquals(30 + 24 + 4, GameCanvas.effects[i].x);
		Thread.sleep(2600); // the aimed spread and the row are due again, the ring not
		GameCanvas.effectCount = 0;
		fire(boss); // the script's second entry fires nothing
		fire(boss);
		// Ten shots: the first at 58 and the eighth at 50 (30 + 24 - 18 + 14).
		assertEquals(10, GameCanvas.effectCount);
		assertEquals(30 + 24 + 4, GameCanvas.effects[0].x);
		assertEquals(30 + 24 - 18 + 14, GameCanvas.effects[7].x);
	}

	private static void fire(Enemy enemy) {
		// State 1 and lastActionTime 0 make one update fire the boss's next script entry at once.
		enemy.state = 1;
		enemy.lastActionTime = 0;
		enemy.update();
	}

	@Test
	public void shotsAndContactCostHealthAndAtNoneTheGameEndsAndIsSaved() throws Exception {
		Player player = Emulator.steppedGame();
		Player.shotLevel = 2;
		// A type-18 shot 10 above the ship, moving in direction 6 (the direction the down keys
		// give the ship), hits on the next tick.
		GameCanvas.effects[0].launch(18, player.x, player.y + 10, 6);
		GameCanvas.effectCount = 1;
		Emulator.tick();
		assertEquals(Player.maxEnergy - TOWER_TYPES[18].damage, player.health);
		// An enemy on the ship costs 10 more health, drops shot level from 2 to 1, and takes 20
		// from the type-4 enemy's points.
		Enemy enemy = stillEnemy(player.x, player.y, -1);
		Emulator.tick();
		assertEquals(Player.maxEnergy - TOWER_TYPES[18].damage - 10, player.health);
		assertEquals(1, Player.shotLevel);
		assertEquals(WAVES[4].points - 20, enemy.health);

		player.score = 777;
		// At health 5, one more tick ends play with state 6; the test then restarts the loop there
		// to reach the game-over state 8.
		player.health = 5;
		Emulator.tick();
		assertEquals(6, Emulator.state());
		Emulator.startLoop(6);
		Emulator.waitFor(() -> Emulator.state() == 8);
		assertEquals("游戏结束", ((String[]) Emulator.get("messageLines"))[0]);
		Emulator.canvas.hideNotify(); // a call on the game-over screen leaves it there
		assertEquals(8, Emulator.state());
		// SELECT leaves game over for the menu, whose first item is back to the new-game text, and
		// 777 is on the board.
		Emulator.key(SELECT);
		Emulator.waitFor(() -> Emulator.state() == 4);
		assertEquals("开始游戏", Emulator.canvas.menuItems[0]);
		assertTrue(((String) Emulator.call("readScoreboard")).contains("777\n"));
	}

	@Test
	public void pastTheLevelsEndTheResultAddsTheBonusAndAKeyStartsTheNextLevelRepaired() throws Exception {
		Player player = Emulator.steppedGame();
		player.health = 100;
		// Health 100 and three kills; a tickCounter of 1150 is past the end of level 0.
		Enemy.deathCount = 3;
		GameCanvas.tickCounter = 1150;
		Emulator.tick();
		assertEquals(6, Emulator.state());
		String[] lines = (String[]) Emulator.get("messageLines");
		assertEquals("任务1完成!", lines[0]);
		assertEquals("歼灭敌机:3", lines[1]);
		assertTrue(lines[2].startsWith("奖励: "));
		// The bonus is health × 2000 / 500, so 100 × 2000 / 500 = 400, added to a score of 0.
		assertEquals(100 * 2000 / 500, player.score);
		Emulator.startLoop(6);
		Emulator.waitFor(() -> Emulator.state() == 7);
		// State 7 waits for a key; SELECT starts level 1 with health restored to 250 and
		// tickCounter back near the level's start.
		Emulator.key(SELECT);
		Emulator.waitFor(() -> Emulator.state() == 5);
		assertEquals((byte) 1, Emulator.get("level"));
		assertEquals(250, player.health);
		assertTrue(GameCanvas.tickCounter < 100);
	}

	@Test
	public void afterTheFourthLevelTheWinIsShownThenTheMenuAndTheScoreIsSaved() throws Exception {
		Player player = Emulator.steppedGame();
		// Level index 3 is the fourth level, so its result leads to the win screen, state 8,
		// instead of a new level.
		Emulator.set("level", (byte) 3);
		GameCanvas.tickCounter = 1150;
		Emulator.tick();
		assertEquals("任务4完成!", ((String[]) Emulator.get("messageLines"))[0]);
		int score = player.score;
		Emulator.startLoop(6);
		Emulator.waitFor(() -> Emulator.state() == 7);
		Emulator.key(SELECT);
		Emulator.waitFor(() -> Emulator.state() == 8);
		assertEquals("恭喜你通关了！", ((String[]) Emulator.get("messageLines"))[0]);
		Emulator.key(SELECT);
		Emulator.waitFor(() -> Emulator.state() == 4);
		assertEquals("开始游戏", Emulator.canvas.menuItems[0]);
		assertTrue(((String) Emulator.call("readScoreboard")).contains(score + "\n"));
	}

	@Test
	public void theLeftSoftKeyOrBeingHiddenPausesToTheMenuWhichResumesTheSameGame() throws Exception {
		Player player = Emulator.newGame();
		// The left soft key pauses at once: the state is 4, and the first item changes to the
		// resume text.
		Emulator.key(SOFT_LEFT);
		assertEquals(4, Emulator.state());
		assertEquals("继续游戏", Emulator.canvas.menuItems[0]);
		Thread.sleep(200); // a pass of the loop under way when the key came
		// From here on, tickCounter must not move while the game is paused.
		int tick = GameCanvas.tickCounter;
		Thread.sleep(300);
		assertEquals(tick, GameCanvas.tickCounter);
		Emulator.key(SELECT);
		Emulator.waitFor(() -> GameCanvas.tickCounter > tick);
		assertSame(player, GameCanvas.player);

		// Showing another screen hides the canvas, which pauses to the menu the same way; showing
		// the canvas again and pressing SELECT resumes the same Player.
		OneDay.getDisplay().setCurrent(new Form("来电"));
		Emulator.waitFor(() -> Emulator.state() == 4);
		OneDay.getDisplay().setCurrent(Emulator.canvas);
		Emulator.waitFor(() -> OneDay.getDisplay().getCurrent() == Emulator.canvas);
		Emulator.key(SELECT);
		Emulator.waitFor(() -> Emulator.state() == 5);
		assertSame(player, GameCanvas.player);
	}

	@Test
	public void soundSettingsSwitchTheToneOfCollectingAnItem() throws Exception {
		Player player = Emulator.newGame();
		// RIGHT moves the paused menu to index 1, whose SELECT opens soundMenu.
		Emulator.key(SOFT_LEFT);
		Emulator.key(RIGHT);
		Emulator.key(SELECT);
		List list = (List) Emulator.get("soundMenu");
		Emulator.waitFor(() -> OneDay.getDisplay().getCurrent() == list);
		list.setSelectedIndex(1, true);
		Emulator.canvas.commandAction((Command) Emulator.get("okCommand"), list);
		Emulator.waitFor(() -> OneDay.getDisplay().getCurrent() == Emulator.canvas);
		assertEquals(4, Emulator.state());
		// Stopping the loop leaves collect's tick as the only thing that runs while output is
		// captured.
		Emulator.stopLoop();
		// With index 1 chosen, no "Sound: play" line from Sound.play appears; with index 0 chosen,
		// it does.
		assertFalse(tonesWhile(() -> collect(player, 4)).contains("Sound: play"));
		list.setSelectedIndex(0, true);
		Emulator.canvas.commandAction((Command) Emulator.get("okCommand"), list);
		assertTrue(tonesWhile(() -> collect(player, 4)).contains("Sound: play"));
	}

	interface Step {
		void run() throws Exception;
	}

	private static String tonesWhile(Step step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output as UTF-8 while step runs; the finally block restores it even if
		// step throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	/** An enemy that keeps its place, carrying the given item. */
	private static Enemy stillEnemy(int x, int y, int item) {
		Enemy enemy = GameCanvas.enemies[0];
		// Type 4 in slot 0, and enemyCount 1 makes it the only enemy.
		enemy.setupEnemy(4, x, y, 0, item, 9);
		GameCanvas.enemyCount = 1;
		return enemy;
	}

	private static void shootOnce(Player player) throws Exception {
		// Waiting 90 ms between ticks lets time-gated firing come due again.
		Thread.sleep(90);
		Emulator.tick();
	}

	private static void collect(Player player, int kind) throws Exception {
		// The item in slot 0 is placed on the ship; one tick must pick it up, leaving itemCount at
		// 0.
		GameCanvas.items[0].set(player.x, player.y, kind);
		Emulator.set("itemCount", (byte) 1);
		Emulator.tick();
		assertEquals((byte) 0, Emulator.get("itemCount"));
	}
}
