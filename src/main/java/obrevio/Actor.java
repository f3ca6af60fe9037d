package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for entities with explicit size and health parameters.
 */
public abstract class Actor extends Mover implements GameTables {
	/** Collision bounds. */
	byte width, height;
	/** Movement speed. */
	int speed;
	/** Health reserve. */
	int health;
	/** Time of the last action, used to pace firing. */
	long lastActionTime;

	/** Initialize an Actor's parameters. */
	void initialize(int startX, int startY, int type, int w, int h, int spd, int hp) {
		super.launch(startX, startY, type, 0);
		width = (byte) w;
		height = (byte) h;
		// The byte cast wraps speeds outside -128..127.
		speed = (byte) spd;
		health = hp;
		lastActionTime = System.currentTimeMillis();
	}

	/** Guard the borders of the playing field. */
	int checkBounds() {
		int px = x;
		int py = y;
		// Horizontal movement.
		if (direction % 4 == 0) {
			switch (direction) {
			case 0: // left
				if (px - speed < 0) {
					return -3;
				}
				break;
			case 4: // right
				if (px + speed + width + 8 > 128) {
					return -3;
				}
				break;
			}
		} else {
			switch (direction) {
			case 2:
				if (py + speed + height > GameCanvas.tickCounter) {
					return -3;
				}
				break;
			case 6:
				if (py - speed < GameCanvas.tickCounter - GameCanvas.screenHeight) {
					return -3;
				}
				break;
			}
		}
		return -2;
	}

	/** Copy base actor data. */
	void copyFrom(Actor src) {
		super.copyFrom(src);
		width = src.width;
		height = src.height;
		speed = src.speed;
		health = src.health;
		lastActionTime = src.lastActionTime;
	}

	abstract void update();

	abstract void paint(Graphics g);

}
