package obrevio;

import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/********************************************************************
* This class represents a timed special-weapon effect (beam or
* rainbow bomb) that draws itself and damages the enemies.
*********************************************************************/
public class Effect extends TimerTask implements GameTables {
    private static Random random = new Random();
    private byte kind, direction;
    private short damage;          // The damage of the effect.
    private int x, y, arcWidth, endX, limitY; // (x, y) = starting position of the effect.
    private int baseY, arcCount, length, extra;
    boolean running;

    /**
     * Player starts a new effect only once running is false, so start must set it before the timer
     * runs.
     */
    public void start(int type, int dir, int x, int y, int damage) {
        running = true;
        kind = (byte)type;
        direction = (byte)dir;
        this.x = x;  // The same as players
        this.y = y;  // The same as players
        this.damage = (short)damage;
        switch(kind) {
          case 1: // Beam
            // endX = final position for the drawing.
            endX = x + (GameCanvas.screenWidth / 6);
            // For example, screenWidth 128 gives endX = x + 21, clipped at the screen edge.
            if(endX > GameCanvas.screenWidth) endX = GameCanvas.screenWidth;
            // Player passes direction -1, which gives baseY -32.
            baseY = direction << 5;  // direction * 32
            // length = horizontal extent of the beam:
            length = endX - x;
            arcCount = length >> 1;
            break;
          case 3: // Rainbow bomb
            arcWidth = GameCanvas.screenWidth;
            limitY = GameCanvas.screenHeight +30;
            // length is the start angle for drawArc: 180 for direction 1, otherwise 0.
            length = (direction == 1) ? 180 : 0;
            arcCount = GameCanvas.screenWidth >> 4;
            break;
        }
    }

    /**
     * The loop takes one step every 50 ms on the timer thread, dealing damage before moving. A
     * beam starting at row 128 drops 16 per step and stops once below -32: 128 - 16k < -32 first
     * holds at k = 11, about 550 ms.
     */
    public void run() {
        while(running) {
            applyDamage();
            switch(kind) {
              case 1:
                y -= 16;
                if(y < baseY) running = false;
                break;
              case 3:
                // Stop the effect once it leaves the vertical range:
                x -= 16;
                // With direction -1 the bomb also moves 16 rows per step, and it stops outside
                // rows 0 to limitY.
                y += (direction << 4);
                if(y < 0 || y >= limitY) running = false;
                break;
            }
            try {
                // An interrupt only shortens the pause, and the loop keeps running until running
                // is false.
                Thread.sleep(50L);
            } catch(InterruptedException ie) {}
            Player.bombActive = false; // Clear the bomb flag
        }
    }

    private void drawRainbow(Graphics g) {
        // >>> 1 clears the sign bit before %, so green stays between 0 and 49.
        int green = (random.nextInt() >>> 1) %50;
        int blue = (random.nextInt() >>> 1) %100;
        int red = (random.nextInt() >>> 1) %100;
        for(int i=0; i<arcCount; ++i) {
            g.setColor(red + 100, green + 200, blue + 100);
            g.drawArc(x, y + i, arcWidth - (x << 1), limitY - y, length, 180);
        }
    }

    private void drawBeam(Graphics g) {
        int adjustedY = y - baseY;
        // Draw the beam line by line, stepping 1 or 2 per line
        for(int index = 0; index <= length / 5; index += ((random.nextInt() >>> 1) %2) + 1) {
            int red = (random.nextInt() >>> 1) %250;   // Abs. value
            int blue = (random.nextInt() >>> 1) %70; // Abs. value, will be added with 180
            int green = (random.nextInt() >>> 1) %70; // Abs. value, will be added with 180
            g.setColor(red, green + 180, blue + 180);
            int adjustedX = index + x;
            g.fillRect(adjustedX + 8, adjustedY - 111, 2, 80);
        }
    }

    private void drawLightning(Graphics g) {
        int xx = (GameCanvas.screenWidth >> 2) + 30, yy = y + 40;
        int randX, randY;
        int newX = xx, newY = yy;
        int counter = 0;
        int org_x = x, org_y = y;
        int zigzagPeriod = 5 + ((random.nextInt() >>> 1) % 5); // 5 - 9
        // Flash the background white now and then:
        if(random.nextInt() % 3 == 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 128);
        }

        // The bolt has at most 20 steps. Every zigzagPeriod-th step either saves the current point
        // or jumps back to the saved one, in turn, which makes forks.
        while(yy > 0 && counter < 20) {
            randX = random.nextInt()%20;
            randY = 8 + (random.nextInt() >>> 1)%8; // 8 - 15
            // Draw the zigzag:
            if(counter % zigzagPeriod != 0) {
                newX = xx + randX;
                newY = yy + randY * direction;
                g.setColor(255, 255 - ((counter % 50) << 2), 200);
                g.drawLine(xx, yy, newX, newY);
                xx = newX;
                yy = newY;
            } else {
                if(((counter / zigzagPeriod) %2) != 0) {  // Jump back to the saved point
                    xx = org_x;
                    yy = org_y;
                } else {   // Save the current point
                    org_x = xx;
                    org_y = yy;
                }
            }
            ++counter;
        }
    }

    /**
     * Kinds other than 1 and 3 draw nothing.
     */
    public void draw(Graphics g) {
        switch(kind) {
          case 1: // Beam across the screen.
            drawBeam(g);
            break;
          case 3:
            drawRainbow(g);
            break;
        }
    }

    /**
     * Only direction -1 deals damage, and in that case the area set by the first switch is
     * replaced. Each step hurts only the one enemy findEnemyAt returns, so damage repeats every 50
     * ms while that enemy stays inside.
     */
    private void applyDamage() {
        int camX = 0, camY = 0;
        int width = 0, height = 0;
        switch(kind) {
          case 1:
            width = length;
            height = 32;
            break;
          case 3:
            width = GameCanvas.screenWidth;
            height = length - 10;
            break;
        }
        switch(direction) {
          case -1: int index;
            // Different damage areas for different effects:
            switch(kind) {
              case 1:
                camX = GameCanvas.player.x; camY = GameCanvas.player.y;
                // The beam hits a 7-wide column at the ship, screenHeight + 10 tall.
                width = 7; height = GameCanvas.screenHeight + 10;
                break;
              case 3:
                camX = 0; camY = GameCanvas.player.y;
                width = GameCanvas.screenWidth;
                height = GameCanvas.screenHeight;
                break;
            }
            index = GameCanvas.findEnemyAt(camX, camY, width, height);
            if(index >= 0) { GameCanvas.enemies[index].health -= damage; }
        }
    }
}
