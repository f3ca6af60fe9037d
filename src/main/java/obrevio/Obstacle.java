/*
 * Stores an obstacle's position, frame and one extra byte in a private FrameInfo, answers
 * rectangle hit tests against it and draws it from one shared 38 by 25 sprite.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;

public class Obstacle {

    private FrameInfo body = new FrameInfo();
    static final Sprite sprite = new Sprite(38, 25, 1, "obs.png");

    void place(int x, int y, int frame, int frameSpeed) {
        body.set(x, y, frameSpeed, frame);
    }

    void copyFrom(Obstacle other) {
        body.copyFrom(other.body);
    }

    boolean collides(int x, int y, int w, int h) {
        return sprite.overlaps(body.width, body.height, x, y, w, h);
    }

    void draw(Graphics graphics) {
        // Screen x is the stored horizontal value minus scrollX, while screen y counts down from
        // tickCounter.
        int x = body.width - GameCanvas.scrollX;
        int y = GameCanvas.tickCounter - body.height;
        sprite.draw(graphics, x, y, body.frame);
    }

    void update() {
    }

    int getY() {
        return body.height;
    }

    byte getWidth() {
        return body.frameSpeed;
    }
}
