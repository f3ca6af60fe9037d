package obrevio;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy units that follow movement patterns and fire attack sequences
 * found in {@link GameTables}.
 */
public class Enemy extends Actor implements GameTables {
	/**
	 * A byte, so the count wraps past 127.
	 */
	static byte deathCount;
	/** Timestamps of the last firing of each boss attack. */
	private long lastBigShotTime = 0;
	private long lastAimedShotTime = 0;
	private long lastLeftShotTime = 0;
	private long lastRightShotTime = 0;
	private long lastBombTime = 0;
	private byte p_bombDrop;
	/**
	 * Twelve patterns are built in the static block, so p_index must stay below 12.
	 */
	private static byte[][] ENEMY_MOVE_PATTERN;
	private byte pattern_index; 
	private byte p_index;
	private static Random randNums = new Random();
	private static Timer timer;
	static Effect task = new Effect();

	/** Attack sequence indices referencing {@link GameTables#TOWER_TYPES}. */
	byte[] attackSequence;
	private byte waveType;
	byte group;
	private byte seqIndex;

	void setupEnemy(int waveType, int posX, int posY, int maxShootTimer, int group, int mvPatternIndex) {
		super.initialize(posX, posY, 0, WAVES[waveType].getWidth(),
				WAVES[waveType].getHeight(), WAVES[waveType].level, WAVES[waveType].points);
		this.waveType = (byte) waveType;
		int srcLen = WAVES[this.waveType].script.length;
		// Each enemy gets its own copy of the wave's sequence, so the shared WAVES entry is never
		// changed through it.
		attackSequence = new byte[srcLen];
		System.arraycopy(WAVES[this.waveType].script, 0, attackSequence, 0, srcLen);
		this.group = (byte) group;
		seqIndex = 0;
		pattern_index = 0;
		p_index = (byte) mvPatternIndex;
	}

	void update() {
		// This is taken before moving, so the on-screen test below uses the position from the
		// start of this update.
		int relX = x - GameCanvas.scrollX;
		// Screen y is tickCounter - y, as in paint. Once that minus height reaches screenHeight
		// the enemy has left the bottom and is finished, as is one with no health. Only the latter
		// counts as a death.
		if (GameCanvas.tickCounter - y - height >= GameCanvas.screenHeight || health <= 0) {
			state = -1;
			if (health <= 0) {
				deathCount++;
			}
		}
		switch (state) {
		case 0: // Active mode.
			// Travel through the selected movement pattern.
			pattern_index++;
			pattern_index %= ENEMY_MOVE_PATTERN[p_index].length;
			direction = ENEMY_MOVE_PATTERN[p_index][pattern_index];
			moveStep();
			// If the enemy is on the screen, go into fire mode.
			if (relX > 0 && relX < GameCanvas.screenWidth) {
				state = 1;
			}
			break;
		case 1: // Fire mode.
			// Fire at most once per second.
			if (System.currentTimeMillis() - lastActionTime >= 1000) {
				lastActionTime = System.currentTimeMillis();
				fire();
			}
			// Reset the mode (back to active mode).
			state = 0;
			break;
		}
	}

	/**
	 * Waves 0 to 3 move in all eight directions with frame equal to direction. Waves 4 to 6 move
	 * only on directions 5, 6 and 7, and waves 7 to 9 on 0 and 4 to 7. Waves 10 to 12 move on all
	 * eight. Other directions and wave types leave the position unchanged.
	 */
	private void moveStep() {
		// Update the enemy's position based on the current movement direction.
		switch (waveType) {
			case 0:
			case 1:
			case 2:
			case 3:
				switch (direction) {
					case 0:
						frame = 0;
						x -= speed;
						break;
					case 1:
						frame = 1;
						y += speed;
						x -= speed;
						break;
					case 2:
						frame = 2;
						y += speed;
						break;
					case 3:
						frame = 3;
						y += speed;
						x += speed;
						break;
					case 4:
						frame = 4;
						x += speed;
						break;
					case 5:
						frame = 5;
						y -= speed;
						x += speed;
						break;
					case 6:
						frame = 6;
						y -= speed;
						break;
					case 7:
						frame = 7;
						y -= speed;
						x -= speed;
						break;
				}
				break;
			case 4:
			case 5:
			case 6:
				switch (direction) {
					case 5:
						frame = 1;
						y -= speed;
						x += speed;
						break;
					case 6:
						frame = 0;
						y -= speed;
						break;
					case 7:
						frame = 2;
						y -= speed;
						x -= speed;
						break;
				}
				break;
			case 7:
			case 8:
			case 9:
				switch (direction) {
					case 0:
						frame = 4;
						x -= speed;
						break;
					case 4:
						frame = 3;
						x += speed;
						break;
					case 5:
						frame = 1;
						y -= speed;
						x += speed;
						break;
					case 6:
						frame = 0;
						y -= speed;
						break;
					case 7:
						frame = 2;
						y -= speed;
						x -= speed;
						break;
				}
				break;
			case 10:
			case 11:
			case 12:
				// The frame comes from the pattern index, not the direction, and is always 0, 1 or 2.
				frame = (byte) (p_index % 3);
				switch (direction) {
					case 0:
						x -= speed;
						break;
					case 1:
						y += speed;
						x -= speed;
						break;
					case 2:
						y += speed;
						break;
					case 3:
						y += speed;
						x += speed;
						break;
					case 4:
						x += speed;
						break;
					case 5:
						y -= speed;
						x += speed;
						break;
					case 6:
						y -= speed;
						break;
					case 7:
						y -= speed;
						x -= speed;
						break;
				}
				break;
		}
	}

