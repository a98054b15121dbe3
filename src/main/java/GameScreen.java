/*
 * Runs a small platform game on one full-screen canvas. paint dispatches on screenState: each
 * branch draws one screen and may hand over to another, while keyPressed changes the state and the
 * menu cursor in response to input. A new game goes from the menu to the loading bar, which runs
 * loadAssets one step per frame to cut sprite sheets and then calls loadLevel to rebuild every
 * walker, pickup, platform, mole and flame from inline tables. During play, renderGame updates and
 * draws the world each frame, and scrollWorld shifts every object by the same amount as the map
 * camera. Nearly all state is static and shared with the entity classes, and loadStep and
 * frameCounter are each reused by several screens.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends FullCanvas {

    /**
     * The one item dropped by a defeated enemy, or null when none is out. dropItem replaces it,
     * drawObjects updates, paints and ends it, and scrollWorld moves it with the map.
     */
    static PowerUp droppedItem;

    /**
     * Shared by randomInRange, so every roll in the game comes from this one sequence.
     */
    static Random random = new Random();
    /**
     * Created in the constructor, so it exists before the splash draws its background. scrollWorld
     * changes its static camera offsets.
     */
    static MapRenderer mapRenderer;
    /**
     * Created only on the first load. Later loads and level changes only move it to the level's
     * start point.
     */
    static Player player;

    /**
     * Two walker groups built from separate tables in loadLevel. They use different visibility
     * windows when drawn, and both follow the scroll.
     */
    static Walker[] monsters;
    static Walker[] creatures;
    static PowerUp[] flyers;
    /**
     * Built with type 1 and their table index. The exit is built with type 5, and its picture
     * lives in hudImages[5].
     */
    static PowerUp[] bubbles;
    static PowerUp exit;
    /**
     * These tables are empty for some levels, so these arrays can have length 0, and every loop
     * over them then does nothing.
     */
    static Platform[] platforms;
    static Mole[] moles;
    static Flame[] flames;

    public final static byte MAX_LEVEL = 10;


    /**
     * Four splash pictures, loaded in the constructor and dropped when the splash hands over to
     * the menu.
     */
    static Image[] splashImages;

    static Image starImage = null;
    /**
     * Slot 0 is the HUD border, slot 1 the progress frame and slot 2 the digit strip. Paint state
     * 2 drops the array and loadMapImages rebuilds it.
     */
    Image[] mapImages = new Image[3];
    /**
     * Loaded by drawHud only while the weapon mode is 1, and released otherwise.
     */
    static Image weaponImage;
    /**
     * Nine slots created on the first load. Slots 2 and 3 hold the ice and egg icons and survive
     * loadLevel, which empties the other slots so they load again on demand.
     */
    static Image[] hudImages;

    /**
     * The panther sheet and its cut frame list exist only while loadAssets works on them. The four
     * sequences below keep the frames.
     */
    static Image[] pantherFrames = null;
    static Image pantherImage = null;
    /**
     * Sequence arrays are allocated here, so frameTable can reference them before any frame
     * exists. loadAssets fills their slots in place instead of assigning new arrays, which keeps
     * frameTable pointing at the filled ones.
     */
    static Image[] pantherIdle = new Image[1];
    static Image[] pantherWalk = new Image[4];
    static Image[] pantherJump = new Image[3];
    static Image[] pantherAttack = new Image[3];

    static Image[] fishFrames = null;
    static Image fishImage = null;
    static Image[] fishIdle = new Image[1];
    static Image[] fishWalk = new Image[4];
    static Image[] fishJump = new Image[3];
    static Image[] fishAttack = new Image[3];

    /**
     * The stone monster gets six sequences, adding hurt and death to the four the panther and fish
     * have.
     */
    static Image stoneImage;
    static Image[] stoneIdle = new Image[1];
    static Image blankImage;
    static Image[] stoneWalk = new Image[4];
    static Image[] stoneJump = new Image[3];
    static Image[] stoneAttack = new Image[3];
    static Image[] stoneHurt = new Image[3];
    static Image[] stoneDeath = new Image[1];

    /**
     * Each row is x, y, width and height of one cell of the stone monster sheet, in the order
     * cropImage reads them. Byte entries cap each value at 127. loadAssets drops this table after
     * cropping, and its step runs only while loaded is false.
     */
    byte[][] frameBounds =
        {
        { 0, 0, 29, 44 }, { 29, 0, 45, 43 }, { 74, 0, 45, 43 }, { 0, 44, 46, 36 },
        { 46, 43, 39, 45 }, { 0, 88, 69, 42 }, { 79, 68, 47, 62 } };

    /**
     * Sprite sequences grouped per creature in the same order: idle, walk, jump and attack, then
     * hurt and death for the stone monster. It holds the static arrays declared above by
     * reference.
     */
    static Image[][][] frameTable =
        {
        { pantherIdle, pantherWalk, pantherJump, pantherAttack }, { fishIdle, fishWalk, fishJump, fishAttack },
        { stoneIdle, stoneWalk, stoneJump, stoneAttack, stoneHurt, stoneDeath } };
    /**
     * Read once in the constructor from the canvas size. Fills, wipes and the help and closing
     * text are positioned from these.
     */
    static short screenWidth;
    static short screenHeight;
    /**
     * Index into every per-level table. The tables hold four levels, and drawCornerWipe raises the
     * index only while it is below 3, so it stays between 0 and 3.
     */
    static byte level;
    /**
     * Minutes and seconds of the level clock, counted down by updateAndDrawTimer. loadLevel sets
     * them to 4 and 60.
     */
    static byte countdown;
    static byte timeLeft;
    static int frameCount = 0;

    /**
     * Flipped by the star key, both in the menu and in play.
     */
    static boolean soundEnabled = true;
    /**
     * True from loadLevel until the opening curtain ends. While it is set, the HUD and clock are
     * off and the in-game menu key is ignored; the menu also uses it to pick its first label.
     */
    static boolean newGame = true;

    ////////////////////////////
    /////GAME STATES
    ////////////////////////////
    static byte screenState = -1;


    /**
     * Set once the closing message has been shown for more than two seconds. loadLevel clears it.
     */
    static boolean finished = false;
    /**
     * Set by key presses and cleared after the about and pause screens are drawn. Being volatile,
     * a write is seen by other threads at once.
     */
    static volatile boolean dirty = true;
    /**
     * Serves two purposes: the cursor, 0 to 3, in both menus, and the loading step, 0 to 10, on
     * the loading bar. Starting a game from item 0 is what makes the loader begin at 0.
     */
    static int loadStep;
    /**
     * Per-screen frame counter: the splash, loading bar, wipes and curtain each count with it and
     * reset it to 0 when they hand over. During play, updateAndDrawTimer keeps it between 0 and 4.
     */
    static byte frameCounter = 0;
    /**
     * Set when the first loading run ends. Later runs skip every image load and the creation of
     * the player.
     */
    static boolean loaded = false;
    /**
     * Set in the constructor, so it refers to the most recently created screen.
     */
    public static GameScreen instance;

    //objects
    static EggShooter[] eggs;
    /**
     * A single ice shot. Along with the three eggs, it is rebuilt by every load.
     */
    static EggShooter ice;
    int idleTicks = 0;
    /**
     * Life-drop icon. It is also placed in hudImages[6] for the dropped item.
     */
    Image bloodImage = null;
    int unusedTicks = 0;
    /**
     * Set by any key during the splash. It makes paint switch from drawSplashIntro to
     * drawSplashOutro.
     */
    boolean skipRequested = false;
    long unusedTime = 0;
    /**
     * Set when leaving the game-over screen, which makes the menu draw its background twice. Any
     * key in play clears it.
     */
    boolean overlayShown = false;

    /**
     * Current help page, counted from 0. drawHelp recomputes helpPageCount on each draw.
     */
    short helpPage;
    int helpPageCount;

    /**
     * Built on the first help visit and kept afterwards.
     */
    public static String[] helpText;

    /**
     * Milliseconds the closing message has been shown, summed from the gaps between paints.
     * lastTickTime is -1 until the first such paint.
     */
    long elapsedMs;
    long lastTickTime = -1;

    /**
     * Runs before the first paint. It stores the instance, creates the map renderer, reads the
     * screen size and loads the four splash pictures. loadImage returns null instead of throwing,
     * so a missing picture leaves a null slot rather than reaching the catch below.
     */
    public GameScreen()
    {

        instance = this;
        mapRenderer = new MapRenderer();
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        splashImages = new Image[4];
        try
        {
            splashImages[3] = loadImage("sp");
            splashImages[1] = loadImage("cplogo");
            splashImages[0] = loadImage("splogo");
            splashImages[2] = loadImage("gamepic40");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads "/name.png" from the application resources. Any failure is printed and gives null, so
     * every result here may be null.
     */
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name + ".png");
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Both callers first reset the map scroll to 0, 0, so the table coordinates line up with the
     * map. ice and hudImages must already exist, and level must be 0 to 3 because each table has
     * four rows.
     */
    void loadLevel(byte level)
    {
        // newGame true keeps the HUD hidden and runs the curtain in paint until drawCurtainClose
        // clears it. countdown and timeLeft restart the level clock at 4 and 60. The ice shot's aim
        // points into the old level's walkers, so it is cleared.
        newGame = true;
        ice.resetAim();
        countdown = 4;
        timeLeft = 60;

        // Each row passes x, y, two byte values and a short to Walker in that order. The row count
        // of a level sets the array length: four monsters on level 0 and one on level 3.
        short[][][] walkerInfo = { { { 586, 65, 1, 2, 64, }, { 1098, 65, 1, 2, 64, }, { 266, 145, 0, 2, 140 },
            { 432, 225, 1, 2, 64 } },
            { { 648, 225, 1, 2, 64 }, { 960, 145, 0, 2, 48 }, { 320, 225, 1, 2, 64 }, { 1088, 225, 0, 2, 48 } },
            { { 336, 225, 0, 2, 96 }, { 912, 225, 0, 2, 64 }, { 608, 225, 1, 2, 64 } }, { { 928, 65, 1, 2, 96 } } };
        monsters = null;

        monsters = new Walker[walkerInfo[level].length];
        for (int i = 0; i < walkerInfo[level].length; i++)
        {
            monsters[i] = new Walker(this, walkerInfo[level][i][0], walkerInfo[level][i][1],
                (byte) walkerInfo[level][i][2], (byte) walkerInfo[level][i][3], walkerInfo[level][i][4]);
        }

        // Each table is dropped and a collection requested before the next one is built, so only
        // one table is held at a time.
        walkerInfo = null;
        System.gc();

        // A second table for the creature group. Rows with a 1 in the fourth column have y written
        // as a base plus 8, so 52 + 8 gives 60. Level 0 has thirteen rows.
        walkerInfo = new short[][][] { { { 96, 82, 1, 0, 60 }, { 352, 82, 0, 0, 80 }, { 352, 162, 1, 0, 150 },
            { 1056, 162, 0, 0, 64 }, { 992, 242, 0, 0, 128 }, { 288, 52 + 8, 1, 1, 160 }, { 896, 52 + 8, 1, 1, 160 },
            { 288, 132 + 8, 0, 1, 160 }, { 576, 132 + 8, 1, 1, 96 }, { 832, 132 + 8, 1, 1, 96 },
            { 288, 212 + 8, 1, 1, 160 }, { 832, 212 + 8, 0, 1, 64 }, { 896, 212 + 8, 1, 1, 224 } },
            { { 192, 82 + 8, 1, 1, 64 }, { 448, 162 + 8, 0, 1, 48 }, { 128, 162, 1, 0, 64 }, { 256, 68 + 8, 0, 1, 96 },
                { 848, 68 + 8, 1, 1, 48 }, { 944, 212 + 8, 0, 1, 112 }, { 336, 242, 0, 0, 70 }, { 656, 242, 0, 0, 80 },
                { 640, 82, 0, 0, 96 } },
            { { 400, 162, 1, 0, 48 }, { 80, 242, 0, 0, 48 }, { 556, 162, 1, 0, 48 }, { 1120, 242, 0, 0, 48 },
                { 320, 52 + 8, 0, 1, 100 }, { 800, 212 + 8, 1, 1, 160 }, { 880, 52 + 8, 0, 1, 128 } },
            { { 160, 162, 0, 0, 48 }, { 416, 242, 1, 0, 48 }, { 896, 82, 1, 0, 80 }, { 1088, 242, 1, 0, 64 },
                { 448, 52 + 8, 0, 1, 80 }, { 896, 212 + 8, 1, 1, 64 }, { 976, 212 + 8, 0, 1, 70 },
                { 864, 132 + 8, 1, 1, 70 } }, };
        creatures = null;
        creatures = new Walker[walkerInfo[level].length];
        for (int i = 0; i < walkerInfo[level].length; i++)
        {
            creatures[i] = new Walker(this, walkerInfo[level][i][0], walkerInfo[level][i][1],
                (byte) walkerInfo[level][i][2], (byte) walkerInfo[level][i][3], walkerInfo[level][i][4]);
        }

        walkerInfo = null;
        System.gc();

        // Each row is only x and y, and every level has four. The loop index is passed as the
        // bubble's last argument.
        short[][][] bubbleInfo = { { { 672, 272 }, { 480, 272 }, { 544, 112 }, { 1120, 112 } },
            { { 75, 192 }, { 1067, 272 }, { 1131, 112 }, { 587, 112 } },
            { { 75, 272 }, { 352, 112 }, { 768, 112 }, { 1131, 192 } },
            { { 75, 272 }, { 448, 272 }, { 480, 112 }, { 1056, 112 } }, };

        flyers = null;
        bubbles = null;
        bubbles = new PowerUp[bubbleInfo[level].length];
        for (int i = 0; i < bubbleInfo[level].length; i++)
        {
            bubbles[i] = new PowerUp(this, bubbleInfo[level][i][0], bubbleInfo[level][i][1], (byte) 1, (byte) i);
        }
        bubbleInfo = null;
        System.gc();

        // One exit position per level, read by level index.
        short[][] exitInfo = { { 64, 245 }, { 272, 245 }, { 192, 85 }, { 1136, 245 } };

        exit = null;
        exit = new PowerUp(this, exitInfo[level][0], exitInfo[level][1], (byte) 5, (byte) 0);
        exitInfo = null;
        System.gc();

        // Levels 0 and 2 have no platforms. Each row passes x, y, a byte value and a short, with
        // the loop index last.
        short[][][] platformInfo = { {}, { { 432, 96, 10, 64 }, { 736, 176, 10, 64 }, { 976, 96, 10, 32 }, { 848, 256, 10, 48 } },
            {}, { { 288, 96, 10, 16 }, { 688, 96, 10, 32 }, { 272, 216, 11, 40 } }, };

        platforms = null;
        platforms = new Platform[platformInfo[level].length];
        for (int i = 0; i < platformInfo[level].length; i++)
        {
            platforms[i] = new Platform(this, platformInfo[level][i][0], platformInfo[level][i][1], (byte) platformInfo[level][i][2],
                platformInfo[level][i][3], (byte) i);
        }
        platformInfo = null;
        System.gc();

        // Only levels 2 and 3 have moles, with four and five rows.
        short[][][] moleInfo = { {}, {}, { { 10, 5, 7, 48 }, { 19, 10, 7, 48 }, { 23, 5, 7, 128 }, { 27, 5, 7, 128 } },
            { { 5, 5, 7, 48 }, { 12, 5, 7, 128 }, { 16, 5, 7, 48 }, { 32, 5, 7, 128 }, { 26, 10, 7, 48 } } };

        moles = null;
        moles = new Mole[moleInfo[level].length];
        for (int i = 0; i < moleInfo[level].length; i++)
        {
            moles[i] = new Mole(this, moleInfo[level][i][0], moleInfo[level][i][1], (byte) moleInfo[level][i][2],
                moleInfo[level][i][3]);
        }
        moleInfo = null;
        System.gc();

        // Only x and y are read from each row. The constructor receives 8 and 0 directly, which
        // are the values every row holds.
        short[][][] flameInfo = { {}, {}, { { 272, 80, 8, 0 }, { 679, 240, 8, 0 }, { 999, 240, 8, 0 } },
            { { 103, 80, 8, 0 }, { 106, 240, 8, 0 }, { 234, 240, 8, 0 }, { 879, 240, 8, 0 }, { 679, 240, 8, 0 } } };

        flames = null;
        flames = new Flame[flameInfo[level].length];
        for (int i = 0; i < flameInfo[level].length; i++)
        {
            flames[i] = new Flame(this, flameInfo[level][i][0], flameInfo[level][i][1], (byte) 8, (short) 0);
        }
        flameInfo = null;
        System.gc();

        // No weapon icon and no dropped item carry into the new level. drawHud reloads the icon if
        // the weapon mode is still 1.
        weaponImage = null;
        if (droppedItem != null)
        {
            droppedItem = null;
        }

        // Every used slot except 2 and 3 is released. Slots 2 and 3 are the ice and egg icons,
        // loaded once in loadAssets. drawObjects refills slots 1, 5 and 6 when it needs them.
        hudImages[6] = null;
        hudImages[1] = null;
        hudImages[0] = null;
        hudImages[4] = null;
        hudImages[5] = null;
        hudImages[7] = null;
        hudImages[8] = null;
        System.gc();

        dirty = true;
        finished = false;
        newGame = true;
        System.gc();
    }

    /**
     * Runs one step per call, chosen by loadStep, and raises loadStep after each step from 3 to 9.
     * drawLoadingBar calls it once per frame, which spreads the work over frames. Steps below 3
     * and above 9 fall through to default. Every image step is guarded by loaded, so later runs
     * only reset the scroll, place the player, and rebuild the shots and level objects.
     */
    private void loadAssets()
    {
        switch (loadStep)
        {

            case 3:
                if (!loaded)
                {

                }
                // Resets the map to the level's start before the player and objects are placed.
                mapRenderer.setScroll(level, (short) 0, (short) 0);
                loadStep++;
                break;
            case 4:
                if (!loaded)
                {
                    player = new Player(this);
                }

                // Start point per level, read by level index.
                short[][] starters =
                    { { 47, 82 }, { 80, 82 }, { 64, 82 }, { 48, 82 } };

                player.placeAt(starters[level][0], starters[level][1], (byte) 1);

                loadStep++;
                starters = null;
                System.gc();
                break;
            case 5:
                if (!loaded)
                {
                    try
                    {
                        pantherImage = loadImage("panther");

                        starImage = loadImage("star");
                        // The panther sheet is cut into one row of five 28 by 17 frames. The sheet
                        // reference is dropped once the frames are cut.
                        pantherFrames = splitImage(pantherImage, 28, 17, 1, 5);

                        pantherImage = null;

                        pantherIdle[0] = pantherFrames[0];

                        // Walking alternates frames 0 and 1 over four steps. Attack reuses the
                        // three jump frames.
                        pantherWalk[0] = pantherFrames[0];
                        pantherWalk[2] = pantherFrames[0];

                        pantherWalk[1] = pantherFrames[1];
                        pantherWalk[3] = pantherFrames[1];


                        pantherJump[0] = pantherFrames[2];
                        pantherJump[1] = pantherFrames[3];
                        pantherJump[2] = pantherFrames[4];


                        pantherAttack[0] = pantherJump[0];
                        pantherAttack[1] = pantherJump[1];
                        pantherAttack[2] = pantherJump[2];

                        pantherFrames = null;

                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }

                }
                loadStep++;
                break;
            case 6:
                if (!loaded)
                {
                    try
                    {
                        fishImage = loadImage("fish");

                        // The fish sheet gives five 31 by 21 frames. Walking shows frame 0 twice,
                        // then frame 1 twice. Jumping goes 4, 3, 4, and attack reuses it.
                        fishFrames = splitImage(fishImage, 31, 21, 1, 5);
                        fishImage = null;

                        fishIdle[0] = fishFrames[0];

                        fishWalk[0] = fishFrames[0];
                        fishWalk[2] = fishFrames[1];

                        fishWalk[1] = fishWalk[0];
                        fishWalk[3] = fishWalk[2];

                        fishJump[0] = fishFrames[4];
                        fishJump[1] = fishFrames[3];
                        fishJump[2] = fishFrames[4];


                        fishAttack[0] = fishJump[0];
                        fishAttack[1] = fishJump[1];
                        fishAttack[2] = fishJump[2];

                        fishFrames = null;

                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }

                }
                loadStep++;
                break;
            case 7:
                if (!loaded)
                {
                    try
                    {
                        stoneImage = loadImage("stoneMonster");

                        // Stone frames are cropped by frameBounds rows. Idle comes from row 1, and
                        // walking runs rows 2 and 0, then idle and walk[0] again.
                        stoneIdle[0] = cropImage(stoneImage, frameBounds[1]);

                        stoneWalk[0] = cropImage(stoneImage, frameBounds[2]);
                        stoneWalk[1] = cropImage(stoneImage, frameBounds[0]);

                        stoneWalk[2] = stoneIdle[0];
                        stoneWalk[3] = stoneWalk[0];

                        // Each pass crops a new copy of row 4, and jump shares the attack copies,
                        // so all six slots show the same picture.
                        for(int i = 0; i < stoneAttack.length; i++)
                        {
                            stoneAttack[i] = cropImage(stoneImage, frameBounds[4]);
                            stoneJump[i] = stoneAttack[i];
                        }

                        // Hurt runs idle, row 6, then row 5. Death reuses the first attack frame.
                        stoneHurt[0] = stoneIdle[0];
                        stoneHurt[1] = cropImage(stoneImage, frameBounds[6]);
                        stoneHurt[2] = cropImage(stoneImage, frameBounds[5]);

                        stoneDeath[0] = stoneAttack[0];

                        stoneImage = null;
                        frameBounds = null;
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }

                }
                System.gc();
                loadStep++;
                break;
            // The ice and the three eggs are rebuilt on every load, but hudImages only on the
            // first. loadLevel below needs hudImages to exist.
            case 8:


            ice = new EggShooter(this, (byte) 1);
            eggs = new EggShooter[3];

            for (int i = 0; i < eggs.length; i++)
            {
                eggs[i] = new EggShooter(this, (byte) 0);
            }

                if (!loaded)
                {

                    hudImages = new Image[9];

                    try
                    {
                        hudImages[2] = loadImage("iceicon");
                        hudImages[3] = loadImage("eggicon");
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }

                }
                // loadLevel also needs ice, since it calls resetAim first, so it must run after
                // the shots are built.
                loadLevel(level);
                loadStep++;
                break;
            case 9:

                if (!loaded)
                {
                    try
                    {

                        // Map elements load in the last step. Paint state 1 reloads them through
                        // loadMapImages after the in-game menu drops them.
                        for (int i = 0; i < mapImages.length; i++)
                        {
                            mapImages[i] = loadImage("mapelement" + i);
                        }

                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                }
                loadStep++;

                break;

            default:
                // do nothing
                break;
        }
    }

    private void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // /////////////////////////////////////////////
    // GAMEPLAY INTERACTIONS
    // /////////////////////////////////////////////

    int randomInRange(int max, int min)
    {
        int randomNumber = random.nextInt();
        return randomNumber % (max - min) + min;
    }

    /**
     * Draws the w by h part of img whose top-left is source point (sx, sy) at (x, y). The clip box
     * limits drawing to the target, and the image is shifted so the wanted part falls inside it;
     * for example, digit 3 uses sy 24. The clip is reset to the full screen afterwards so later
     * drawing is not cut.
     */
    public void drawClipped(Graphics g, int x, int y, Image img, int sx, int sy, int w, int h)
    {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the play HUD: clock, border, life, progress and weapon icon. The clock call also
     * advances the level timer, so time passes only while this runs, and renderGame skips it
     * during the opening curtain.
     */
    void drawHud(Graphics g)
    {

        updateAndDrawTimer(g, 48, 2);

        //draw border
        g.drawImage(mapImages[0], 1, 3, 0);

        //draw health
        drawHealth(g);

        //draw level
        drawLevelProgress(g, Player.hits);

        //draw weapon
        if (Player.weaponMode == 1)
        {

            // Loaded on first need and released whenever weapon mode leaves 1, so it is held only
            // while shown.
            if (weaponImage == null)
            {
                try
                {
                    weaponImage = loadImage("weapon");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            g.drawImage(weaponImage, 70, 5, Graphics.LEFT | Graphics.TOP);

        }
        else
        {
            weaponImage = null;
            System.gc();
        }

    }

    /**
     * Advances and draws the level clock once per HUD frame. frameCounter cycles 0 to 4, and
     * timeLeft drops each time it reaches 4, which is once every five frames. When timeLeft falls
     * below 1, a minute comes off countdown and seconds restart at 60. Starting from 4 and 60,
     * countdown reaches -1 after 300 steps, or 1500 frames.
     */
    void updateAndDrawTimer(Graphics g, int offsetX, int offsetY)
    {

        g.setColor(0xffffff);
        Font font8 = Font.getFont(0, 0, Font.SIZE_SMALL);
        g.setFont(font8);

        frameCounter++;
        frameCounter %= 5;

        if (frameCounter == 4)
        {
            timeLeft--;
        }
        if (timeLeft < 1)
        {
            countdown--;
            timeLeft = 60;
        }

        // At -1 the time is up. With more than one life left the player dies; otherwise the iris
        // runs and leads to the game-over screen.
        if (countdown == -1)
        {
            if (Player.lives > 1)
            {
                player.die();
            }
            else
            {
                screenState = 3; //iris
                frameCounter = 0;
                clearState(4);
            }
        }
        else
        {
            drawNumbers(g, offsetX, offsetY, countdown, timeLeft);
        }

    }

    /**
     * mapImages[2] is a vertical strip of 6 by 8 cells: digit d sits at source y d × 8 and the
     * colon at cell 10, y 80. minsX is the x position for the minutes, offsetX - 18.
     * With offsetX 48 the glyphs land at x 20 and 28 for minutes, 34 for the colon, and 40 and 48
     * for seconds. Only the last two digits of each value are shown.
     */
    void drawNumbers(Graphics g, int offsetX, int offsetY, int mins, int secs)
    {
        //drawing seconds
        int minsX = offsetX - 18;

        drawClipped(g, offsetX, offsetY, mapImages[2], 0, (secs % 10) * 8, 6, 8);
        int secsI = secs / 10;
        drawClipped(g, offsetX - 8, offsetY, mapImages[2], 0, (secsI % 10) * 8, 6, 8);

        drawClipped(g, offsetX - 14, offsetY, mapImages[2], 0, 10 * 8, 6, 8); //draw colon

        //drawing mins
        drawClipped(g, minsX - 2, offsetY, mapImages[2], 0, (mins % 10) * 8, 6, 8);
        int minsI = mins / 10;
        drawClipped(g, minsX - 10, offsetY, mapImages[2], 0, (minsI % 10) * 8, 6, 8);
    }

    /**
     * Shows lives as a number at x 19, then one drop per 7 points of life plus one. The loop runs
     * from i = 0 to life / 7 inclusive, so life 20 draws three drops at x 25, 37 and 49, and life
     * 0 still draws one.
     */
    void drawHealth(Graphics g)
    {
        g.setColor(0xff0000);
        g.drawString("" + Player.lives, 19, 10, 0);
        // Loaded lazily. It is dropped when a dropped item ends and loaded again here.
        if (bloodImage == null)
        {
            try
            {
                bloodImage = loadImage("blood");
            }
            catch (Exception e1)
            {
            }
        }
        //drawing life

        for (int i = 0; i <= Player.life / 7; i++)
        {
            g.drawImage(bloodImage, 25 + i * 12, 10, 0);
        }

    }

    /**
     * Draws Player.hits as a count out of 4 inside the frame image at (90, 110).
     */
    void drawLevelProgress(Graphics g, int num)
    {

        g.drawImage(mapImages[1], 90, 110, 0);

        g.setColor(0xff0000);
        g.drawString("" + Player.hits + "/4", 108, 114, 0);
        System.gc();

    }

    /**
     * Paints a monster if either its start x or its current x lies strictly between -128 and 256.
     * This window is wider than the one drawCreatures uses, and this loop only calls paint.
     */
    void drawMonsters(Graphics g)
    {
        for (int i = 0; i < monsters.length; i++)
        {
            if (((monsters[i].startX > -128 && monsters[i].startX < 256) ||
            (monsters[i].posX > -128 && monsters[i].posX < 256)))
            {
                monsters[i].paint(g);
            }

        }
    }

    /**
     * Paints creatures whose x lies strictly between -64 and 192.
     */
    void drawCreatures(Graphics g)
    {
        for (int i = 0; i < creatures.length; i++)
        {
            if ((creatures[i].posX > -64) &&
                (creatures[i].posX < 192))
            {
                creatures[i].paint(g);
            }
        }
    }

    /**
     * Each kind has its own x window. Flames and moles only update while inside their window, so
     * off-screen ones stay frozen.
     */
    void drawObjects(Graphics g)
    {
        for (int i = 0; i < flames.length; i++)
        {
            if ((flames[i].posX > -8) &&
                (flames[i].posX < 136))
            {
                flames[i].updateState();
                flames[i].paint(g);
            }
        }

        for (int i = 0; i < moles.length; i++)
        {
            if ((moles[i].posX > -32) &&
                (moles[i].posX < 160))
            {
                moles[i].update();
                moles[i].paint(g);
            }
        }

        for (int i = 0; i < platforms.length; i++)
        {
            if ((platforms[i].posX > -64) &&
                (platforms[i].posX < 192))
            {
                platforms[i].paint(g);
            }
        }

        if ((exit.posX > -64) &&
            (exit.posX < 192))
        {
            exit.update();
        }
        // Painted whenever it is in state 1, even outside the window above; only update is limited
        // to that window. The guard checks slot 5 while the load writes slot exit.type, and these
        // match because loadLevel builds the exit with type 5.
        if (exit.state == 1)
        {
            if (hudImages[5] == null)
            {
                try
                {
                    hudImages[exit.type] = loadImage("property5");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            exit.paint(g);
        }

        for (int i = 0; i < bubbles.length; i++)
        {
            if ((bubbles[i].posX > -64) &&
                (bubbles[i].posX < 192))
            {
                bubbles[i].update();
                if (hudImages[1] == null)
                {
                    try
                    {
                        hudImages[1] = loadImage("property1");
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
                bubbles[i].paint(g);
            }
        }
        // State 3 ends the dropped item. It is dropped together with bloodImage, which drawHealth
        // loads again on its next call. While the dropped item is alive, the first pass only fills
        // hudImages[6] with bloodImage and skips painting; painting starts the frame after.
        if (droppedItem != null)
        {
            if (droppedItem.state == 3)
            {
                droppedItem = null;
                bloodImage = null;
                System.gc();
            }
            else
            {
                droppedItem.update();
                if (hudImages[6] == null)
                {
                    hudImages[6] = bloodImage;
                }
                else
                {
                    droppedItem.paint(g);
                }
            }
        }

    }

    /**
     * Runs one game frame, and its call order fixes both update order and layering. Platforms in a
     * wide window update before player physics, so physics runs against platforms already moved
     * this frame. The map is drawn next and everything else goes over it: enemies and objects,
     * then the player, then shots, then ammo and HUD. Flames, moles, bubbles, the exit and the
     * dropped item update inside drawObjects.
     */
    private void renderGame(Graphics g)
    {                                   //game paint

        for (int i = 0; i < platforms.length; i++) //platform loop
        {
            if ((platforms[i].posX > -128) &&
                (platforms[i].posX < 320))
            {
                platforms[i].update();
            }
        }

        player.updatePhysics();

        mapRenderer.paint(g); // camera + map

        player.updateActions();

        drawMonsters(g);

        drawCreatures(g);

        drawObjects(g);

        player.paint(g); //player

        // The ice shot is drawn only in state 1; eggs are drawn in state 1 or 3.
        if (ice.state == 1)
        {
            ice.paint(g);
        }

        for (int i = 0; i < eggs.length; i++)
        {
            if (eggs[i].state == 1 || eggs[i].state == 3)
            {
                eggs[i].paint(g);
            }
        }

        // 128 - 62 is 66, so the two ammo icons land at x 66 and 100.
        drawAmmo(g, 128 - 62, 5); //ammo

        //Draw HUD
        if (!newGame)
        {
            drawHud(g);
        }
        System.gc();
    }

    /**
     * Moves the camera and every world object by the same delta, so objects keep screen
     * coordinates that match the map. The player is not moved here. Any new kind of world object
     * must be shifted here too, or it drifts against the map.
     */
    void scrollWorld(short dx, short dy)
    {

        // Move camera offset
        MapRenderer.offsetX += dx;
        MapRenderer.offsetY += dy;

        // Move all entities in sync with the world scroll
        for (byte i = 0; i < eggs.length; i++)
        {
            eggs[i].moveBy(dx, dy);
        }

        for (byte i = 0; i < monsters.length; i++)
        {
            monsters[i].move(dx, dy);
        }

        for (byte i = 0; i < creatures.length; i++)
        {
            creatures[i].move(dx, dy);
        }

        for (byte i = 0; i < bubbles.length; i++)
        {
            bubbles[i].moveBy(dx, dy);
        }

        exit.moveBy(dx, dy);

        for (byte i = 0; i < platforms.length; i++)
        {
            platforms[i].moveBy(dx, dy);
        }

        for (int i = 0; i < moles.length; i++)
        {
            moles[i].shift(dx, dy);
        }

        for (int i = 0; i < flames.length; i++)
        {
            flames[i].move(dx, dy);
        }

        if (droppedItem != null)
        {
            droppedItem.moveBy(dx, dy);
        }
    }




    /**
     * The branches are tested in order and their roll ranges do not overlap, so a call spawns at
     * most one item.
     */
    void dropItem(int kind, short x, short y)
    {
        // With (30, 0) the raw value is -29 to 29, so abs gives 0 to 29, and 0 is half as likely
        // as any other roll. Kind 0 spawns type 6 on rolls 0 to 1 and kind 2 on 0 to 3. Both kinds
        // spawn type 2 on 16 to 17 and type 3 on 21 to 24. Any other kind never spawns. A new
        // item replaces the current one.
        int roll = Math.abs(this.randomInRange(30, 0));
        if (roll < 2 && kind == 0 || roll < 4 && kind == 2)
        {
            droppedItem = null;
            droppedItem = new PowerUp(this, x, y, (byte) 6, (byte) 0);
            // Every branch sets up the item the same way: already collected, both timestamps
            // equal to the spawn time, state 1.
            droppedItem.collected = true;
            droppedItem.nowTime = System.currentTimeMillis();
            droppedItem.collectTime = droppedItem.nowTime;
            droppedItem.state = 1;
        }
        else if (roll > 15 && roll < 18 && (kind == 0 || kind == 2))
        {
            droppedItem = null;
            droppedItem = new PowerUp(this, x, y, (byte) 2, (byte) 0);
            droppedItem.collected = true;
            droppedItem.nowTime = System.currentTimeMillis();
            droppedItem.collectTime = droppedItem.nowTime;
            droppedItem.state = 1;
        }
        else if (roll > 20 && roll <= 24 && (kind == 0 || kind == 2))
        {
            droppedItem = null;
            droppedItem = new PowerUp(this, x, y, (byte) 3, (byte) 0);
            droppedItem.collected = true;
            droppedItem.nowTime = System.currentTimeMillis();
            droppedItem.collectTime = droppedItem.nowTime;
            droppedItem.state = 1;
        }
    }

    /**
     * Loading screen, drawn once per frame in state -2. The fill, loadStep × 8 pixels wide, is
     * drawn before loadAssets runs, so it shows steps already done. Ten steps fill 80 pixels, the
     * inside of the outline from x 24 to 103.
     */
    private void drawLoadingBar(Graphics g)
    {
        g.setColor(0xff0000);
        g.drawRect(23, 90, 81, 7); //progressbar
        g.fillRect(22, 91, 1, 6); //vline
        g.fillRect(105, 91, 1, 6);//vline
        g.fillRect(21, 92, 1, 4); //vline
        g.fillRect(106, 92, 1, 4);//vline

        g.setColor(98, 86, 235);
        g.drawString("加载中...", (screenWidth / 2) - 25, screenHeight / 2, 0);

        g.fillRect(24, 91, (loadStep) * 8, 6); //fill colors

        //call loading asset loader
        if (frameCounter < 3)
        {
            loadStep++;
        }
        loadAssets();

        //terminate screen
        if (frameCounter > 25)
        {
            frameCounter = 0;
            loadStep = 0;
            frameCount = 0;
            Player.lives = 3;
            Player.spawnDelay = 0;
            screenState = 1;
            loaded = true;
            System.gc();
        }
        frameCounter++;

    }

    /**
     * Four phases of 20 frames each: picture 3, picture 0 and picture 1 on white, then the
     * background with picture 2. frameCounter is raised first, so at 80 the last branch hands over
     * to the menu and drops the pictures.
     */
    private void drawSplashIntro(Graphics g)
    {
        frameCounter++;
        if (frameCounter < 20)
        {
            fillScreen(g, 0xffffff);
            g.drawImage(splashImages[3], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (frameCounter < 40)
        {
            fillScreen(g, 0xffffff);
            g.drawImage(splashImages[0], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
        }
         else if (frameCounter < 60)
        {

            fillScreen(g, 0xffffff);
            g.drawImage(splashImages[1], 61, 44, Graphics.HCENTER | Graphics.TOP);
        }
        else if (frameCounter < 80)
        {
            mapRenderer.drawBackground(g);
            g.drawImage(splashImages[2], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (frameCounter >= 60)
        {
            screenState = 0;
            frameCounter = 0;
            splashImages = null;
            System.gc();
        }

    }

    /**
     * paint calls this only after a key has been pressed during the splash, and frameCounter
     * continues from the intro. Up to 20 it shows picture 1; from 21 to 40 the background and
     * picture 2 are drawn over it; past 40 it moves to the menu. A key at frame 5 leaves 15 frames
     * of picture 1 and 20 of picture 2, while a key at frame 50 moves to the menu on the next
     * paint.
     */
    private void drawSplashOutro(Graphics g)
    {
        if (skipRequested)
        {
            fillScreen(g, 0xffffff);
            g.drawImage(splashImages[1], 61, 44, Graphics.HCENTER | Graphics.TOP);
            frameCounter++;
        }
        else
        {

            fillScreen(g, 0xffffff);
            g.drawImage(splashImages[0], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (frameCounter > 40)
        {
            screenState = 0;
            frameCounter = 0;
            splashImages = null;
            System.gc();
        }
        else if (frameCounter > 20 && frameCounter <= 40)
        {
            mapRenderer.drawBackground(g);
            g.drawImage(splashImages[2], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // /////////////////////////////////////////////
    // Rendering
    // /////////////////////////////////////////////

    private void drawMainMenu(Graphics g)
    {
        // The item whose index equals loadStep gets a black outline and the others blue, all with
        // white fill. The first label depends on newGame.
        mapRenderer.drawBackground(g);

        if (overlayShown)
        {
            mapRenderer.drawBackground(g);
        }
        int row = 0;

        //Menu
        if (newGame)
        {
            drawOutlinedText(g, "开始游戏", 42, 25, (loadStep == 0) ? 0 : 0x5460ff, 0xffffff, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            drawOutlinedText(g, "继续游戏", 42, 25, (loadStep == 0) ? 0 : 0x5460ff, 0xffffff, Graphics.TOP | Graphics.LEFT);
        }
        drawOutlinedText(g, "游戏帮助", 42, 40, (loadStep == 1) ? 0 : 0x5460ff, 0xffffff, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, "   关于", 42, 55, (loadStep == 2) ? 0 : 0x5460ff, 0xffffff, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, "退出游戏", 42, 70, (loadStep == 3) ? 0 : 0x5460ff, 0xffffff, Graphics.TOP | Graphics.LEFT);

        System.gc();

    }

    // =============================================
    // TEXT RENDERING HELPERS
    // =============================================
    public void drawOutlinedText(Graphics g, String text,
        int x, int y, int outlineColor,
        int fillColor, int anchor)
    {

        // The text is drawn eight times, shifted one pixel in every direction, in the outline
        // color, then once on top in the fill color, giving a one-pixel border. The font is set to
        // small here, so any font the caller set is replaced.
        Font font8 = Font.getFont(0, 0, Font.SIZE_SMALL);
        g.setFont(font8);
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);

        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    // =============================================
    // VISUAL EFFECTS
    // =============================================

    private void drawIrisClose(Graphics g)
    {
        // Black bars grow inward from all four edges, 2 pixels per frame. Starting from 0, bars
        // are drawn for counts 2 to 64, 32 frames; at 66 the game-over state 5 follows.
        g.setColor(0);
        frameCounter += 2;
        if (frameCounter < 66)
        {
            g.fillRect(0, 0, screenWidth, frameCounter);
            g.fillRect(0, 0, frameCounter, screenHeight);
            g.fillRect(screenWidth - frameCounter, 0, frameCounter, screenHeight);
            g.fillRect(0, screenHeight - frameCounter, screenWidth, frameCounter);
        }
        else
        {
            frameCounter = 0;
            screenState = 5; // end of iris
        }
    }

    /**
     * Two black halves cover the screen and pull apart from the center by 5 pixels per frame. With
     * a 128-pixel width, the gap is drawn for counts 5 to 60; at 65 newGame is cleared, which
     * shows the HUD and starts the clock.
     */
    private void drawCurtainClose(Graphics g)
    {
        g.setColor(0);
        frameCounter += 5;
        if (frameCounter < screenWidth / 2 + 1)
        {
            g.fillRect(0, 0, screenWidth / 2 - frameCounter, screenHeight);
            g.fillRect(screenWidth / 2 + frameCounter, 0, screenWidth / 2 - frameCounter, screenHeight);

        }
        else
        {
            newGame = false;
            frameCounter = 0;

        }

    }

    /**
     * Shows six lines per page. The 28 lines give (28 - 1) / 6 + 1 = 5 pages, numbered 0 to 4,
     * with four lines on the last. An out-of-range page wraps around: -1 becomes (-1 + 5) % 5 = 4.
     * Arrows appear only where a page exists before or after.
     */
    public void drawHelp(Graphics g)
    {
        if (helpText == null)
        {

            helpText = new String[]
            {
                "  从小就爱冒险的小女", "孩琳达，在一次旅行中", "，误入了一个神秘的山", "洞，当她从山洞的另一", "头出来的时间，展现在",
                "她眼前的是奇幻的世界", "，此时的她才发现自己", "的样子也发生了变化，", "变成了长着兔子一样耳", "朵的美少女战士，勇敢",
                "而爱冒险的琳达决定向", "前走，奇妙的新旅程由", "此开始。。。。", "", "   操作方式：", "按方向键或数字键2,4",
                ",6,8可以控制人物的移", "动;按数字键5普通攻击", "。同时数字2键上梯子，", "数字8键下梯子。3键是", "斜跳。7键冰魔法攻击。",
                "9键鸡蛋魔法攻击。左软", "键呼出游戏中菜单，右", "软键是占停。", "客服电话：", "000-00000000", "客服E-mail：",
                "help@mobilegames.example "
            };
        }
        helpPageCount = (helpText.length - 1) / 6 + 1; // ceil(helpText.length / linesPerPage);
        if (helpPage >= helpPageCount || helpPage < 0)
        {
            helpPage = (short) ((helpPage + helpPageCount) % helpPageCount);
        }
        final int linesPerPage = 6;
        int startIndex = helpPage * linesPerPage;

        g.setColor(0xf0f0ff);

        g.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
        g.drawString("游戏帮助", screenWidth >>> 1, 7, Graphics.TOP | Graphics.HCENTER);

        int textY = 28; // 起始Y坐标
        final int lineSpacing = 15; // 行间距

        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));

        for (int i = 0; i < linesPerPage && (startIndex + i) < helpText.length; i++)
        {
            g.drawString(helpText[startIndex + i], screenWidth >>> 1, textY + (i * lineSpacing), Graphics.TOP | Graphics.HCENTER);
        }
        // The two arrows meet at the center: "<<" ends at x 63 and ">>" starts at 65.
        if (helpPage != 0)
        {
            g.drawString("<<", 63, 118, Graphics.TOP | Graphics.RIGHT);
        }
        if (helpPage != helpPageCount - 1)
        {
            g.drawString(">>", 65, 118, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Clears dirty once drawn. keyPressed sets it again on any key in this state.
     */
    private void drawAbout(Graphics g)
    {

        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        g.setColor(0xf1c97f);
        g.drawString("关        于", screenWidth >>> 1, 7, Graphics.TOP | Graphics.HCENTER);

        g.drawString(" 发行：示例游戏公司", 64, 40, Graphics.TOP | Graphics.HCENTER);
        g.drawString(" www.mobilegames.example", 64, 60, Graphics.TOP | Graphics.HCENTER);
        g.drawString(" 制作：示例工作室", 64, 80, Graphics.TOP | Graphics.HCENTER);

        dirty = false;
    }

    /**
     * Black squares grow from the four corners, 2 pixels per frame, until the count reaches 66.
     * Below level 3 it then advances the level, resets the scroll, places the player and rebuilds
     * the level objects. Because loadLevel sets newGame, play resumes behind the curtain. After
     * level 3 the iris leads to the game-over screen.
     */
    void drawCornerWipe(Graphics g)
    {
        g.setColor(0);
        frameCounter += 2;
        if (frameCounter < 66)
        {
            g.fillRect(0, 0, frameCounter, frameCounter);                        // tl
            g.fillRect(0, screenHeight - (frameCounter), frameCounter, frameCounter);            // bl
            g.fillRect(screenWidth - (frameCounter), 0, frameCounter, frameCounter);             // tr
            g.fillRect(screenWidth - (frameCounter), screenHeight - (frameCounter), frameCounter, frameCounter);// br
        }
        else
        {
            frameCounter = 0;
            loadStep = 0;

            clearState(4);

            if (level < 3)
            {
                screenState = 1;
                level++;
                frameCounter = 0;

                mapRenderer.setScroll(level, (short) 0, (short) 0);
                // level has already been raised, so only rows 1 to 3 are read here.
                short[][] starters =
                    { { 64, 82 }, { 80, 82 }, { 80, 82 }, { 80, 82 } };
                player.placeAt(starters[level][0], starters[level][1], (byte) 1);

                loadLevel(level);
                starters = null;
                System.gc();
            }
            else
            {
                frameCounter = 0;
                screenState = 3; //iris
            }
        }

    }

    public static void clearState(int state)
    {
        // Nothing is released here.
    }

    /**
     * Draws the pause label over whatever the canvas holds, since state 7 does not clear the
     * screen first. dirty is cleared after one draw.
     */
    void drawPause(Graphics g)
    {
        drawOutlinedText(g, "暂  停", 48, 94, 0xffffff, 0x5460ff, 0);
        dirty = false;
    }

    /**
     * Draws the ice and egg icons 34 pixels apart, each with its count 17 pixels to its right.
     * With (66, 5) from renderGame, the counts sit at x 83 and 117.
     */
    private void drawAmmo(Graphics g, int i, int j)
    {

        g.drawImage(hudImages[2], i, j, 0);
        g.drawImage(hudImages[3], i + 34, j, 0);
        g.setColor(0x000000);

        Font font8 = Font.getFont(0, 0, Font.SIZE_SMALL);
        g.setFont(font8);

        g.drawString("x" + EggShooter.iceShots, i + 17, j + 2, 0);

        g.drawString("x" + EggShooter.eggShots, i + 34 + 17, j + 2, 0);

    }

    /**
     * Three outlined lines centered across the screen, 30 pixels apart around the middle.
     */
    private void drawThankYou(Graphics g)
    {
        fillScreen(g, 0x000000);
        drawOutlinedText(g, "感谢使用示例游戏公司产品.", screenWidth >>> 1, (screenHeight >>> 1) - 30, 0x5460ff, 0xffffff, Graphics.HCENTER | Graphics.TOP);
        drawOutlinedText(g, "请访问www.mobilegames.example,", screenWidth >>> 1, screenHeight >>> 1, 0x5460ff, 0xffffff, Graphics.HCENTER | Graphics.TOP);
        drawOutlinedText(g, "获得更多娱乐！", screenWidth >>> 1, (screenHeight >>> 1) + 30, 0x5460ff, 0xffffff, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Dispatches on screenState: -2 loading, -1 splash, 0 main menu, 1 play, 2 in-game menu, 3
     * iris, 4 help, 5 game over, 6 corner wipe, 7 pause, 9 about, 10 closing message. The clip is
     * reset first so no clip left from the previous frame limits drawing.
     */
    public void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (screenState)
        {

            case -2:  //loading bar

                fillScreen(g, 0);
                drawLoadingBar(g);
                break;

            case -1:  //splash

                fillScreen(g, 0);
                // A key during the splash skips ahead to the title picture.
                if (skipRequested)
                {
                    drawSplashOutro(g);
                }
                else
                {
                    drawSplashIntro(g);
                }
                break;
            case 0:  //mainmenu

                drawMainMenu(g);
                break;

            case 1:  //game

                // The in-game menu drops the map elements, so they are reloaded here before play
                // draws.
                loadMapImages();

                fillScreen(g, 0x00ff00);
                renderGame(g);

                if (newGame)
                {
                    drawCurtainClose(g);
                }
                break;
            case 2:

                if (mapImages != null)
                {
                    mapImages = null;
                    System.gc();
                }
                drawMainMenu(g);
                break;
            case 3: //iris

                drawIrisClose(g);
                break;

            case 4:

                fillScreen(g, 0);
                drawHelp(g);

                break;
            case 5:

                g.setColor(0xff0000);
                Font font8 = Font.getFont(0, 0, Font.SIZE_SMALL);
                g.setFont(font8);

                drawOutlinedText(g, "游戏结束", 37, 64, 0xffffff, 0x5460ff, 0);
                break;

            case 6:   //corner wipe

                drawCornerWipe(g);
                break;
            case 7:
                drawPause(g);
                break;
            case 9:
                fillScreen(g, 0);
                drawAbout(g);
                break;
            case 10:
                drawThankYou(g);

                // The first paint in this state only records the time, since lastTickTime starts
                // at -1. Later paints add the gap, and finished is set once more than 2000 ms have
                // been summed.
                if(lastTickTime > 0)
                    elapsedMs += System.currentTimeMillis() - lastTickTime;
                lastTickTime = System.currentTimeMillis();

                if (elapsedMs > 2000)
                {
                    finished = true;
                }
                break;

        }
        System.gc();
    }

    // /////////////////////////////////////////////
    // USER INTERACTION
    // /////////////////////////////////////////////

    public void keyPressed(int keyCode)
    {

        // -1 to -4 are the directional keys paired with 2, 8, 4 and 6, and -6 and -7 are the left
        // and right soft keys.
        switch (screenState)
        {
            //Menu state

            case -1:

                skipRequested = true;

                break;

            case 0:

                dirty = true;

                switch (keyCode)
                {
                    case -1:
                    case KEY_NUM2:
                        // From 0 this gives 3, so moving up wraps to the last item; moving down
                        // wraps 3 back to 0.
                        loadStep = (loadStep + 3) % 4; // Prevent negative value
                        break;
                    case -6:
                        switch (loadStep)
                        {
                            case 0:
                                // loadStep is 0 here because item 0 was chosen, which is the value
                                // the loader must start from.
                                screenState = -2;

                                frameCounter = 0;
                                level = 0;
                                System.gc();
                                clearState(0);
                                break;
                            case 1:
                                screenState = 4;
                                break;
                            case 2:
                                screenState = 9; //about
                                break;
                            case 3:
                                screenState = 10;

                                break;

                        }

                        break;
                    case KEY_STAR:
                        if (soundEnabled)
                        {
                            soundEnabled = false;
                        }
                        else
                        {
                            soundEnabled = true;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        loadStep = (loadStep + 1) % 4;
                        break;
                }
                break;
            case 1:   //game

                overlayShown = false;
                switch (keyCode)
                {

                    case -7:
                        // The right soft key pauses; in pause, only the same key resumes.
                        screenState = 7;
                        break;
                    case KEY_STAR:

                        if (soundEnabled)
                        {
                            soundEnabled = false;
                        }
                        else
                        {
                            soundEnabled = true;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        player.tryDuck();
                        break;
                    case -1:
                    case KEY_NUM2:
                        player.climbUp();
                        break;
                    case -4:
                    case KEY_NUM6:
                        player.moveRight();

                        break;
                    case -3:
                    case KEY_NUM4:
                        player.moveLeft();

                        break;
                    case KEY_NUM3:
                        player.jumpForward();
                        break;
                    case KEY_NUM7:

                        // climbDir is only ever 0 or 1, so its tests refuse nothing. Only one ice
                        // shot can be out at a time, and only while ice shots remain.
                        if (player.climbDir != 2 && player.climbDir != 3 && player.climbDir != 6 && !ice.active && EggShooter.iceShots > 0)
                        {
                            ice.active = true;
                            ice.state = 1;
                        }
                        break;
                    case KEY_NUM9:

                        if (player.climbDir != 2 && player.climbDir != 3 && player.climbDir != 6 && EggShooter.eggShots > 0)
                        {
                            // Takes the first of the three eggs not already active; if all are
                            // active, the press does nothing.
                            for (byte i = 0; i < eggs.length; i++)
                            {
                                if (!eggs[i].active)
                                {
                                    // The egg leaves from the player's x plus 5 and y minus the
                                    // shoot offset, facing the player's way, with the initial fall
                                    // speed.
                                    eggs[i].facing = Player.facing;
                                    eggs[i].posX = (short) (player.getX() + 5);
                                    eggs[i].posY = (short) (player.getY() - player.shootOffset[1]);
                                    eggs[i].dropSpeed = EggShooter.initialDy;
                                    eggs[i].state = 1;
                                    eggs[i].active = true;
                                    break;
                                }
                            }
                        }
                        break;
                    case KEY_NUM5:
                        player.handleAction();
                        break;
                    case -6:
                        // The in-game menu opens only after the curtain ends. The cursor is reset
                        // so it starts on the first item.
                        if (!newGame)
                        {
                            loadStep = 0;
                            screenState = 2;
                        }
                        break;

                }

                break;
            case 2:
                dirty = true;
                switch (keyCode)
                {
                    case -1:
                    case KEY_NUM2:
                        loadStep = (loadStep + 3) % 4; // Prevent negative value
                        break;
                    case -2:
                    case KEY_NUM8:
                        loadStep = (loadStep + 1) % 4;
                        break;
                    case -6:
                    case KEY_NUM5:
                        // Choosing item 0 returns to play without reloading anything except the
                        // map elements.
                        switch (loadStep)
                        {
                            case 0:

                                screenState = 1;
                                System.gc();
                                break;
                            case 1:
                                screenState = 4;
                                System.gc();
                                break;
                            case 2:
                                screenState = 9;
                                break;
                            case 3:
                                screenState = 10;
                                break;

                        }

                        break;
                }
                break;
            case 4:
                switch (keyCode)
                {

                    // Pages stay within 0 to helpPageCount - 1. drawHelp sets that count, so
                    // paging works once help has been drawn.
                    case -4:
                        if (helpPage < helpPageCount - 1)
                        {
                            helpPage++;
                        }
                        break;
                    case -3:
                        if (helpPage > 0)
                        {
                            helpPage--;
                        }
                        break;
                    case -7:
                        // Returns to the main menu before a game has started, and otherwise to the
                        // in-game menu.
                        if (newGame)
                        {
                            screenState = 0;
                        }
                        else
                        {
                            screenState = 2;
                        }
                        break;

                }
                break;

            case 5:
                // Any key leaves game over. newGame is set again, so the next start from the menu
                // loads from level 0.
                overlayShown = true; //back to mainmenu
                System.gc();
                newGame = true;
                screenState = 0;
                break;

            case 7: //close pause
                // Only the right soft key resumes; other keys are ignored while paused.
                if (keyCode == -7)
                {
                    dirty = true;
                    screenState = 1;
                }

                break;
            case 9:
                dirty = true;
                switch (keyCode)
                {
                    // Same rule as help: main menu before a game has started, otherwise the
                    // in-game menu.
                    case -7:
                        if (newGame)
                        {
                            screenState = 0;
                        }
                        else
                        {
                            screenState = 2;
                        }
                        break;

                }
                break;

        }

    }

    public void keyReleased(int keyCode)
    {

        // Runs for any key release, not only movement keys. While falling (type 6) only horizontal
        // motion stops. Walking (types 0 and 1) also sets state back to 0. Climbing (types 2 and
        // 3) stops vertical motion. A jump (type 4) plays on.
        if (screenState == 1 && player.state == 1)
        {
            if (player.type == 6)
            {

                Player.offsetX = 0;
            }
            else if (player.type == 0 || player.type == 1)
            {

                Player.offsetX = 0;
                player.state = 0;
            }
            else if (player.type == 2 || player.type == 3)
            {

                Player.offsetY = 0;
            }
        }

    }

    // /////////////////////////////////////////////
    // IMAGE HANDLING HELPERS
    // /////////////////////////////////////////////

    public static Image[] splitImage(Image source, int width, int height, int rows, int cols)
    {
        // Cuts a rows by cols grid of width by height cells into separate images in row-major
        // order, index row × cols + col. Each cell is a new image filled with ARGB 0, fully
        // transparent, and the sheet is drawn shifted so that cell lands at its origin; for
        // example, cell 3 of the panther strip draws the sheet at x -84.
        Image[] frames = new Image[rows * cols];

        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < cols; ++col)
            {
                frames[row * cols + col] = DirectUtils.createImage(width, height, 0);
                frames[row * cols + col].getGraphics().drawImage(source, -col * width, -row * height, Graphics.LEFT | Graphics.TOP);
            }
        }

        return frames;
    }

    /**
     * vals is x, y, width and height. frameBounds[1] gives a 45 by 43 image taken from (29, 0) of
     * the sheet, on a transparent base.
     */
    public Image cropImage(Image image, byte[] vals)
    {
        Image imgg = DirectUtils.createImage(vals[2], vals[3], 0);

        imgg.getGraphics().drawImage(image, -vals[0], -vals[1], 0);
        return imgg;
    }

    // /////////////////////////////////////////////
    // GAMEPLAY HELPERS
    // /////////////////////////////////////////////

    public void loadMapImages()
    {


        // Runs every game frame but loads only after mapImages has been dropped, so most frames
        // cost one null check.
        if (mapImages == null)
        {
            mapImages = new Image[3];
            try
            {
                for (int i = 0; i < mapImages.length; i++)
                {
                    mapImages[i] = loadImage("mapelement" + i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }

    }
}
