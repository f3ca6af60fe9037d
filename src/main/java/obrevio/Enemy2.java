/*
 * Holds one enemy's type, level, points and its own script bytes, and answers size, overlap and
 * drawing queries by indexing the shared static sprite table with the type byte. The type must be
 * 0 to 5, one of the six table entries, or each of those lookups throws.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

/**
*Enemy data: sprite type, level, points and script.
*/
public class Enemy2 implements GameTables {
    byte type, level;
    short points;   // Points for this enemy.
    private static final Sprite enemyTypes[] = {
        new Sprite( 32, 27, 1, "e0.png"),
        new Sprite( 22, 22, 1, "e1.png"),
        new Sprite( 27, 23, 1, "e2.png"),
        new Sprite( 22, 22, 1, "e3.png"),
        new Sprite( 22, 20, 1, "e4.png"),
        new Sprite( 48, 42, 1, "e5.png")
    };
    byte []script;  // Script data for this enemy.

    /**
     * Copies the script byte by byte, so later writes to the caller's array do not reach this
     * enemy; a null script throws at script.length.
     */
    Enemy2(int type, int level, int points, byte[] script) {
        this.type = (byte)type;
        this.level = (byte)level;
        this.points = (short)points;
        // Set up the enemy's script:
        int len = script.length;
        this.script = new byte[len];
        for(int i=0; i<len; ++i) this.script[i] = script[i];
    }

    byte getWidth() { return (enemyTypes[type]).width; }

    byte getHeight() { return (enemyTypes[type]).height; }

    boolean overlapsBox(int x, int y, int camX, int camY, int width, int height) {
        return (enemyTypes[type]).overlaps(x, y, camX, camY, width, height);
    }

    void render(Graphics g, int screenX, int screenY, int frame) {
        (enemyTypes[type]).draw(g, screenX, screenY, frame);
    }

}
