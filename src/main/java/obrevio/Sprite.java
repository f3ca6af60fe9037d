/*
 * Wraps one image of equal-sized frames stacked top to bottom. It offers a clipped draw of a
 * single frame and an axis-aligned rectangle overlap test.
 */
package obrevio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    
    byte width;
    byte height;
    byte frame;
    Image image;

    public Sprite(int width, int height, int frame, String name) {
        try {
            this.width = (byte) width;
            this.height = (byte) height;
            this.frame = (byte) frame;
            // If loading throws, the error is printed and image stays null, while the sizes set
            // above remain.
            this.image = Image.createImage("/obrevio/image/" + name);
        } catch (Exception e) {
            System.err.println("sprite " + name + " err");
        }
    }

    // Frames are stacked vertically in the image; clip to one frame and shift the image up
    void draw(Graphics graphics, int x, int y, int frame) {
        // y is the frame's bottom edge. Example: height 25, frame 2 and y 100 clip rows 75 to 99
        // and draw the image at 25, so image rows 50 to 74 show.
        int clipY = y - height;
        graphics.setClip(x, clipY, width, height);
        graphics.drawImage(this.image, x, clipY - frame * height, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    boolean overlaps(int x, int y, int otherX, int otherY, int otherWidth, int otherHeight) {
        if (otherWidth <= 0 || otherHeight <= 0 || width <= 0 || height <= 0) {
            return false;
        }
        // Strict comparisons mean rectangles that only share an edge do not overlap.
        int myRight = x + width;
        int myBottom = y + height;
        int otherRight = otherX + otherWidth;
        int otherBottom = otherY + otherHeight;
        // The "< start" terms also accept edges that wrapped around on overflow
        return (otherRight < otherX || otherRight > x) && (otherBottom < otherY || otherBottom > y) && (myRight < x || myRight > otherX) && (myBottom < y || myBottom > otherY);
    }
}