	private void fire() {
		switch (TOWER_TYPES[attackSequence[seqIndex]].kind) {
		case 0: {
			// Pick one of eight directions pointing from the enemy toward the player.
			int dx = x - GameCanvas.player.x;
			int dy = y - GameCanvas.player.y; 
			int aimDir;
			if (Math.abs(dx) == Math.abs(dy)) {
				// Same horizontal and vertical distance: diagonal shot.
				if (dx > 0) {
					if (dy > 0) {
						aimDir = 7;
					} else {
						aimDir = 1;
					}
				} else {
					if (dy > 0) {
						aimDir = 5;
					} else {
						aimDir = 3;
					}
				}
			} else if (Math.abs(dx) < Math.abs(dy)) {
				// Mostly vertical distance.
				if (dy >= 0) {
					aimDir = 6;
				} else {
					aimDir = 2;
				}
			} else {
				if (dx > 0) {
					aimDir = 0;
				} else {
					aimDir = 4;
				}
			}
			
			// Spawn offset depends on the current movement direction.
			int dirX = x;
			int dirY;

			// direction >> 1 groups the directions in pairs (0-1, 2-3, 4-5, 6-7) to pick the spawn
			// edge. The default arm is reached only with a direction outside 0..7.
			switch(direction >> 1) {
			case 0:
				dirY = y + (height >> 1);
				break;
			case 1:
				dirY = y + height;
				break;
			case 2:
				dirX = x + width;
				dirY = y + (height >> 1);
				break;
			case 3:
				dirY = y;
				break;
			default:
				dirY = dy;
				break;
			}
			 
			// effectCount is the next free slot in a pool of 20 effects.
			if (GameCanvas.effectCount < 20) {
				switch (waveType) {
					case 10:
						// Three shots in a spread.
						for (int i = 0; i < 3; i++) {
							if (GameCanvas.effectCount < 20) {
								GameCanvas.effects[GameCanvas.effectCount++].launch(
										19,
										x + (width >> 1),
										y,
										8 - i - 1);
							}
						}
						break;
					case 11:
					case 12:
					case 13:
						// Every 6 seconds: a ring of 8 shots.
						if (System.currentTimeMillis() - lastBigShotTime > 6000) {
							lastBigShotTime = System.currentTimeMillis();
							for (int i = 0; i < 8; i++) {
								if (GameCanvas.effectCount < 20) {
									GameCanvas.effects[GameCanvas.effectCount++].launch(20, x + (width >> 1) + 4, y, i);
								}
							}
						}
						// Every 2.5 seconds: a spread of 3 shots.
						if (System.currentTimeMillis() - lastAimedShotTime > 2500) {
							lastAimedShotTime = System.currentTimeMillis();
							for (int i = 0; i < 3; i++) {
								if (GameCanvas.effectCount < 20) {
									GameCanvas.effects[GameCanvas.effectCount++].launch(
										19,
										x + (width >> 1) + 4,
										y,
										8 - i - 1);
								}
							}
						}
						// Every second: 2 shots from the left side.
						if (System.currentTimeMillis() - lastLeftShotTime > 1000) {
							lastLeftShotTime = System.currentTimeMillis();
							for (int i = 0; i < 2; i++) {
								if (GameCanvas.effectCount < 20) {
									GameCanvas.effects[GameCanvas.effectCount++].launch(
										18,
										x + 5 + 4,
										y - (i - 1) * 4,
										6);
								}
							}
						}
						// Every second: 2 shots from the right side.
						if (System.currentTimeMillis() - lastRightShotTime > 1000) {
							lastRightShotTime = System.currentTimeMillis();
							for (int i = 0; i < 2; i++) {
								if (GameCanvas.effectCount < 20) {
									GameCanvas.effects[GameCanvas.effectCount++].launch(
										18,
										x + width - 9,
										y - (i - 1) * 4,
										6);
								}
							}
						}
						// Every second: a row of 3 shots.
						if (System.currentTimeMillis() - lastBombTime > 1000) {
							lastBombTime = System.currentTimeMillis();
							for (int i = 0; i < 3; i++) {
								if (GameCanvas.effectCount < 20) {
									GameCanvas.effects[GameCanvas.effectCount++].launch(
										17,
										x + (width >> 1) - 18 + (i + 1) * 14,
										y + 5,
										6);
								}
							}
						}
						break;
					default:
						// Fire the next entry of the attack sequence.
						GameCanvas.effects[GameCanvas.effectCount++].launch(
								attackSequence[++seqIndex],
								x + (WAVES[waveType].getWidth() >> 1),
								dirY,
								aimDir);
						break;
				}
			}
			break;
		}
		case 1:
			// Modes 1 and 3 break out unless the player is below and within 20 pixels
			// horizontally. Otherwise they fall through to default.
			switch (TOWER_TYPES[attackSequence[seqIndex]].mode) {
				case 1:
				case 3:
					// Only when the player is below and horizontally close.
					if (y <= GameCanvas.player.y || 
						Math.abs(GameCanvas.player.x - x) > 20) {
						break;
					}
				default:
					// The task is static, so this check lets only one effect from any enemy run at
					// a time. A new Effect is made because a TimerTask cannot be scheduled twice.
					if (!task.running) {
						// Start a new effect task on a new timer, stopping the last one's idle thread.
						task = new Effect();
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer();
						task.start(
								TOWER_TYPES[attackSequence[seqIndex]].mode,
								1,
								x - GameCanvas.scrollX,
								GameCanvas.tickCounter - y - height,
								TOWER_TYPES[attackSequence[seqIndex]].duration);
						// Schedule the task.
						timer.schedule(task, 0);
					}
					break;
			}
			break;
		}
		
		// Increment the sequence index and wrap around if it goes past the end.
		 seqIndex++;
		 if (seqIndex >= attackSequence.length) {
		 	seqIndex = 0;
		 }
	}

