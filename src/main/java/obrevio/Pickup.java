/*
 * Keeps a pickup's kind and world position, tests overlap against a rectangle with the shared icon
 * sprite, and draws the TOWER_TYPES sprite chosen by kind at its screen position.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Pickup implements GameTables {
    byte kind;
    int x, y;

    void set(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.kind = (byte)kind;
    }

    void setPosition(int x, int y) { this.x = x; this.y = y; }

    void copyFrom(Pickup p) {
        kind = p.kind;
        x = p.x;
        y = p.y;
    }

    boolean collidesWith(int x, int y, int width, int height) {
        // Past x = 120 the overlap box starts 8 pixels left of the stored x.
        if(this.x > 120) {
            return Attack.ICON_SPRITE.overlaps(this.x - 8, this.y, x, y, width, height);
        }
        return Attack.ICON_SPRITE.overlaps(this.x, this.y, x, y, width, height);
    }

    void render(Graphics g) {
        int cameraX = x - GameCanvas.scrollX;
        int cameraY = GameCanvas.tickCounter - y;
        TOWER_TYPES[kind].draw(g, cameraX, cameraY);
    }
}
