package obrevio;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Mover {
    final static byte straightSpeed = (byte)(GRID_UNIT + 5);
    /**
     * 10/14 is about 1/√2, so a diagonal step covers roughly the same distance as a straight one.
     * Integer division rounds down.
     */
    final static byte diagSpeed = (byte)(straightSpeed * 10 / 14);
    final static Sprite bulletSprite = new Sprite(4, 4, 1, "bullet.png");
    final static Sprite specialSprite = new Sprite(18, 18, 1, "sx.png");
    byte slope;
    byte weaponIndex; // Index of the weapon that fires this.
    int spawnX;
    int spawnY;

    /**
     * The spawn point is read after super.launch, so it matches the position the launch set.
     */
    void launch(int weapIndex, int x, int y, int dir) {
        super.launch(x, y, dir, TOWER_TYPES[weapIndex].mode);
        weaponIndex = (byte)weapIndex;
        // Remember the spawn position:
        spawnX = this.x;
        spawnY = this.y;
    }

    void copyFrom(Bullet b) {
        super.copyFrom(b);
        weaponIndex = b.weaponIndex;
        spawnX = b.spawnX;
        spawnY = b.spawnY;
    }

    void update() {
        // Bounds are checked before moving, so a bullet that steps off the view dies on the next
        // update.
        if(x < GameCanvas.scrollX || x >= GameCanvas.scrollX + GameCanvas.screenWidth ||
           y >= GameCanvas.tickCounter || y < GameCanvas.tickCounter - GameCanvas.screenHeight) {
            state = -1;
            return;
        }
        // Directions 0..7; odd ones are diagonals.
        slope = 0;
        // slope holds dx/dy in 1/64 units, where ±64 means a ratio of ±1. hitsTarget compares
        // against it.
        switch(direction) {
          case 0: x -= straightSpeed; break;
          case 1: x -= diagSpeed; y += diagSpeed; slope = -64; break;
          case 2: y += straightSpeed; break;
          case 3: x += diagSpeed; y += diagSpeed; slope = 64; break;
          case 4: x += straightSpeed; break;
          case 5: x += diagSpeed; y -= diagSpeed; slope = -64; break;
          case 6: y -= straightSpeed; break;
          case 7: x -= diagSpeed; y -= diagSpeed; slope = 64; break;
        } // end of switch;
    }

    // Check to see if an object is within the range of damage
    // from a bullet used by a mover.
    // The parameters x, y are from the current bullet.
    // The bullet can be assumed to not be dead.
    boolean hitsTarget(int x, int y, Actor t) {
        int x2 = t.x, y2 = t.y, w2 = t.width, h2 = t.height;
        if(bulletSprite.overlaps(this.x, this.y, x2, y2, w2, h2)) return true;
        else { // Missed -> now new detections are ran:
            int dx = x2 - this.x, dy = y2 - this.y;
            if(direction % 2 != 0) { // direction index is odd -> diagonals.
                // This passes only when the target lies between the given point and this bullet on
                // both axes.
                if((x - x2)*dx < 0 || (y - y2)*dy < 0) return false;
                if(dy == 0) { if(Math.abs(dx) <= bulletSprite.width) return true; } // Horizontal case
                else { if(dx == 0) { if(Math.abs(dy) <= bulletSprite.height) return true; }  // Vertical case
                       else  { // Diagonal case.
                           // (dx << 6) / dy is dx/dy in 1/64 units, and being within 32 of slope
                           // means within half a unit. For example, dx 10 and dy 10 give 64, which
                           // is a hit when slope is 64.
                           if(Math.abs(((dx << 6)/dy) - slope) < 32) return true;
                       }
                } // end of else-if
            } else {
              switch(direction) {
                // If the direction is horizontal, then we must check y-axis and x-axis position:
                case 0:
                // A horizontal bullet hits when the target is within one sprite height vertically
                // and lies between the points.
                case 4: if(Math.abs(dy) >= bulletSprite.height || dx * (x - x2) < 0) break; return true;
                // Vertical direction case:
                case 2:
                case 6: if(Math.abs(dx) >= bulletSprite.width || dy * (y - y2) < 0) break; return true;
              } // end of inner switch.
            } // end of else (outer direction = x/y direction)
        } // end of else (missed first check)
        return false; // If the code gets here, then there is NO OVERLAP.
    } // end of hitsTarget.

    void render(Graphics g) {
        bulletSprite.draw(g, x - GameCanvas.scrollX, GameCanvas.tickCounter - y, frame);
    }
}
