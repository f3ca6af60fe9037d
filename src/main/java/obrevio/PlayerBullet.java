/*
 * Moves a player shot, damages the first enemy it touches, then plays a short hit flash before
 * retiring. Each update keeps the pre-move position so hitsTarget can test the whole segment
 * travelled that tick, not only the end point. A shot that misses and ends up beyond rangeSq from
 * its spawn point is also retired.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class PlayerBullet extends Bullet {

    private static byte flashFrame;
    /**
     * Squared range, about (0.6 × screenHeight)² plus 100; with screenHeight 200 it is 14400 + 100
     * = 14500, roughly 120 pixels.
     */
    private static final short rangeSq = (short) (GameCanvas.screenHeight * 9 * GameCanvas.screenHeight / 25 + 100);

    void place(int weaponIndex, int x, int y, int direction) {
        super.launch(weaponIndex, x, y, direction);
    }

    boolean hitsTarget(int originX, int originY, Actor target) {
        int tx = target.x;
        int ty = target.y;
        byte width = target.width;
        byte height = target.height;
        if (Bullet.bulletSprite.overlaps(x, y, tx, ty, width, height)) {
            return true;
        }
        // dx and dy run from the bullet's current position to the target; when the sprite overlap
        // above fails, the cases below catch targets passed over between originX/originY and here.
        int dx = tx - x;
        int dy = ty - y;
        if (direction % 2 != 0) {
            // Diagonal flight: target must lie ahead and on the bullet's slope (scaled by 64)
            if ((originX - tx) * dx >= 0 && (originY - ty) * dy >= 0) {
                if (dy == 0) {
                    if (Math.abs(dx) <= Bullet.bulletSprite.width) {
                        return true;
                    }
                } else if (dx == 0) {
                    if (Math.abs(dy) <= Bullet.bulletSprite.height) {
                        return true;
                    }
                } else if (Math.abs((dx << 6) / dy - slope) < 32) {
                    return true;
                }
            }
        } else {
            switch (direction) {
                case GameTables.DIR_ZERO:
                case GameTables.DIR_FOUR:
                    // Travel along x: the target must be within one sprite height vertically, and
                    // its x must lie between the origin and the current x.
                    if (Math.abs(dy) < Bullet.bulletSprite.height && dx * (originX - tx) >= 0) {
                        return true;
                    }
                    break;
                case GameTables.DIR_TWO:
                case GameTables.DIR_SIX:
                    if (Math.abs(dx) < Bullet.bulletSprite.width && dy * (originY - ty) >= 0) {
                        return true;
                    }
                    break;
                default:
                    break;
                }
        }
        return false;
    }

    void update() {
        if (state == GameTables.PHASE_ZERO) {
            int x0 = x;
            int y0 = y;
            super.update();
            // Only the first enemy hit takes damage, and returning skips the range check for that
            // tick.
            byte count = GameCanvas.enemyCount;
            for (int i = 0; i < count; i++) {
                if (hitsTarget(x0, y0, GameCanvas.enemies[i])) {
                    state = GameTables.PHASE_TWO;
                    GameCanvas.enemies[i].health -= GameTables.TOWER_TYPES[weaponIndex].damage;
                    return;
                }
            }
            int dx = x - spawnX;
            int dy = y - spawnY;
            if (dx * dx + dy * dy >= rangeSq) {
                state = GameTables.KIND_NONE;
            }
        }
    }

    void render(Graphics graphics) {
        if (state == GameTables.PHASE_TWO) {
            // flashFrame is static, so every PlayerBullet shares one six-frame counter.
            if (flashFrame < 6) {
                Bullet.specialSprite.draw(graphics, x - GameCanvas.scrollX, GameCanvas.tickCounter - y, flashFrame);
                flashFrame++;
            } else {
                state = GameTables.KIND_NONE;
                flashFrame = 0;
            }
        } else if (state == GameTables.PHASE_ZERO) {
            super.render(graphics);
        }
    }
}
