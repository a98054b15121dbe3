/*
 * Moves a platform back and forth and carries the player on it. update calls handleCollision and
 * then shifts the platform by offset along its axis. handleCollision first stops the platform at
 * the end of its travel and reverses it after a pause. It then checks whether the player is on
 * top, and if so sets Player.platformIndex, Player.offsetX or offsetY and the player's y to ride
 * along, or releases the player who has stepped off. Because those Player fields are static, only
 * one platform can hold the player at a time.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Type 10 moves horizontally and type 11 vertically, 4 px per tick. owner is the value held in
 * Player.platformIndex while this platform carries the player.
 */
public class Platform extends Sprite {

    /**
     * Travel is measured from baseX/baseY against range. moveBy shifts the base along with the
     * position, so scrolling keeps that distance.
     */
    short baseX, baseY;
    int offset = 0;
    byte dir = 0;
    byte owner;
    short range = 0;
    int timer = 0;

    public Platform(GameScreen scr, short startX, short startY, byte type, short range, byte owner) {
        this.gameCanvas = scr;
        setPosition(startX, startY);
        this.baseX = startX;
        this.baseY = startY;
        this.type = type;
        this.range = range;
        this.owner = owner;
        dir = 0;
        state = 1;
        size[0] = 20;
        size[1] = 16;
        // Starts moving at +4 px per tick, with dir 0.
        offset = 4;
    }

    public void moveBy(short offsetX, short offsetY) {
        posX += offsetX;
        posY += offsetY;
        baseX += offsetX;
        baseY += offsetY;
    }

    private void handleCollision(Player p) {
        //check platform bounds
        if (type == 10) {//horiz plf
            // The test uses the absolute distance, so the platform swings range px to each side of
            // its base. For example, with range 8 it stops at base+8, reverses, and stops again at
            // base-8.
            if (Math.abs(baseX - posX) >= range) {
                if (offset != 0) {
                    offset = 0;
                    if (Player.platformIndex == owner) {
                        Player.offsetX = 0;
                        // Everywhere this platform holds the player, it sets the player's y to 14
                        // px above its own y (posY - 16 + 2).
                        p.posY = (short) (posY - 16 + 2);
                    }
                }
            }
            if (offset == 0) {
                // A stopped horizontal platform waits 13 ticks (timer 1 to 13) before reversing,
                // and a vertical one waits 15.
                timer++;
                if (timer > 12) {
                    timer = 0;
                    dir++;
                    dir %= 2;
                    // dir alternates between 1 and 0, and -(dir*2-1)*4 gives -4 for dir 1 and +4
                    // for dir 0. After the first outward run, dir becomes 1 and the platform heads
                    // back at -4.
                    offset = -(dir * 2 - 1) * 4;
                    if (Player.platformIndex == owner) {
                        Player.offsetX = (short) -(offset);
                        p.posY = (short) (posY - 16 + 2);
                    }
                }
            } else {
                // While the platform moves, a player it holds who is in state 0 is given -offset
                // each tick and kept on top.
                if ((Player.platformIndex == owner) && (p.state == 0)) {
                    Player.offsetX = (short) (-offset);
                    p.posY = (short) (posY - 16 + 2);
                }
            }
        } else {
            if (type == 11) {//vert plf
                if (Math.abs(baseY - posY) >= range) {
                    if (offset != 0) {
                        offset = 0;
                        if (Player.platformIndex == owner) {
                            Player.offsetY = 0;
                            p.posY = (short) (posY - 16 + 2);
                        }
                    }
                }
                if (offset == 0) {
                    timer++;
                    if (timer > 14) {
                        timer = 0;
                        dir++;
                        dir %= 2;
                        offset = -(dir * 2 - 1) * 4;
                        if (Player.platformIndex == owner) {
                            Player.offsetY = (short) -(offset);
                            p.posY = (short) (posY - 16 + 2);
                        }
                    }
                }
            }
        }

        // The overlap test uses a 19x2 size in place of p.size, so the player's own dimensions
        // don't count here.
        byte[] temp = {19, 2};
        if (overlaps(p.posX, p.posY, temp)) {
            // Boarding is skipped if this platform already holds the player, or if the player is
            // in state 1 with type 4. A hold by another platform is taken over.
            if ((owner != Player.platformIndex) && ((p.state != 1) || (p.type != 4))) {
                Player.platformIndex = owner;
                if (type == 10) {
                    Player.offsetX = (short) (-offset);
                    p.posY = (short) (posY - 16 + 2);
                    // A player in state 1 with type 6 who lands is set to state 0 with a height of
                    // 30, and the horizontal platform also clears Player.offsetY.
                    if ((p.state == 1) && (p.type == 6)) {
                        p.state = 0;
                        p.size[1] = 30;
                        Player.offsetY = 0;
                    }
                } else {
                    if (type == 11) {//vert plf
                        Player.offsetY = (short) (-offset);
                        p.posY = (short) (posY - 16 + 2);
                        if ((p.state == 1) && ((p.type == 4) || (p.type == 6))) {
                            p.state = 0;
                            p.size[1] = 30;
                        }
                    }
                }
            }
        } else { //player left this platform
            // Leaving the top releases the player, unless they are in state 4: platformIndex
            // becomes -1, state becomes 1 and stop() is called.
            if (Player.platformIndex == owner) {
                if (p.state != 4) {
                    Player.platformIndex = -1;
                    p.state = 1;
                    p.stop();
                }
            }
        }
    }

    void update() {
        switch (state) {
            case 1:
                handleCollision(GameScreen.player);
                if (type == 10) {
                    // The move comes after handleCollision, so this tick's player adjustments use
                    // the platform's position from before the move.
                    this.posX += offset;
                } else if (type == 11) {
                    this.posY += offset;
                }
                break;
        }
    }

    public void paint(Graphics g) {
        // Draws the 32x16 sheet cell at (96, 16), column 3, row 1, with its top-left corner 16 px
        // left of and 18 px above posX/posY.
        MapRenderer.drawClipped(g, MapRenderer.mapImage, posX - 16, posY - 18, 96, 16, 32, 16);
    }
}
