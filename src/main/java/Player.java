/*
 * Runs the player character of a tile-based side-scrolling game. Static fields hold its start
 * point, facing, life, lives, stone slots and image slots. Each input handler (moveLeft,
 * moveRight, jumpForward, climbUp, tryDuck, handleAction) only sets state, type, frame and the
 * offsetX/offsetY step, and moves nothing itself. Each game frame, updatePhysics runs applyMotion,
 * which scrolls the world through the canvas or shifts posX/posY by the negated offsets, then lets
 * checkCollision test the map tiles around the player. updateActions then runs animate, which
 * advances the counters and picks currentImage, and paint draws it, flipped when facing left. Many
 * images load only when a move starts and are set to null, with a System.gc request, once it ends.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends Sprite {
    /**
     * Tile grid shared by every player, taken from GameScreen in the constructor. Each tile lookup
     * reads map.tileMap[column][row] with indexes from toTile, and applyMotion also reads its
     * scroll offsets.
     */
    static MapRenderer map;

    /**
     * The image paint draws. animate and the action methods reassign it each frame, and paint
     * compares it by reference with strikeImages[2] to decide whether the weapon is drawn too.
     */
    static Image currentImage;
    static Image endureImage;
    static Image restImage;
    static Image sideImage;
    static Image fallImage;
    /**
     * Three jump slots built by jumpForward: slots 0 and 1 share the walk images and slot 2 is
     * loaded. animate case 4 reads them by frame.
     */
    static Image[] jumpImages;
    /**
     * Four strike slots filled by loadImages. paint dereferences it on every call, so it has to be
     * non-null whenever paint runs.
     */
    static Image[] strikeImages = null;
    static Image weaponImage;
    static Image[] climbImages;
    static Image[] walkImages;
    /**
     * boyf4 sits at index 0 and boysf4 at index 1, so updateThrow can index it directly with
     * savedState.
     */
    static Image[] throwImages;
    static Image spareImage;
    /**
     * A positive offsetX steps the player left: applyMotion either scrolls the world by +offsetX
     * or adds -offsetX to posX, so moveLeft uses 8 and moveRight -8.
     */
    static short offsetX;     // 横向移动量
    /**
     * Likewise a positive offsetY moves up: climbUp uses 4, tryDuck -4, and stop sets -16 for a
     * fall.
     */
    static short offsetY;     // 纵向移动量
    /**
     * Saved by placeAt. die and a fall off the screen in applyMotion put the player back here.
     */
    static short startX;        // 初始座标
    static short startY;
    static byte facing;     // 面朝方向，0左，1右
    static byte climbDir;     // 攀爬方向，0向上，1向下
    static boolean blinking;  // 是否闪烁
    static byte life;       // 当前生命值
    static byte lives;      // 命数
    static byte hits;
    static byte weaponMode;

    static short spawnDelay = 0;
    /**
     * -1 means not on a platform. While it is set, moveLeft and moveRight skip the tile test and
     * build up offsetX by 4 per press, and tryDuck goes straight into the side pose. Any jump
     * clears it.
     */
    static byte platformIndex;
    /**
     * Counters that use it wrap modulo MAX_STEP + 1, giving the three steps 0, 1, 2.
     */
    static final byte MAX_STEP = 2;
    /**
     * handleAction copies state into it only when state is 0 or 1, so those are the two values it
     * takes here. It selects the boyf or boysf image set and the height of a thrown stone.
     */
    static byte savedState;    // 动作开始前的状态
    static byte throwMode;   // 1时发射飞石
    static boolean ready;
    static boolean flag = false;
    static short bullets[][]; // 飞石：x, y, 状态, 方向
    /**
     * Counts paint calls while blinking. It resets at 20, which also ends the blink.
     */
    static byte blinkTimer;
    /**
     * Sub-step of a jump or a throw. In a jump, 1 is straight up and 2 is forward; in a throw it
     * cycles 0, 1, 2. animate's standing case resets it to 0.
     */
    static byte animStep = 0;
    /**
     * Shared animation counter whose range depends on state and type: 0..3 while walking, 0..2 in
     * a jump, 0 or 1 while climbing, and up to the slot count during a strike.
     */
    static byte frame = 0;

    static boolean iceEnabled = true;
    static boolean eggsEnabled = true;

    /**
     * Set for as long as strike runs and cleared when its last frame ends. Unlike the static
     * fields around it, it belongs to the instance.
     */
    boolean striking = false;
    // A thrown egg's {x, y} offset from the player: 5 right, 18 above posY.
    byte[] shootOffset = {5, 18};

    /**
     * Binds the static canvas in Sprite and the shared map before loadImages. The player should
     * therefore be created after GameScreen.mapRenderer is set, or map holds null.
     */
    public Player(GameScreen canvas) {
        super();
        Sprite.gameCanvas = canvas;
        map = GameScreen.mapRenderer;
        loadImages();
    }

    /**
     * Resets the player for a new start at (x, y) facing f. Per-life state returns to its initial
     * values, and the lazily loaded image slots are dropped so the next move reloads them. lives
     * is not touched here.
     */
    void placeAt(short x, short y, byte f) {
        setPosition(x, y);
        startX = x;
        startY = y;
        facing = f;

        // Width and height that paint uses to place the star image, whose top sits at posY -
        // size[1], 30 px above the feet.
        size[0] = 20;
        size[1] = 30;

        // Each new start begins with the 20-call blink that paint counts down.
        blinking = true;
        life = 20;
        state = 0;
        animStep = 0;
        frame = 0;
        offsetX = 0;
        offsetY = 0;
        savedState = 0;
        throwMode = 0;
        hits = 0;
        ready = false;
        platformIndex = -1;
        blinkTimer = 0;
        climbDir = 0;

        // bullets is dropped together with throwMode 0, so hitBullet returns before reading it.
        bullets = null;
        spareImage = null;

        jumpImages = null;
        sideImage = null;
        fallImage = null;
        climbImages = null;
        throwImages = null;

        System.gc();
    }

    /**
     * Loads the images that stay resident for the whole game: rest pose, weapon, strike set, walk
     * cycle and endure pose. An exception stops loading at the failing image and is only printed,
     * so the slots after it stay null.
     */
    private void loadImages() {
        try {
            restImage = GameScreen.loadImage("boyrest");
            // Four strike slots come from three images: slot 3 reuses slot 1, for the order 2, 3,
            // 4, 3 by the i + 2 suffix. savedState picks the image set at load time.
            strikeImages = new Image[4];
            weaponImage = GameScreen.loadImage("weapon");

            for (int i = 0; i < strikeImages.length - 1; i++) {
                // savedState is static and is read here at construction time. Before any action it
                // holds its default 0, which selects the boyf set.
                if (savedState == 0)
                    strikeImages[i] = GameScreen.loadImage("boyf" + (i + 2));
                else
                    strikeImages[i] = GameScreen.loadImage("boysf" + (i + 2));
            }

            strikeImages[strikeImages.length - 1] = strikeImages[1];

            walkImages = new Image[4];
            // Two images alternate over four walk slots, matching frame % 4 in animate.
            walkImages[0] = GameScreen.loadImage("boyw1");
            walkImages[1] = GameScreen.loadImage("boyw3");
            walkImages[2] = walkImages[0];
            walkImages[3] = walkImages[1];
            endureImage = GameScreen.loadImage("boyendure");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Drops the jump, side and climb images before a walk, leaving only the resident set. Each of
     * these is rebuilt by the move that needs it.
     */
    void releaseImages() {
        if (sideImage != null) {
            sideImage = null;
        }
        if (jumpImages != null) {
            jumpImages = null;
        }
        if (climbImages != null) {
            climbImages = null;
        }
        // strikeImages is kept: paint compares currentImage with strikeImages[2] on every call.
        if (strikeImages != null) {
        }
        System.gc();
    }

    // 命数减一，回到起点重新开始
    void die() {
        // Passes the canvas the saved map offset minus the current one, the step that brings the
        // scroll back to where the level saved it, before the player is moved back to its start
        // point.
        Sprite.gameCanvas.scrollWorld((short) (map.savedOffsetX - map.offsetX),
                (short) (map.savedOffsetY - map.offsetY));
        setPosition(startX, startY);

        offsetX = 0;
        offsetY = 0;

        lives--;
        state = 0;
        life = 20;
        blinking = true;
        GameScreen.countdown = 4;
        GameScreen.timeLeft = 60;
    }


    /**
     * Adds 10 life, capped at the full 20. At 15 the sum 25 is cut to 20; at 5 it becomes 15.
     */
    void recover() {
        life += 10;
        if (life > 20) {
            life = 20;
        }
    }

    short getX() {
        return posX;
    }

    short getY() {
        return posY;
    }

    // 找空位发射飞石，没有空位时飞石用完
    boolean spawnBullet(short[][] bullet, short x, short y) {
        // Linear scan for the first slot whose state field is 0. Slots in state 1 (flying) or -1
        // (set by hitBullet) are passed over, and when none is free i ends at bullet.length.
        int i;
        for (i = 0; i < bullet.length; i++) {
            if (bullet[i][2] == 0) {
                break;
            }
        }
        if (i < bullet.length) {
            // facing * 2 - 1 maps 0 to -1 and 1 to +1. The stone starts at x - 4 facing right and
            // x + 4 facing left. Its y is 18 px above posY, or 14 px when savedState is 1.
            bullet[i][0] = (short) (x - (((facing * 2) - 1) * 4));
            bullet[i][1] = (short) (y - 30 + 12 + savedState * 4);
            bullet[i][2] = 1;
            bullet[i][3] = facing;
            GameScreen.clearState(1);
            return true;
        } else {
            // A full array ends throwing. throwMode 0 keeps hitBullet from reading bullets, which
            // is dropped here.
            throwMode = 0;
            bullets = null;
            spareImage = null;
            System.gc();
            return false;
        }
    }


    /**
     * Tests whether any flying stone hits a target whose x is given and whose y is its bottom
     * edge, with dimensions as {width, height}. At most one stone is used up per call: the first
     * match is marked and true is returned.
     */
    public boolean hitBullet(short x, short y, byte[] dimensions) {
        // With throwMode 0 the bullets array may be null, so this test must come first.
        if (throwMode == 0) {
            return false;
        }

        for (int i = 0; i < bullets.length; i++) {
            // Only stones in state 1 count. The x gap must be within width + 11, and the gap times
            // the stone's direction (+1 right, -1 left) must be at most 0, so the stone has not
            // yet passed the target. Example: a stone at 50 flying right, a target at 55 and width
            // 10 give |-5| <= 21 and -5 <= 0, a horizontal hit. The row test then needs y - height
            // <= stone y <= y.
            if (bullets[i][2] != 1) {
                continue;
            }

            // 横向检测
            if (Math.abs(bullets[i][0] - x) <= dimensions[0] + 11 && (bullets[i][0] - x) * ((bullets[i][3] * 2) - 1) <= 0) {
                // 纵向检测
                if ((bullets[i][1] >= y - dimensions[1]) && (y >= bullets[i][1])) {
                    // -1 takes the stone out of play; spawnBullet reuses only slots at 0.
                    bullets[i][2] = -1;
                    return true;
                }
            }
        }

        return false;
    }

    // 计算当前人物所处的地图格
    public int[] toTile(short x, short y) {

        // Converts the screen position to map terms by subtracting the map's scroll offset, giving
        // {column, row, x inside the 32 px column, y inside the 16 px row}. Example: posX 60 with
        // map.offsetX -100 gives world x 160, column 5, remainder 0. With offsets at most 0 and
        // positive positions, all four values are nonnegative.
        int[] result = {0, 0, 0, 0};

        result[0] = (posX - x) / 32; // 第几列
        result[1] = (posY - y) / 16; // 第几行
        result[2] = (posX - x) % 32;
        result[3] = (posY - y) % 16;
        return result;
    }


    // 动画
    void strike() {
        // A strike returns posX to where it started. With savedState 0 the steps add 4 at frame 0
        // and 8 at frame 2, and the end takes 12 back. With savedState 1, 4 is added and 4 taken
        // back. Facing left mirrors every sign.
        striking = true;
        // Once frame reaches the slot count, the strike is over. state returns to the saved pose,
        // and posX is moved back by the sum of the per-frame steps below.
        if (frame == strikeImages.length) {
            striking = false;
            state = savedState;
            frame = 0;
            if (savedState == 0) {
                if (facing == 1) {
                    posX -= 12;
                } else {
                    posX += 12;
                }
                currentImage = restImage;
            } else {
                if (facing == 1) {
                    posX -= 4;
                } else {
                    posX += 4;
                }
                currentImage = sideImage;
            }
            return;
        }

        // Rebuilds the strike set when it is null, but with three slots rather than four, so the
        // end test above then fires at frame 3.
        if (strikeImages == null) {
            try {
                strikeImages = new Image[3];
                for (int i = 0; i < strikeImages.length; i++) {
                    if (savedState == 0) {
                        strikeImages[i] = GameScreen.loadImage("boyf" + (i + 2));
                    } else {
                        strikeImages[i] = GameScreen.loadImage("boysf" + (i + 2));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The image is picked before frame advances, so frame 0 shows slot 0 and the last slot is
        // shown on the call just before the end test.
        currentImage = strikeImages[frame];
        // 每一帧人物横向位置调整
        if (savedState == 0) {
            switch (frame) {
                case 0:
                    if (facing == 1) {
                        posX += 4;
                    } else {
                        posX -= 4;
                    }
                    break;
                case 2:
                    if (facing == 1) {
                        posX += 8;
                    } else {
                        posX -= 8;
                    }
                    break;
            }

        } else {
            if (frame == 2) {
                if (facing == 1) {
                    posX += 4;
                } else {
                    posX -= 4;
                }
            }
        }
        frame++;
    }

    void updateThrow() {
        // animStep cycles 0, 1, 2 (modulo MAX_STEP + 1). The stone is thrown at 2, and at 0 the
        // action ends by restoring savedState with type 5.
        animStep++;
        animStep %= MAX_STEP + 1;

        switch (animStep) {
            case 2:
                // 射飞石时动作
                if (!spawnBullet(bullets, posX, posY)) {
                    // On failure spawnBullet has already set throwMode to 0. state therefore stays
                    // 4 with frame 0, and the next animate call plays a strike from its first
                    // frame instead of a throw.
                    state = 4;
                    animStep = 0;
                    frame = 0;
                    throwImages = null;
                    System.gc();
                    return;
                }

                // Both throw poses load on the first throw and stay loaded until a failed throw
                // drops them.
                if (throwImages == null) {
                    try {
                        throwImages = new Image[2];
                        throwImages[0] = GameScreen.loadImage("boyf4");
                        throwImages[1] = GameScreen.loadImage("boysf4");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // savedState is 0 or 1 here, as saved by handleAction, and it picks one of the
                // two images.
                currentImage = throwImages[savedState];
                break;
            case 0:
                state = savedState;
                // Type 5 is the side pose, so a throw started from the side pose (state 1, type 5)
                // returns to that same pose.
                type = 5;
                break;
        }
    }

    // 发射子弹
    void handleAction() {
        // From standing or the side pose, the state is saved in savedState and action state 4
        // begins. animate then picks strike or throw by throwMode.
        if (state == 0 || (state == 1 && type == 5)) {
            savedState = state;
            frame = 0;
            state = 4;
            return;
        }

        // While jumping or falling (types 4 and 6) a stone is thrown at once, but only when
        // throwMode is 1.
        if (state == 1 && (type == 4 || type == 6)) {
            if (throwMode == 1) {
                if (!spawnBullet(bullets, posX, posY)) {
                    throwImages = null;
                    System.gc();
                    return;
                }
            } else {
                return;
            }

            if (throwImages == null) {
                try {
                    throwImages = new Image[2];
                    throwImages[0] = GameScreen.loadImage("boyf4");
                    throwImages[1] = GameScreen.loadImage("boysf4");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In the air the first throw image is shown whatever savedState holds.
            currentImage = throwImages[0];
        }
    }

    //向左移动
    void moveLeft() {
        // No movement is accepted while a strike or throw runs.
        if (state == 4) return;
        // Pressing left while already facing left in the side pose only stands up, and the side
        // image is dropped.
        if (facing == 0 && state == 1 && type == 5) {
            currentImage = restImage;
            state = 0;

            if (sideImage != null) {
                sideImage = null;
                System.gc();
            }
            return;
        }

        facing = 0;

        // The facing still turns, but a climb, jump, side pose or fall (type above 1) is not
        // interrupted.
        if (state == 1 && type > 1) return;


        releaseImages();

        // While platformIndex is set, the tile test is skipped. (frame + 1) % 2 * 2 turns an even
        // frame into 2 and an odd one into 0.
        if (platformIndex != -1) {
            frame++;
            frame %= 2;
            frame *= 2;
            state = 1;
            type = 0;
            // On a platform each press adds to the leftward step: 0 becomes 8, then 12, 16 and so
            // on. A rightward (negative) step is first cancelled to 0.
            if (offsetX != 0) {
                if (offsetX > 0) {
                    offsetX += 4;
                } else {
                    offsetX = 0;
                }
            } else {
                offsetX = 8;
            }
            return;
        }
        // 在站立状态移动
        if (state == 0) {
            // Only from standing: the tile one column left and one row up from the player's cell
            // decides whether the step is blocked, with the 16 listed values blocking. A step is
            // still allowed while the player is more than 8 px into the current column.
            int[] index = this.toTile(map.offsetX, map.offsetY);
            //判断移动方向上是否有物体阻挡
            if (map.tileMap[index[0] - 1][index[1] - 1] != 1 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 3 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 4 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 7 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 8 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 9 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 10 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 11 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 12 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 13 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 14 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 15 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 18 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 19 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 21 &&
                    map.tileMap[index[0] - 1][index[1] - 1] != 22
                    || index[2] > 8) {
                frame++;
                frame %= 2;
                frame *= 2;
                state = 1;
                type = 0;
                // 8 px per physics frame to the left. checkCollision later ends the walk at a wall
                // or turns it into a fall.
                offsetX = 8;
            } else {
                // When blocked, state stays 0 and nothing moves.
                index = null;
                System.gc();
            }
        }
    }

    //向右移动
    void moveRight() {
        // Mirror of moveLeft with signs reversed: facing 1, type 1 and a negative offsetX.
        if (state == 4) return;
        if (facing == 1 && state == 1 && type == 5) {
            currentImage = restImage;
            state = 0;

            if (sideImage != null) {
                sideImage = null;
                System.gc();
            }
            return;
        }

        facing = 1;

        if (state == 1 && type > 1) return;

        releaseImages();
        if (platformIndex != -1) {
            frame++;
            frame %= 2;
            frame *= 2;
            state = 1;
            type = 1;
            // On a platform the rightward step grows by 4 per press: 0 becomes -8, then -12, -16.
            // The byte cast keeps only the low 8 bits, so a step past -128 wraps to a positive
            // value. A leftward step is first cancelled to 0.
            if (offsetX != 0) {
                if (offsetX < 0) {
                    offsetX = (short) (byte) (-4 + offsetX);
                } else {
                    offsetX = 0;
                }
            } else {
                offsetX = -8;
            }
            return;
        }

        if (state == 0) {
            int[] index = this.toTile(map.offsetX, map.offsetY);
            // Tests the tile one column right and one row up against the same 16 blocking values.
            // The step is still allowed while the player is less than 24 px into the column.
            if (map.tileMap[index[0] + 1][index[1] - 1] != 1 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 3 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 4 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 7 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 8 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 9 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 10 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 11 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 12 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 13 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 14 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 15 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 18 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 19 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 21 &&
                    map.tileMap[index[0] + 1][index[1] - 1] != 22
                    || index[2] < 24) {
                frame++;
                frame %= 2;
                frame *= 2;
                state = 1;
                type = 1;
                offsetX = -8;
            } else {
                index = null;
                System.gc();
            }
        }
    }

    // 向前跳起
    void jumpForward() {
        // In the side pose the jump key only stands the player up.
        if (state == 1 && type == 5) {
            state = 0;
            return;
        }

        // A jump starts only when standing with no vertical step pending.
        if (state == 0 && offsetY == 0) {
            int[] index = this.toTile(map.offsetX, map.offsetY);
            // facing * 2 - 1 is -1 facing left and +1 facing right. The tile one column ahead and
            // one row up must be one of these eight values, which are exactly the values 0..23
            // left out of the 16 blocking values that moveLeft and moveRight use.
            if (map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 0 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 2 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 5 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 6 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 16 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 17 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 20 ||
                    map.tileMap[index[0] + (facing * 2 - 1)][index[1] - 1] == 23) {
                if (jumpImages == null) {
                    try {
                        jumpImages = new Image[3];
                        jumpImages[2] = GameScreen.loadImage("boyw3");
                        jumpImages[0] = walkImages[0];
                        jumpImages[1] = walkImages[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // animStep 2 selects the forward jump in animate. With frame 0, the first animate
                // call moves frame to 1 and lifts the player 16 px.
                climbDir = 0;
                platformIndex = -1;
                type = 4;
                state = 1;
                frame = 0;
                animStep = 2;
            }
            index = null;
            System.gc();
        }
    }

    // 向上攀爬
    void climbUp() {
        // climbDir 0 tells checkCollision to test for the upper end of a climb.
        climbDir = 0;

        // In the side pose the up key only stands the player up and drops the side image.
        if (state == 1 && type == 5) {
            state = 0;
            sideImage = null;
            if (strikeImages != null) {
            }
            System.gc();
            return;
        }
        int[] index = this.toTile(map.offsetX, map.offsetY);
        // 正在攀爬
        if (state == 1 && (type == 3 || type == 2)) {
            // While climbing, the 4 px upward step is set only while the current cell is tile 2;
            // elsewhere offsetY keeps its previous value.
            if (map.tileMap[index[0]][index[1]] == 2) {
                offsetY = 4;
            }
            index = null;
            System.gc();
            return;
        }

        if (state != 0) return;

        // A climb starts from standing when the cell one row up is tile 2.
        if (map.tileMap[index[0]][index[1] - 1] == 2) {
            if (climbImages == null) {
                try {
                    climbImages = new Image[2];
                    for (int i = 0; i < climbImages.length; i++) {
                        climbImages[i] =
                                GameScreen.loadImage("boyc" + (i + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            type = 2;
            // 横向对齐到格子中间
            if (index[2] < 8) {
                // Example: 3 px into the column gives offsetX -5, and the negated step moves the
                // player 5 px right, to offset 8. At 28 px the other branch gives 8 - 4 = 4,
                // moving 4 px left to offset 24.
                offsetX = (short) (-8 + index[2]);
                applyMotion();
            }
            if (index[2] > 24) {
                offsetX = (short) (8 - (32 - index[2]));
                applyMotion();
            }
            // state is still 0 during these applyMotion calls, so no collision pass runs on them.
            // An 8 px lift is applied at once, and 4 px per frame remains for the climb itself.
            offsetX = 0;
            offsetY = 8;
            applyMotion();
            offsetY = 4;
            frame = 0;
            state = 1;
            index = null;
            System.gc();
        }
    }

    // 向下键
    void tryDuck() {
        // climbDir 1 tells checkCollision to look for a blocking tile under a downward climb.
        climbDir = 1;

        // On a platform the down key always gives the side pose and loads its image.
        if (platformIndex != -1) {
            type = 5;
            if (strikeImages != null) {
                System.gc();
            }
            state = 1;
            try {
                sideImage = GameScreen.loadImage("boysf1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        int[] index = this.toTile(map.offsetX, map.offsetY);
        if (state == 1 && (type == 3 || type == 2)) {
            // While climbing, the 4 px downward step is set only on tile 2.
            if (map.tileMap[index[0]][index[1]] == 2) {
                offsetY = -4;
            }
            index = null;
            System.gc();
            return;
        }

        if (state != 0) return;

        // From standing, tile 5 or 6 in the current cell starts a downward climb, but only within
        // the top 4 px of the row. Lower in the cell the key does nothing.
        if (map.tileMap[index[0]][index[1]] == 5 ||
                map.tileMap[index[0]][index[1]] == 6) {
            if (index[3] < 4) {
                if (climbImages == null) {
                    try {
                        climbImages = new Image[2];
                        for (int i = 0; i < climbImages.length; i++) {
                            climbImages[i] =
                                    GameScreen.loadImage("boyc" +
                                            (i + 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                type = 3; // 向下攀爬
                // Snaps into the column's middle band: at 8 px or less the player moves 8 px
                // right, at 24 or more 8 px left.
                if (index[2] <= 8) {
                    offsetX = -8;
                    applyMotion();
                }
                if (index[2] >= 24) {
                    offsetX = 8;
                    applyMotion();
                }

                // A 16 px drop is applied at once, with state still 0 so no collision pass runs,
                // and 4 px per frame remains for the climb.
                offsetX = 0;
                offsetY = -16;
                applyMotion();

                offsetY = -4;

                frame = 0;
                state = 1;
                index = null;
                System.gc();
            }
        } else {
            // Any other tile gives the side pose.
            type = 5;

            if (strikeImages != null) {
                System.gc();
            }
            state = 1;
            try {
                sideImage = GameScreen.loadImage("boysf1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            index = null;
            System.gc();
        }
    }

    // Each game frame: motion before the map is drawn, then the actions.
    void updatePhysics() {
        applyMotion();
    }

    void updateActions() {
        animate();
    }

    //移动
    void applyMotion() {
        // The world scrolls instead of the player moving when the new map offset stays within
        // -1056..0 and the player is in the scroll band: facing right at posX 48 or more, facing
        // left at posX 64 or less. Otherwise posX moves by -offsetX if the result stays strictly
        // between 0 and 128; if not, the step is dropped. Example: facing right at posX 40 with
        // offsetX -8 moves to 48, and from then on the world scrolls.
        if (offsetX != 0) {
            if ((map.offsetX + offsetX >= -1056) &&
                    (map.offsetX + offsetX <= 0) &&
                    (((posX >= 48) || (facing == 0)) &&
                            ((posX <= 64) || (facing == 1)))) {
                Sprite.gameCanvas.scrollWorld(offsetX, (short) 0);
            } else if ((posX + (-offsetX) < 128) && (posX + (-offsetX) > 0)) {
                posX += (-offsetX);
            }
        }

        if (offsetY != 0) {
            // A vertical step scrolls when the map offset stays within -128..0 and the player is
            // at posY 120 or less while moving up, or 104 or more while moving down. Otherwise
            // posY moves if the result stays strictly between 0 and 128.
            if ((map.offsetY + offsetY >= -128) &&
                    (map.offsetY + offsetY <= 0) &&
                    (((offsetY > 0) && (posY <= 120)) ||
                            ((offsetY < 0) && (posY >= 104)))) {
                Sprite.gameCanvas.scrollWorld((short) 0, offsetY);
            } else if ((posY + (-offsetY) < 128) && (posY + (-offsetY) > 0)) {
                posY += (-offsetY);
            } else { // 掉出屏幕，回到起点并扣除生命值
                // Leaving the screen vertically returns the player to the start and costs 4 life.
                // Example: life 4 drops to 0; with 3 lives that leaves 2 lives and a full 20 life,
                // while with 1 life screenState becomes 3 and frameCounter 0.
                Sprite.gameCanvas.scrollWorld((short) (map.savedOffsetX - map.offsetX),
                        (short) (map.savedOffsetY - map.offsetY));
                setPosition(startX, startY);

                offsetX = 0;
                offsetY = 0;

                state = 0;
                blinking = true;
                GameScreen.clearState(2);

                life -= 4;

                if (life <= 0) { // 死掉
                    if (lives > 1) {
                        lives--;
                        life = 20;
                    } else {
                        GameScreen.screenState = 3;
                        GameScreen.frameCounter = 0;
                    }
                }
            }
        }

        // The tile check runs only while moving (state 1), after the position has changed, so it
        // sees where the step landed.
        if (state == 1) {
            if (!checkCollision()) {
                offsetX = 0;
                offsetY = 0;
            }
            System.gc();
        }
    }

    // 检测碰撞问题
    private boolean checkCollision() {
        // The side pose and non-moving states need no tile check. Each path returns true; the
        // results are passed on through state, type, frame and the offsets, often by stop(), which
        // turns the move into a fall.
        if (type == 5 || state != 1) return true;

        // A check is made only when a step is pending or a jump is running; temp holds toTile's
        // column, row and two remainders.
        if (offsetX != 0 || offsetY != 0 || type == 4) {
            int[] temp = this.toTile(map.offsetX, map.offsetY);

            // 左右移动
            if (type == 0 || type == 1) {
                // While walking without platformIndex, standing in a tile from this set starts a
                // fall through stop(). This applies past offset 4 facing right or before offset 28
                // facing left.
                if (platformIndex == -1 && (map.tileMap[temp[0]][temp[1]] == 0 ||
                        map.tileMap[temp[0]][temp[1]] == 16 ||
                        map.tileMap[temp[0]][temp[1]] == 17 ||
                        map.tileMap[temp[0]][temp[1]] == 20 ||
                        map.tileMap[temp[0]][temp[1]] == 23) &&
                        ((temp[2] >= 4 && facing == 1) || (temp[2] <= 28 && facing == 0))) {
                    stop();
                    temp = null;
                    System.gc();
                    return true;
                }

                // In tiles 4, 12, 14, 19 and 22 the left half of the cell (offset below 16) starts
                // a fall; in 11, 13, 18, 21 and 3 the right half (above 16) does.
                if (map.tileMap[temp[0]][temp[1]] == 4 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 12 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 14 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 19 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 22 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 11 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 13 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 18 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 21 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 3 && temp[2] > 16) {
                    stop();
                    temp = null;
                    System.gc();
                    return true;
                }

                // A blocking tile one column ahead and one row up ends the walk once the player is
                // past the middle of the column toward it: (offset - 16) times the direction must
                // be positive. Facing right at offset 20, for example, gives 4.
                if ((map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 1 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 3 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 4 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 7 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 8 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 9 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 10 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 11 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 12 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 13 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 14 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 15 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 18 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 19 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 21 ||
                        map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 22) &&
                        (temp[2] - 16) * (facing * 2 - 1) > 0) {
                    state = 0;
                    frame = 0;
                    offsetX = 0;
                }
                temp = null;
                System.gc();
                return true;

            } else if (type == 2 || type == 3) {
                // 攀爬
                if (offsetY == 0) {
                    temp = null;
                    System.gc();
                    return true;
                }

                if (climbDir == 0) {
                    // Climbing up, reaching tile 5 or 6 one row up within 4 px of the row top
                    // lifts the player 16 px more and ends the climb. applyMotion is re-entered
                    // with state still 1, so this check runs once more on the lifted position
                    // before state is set to 0.
                    if ((map.tileMap[temp[0]][temp[1] - 1] == 5 ||
                            map.tileMap[temp[0]][temp[1] - 1] == 6) &&
                            temp[3] < 4) {
                        offsetY = 16;
                        applyMotion();

                        state = 0;
                        frame = 0;
                        offsetY = 0;

                    } else if (map.tileMap[temp[0]][temp[1]] == 5 ||
                            map.tileMap[temp[0]][temp[1]] == 6) {
                        // When already inside a tile 5 or 6 cell, being 4 px or more into the row
                        // adds one 4 px lift before standing.
                        if (temp[3] >= 4) {
                            offsetY = 4;
                            applyMotion();
                        }

                        state = 0;
                        frame = 0;
                        offsetY = 0;
                    }
                } else if (climbDir == 1 &&
                        (map.tileMap[temp[0]][temp[1]] == 1 ||
                                map.tileMap[temp[0]][temp[1]] == 3 ||
                                map.tileMap[temp[0]][temp[1]] == 4 ||
                                map.tileMap[temp[0]][temp[1]] == 7 ||
                                map.tileMap[temp[0]][temp[1]] == 8 ||
                                map.tileMap[temp[0]][temp[1]] == 9 ||
                                map.tileMap[temp[0]][temp[1]] == 10 ||
                                map.tileMap[temp[0]][temp[1]] == 11 ||
                                map.tileMap[temp[0]][temp[1]] == 12 ||
                                map.tileMap[temp[0]][temp[1]] == 13 ||
                                map.tileMap[temp[0]][temp[1]] == 14 ||
                                map.tileMap[temp[0]][temp[1]] == 15 ||
                                map.tileMap[temp[0]][temp[1]] == 18 ||
                                map.tileMap[temp[0]][temp[1]] == 19 ||
                                map.tileMap[temp[0]][temp[1]] == 21 ||
                                map.tileMap[temp[0]][temp[1]] == 22) &&
                        temp[3] < 4) {
                    // Climbing down ends on a blocking tile in the current cell within its top 4
                    // px.
                    state = 0;
                    frame = 0;
                    offsetY = 0;
                }

                temp = null;
                System.gc();
                return true;

            } else if (type == 6) {
                // Falling: the half-tile rule restarts the fall through stop(), resetting frame
                // and the 16 px step.
                if (map.tileMap[temp[0]][temp[1]] == 4 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 12 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 14 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 19 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 22 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 11 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 13 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 18 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 21 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 3 && temp[2] > 16) {
                    stop();
                    temp = null;
                    System.gc();
                    return true;
                }

                // Landing: unless frame is already 2, the listed full tiles and the halves of the
                // half tiles opposite to those in the fall rule set frame 3 and stop the drop.
                // animate then steps frame 3 to 2, and on the next call the player stands.
                if (frame != 2 && (map.tileMap[temp[0]][temp[1]] == 1 ||
                        map.tileMap[temp[0]][temp[1]] == 9 ||
                        map.tileMap[temp[0]][temp[1]] == 12 ||
                        map.tileMap[temp[0]][temp[1]] == 10 ||
                        map.tileMap[temp[0]][temp[1]] == 11 ||
                        map.tileMap[temp[0]][temp[1]] == 13 ||
                        map.tileMap[temp[0]][temp[1]] == 15 ||
                        map.tileMap[temp[0]][temp[1]] == 7 ||
                        map.tileMap[temp[0]][temp[1]] == 10 ||
                        map.tileMap[temp[0]][temp[1]] == 8 ||
                        map.tileMap[temp[0]][temp[1]] == 5 ||
                        map.tileMap[temp[0]][temp[1]] == 6 ||
                        map.tileMap[temp[0]][temp[1]] == 4 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 14 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 19 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 22 && temp[2] > 16 ||
                        map.tileMap[temp[0]][temp[1]] == 13 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 18 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 21 && temp[2] < 16 ||
                        map.tileMap[temp[0]][temp[1]] == 3 && temp[2] < 16)) {
                    frame = 3;
                    offsetY = 0;
                }
                temp = null;
                System.gc();
                return true;

            } else if (type == 4) {
                // 跳起
                if (animStep == 1 && frame == 2) {
                    // A straight-up jump at its top frame falls when the cell below is one of the
                    // five fall-through values.
                    if (map.tileMap[temp[0]][temp[1] + 1] == 0 ||
                            map.tileMap[temp[0]][temp[1] + 1] == 16 ||
                            map.tileMap[temp[0]][temp[1] + 1] == 17 ||
                            map.tileMap[temp[0]][temp[1] + 1] == 20 ||
                            map.tileMap[temp[0]][temp[1] + 1] == 23) {
                        stop();
                        temp = null;
                        System.gc();
                        return true;
                    }
                } else if (animStep == 2) {
                    if (frame == 2) {
                        // At the top frame of a forward jump the cell one row down decides the
                        // landing, beginning with the same half-tile rule as walking.
                        if (map.tileMap[temp[0]][temp[1] + 1] == 4 && temp[2] < 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 14 && temp[2] < 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 19 && temp[2] < 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 22 && temp[2] < 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 13 && temp[2] > 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 18 && temp[2] > 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 21 && temp[2] > 16 ||
                                map.tileMap[temp[0]][temp[1] + 1] == 3 && temp[2] > 16) {
                            stop();
                            temp = null;
                            System.gc();
                            return true;
                        }

                        if (map.tileMap[temp[0]][temp[1] + 1] != 0 &&
                                map.tileMap[temp[0]][temp[1] + 1] != 16 &&
                                map.tileMap[temp[0]][temp[1] + 1] != 17 &&
                                map.tileMap[temp[0]][temp[1] + 1] != 20 &&
                                map.tileMap[temp[0]][temp[1] + 1] != 23) {
                            // A tile 6 below ends the jump in a fall when the cell below the next
                            // column ahead is not blocking, or when the player is strictly inside
                            // the column (offset 1..30).
                            if (map.tileMap[temp[0]][temp[1] + 1] == 6 &&
                                    (map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 1 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 3 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 4 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 7 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 8 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 9 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 10 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 11 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 12 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 13 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 14 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 15 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 18 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 19 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 21 &&
                                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] + 1] != 22 ||
                                            temp[2] < 31 && temp[2] > 0)) {
                                stop();
                                temp = null;
                                System.gc();
                                return true;
                            }
                        } else if ((map.tileMap[temp[0] - 1][temp[1] + 1] != 1 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 3 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 4 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 7 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 8 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 9 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 10 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 11 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 12 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 13 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 14 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 15 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 18 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 19 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 21 &&
                                map.tileMap[temp[0] - 1][temp[1] + 1] != 22 ||
                                temp[2] >= 8 || facing != 0) &&
                                (map.tileMap[temp[0] + 1][temp[1] + 1] != 1 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 3 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 4 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 7 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 8 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 9 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 10 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 11 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 12 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 13 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 14 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 15 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 18 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 19 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 21 &&
                                        map.tileMap[temp[0] + 1][temp[1] + 1] != 22 ||
                                        temp[2] < 25 || facing != 1)) {
                            // A fall-through tile below means a fall unless an edge is caught:
                            // facing left within the first 8 px with a blocking tile below-left,
                            // or facing right at offset 25 or more with a blocking tile
                            // below-right.
                            stop();
                            temp = null;
                            System.gc();
                            return true;
                        }
                    } else if ((map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 1 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 3 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 4 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 7 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 8 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 9 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 10 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 11 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 12 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 13 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 14 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 15 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 18 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 19 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 21 ||
                            map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 22) &&
                            facing == 1 && temp[2] >= 8 ||
                            (map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 1 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 3 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 4 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 7 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 8 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 9 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 10 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 11 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 12 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 13 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 14 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 15 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 18 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 19 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 21 ||
                                    map.tileMap[temp[0] + facing * 2 - 1][temp[1] - 1] == 22) &&
                                    facing == 0 && temp[2] <= 24) {
                        // Before the top frame, a blocking tile ahead and one row up turns the
                        // jump into a fall: facing right from offset 8, facing left up to offset
                        // 24.
                        stop();
                        temp = null;
                        System.gc();
                        return true;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Turns any move into a fall: type 6, frame 0 so animate shows the fall image until
     * checkCollision sets frame 3 on landing, and a 16 px downward step per physics frame with no
     * sideways motion.
     */
    void stop() {
        type = 6;
        frame = 0;
        offsetX = 0;
        offsetY = -16;
    }


    /**
     * Advances the animation for the current state and type and sets currentImage. It runs after
     * applyMotion each frame, so a step it sets, such as a forward jump's offsetX, takes effect on
     * the next frame.
     */
    void animate() {
        switch (state) {
            case 0: // 站立
                // Standing resets animStep, so a throw started from here counts 1, 2, 0.
                currentImage = restImage;
                animStep = 0;
                break;

            case 1:
                switch (type) {
                    case 0:
                    case 1:
                        // frame wraps to 0..3 before indexing. walkImages repeats two images, so
                        // they alternate.
                        frame %= 4;
                        currentImage =
                                walkImages[frame];
                        frame++;
                        break;
                    case 2:
                    case 3:
                        // 攀爬动画
                        if (offsetY != 0) {
                            frame++;
                            frame %= 2;
                        }
                        // climbImages is read with frame 0 or 1, and frame toggles only while a
                        // vertical step is pending.
                        currentImage = climbImages[frame];
                        break;

                    case 4:
                        // jumpImages is read before frame advances, so frame must stay within
                        // the three slots 0..2.
                        currentImage = jumpImages[frame];

                        // Straight-up jump: the call that moves frame to 1 lifts posY by 16, the
                        // next keeps it, and the call that wraps to 0 drops it back and stands.
                        // posY changes directly here, not through offsetY.
                        if (animStep == 1) {
                            platformIndex = -1;
                            frame++;
                            frame %= (MAX_STEP + 1);
                            if (frame == 1) {
                                posY -= 8 * 2;
                            } else if (frame == 0) {
                                posY += 8 * 2;
                            }
                            if (frame == 0) {
                                state = 0;
                                offsetY = 0;
                                animStep = 0;
                            }
                            return;
                        }


                        if (animStep == 2) {      // 向前跳
                            platformIndex = -1;
                            frame++;
                            frame %= (MAX_STEP + 1);
                            // offsetX is -24 facing right and +24 facing left, and it is cleared
                            // on the call that wraps frame to 0. With applyMotion between calls,
                            // two 24 px steps (48 px in all) are taken unless checkCollision stops
                            // the jump.
                            offsetX = (short) (-((facing * 2) - 1) * 24);
                            if (frame == 1) {
                                posY -= 8 * 2;
                            } else if (frame == 0) {
                                posY += 8 * 2;
                            }
                            if (frame == 0) {
                                state = 0;
                                offsetX = 0;
                                offsetY = 0;
                                animStep = 0;
                            }

                            return;
                        }
                        break;
                    case 5:
                        currentImage = sideImage;
                        break;
                    case 6:
                        // 下落
                        if (frame == 2) {
                            // After a landing, checkCollision has set frame 3 and the previous
                            // call stepped it to 2. Here the player stands with type 5, and the
                            // fall image is dropped.
                            state = 0;
                            type = 5;
                            frame = 0;
                            offsetX = 0;
                            currentImage = restImage;

                            if (fallImage != null) {
                                fallImage = null;
                                System.gc();
                            }
                            return;
                        } else if (frame == 3) {
                            frame--;
                        }
                        if (fallImage == null) {
                            try {
                                // The fall pose reuses the first walk image.
                                fallImage = walkImages[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        currentImage = fallImage;
                        break;
                }
                break;
            case 2:
                // Endure lasts two calls: frame goes to 1, then to 0, and at 0 the player stands.
                // Sideways motion is cancelled meanwhile.
                frame++;
                frame %= 2;
                currentImage = endureImage;
                offsetX = 0;
                if (frame == 0) {
                    state = 0;
                }
                break;
            case 4:
                // throwMode decides whether the action state plays a strike or a throw.
                if (throwMode == 0) {
                    strike();
                } else {
                    updateThrow();
                }
        }
    }

    public void paint(Graphics g) {
        // Draws currentImage with its bottom edge at posY - 2, mirrored through DirectGraphics
        // when facing left. While blinking, blinkTimer counts paint calls, and the calls where it
        // is 1, 4, 7 and so on skip drawing. After 20 calls the blink ends.
        if (blinking) {
            blinkTimer++;
            if (blinkTimer == 20) {
                blinkTimer = 0;
                blinking = false;
            }
            if (blinkTimer % 3 != 1) {
                if (facing == 1) {
                    // The third strike image is drawn with the weapon 28 px right and 5 px higher.
                    // LEFT | BOTTOM puts the feet at posY - 2.
                    if (currentImage == strikeImages[2]) {
                        g.drawImage(currentImage, posX - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM));
                        g.drawImage(weaponImage, posX - 12 + 28, posY - 2 - 5, (Graphics.LEFT | Graphics.BOTTOM));
                    } else {
                        g.drawImage(currentImage, posX - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM));
                    }
                } else { // 翻转显示
                    // Mirrored drawing goes through the DirectGraphics wrapper of g, with the
                    // weapon placed 18 px left of the body image.
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    if (currentImage == strikeImages[2]) {
                        dg.drawImage(currentImage, posX - 2, posY - 2, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                        dg.drawImage(weaponImage, posX - 2 - 18, posY - 2 - 5, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                    } else {
                        dg.drawImage(currentImage, posX - 2, posY - 2, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
            }
        } else {
            if (facing == 1) {
                if (currentImage == strikeImages[2]) {
                    g.drawImage(currentImage, posX - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM));
                    g.drawImage(weaponImage, posX - 12 + 28, posY - 2 - 5, (Graphics.LEFT | Graphics.BOTTOM));
                } else {
                    g.drawImage(currentImage, posX - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM));
                    // The star image is drawn only outside blinking, in state 2 or 5. Its top-left
                    // corner is at posX - 10, posY - 30, from the 20 x 30 size set by placeAt.
                    if (state == 5 ||
                            state == 2)
                        g.drawImage(GameScreen.starImage,
                                posX - size[0] / 2,
                                posY - size[1],
                                (Graphics.TOP |
                                        Graphics.LEFT));
                }


            } else { // 翻转显示
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                if (currentImage == strikeImages[2]) {
                    // Outside blinking, the mirrored body starts at posX - 14 and the weapon at
                    // posX - 30.
                    dg.drawImage(currentImage, posX - 2 - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                    dg.drawImage(weaponImage, posX - 2 - 18 - 10, posY - 2 - 5, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                } else {
                    dg.drawImage(currentImage, posX - 2 - 12, posY - 2, (Graphics.LEFT | Graphics.BOTTOM), DirectGraphics.FLIP_HORIZONTAL);
                    // Mirrored, the star's x works out to posX - 10 + 20 - 6 - 12 = posX - 8.
                    if (state == 5 ||
                            state == 2)
                        g.drawImage(GameScreen.starImage,
                                posX - size[0] / 2 + size[0] - 6 - 6 * 2,
                                posY - size[1],
                                (Graphics.TOP |
                                        Graphics.LEFT));
                }
            }
        }
        System.gc();
    }
}
