package obrevio;

public class EnemyBullet extends Bullet {

	// Squared maximum travel distance, derived from the screen height.
	private static final short MAX_RANGE_SQ = (short)(((GameCanvas.screenHeight * GameCanvas.screenHeight) >> 2) + 30);

	void launch(int type, int posX, int posY, int dir) {
		super.launch(type, posX, posY, dir);
	}

	boolean hitsTarget(int prevX, int prevY, Actor target) {
		int tx = target.x;
		int ty = target.y;
		byte tw = target.width;
		byte th = target.height;
		
		if (bulletSprite.overlaps(x, y, tx, ty, tw + 8, th)) {
			return true;
		}

		int dx = tx - x;
		int dy = ty - y;
		int currentDir = direction;
		
		boolean result = false;
		if (currentDir % 2 != 0) {
			// Each product is non-negative only when the target coordinate lies between the
			// previous and current position, so the bullet passed it during this step.
			if ((prevX - tx) * dx >= 0 && (prevY - ty) * dy >= 0) {
				if (dy == 0) {
					if (Math.abs(dx) <= bulletSprite.width) {
						result = true;
					}
				} else {
					if (dx == 0) {
						if (Math.abs(dy) <= bulletSprite.height) {
							result = true;
						}
					} else {
						// (dx << 6) / dy is dx/dy in 64ths, so dx = dy = 10 gives 64. A difference
						// from slope under 32 counts as a hit.
						if (Math.abs((dx << 6) / dy - slope) < 32) {
							result = true;
						}
					}
				}
			}
		} else {
			switch (currentDir) {
				case 0:
				case 4:
					if (Math.abs(dy) < bulletSprite.height
							&& dx * (prevX - tx) >= 0) {
						result = true;
					}
					break;
				case 6:
				case 2:
					if (Math.abs(dx) < bulletSprite.width
							&& dy * (prevY - ty) >= 0) {
						result = true;
					}
					break;
			}
		}

		return result;
	}

	void update() {
		if (state == 0) { // Moving state.
			int prevX = x;
			int prevY = y;
			super.update();
			// Check if the new position hits the player.
			if (hitsTarget(prevX, prevY, GameCanvas.player)) {
				System.out.println("crash player");
				state = -1; // Mark the bullet as finished.
				//Reduce the player's health
				GameCanvas.player.health -= GameTables.TOWER_TYPES[weaponIndex].damage;
				return;
			}

			// Check if bullet has exceeded the maximum range
			int deltaX = x - spawnX;
			int deltaY = y - spawnY;
			// Use distance squared (dist^2 = deltaX^2 + deltaY^2) for range check to avoid
			// using the expensive sqrt() function. MAX_RANGE_SQ is already Range^2.
			if (deltaX * deltaX + deltaY * deltaY >= MAX_RANGE_SQ) {
				state = -1; // Mark the bullet as finished.
			}
			
			// If the player's bomb is activated, destroy all on screen bullets.
			if (Player.bombActive) {
				state = -1;
			}
		}
	}
}