	void paint(Graphics g) {
		// World y grows upward, so screen y is tickCounter - y.
		WAVES[waveType].render(g, x - GameCanvas.scrollX, GameCanvas.tickCounter - y, frame);
	}

	// Tests this enemy's sprite against the given rectangle.
	boolean collidesWith(int otherX, int otherY, int otherWidth, int otherHeight) {
		return WAVES[waveType].overlapsBox(x, y,	otherX, otherY, otherWidth, otherHeight);
	}

	void copyFromEnemy(Enemy src) {
		super.copyFrom(src);
		p_index = src.p_index;
		group = src.group;
		seqIndex = src.seqIndex;
		waveType = src.waveType;
		int srcLen = src.attackSequence.length;
		attackSequence = new byte[srcLen];
		// Copying the array keeps the two enemies' sequences independent.
		System.arraycopy(src.attackSequence, 0, attackSequence, 0, srcLen);
	}
	static {
		try {
			// Movement direction sequences, selected by pattern index.
			ENEMY_MOVE_PATTERN = new byte[12][];

			// Under waves 0 to 3, patterns 0, 1 and 3 return to their start each cycle. Here 8
			// up-left, 16 right and 8 down-left steps net zero on both axes.
			ENEMY_MOVE_PATTERN[0]  = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1 };
			ENEMY_MOVE_PATTERN[1]  = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1 };

			ENEMY_MOVE_PATTERN[2]  = new byte[] {
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };
			ENEMY_MOVE_PATTERN[3]  = new byte[] {
					0, 0, 0, 0, 0, 0, 0,
					4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
					0, 0, 0, 0, 0, 0, 0,
					2, 2, 2,
					6, 6, 6 };

			ENEMY_MOVE_PATTERN[4]  = new byte[] {
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
			// Under waves 0 to 3 this pattern nets zero on x, but 10 speed steps of -y per cycle.
			ENEMY_MOVE_PATTERN[5]  = new byte[] { 0, 0, 0, 0, 0, 7, 7, 6, 5, 5, 4, 4, 4, 4, 4, 5, 5, 6, 7, 7 };

			ENEMY_MOVE_PATTERN[6]  = new byte[] {
					4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
					6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };

			// Single-direction patterns.
			ENEMY_MOVE_PATTERN[7]  = new byte[] { 6 };
			ENEMY_MOVE_PATTERN[8]  = new byte[] { 0 };
			ENEMY_MOVE_PATTERN[9]  = new byte[] { 4 };
			ENEMY_MOVE_PATTERN[10] = new byte[] { 7 };
			ENEMY_MOVE_PATTERN[11] = new byte[] { 5 };
		} catch (Exception e) {
		}
	}
}
