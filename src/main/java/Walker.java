/*
 * Runs an enemy that patrols around its start point, hurts the player on contact, and is beaten by
 * bullets or by the player's state-4 strike. paint calls tick, so each draw also advances the
 * state machine. The states are 0 idle wind-up, 1 moving, 2 death frames, 3 a timed wait before
 * respawning, 4 a pause after type 2 hits the player, and 5 a short stagger when struck but still
 * alive. Types differ in size, damage and hits, and type 1 also bobs up and down. frameTable is
 * indexed by type, state and step.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Walker extends Sprite {

    /**
     * startX/startY is the patrol centre. move shifts it along with the position, so scrolling
     * keeps the patrol in place.
     */
    short startX, startY;
    short velocityX = 0, velocityY = 0;
    byte direction = 0;
    /**
     * A player strike costs 2, so types 0 and 1 fall to one strike and the 6-hit walker to three.
     * A bullet kills at once.
     */
    byte hitsLeft = 2;
    long stateStartTime = 0;
    long lastTime = 0;
    boolean idle = true;
    /**
     * range bounds the patrol. Past range/2 from the start, a walker heading outward may turn at
     * random, and past range it always turns.
     */
    short speed = 0, range;
    byte frame = 0;
    /**
     * step picks the frame in frameTable and also counts ticks in states 0, 2 and 4.
     */
    byte step = 0;
    byte damage;
    boolean hit = false;
    long hitTime = 0;
    long hitStartTime = 0;

    public Walker(GameScreen scr, short startX, short startY, byte mvDir, byte type, short range) {
        this.gameCanvas = scr;
        this.type = type;
        setPosition(startX, startY);
        this.startX = startX;
        this.startY = startY;
        this.direction = mvDir;
        this.range = range;
        hitsLeft = 2;
        damage = 2;
        // Type 1 is 12x10 with damage 1, and type 0 is 19x16. Any other type gets 6 hits and a
        // size of 42x24. Damage is 2 for every type except 1.
        if (this.type == 1) {
            speed = 200;
            damage = 1;
            size[0] = 12;
            size[1] = 10;
        } else {
            if (this.type == 0) {
                speed = 100;
                size[0] = 19;
                size[1] = 16;
            } else {
                hitsLeft = 6;
                speed = 300;
                size[0] = 42;
                size[1] = 24;
            }
        }
    }

    public void move(short offsetX, short offsetY) {
        posX += offsetX;
        posY += offsetY;
        startX += offsetX;
        startY += offsetY;
    }

    public void turn() {

        // Throughout this class direction 0 or 1 maps to -1 or +1 through direction*2-1. turn
        // flips both direction and velocityX.
        direction++;
        direction %= 2;
        velocityX = (short) -velocityX;
    }

    /**
     * A bullet hit goes straight to the death state, whatever hitsLeft holds.
     */
    boolean hitByBullet(Player p) {
        if (p.hitBullet(posX, posY, size)) {
            frame = 0;
            velocityX = 0;
            step = 0;
            state = 2;
            GameScreen.clearState(1);
            return true;
        }
        return false;
    }

    /**
     * Runs once per tick in state 1. It settles a bullet hit first, then contact with the player
     * in both directions, then turning.
     */
    private void update(Player p) {
        boolean touching;
        int playerDir; //player proximity direction
        int dist = posX - startX;

        //<editor-fold defaultstate="collapsed" desc="player-bullet collision">
        if (hitByBullet(p)) {
            return;
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="player-walker collision">
        touching = overlaps(p.striking ? (short) (p.posX + (Player.facing * 2 - 1) * 15) : p.posX, p.posY, p.size);
        playerDir = p.posX - posX;
        // While the player strikes, their test point was moved 15 px ahead: +15 when facing is 1
        // and -15 when it is 0.
        if (touching) {
            // Example: the walker is at 100 and the player at 80 facing right (1), so -20*1 = -20
            // ≤ 0 and the strike counts.
            if ((p.state == 4) && (playerDir * (Player.facing * 2 - 1) <= 0)) {//player hits the walker while facing it in state 4
                hit = true;
                frame = 0;
                velocityX = 0;
                step = 0;
                hitTime = System.currentTimeMillis();
                hitStartTime = hitTime;
                // Each strike costs 2. The walker dies (state 2) at 0 or below, and otherwise
                // staggers (state 5). Both cases call clearState(1).
                hitsLeft -= 2;

                if (hitsLeft <= 0) {
                    state = 2;
                    GameScreen.clearState(1);
                } else {
                    state = 5;
                    GameScreen.clearState(1);
                }
            } else {
                if ((!hit) && (!Player.blinking)) {
                    // Only a walker moving toward the player hurts them. For example, direction 1
                    // with the player 10 px to the right gives 10*1 > 0.
                    if (playerDir * (direction * 2 - 1) > 0) { //walker is moving towards the player
                        hit = true;
                        hitTime = System.currentTimeMillis();
                        hitStartTime = hitTime;
                        // After hitting the player, the 6-hit walker stops and pauses in state 4.
                        if (type == 2) {
                            state = 4;
                            velocityX = 0;
                        }
                        // The else-if below parses as (type < 2 && state == 1) || state == 0.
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
                        // Unlike the flame's fixed 4, the life lost here is this walker's damage,
                        // 1 or 2.
                        Player.life -= damage;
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
                }
            }
        }
        //</editor-fold>
        if (Math.abs(dist) > range / 2) {
            // dist*velocityX > 0 means the walker is moving away from its start. When
            // randomInRange(2, 0) returns a negative value past range/2, it turns early. For
            // example, with range 40, dist 25 allows a random turn and dist 41 forces one below.
            if (dist * velocityX > 0) {
                if (gameCanvas.randomInRange(2, 0) < 0) {
                    turn();
                    hit = false;
                }
            }
        }
        // The 6-hit walker turns to face a player who is more than 16 px away, within range of its
        // start, within 20 px vertically and behind its direction of travel.
        if ((type == 2) && (Math.abs(playerDir) > 16)) {
            if ((Math.abs(p.posX - startX) < range) && (playerDir * velocityX < 0) && (Math.abs(p.posY - posY) < 20)) {
                turn();
                hit = false;
            }
        }
        if (Math.abs(dist) > range) {
            if (dist * velocityX > 0) {
                turn();
                hit = false;
            }
        }
    }
    
    void tick() {
        switch (state) {
            case 0: //startup/idle
                // The walker stays still for three ticks (step 1, 2, 0), then sets off at 2 px per
                // tick, or 4 for type 2.
                velocityX = velocityY = 0;
                step++;
                step %= 3;
                if (step == 0) {
                    state = 1;
                    if(type == 2)
                        velocityX = (short) ((direction * 2 - 1) * 4);//2x speed
                    else
                        velocityX = (short) ((direction * 2 - 1) * 2);
                    step = 0;
                    idle = false;
                    hit = false;
                }
                break;
            case 1: //move
                update(GameScreen.player);
                // Types 0 and 1 clear hit 2300 ms after contact so they can hurt the player again,
                // with hitStartTime reused here as the current time.
                if((type < 2) && (hit)) {
                    hitStartTime = System.currentTimeMillis();
                    if (hitStartTime > hitTime+2300)
                        hit = false;
                }
                // A flyer killed in update above keeps still, and its step stays 0.
                if (type == 1 && state == 1) {
                    // Type 1 rises 2 px for 8 ticks and then falls 2 px for 8, a 16-tick bob.
                    // Resetting velocityX each tick also restarts it after a stop.
                    frame++;
                    frame %= 16;
                    velocityX = (short) ((direction * 2 - 1) * 2);   //-1 - left, 1 - right
                    if (frame < 8) {
                        velocityY = -2;
                    } else {
                        velocityY = 2;
                    }
                }
 
                // While moving, step cycles 0 to 3 as the walk frame.
                if (velocityX != 0) {
                    step++;
                    step %= 4;
                    posX += velocityX;
                    posY += velocityY;
                }
                break;
            case 2: //death
                // Death frames show for three ticks. Type 1 drops no item.
                step++;
                step %= 3;
                if(step == 0) {
                    // The three death frames end here. stateStartTime starts the state-3 wait.
                    stateStartTime = System.currentTimeMillis();
                    lastTime = stateStartTime;
                    state = 3;
                    if (type != 1)
                        gameCanvas.dropItem(type, posX, posY);
                }
                break;
            case 3: //idle death state before progressing to idle state
                if (type == 2) {
                    // lastTime is refreshed each tick until the wait passes, 4300 ms for type 2
                    // and 3400 ms for the others. hitsLeft is then restored and state 0 restarts
                    // with idle set.
                    if (lastTime - stateStartTime >= 1800 + 2500) {
                        hitsLeft = 6;
                        idle = true;
                    }
                } else {
                    if (lastTime - stateStartTime >= 900 + 2500) {
                        hitsLeft = 2; //restore life
                        idle = true;
                    }
                }
                if(!idle)
                    lastTime = System.currentTimeMillis();//update after each pass
                else {
                    frame = 0;
                    state = 0;
                    hit = false;
                }
                step = 0;
                break;
            case 4:
                step++;
                step %= 3;
                // The pause lasts three ticks, then the walker resumes at 4 px per tick.
                if (step == 0){
                    state = 1;
                    hit = false;
                    velocityX = (short) ((direction * 2 - 1) * 4);//2x speed
                }
                break;
            case 5: //hit but still alive
                // The stagger lasts four ticks (frame 1 to 4), then the walker moves at 4 px per
                // tick whatever its type. A bullet during the stagger still kills it.
                frame++;
                if (frame > 3) {
                    frame = 0;
                    step = 0;
                    state = 1;
                    velocityX = (short) ((direction * 2 - 1) * 4);//2x speed
                }
                if (hitByBullet(GameScreen.player)) {
                    return;
                }
                break;
        }
    }

    public void paint(Graphics g) {
        // tick runs before drawing, so each paint call advances the walker by one step.
        tick();
        // An idle walker in state 0 draws from frame row 3, with step 0 to 2.
        if ((idle) && (state == 0)) {
            g.drawImage(GameScreen.frameTable[type][3][step], posX - size[0] / 2, posY - size[1] - 2, Graphics.TOP | Graphics.LEFT);
        } else {
            // Nothing is drawn during the respawn wait in state 3.
            if (state == 3) {
            } else {
                // Keeps step within 0 to 2 for the state-4 frames. At step 1 the 6-hit walker's
                // frame is drawn 24 px higher.
                if (type == 2 && state == 4) {
                    if (step >= 3) 
                        step = 0;
                }
                if (direction == 1) {   //right
                    if(type == 2 && state == 4 && step ==1)
                        g.drawImage(GameScreen.frameTable[type][state][step], posX - size[0] / 2, posY - size[1]-26, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(GameScreen.frameTable[type][state][step], posX - size[0] / 2, posY - size[1]-2, Graphics.TOP | Graphics.LEFT);
                    // A star overlay marks the stagger and death states.
                    if(state == 5 || state == 2)
                        g.drawImage(GameScreen.starImage,posX - size[0]/2, posY - size[1], Graphics.TOP | Graphics.LEFT);
                } else {
                    // Left-facing frames are drawn mirrored.
                    if(type == 2 && state == 4 && step ==1)
                        DirectUtils.getDirectGraphics(g).drawImage(GameScreen.frameTable[type][state][step], posX - size[0] / 2, posY - size[1]-26, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    else
                        DirectUtils.getDirectGraphics(g).drawImage(GameScreen.frameTable[type][state][step], posX - size[0] / 2, posY - size[1]-2, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    // The mirrored star's x is posX + size[0]/2 - 6. For example, width 19 gives
                    // posX + 4, while the right-facing star uses posX - 9.
                    if(state == 5 || state == 2)
                        g.drawImage(GameScreen.starImage,posX - (size[0]/2 - size[0] + 6), posY - size[1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
