package obrevio;

/**
 * Base class for everything that moves on the field: a position, a direction, a sprite frame and a
 * state (0 active, -1 finished).
 */
public class Mover implements GameTables {
	int x, y;
	byte direction, frame, state;

	/** Place the mover and make it active. */
	void launch(int x, int y, int direction, int frame) {
		this.x = x;
		this.y = y;
		this.direction = (byte) direction;
		this.frame = (byte) frame;
		state = 0;
	}

	void copyFrom(Mover src) {
		x = src.x;
		y = src.y;
		direction = src.direction;
		frame = src.frame;
		state = src.state;
	}
}
