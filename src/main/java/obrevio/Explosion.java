/*
 * Keeps one explosion's position and animation frame in a FrameInfo and draws it from a sprite
 * shared by all instances.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Explosion {

    FrameInfo body = new FrameInfo();
    static Sprite sprite = new Sprite(25, 25, 1, "exp.png");

    void place(int x, int y, int frame) {
        body.set(x, y, 0, frame);
    }

    void copyFrom(Explosion other) {
        body.copyFrom(other.body);
    }

    /**
     * Frames 0 to 2 step forward and return GameTables.KIND_MINUS_TWO; once the frame reaches 3 it
     * stays there and body.frameSpeed is returned instead.
     */
    byte advance() {
        if (body.frame < 3) {
            body.frame++;
            return GameTables.KIND_MINUS_TWO;
        }
        return body.frameSpeed;
    }

    int getX() {
        return body.width;
    }

    int getY() {
        return body.height;
    }

    void draw(Graphics graphics) {
        sprite.draw(graphics, body.width - GameCanvas.scrollX, GameCanvas.tickCounter - body.height, body.frame);
    }
}
