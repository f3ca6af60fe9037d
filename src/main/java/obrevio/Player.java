/*
 * Models the player ship in world coordinates; paint maps them to the screen as x - scrollX and
 * tickCounter - y. Each update() call fires first, then moves and handles enemy and item contact,
 * then ticks the hit cooldown or refills the charge bar. Special weapons run as an Effect on a new
 * Timer thread, while normal shots are placed into the shared GameCanvas.playerBullets pool
 * according to shotLevel. shotLevel, bombCount and bombActive are static, so every Player shares
 * them and the constructor resets them.
 */
package obrevio;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class Player extends Actor implements GameTables {
    final Sprite sprite = new Sprite(22, 23, 1, "player.png");
    Effect effect = new Effect();
    Timer timer;
    int weaponType;
    boolean firePressed, paused;
    private long lastVolleyTime;
    private Random random;
    private byte cooldown, charge;
    static boolean bombActive;
    /**
     * Caps health; the health bar draws health / 12 pixels, so a full 480 gives a 40-pixel line
     * inside the 42-wide frame.
     */
    static int maxEnergy = 480;
    static byte shotLevel, bombCount;
    byte actionMode;
    int score;

    /**
     * The shift binds after the subtraction, so the x offset is (screenWidth - 13) / 2, centring
     * the ship: with screenWidth 128 it is scrollX + 57. The y value makes paint's tickCounter - y
     * equal screenHeight.
     */
    Player() {
        // Set location and frame:
        super.initialize(GameCanvas.scrollX + (GameCanvas.screenWidth - 13 >> 1), GameCanvas.tickCounter - GameCanvas.screenHeight, -1, 13,
                18, GRID_UNIT + 2, maxEnergy);
        shotLevel = 0;
        bombCount = 2;
        charge = 120; // Charging bar initially fully charged
        score = 0;
    }

    /**
     * Health grows by 150 but stays capped, e.g. 400 becomes 550 and is cut to 480; shotLevel,
     * bombCount and speed keep their values.
     */
    void reset() {
        // Update location and frame:
        x = GameCanvas.scrollX + (GameCanvas.screenWidth - 13 >> 1);
        y = GameCanvas.tickCounter - GameCanvas.screenHeight;
        direction= -1;
        frame = 0;
        state = 0;
        // Update weapon status:
        health += 150; // Hull repairs
        if(health >= maxEnergy) health = maxEnergy;
        charge = 120; // Charging bar re-charged
    }

    private void drawHealthBar(Graphics g) {
        g.setColor(255, 255, 255);
        g.drawRect(3, 122, 42, 2);
        g.setColor(255, 0, 0);
        // Clamps the field itself, so drawing also turns negative health into 0.
        if(health <= 0) health = 0;
        g.drawLine(4, 123, (health / 12) + 4, 123);
    }

    private void drawChargeBar(Graphics g) {
        // Charge runs up to 120 and the bar is charge / 6 long, so 120 reaches x = 22 inside the
        // frame; below 120 it is green, at 120 it uses other colours.
        if(charge < 120) {
            g.setColor(255, 255, 255);
            g.drawRect(3, 118, 20, 2);

            g.setColor(0, 255, 0);
            g.drawLine(4, 119, (charge / 6) + 2, 119);
/////////////// SHOW FULLY CHARGED IN PURPLE:
        } else {
            g.setColor(0x0AD7EF);
            g.drawRect(3, 118, 20, 2);

            g.setColor(255, 0, 255);
            g.drawLine(4, 119, (charge / 6) + 2, 119);
        }
    }

    /**
     * Firing runs before movement, so shots start from the position of the previous call. Charge
     * refills by one per call only while cooldown is zero: after a beam takes 120 down to 30, it
     * needs 60 such calls to reach 90 again.
     */
    void update() {
        fireWeapon();
        if(state == 0 || direction != -1) {
            handleMovement();
        }
        if(health <= 0) {
            state = -1;
        }

        // Update up-weapon's charging bar:
        if(cooldown > 0) cooldown--;
        else if(charge < 120) charge++;
    }

    private void handleMovement() {
        int blockID = checkBounds();
        // Only -2 from checkBounds moves the ship. -3 in state 0 still handles enemy and item
        // contact but does not move, and any other value skips both.
        if(blockID == -2) {
            // The enemy box is widened by 9. One hit costs 10 health, one shot level and one
            // speed, floored at 0 and GRID_UNIT + 2, deals 20 to the enemy and starts a 6-call
            // cooldown only if none is counting.
            int index = GameCanvas.findEnemyAt(x, y, width + 9, height);
            if(index >= 0) {
                health -= 10;
                shotLevel--;
                speed--;
                if(shotLevel < 0) shotLevel = 0;
                if(speed < GRID_UNIT + 2) speed = GRID_UNIT + 2;
                if(cooldown == 0) cooldown = 6;
                GameCanvas.enemies[index].health -= 20;
            }
            // The player touches an item?
            index = GameCanvas.findItemAt(x, y, width, height);
            if(index >= 0) {
                byte type = GameCanvas.items[index].kind;
                // Kind 3 repairs 150 health, kind 4 adds the table's damage value to score, and
                // kinds 5, 6 and 7 raise bombs, shot level and speed, turning a step past the cap
                // into 100, 50 or 50 points; any other kind only plays the sound and is removed.
                switch(TOWER_TYPES[type].kind) {
                  case 3:
                    health += 150;  // Repairs ...
                    if(health > maxEnergy) health = maxEnergy;
                    break;
                  case 4:
                    score += TOWER_TYPES[type].damage;
                    break;
                  case 5:
                    if(++bombCount > 2) { bombCount = 2; score += 100; }
                    break;
                  case 6:
                    if(++shotLevel > 4) { shotLevel = 4; score += 50; }
                    break;
                  case 7:
                    if(++speed > GRID_UNIT + 6) { speed = GRID_UNIT + 6; score += 50; }
                }
                GameCanvas.playSound();
                GameCanvas.removeItem(index);
            }
            // Move in the current direction, scrolling the view horizontally:
            switch(direction) {
              // Near the left text margin with scrollX above 0, both the view and the ship move by
              // half speed, so the ship stays put on screen while the world slides; with speed 7
              // both shift by 3.
              case 0:
                if(x - GameCanvas.scrollX <= GameCanvas.textX && GameCanvas.scrollX > 0) {
                    GameCanvas.scrollX -= (speed >> 1);
                    x -= (speed >> 1);
                } else x -= speed;
                break;
              // Mirrors the left case; scrolling stops once the view's right edge reaches 128.
              case 4:
                if(x - GameCanvas.scrollX >= GameCanvas.textX && (GameCanvas.scrollX + GameCanvas.screenWidth) < 128) {
                    GameCanvas.scrollX += (speed >> 1);
                    x += (speed >> 1);
                } else x += speed;
                break;
              // Since paint draws tickCounter - y, case 6 lowers the ship on screen and case 2
              // raises it.
              case 6:
                y -= speed;
                break;
              case 2:
                y += speed;
            }
        } else {
            if(blockID < 0) {
                if(blockID == -3 && state == 0) {
                    int index = GameCanvas.findEnemyAt(x, y, width + 9, height);
                    if(index >= 0) {
                        health -= 10;
                        shotLevel--;
                        speed--;
                        if(shotLevel < 0) shotLevel = 0;
                        if(speed < GRID_UNIT + 2) speed = GRID_UNIT + 2;
                        if(cooldown == 0) cooldown = 6;
                        GameCanvas.enemies[index].health -= 20;
                    }
                    // The player touches an item?
                    index = GameCanvas.findItemAt(x, y, width, height);
                    if(index >= 0) {
                        byte type = GameCanvas.items[index].kind;
                        switch(TOWER_TYPES[type].kind) {
                          case 3:
                            health += 150;  // Repairs ...
                            if(health > maxEnergy) health = maxEnergy;
                            break;
                          case 4:
                            score += TOWER_TYPES[type].damage;
                            break;
                          case 5:
                            if(++bombCount > 2) { bombCount = 2; score += 100; }
                            break;
                          case 6:
                            if(++shotLevel > 4) { shotLevel = 4; score += 50; }
                            break;
                          case 7:
                            if(++speed > GRID_UNIT + 6) { speed = GRID_UNIT + 6; score += 50; }
                        }
                        GameCanvas.playSound();
                        GameCanvas.removeItem(index);
                    }
                }
            }
        }
        // Advance by one grid unit while in the normal state:
        if(state == 0) {
            // Runs even when checkBounds blocked the move, so in state 0 y gains GRID_UNIT per
            // call on top of any directional step.
            y += GRID_UNIT;
        }
    }


    void fireWeapon() {
        // Nothing fires while the hit cooldown counts down.
        if(cooldown == 0) {
            if(firePressed) {
                firePressed = false;
                // With no effect running, a press returns here whether or not a special launches,
                // so no normal shot fires on that call; while an effect runs, the press falls
                // through to normal fire.
                if(effect.running == false) {
                    if((weaponType == 3 && bombCount > 0) ||
                       (weaponType == 1 && charge >= 90)) {
                        effect = new Effect();
                        switch(weaponType) {
                          case 1: // Beam, paid from the charging bar
                            // The effect gets the screen y (tickCounter - y); the beam deals 50
                            // per hit, the bomb 200.
                            effect.start(1, -1, x, (GameCanvas.tickCounter - y), 50);
                            charge -= 90;
                            break;
                          case 3: // Rainbow bomb
                            bombActive = true;
                            effect.start(3, -1, x, (GameCanvas.tickCounter - y), 200);
                            bombCount--;
                        }
                        // Each launch runs the effect loop on its own Timer thread; the last one's
                        // thread, idle since its effect ended, is stopped.
                        if(timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(effect, 0); // Delay = 0 -> start the launch immediately.
                    }
                    return;
                }
            }
            // Fire according to the shot level:
            int fireY = y + height;
            // Normal shots are limited to one placement every 500 ms.
            if(System.currentTimeMillis() - lastActionTime <= 500) return;
            lastActionTime = System.currentTimeMillis();
            // Level 0 fires one centred bullet, level 1 two bullets 16 apart, and level 2 three
            // bullets at x - 10, x + 6 and x + 22.
            switch(shotLevel) {
              case 0:
                // The playerBullets pool holds 20, so every placement checks the count first.
                if(GameCanvas.playerBulletCount < 20) {
                    GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(16, x + (width >> 1), fireY, 0x02);
                }
                break;
              case 1:
                for(int i=0; i<2; ++i) {
                    if(GameCanvas.playerBulletCount < 20) GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(17, x + (i << 4), fireY, 0x02);
                }
                break;
              case 2:
                for(int i=0; i<3; ++i) {
                    if(GameCanvas.playerBulletCount < 20) GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(18, x + ((i - 1) << 4) + 6, fireY, 0x02);
                    else return;
                }
                break;
              case 3:
                // i advances only when a bullet is placed, so the last argument is 1, 2 and 3; a
                // full pool ends the volley early.
                for(int i=0; i<3;) {
                    if(GameCanvas.playerBulletCount < 20) {
                       GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(19, x + (width >> 1), fireY, ++i);
                    } else return;
                }
                break;
              case 4:
                // Every 2 s, level 4 fires two type-21 bullets with a random offset of -9 to 9,
                // since nextInt() % 10 keeps the sign; at other times it fires three type-20
                // bullets 2 units above fireY.
                if(System.currentTimeMillis()- lastVolleyTime > 2000) { // Side volley at most every 2 seconds.
                    lastVolleyTime = System.currentTimeMillis();
                    for(int i=0; i<2; ++i) {
                       random = new Random();
                       if(GameCanvas.playerBulletCount < 20) {
                           GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(21, x + (i << 4) + random.nextInt()%10, fireY, 0x02);
                       } else break;
                    }
                } else {
                    for(int i=0; i<3 && GameCanvas.playerBulletCount < 20;) {
                       GameCanvas.playerBullets[GameCanvas.playerBulletCount++].place(20, x + (width >> 1), fireY + 2, ++i);
                    }
                }
            } // ... End of switch(shotLevel).
        }
    }

    void paint(Graphics g) {
        // Drawn only when cooldown is even, so the ship blinks during the 6-call hit cooldown.
        if(cooldown %2 == 0) sprite.draw(g, x - GameCanvas.scrollX, GameCanvas.tickCounter - y, frame);
        drawHealthBar(g);
        drawChargeBar(g);
    }

    /**
     * Tests the given rectangle against the sprite box at the ship's world position.
     */
    boolean overlapsRect(int x, int y, int width, int height) {
        return sprite.overlaps(this.x, this.y, x, y, width, height);
    }
}
