/*
 * Runs a flame hazard that waits, grows downward slot by slot, holds at full height and resets,
 * hurting the player on contact throughout. updateState drives the cycle once per tick. State 0
 * counts up to a random delay, state 1 calls advanceSlot to move the marker in slotStates and
 * raise size[1], and state 2 waits 14 ticks and then restores the slots and draws a new delay.
 * Every state calls checkHit, which uses wasHit and hitStartTime so that at most one hit lands per
 * 250 ms. paint draws the lit slots with a flicker, plus a base image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//<editor-fold defaultstate="collapsed" desc="fire">
public class Flame extends Sprite {

    /**
     * Shared by all flames, and every constructor reloads images "fire0" to "fire3" into it. Index
     * 0 is drawn as the base and indexes 1 to 3 as the flicker frames.
     */
    static Image[] flameImages = new Image[4];
    /**
     * Slot codes are 0 unlit, 1 lit and 2 the marker, and the marker starts at index 1. paint
     * draws only the nonzero slots that come before the marker.
     */
    byte[] slotStates = {0, 2, 0, 0, 0, 0, 0};
    int delay = 0;
    int counter = 0;
    boolean wasHit = false;
    /**
     * hitStartTime is when the last hit landed, and now is refreshed on each call while wasHit
     * holds, to time the cooldown.
     */
    long hitStartTime = 0,now = 0;
    int animFrame = 0;
    public Flame(GameScreen scr, short startX, short startY, byte type, short range) {
        this.gameCanvas = scr;
        setPosition(startX, startY);
        this.type = type;
        // Math.abs keeps the wait at 5 ticks or more whatever sign randomInRange returns.
        delay = 5 + Math.abs(gameCanvas.randomInRange(17, 0));
        counter = 0;
        // Starts in the rollback state, so a new flame waits 14 ticks and resets its slots before
        // its first delay.
        state = 2;
        size[0] = 8;
        size[1] = 8;
        loadImages();
    }
    
    void loadImages() {
        try {
            for (int i = 0; i < flameImages.length; i++) {
                flameImages[i] = GameScreen.loadImage("fire"+i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void move(short offsetX, short offsetY) {
        posX += offsetX;
        posY += offsetY;
    }

    /**
     * Finds the marker, moves it one slot down, marks the old slot lit and sets the height to 8 px
     * per slot up to the old one. For example, a marker at 1 moves to 2, slot 1 is lit and size[1]
     * becomes 16. Returns false, changing nothing, once the marker is in the last slot (index 6).
     */
    boolean advanceSlot() {
        //move the marker slot one step further down and grow the flame
        for (int i = 0; i < slotStates.length; i++) {
            if (slotStates[i] == 2) {
                if (i != slotStates.length - 1) {
                    slotStates[i + 1] = 2;
                } else {
                    return false;
                }
                slotStates[i] = 1;
                size[1] = (byte) ((i * 8) + 8);
                // Moves the marker once per call. Without the break the loop would meet the new
                // marker at i+1 and push it on to the end in a single call.
                break;
            }
        }
        return true;
    }

    /**
     * The contact logic runs only while wasHit is false. Once a hit lands, later calls only check
     * whether 250 ms have passed.
     */
    private void checkHit(Player p) {
        if(!wasHit) {
            if (overlaps(p.posX, p.posY, p.size)) {
                // While Player.blinking is set, touching the flame does nothing and wasHit stays
                // false.
                if (!Player.blinking) {
                    wasHit = true;
                    hitStartTime = System.currentTimeMillis();
                    now = hitStartTime;
                    // The else-if below parses as (type < 2 && state == 1) || state == 0, since &&
                    // binds tighter than ||.
                    if ((p.state == 1) && (p.type == 5)) { 
                        p.state = 2;
                        Player.frame = 0;
                        if (Player.strikeImages != null) {
                            System.gc();
                        }
                    } else if (p.type < 2 && (p.state == 1) || p.state == 0) {
                        p.state = 2;
                        Player.frame = 0;
                        Player.offsetX = 0;
                    }
                    Player.currentImage = Player.endureImage;
                    // Each hit costs 4 life. At 0 or below, the last life sets screenState 3 and
                    // returns, and otherwise p.die() runs. A hit the player survives calls
                    // clearState(3).
                    Player.life -= 4;
                    if (Player.life <= 0) {
                        if (Player.lives <= 1) {
                            GameScreen.screenState = 3;
                            GameScreen.frameCounter = 0;
                            GameScreen.clearState(4);
                            return;
                        } else {
                            p.die();
                        }
                    } else {
                        GameScreen.clearState(3);
                    }
                }
            } else {
                wasHit = false;
            }
            return;
        }
        now = System.currentTimeMillis();
        // Example: with hitStartTime 1000 and now 1251, the gap is 251 > 250, so wasHit clears and
        // the next call can hit again.
        if(now - hitStartTime > 250)
            wasHit = false;
    }

    void updateState() {
        switch (state) {
            case 0://start
                checkHit(GameScreen.player);
                counter++;
                if (counter >= delay) {
                    counter = 0;
                    state = 1;
                }
                break;
            case 1://check
                checkHit(GameScreen.player);
                // When the marker can move no further the flame holds its full height and starts
                // the 14-tick rollback.
                if (!advanceSlot()) {
                    state = 2;
                    // 48 is the height advanceSlot set when the marker moved from slot 5 into slot
                    // 6 (5*8+8).
                    size[1] = 48;
                    counter = 0;
                }
                break;
            case 2://rollback
                counter++;
                checkHit(GameScreen.player);
                if (counter >= 14) {
                    // Copies the start layout back element by element, so slotStates stays the
                    // same array.
                    byte[] temp = {0, 2, 0, 0, 0, 0, 0};
                    for (int i = 0; i < slotStates.length; i++) {
                        slotStates[i] = temp[i];
                    }
                    // During the wait phase the height is 10, not the 8 the constructor set.
                    size[1] = 10;
                    counter = 0;
                    state = 0;
                    // Later delays start from 7 rather than the 5 used in the constructor.
                    delay = 7 + Math.abs(gameCanvas.randomInRange(18, 0));
                    temp = null;
                    System.gc();
                }
                break;
        }
    }

    public void paint(Graphics g) {
        // animFrame counts 0 to 11 and wraps. Flames draw only while it is below 5, that is 5
        // ticks of 12, and (animFrame%3)+1 steps through images 1, 2 and 3.
        animFrame = animFrame > 10 ? 0 : ++animFrame;
        if (state != 3) {
            // Only lit slots before the marker draw, all at (posX, posY).
            for (int i = 0; i < slotStates.length; i++) {
                if (slotStates[i] == 2) {
                    break;
                }
                if (slotStates[i] != 0) {
                    if (animFrame < 5) {
                        g.drawImage(flameImages[(animFrame%3)+1], posX, posY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }
        }
        // The base image is drawn every frame, even in state 3. It is anchored by its top 2 px
        // right of posX, while the flame frames sit with their bottom at posY.
        g.drawImage(flameImages[0], posX+2, posY, Graphics.TOP | Graphics.LEFT);
    }
}
//</editor-fold>
