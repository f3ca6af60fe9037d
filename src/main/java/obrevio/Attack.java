package obrevio;

import javax.microedition.lcdui.Graphics;

/**
 * Attack descriptor; entries of {@link GameTables#TOWER_TYPES}.
 */
public class Attack implements GameTables {

	byte kind, frame, mode; // Kind: bullet (0) or effect (1); Frame: icon frame; Mode: effect mode

	short damage;
	short cooldown;
	short duration;
	
	// Display name of the attack.
	String name;
	
	static final Sprite ICON_SPRITE = new Sprite(12, 12, 1, "equip.png");

	/**
	 * The casts wrap values outside the byte and short ranges.
	 */
	Attack(int kind, int frame, int mode, int damage, int cooldown, int duration, String name) {
		this.kind = (byte) kind;
		this.frame = (byte) frame;
		this.mode = (byte) mode;
		this.damage = (short) damage;
		this.cooldown = (short) cooldown;
		this.duration = (short) duration;
		this.name = name;
	}

	static void drawIcons(Graphics g) {
		// Draws bombCount + 1 icons leftward from the right edge, 12 pixels apart. With 2 bombs
		// they sit at W, W-12 and W-24.
		for (int i = 0; i < Player.bombCount + 1; i++) {
			ICON_SPRITE.draw(g, GameCanvas.screenWidth - 12 * i, GameCanvas.screenHeight, 3);
		}
	}

	void draw(Graphics g, int posX, int posY) {
		ICON_SPRITE.draw(g, posX, posY, frame);
	}
}
