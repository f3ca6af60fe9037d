/*
 * Checks the rules beneath the play tests directly: box overlap, the path test of both bullet
 * kinds, the ship's border checks and the scoreboard. The MIDlet is started once first, so
 * GameCanvas statics such as the screen size are set.
 */
package obrevio;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the screen the emulator gives the game. */
public class RulesTest {

	@BeforeClass
	public static void startTheMidlet() throws Exception {
		Emulator.start();
	}

	@Test
	public void boxesThatOnlyTouchOrAreEmptyDoNotOverlap() {
		Sprite box = Bullet.bulletSprite; // 4 x 4
		// At offsets of 3 the boxes overlap; at 4 they only touch, and at width 0 one box is
		// empty, so both give false.
		assertTrue(box.overlaps(0, 0, 3, 3, 4, 4));
		assertTrue(box.overlaps(0, 0, -3, -3, 4, 4));
		assertFalse(box.overlaps(0, 0, 4, 0, 4, 4));
		assertFalse(box.overlaps(0, 0, -4, 0, 4, 4));
		assertFalse(box.overlaps(0, 0, 0, 4, 4, 4));
		assertFalse(box.overlaps(0, 0, 0, -4, 4, 4));
		assertFalse(box.overlaps(0, 0, 0, 0, 0, 4));
	}

	@Test
	public void diagonalShotsHitWhatTheyPassedOnTheirLineOnly() {
		Enemy target = new Enemy();
		target.width = 1;
		target.height = 1;
		// Slope 64 is dx/dy = 1 in 64ths, a 45-degree path.
		for (Bullet shot : new Bullet[] { new EnemyBullet(), new PlayerBullet() }) {
			// from (20, 20) to (40, 40), up and right
			shot.x = 40;
			shot.y = 40;
			shot.direction = 3;
			shot.slope = 64;
			assertTrue(hits(shot, 20, 20, target, 30, 30));
			// For (30, 20): dx = -10 and dy = -20, so (-10 << 6) / -20 = 32, and |32 - 64| = 32 is
			// not under 32.
			assertFalse("off the line", hits(shot, 20, 20, target, 30, 20));
			// For (50, 50): (20 - 50) × 10 is negative, so the target lies beyond the bullet.
			assertFalse("not yet reached", hits(shot, 20, 20, target, 50, 50));
			// from (40, 20) to (20, 40), up and left
			shot.x = 20;
			shot.direction = 1;
			shot.slope = -64;
			assertTrue(hits(shot, 40, 20, target, 30, 30));
			// For (50, 10): (40 - 50) × 30 is negative, so the target is behind the start.
			assertFalse("behind", hits(shot, 40, 20, target, 50, 10));
		}
	}

	@Test
	public void theShipIsKeptInsideEachBorderOfTheField() {
		Player ship = new Player();
		GameCanvas.tickCounter = 200;
		// bottom is the field y at the screen's last row, since row = tickCounter - y.
		int bottom = GameCanvas.tickCounter - GameCanvas.screenHeight;
		// direction, the last x or y it may move from, the first it may not
		int[][] borders = { { 0, 3, 2, 0 }, { 4, 128 - 8 - 13 - 3, 128 - 8 - 13 - 2, 0 },
				{ 2, 200 - 18 - 3, 200 - 18 - 2, 1 }, { 6, bottom + 3, bottom + 2, 1 } };
		// checkBounds gives -2 while the ship may move and -3 at a border; for example, moving
		// right from x 104 = 128 - 8 - 13 - 3 passes, while from 105 it stops.
		for (int[] border : borders) {
			ship.direction = (byte) border[0];
			for (int i = 1; i <= 2; i++) {
				if (border[3] == 0)
					ship.x = border[i];
				else
					ship.y = border[i];
				assertEquals("direction " + border[0], i == 1 ? -2 : -3, ship.checkBounds());
			}
		}
		// Direction -1, no movement, passes.
		ship.direction = -1;
		assertEquals(-2, ship.checkBounds());
	}

	@Test
	public void scoresAreKeptHighestFirstAndOnlyTheFiveBest() throws Exception {
		GameCanvas.player = new Player();
		// Eight saves with a repeated 500: both 500s stay, and 200, 100 and 50 fall off the
		// five-line board.
		for (int score : new int[] { 300, 100, 500, 200, 400, 50, 350, 500 }) {
			GameCanvas.player.score = score;
			Emulator.call("saveScore");
		}
		assertEquals("500\n500\n400\n350\n300\n", Emulator.call("readScoreboard"));
	}

	private static boolean hits(Bullet shot, int fromX, int fromY, Enemy target, int x, int y) {
		target.x = x;
		target.y = y;
		return shot.hitsTarget(fromX, fromY, target);
	}
}
