import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Drives the game as the MIDlet joins it: the MIDlet creates GameScreen, keys go to
 * keyPressed/keyReleased and each frame is one paint onto a 128x128 off-screen image.
 */
class Game {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int KEY_2 = Canvas.KEY_NUM2, KEY_3 = Canvas.KEY_NUM3, KEY_4 = Canvas.KEY_NUM4,
            KEY_5 = Canvas.KEY_NUM5, KEY_6 = Canvas.KEY_NUM6, KEY_7 = Canvas.KEY_NUM7,
            KEY_8 = Canvas.KEY_NUM8, KEY_9 = Canvas.KEY_NUM9, STAR = Canvas.KEY_STAR;

    final PharaohTreasure midlet = new PharaohTreasure();
    final GameScreen screen = PharaohTreasure.gameScreen;
    final Image image = Image.createImage(128, 128);

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.paint(image.getGraphics());
        }
    }

    void tap(int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    /** Frames until screenState is state; fails after limit frames. Returns the frames taken. */
    int until(int state, int limit) {
        for (int i = 1; i <= limit; i++) {
            frames(1);
            if (GameScreen.screenState == state) {
                return i;
            }
        }
        throw new AssertionError("screenState " + GameScreen.screenState + ", not " + state);
    }

    static Game atMenu() {
        Game g = new Game();
        g.until(0, 100);
        return g;
    }

    /** The first menu entry: loading, level 0, and the curtain opened. */
    static Game playing() {
        Game g = atMenu();
        g.tap(SOFT_LEFT);
        g.until(1, 40);
        g.settle();
        return g;
    }

    /** Frames until the curtain is open and the player no longer blinks. */
    void settle() {
        while (GameScreen.newGame || Player.blinking) {
            frames(1);
        }
    }

    /**
     * Set-up: the level's four bubbles and its exit moved onto the player. Attacking collects the
     * bubbles, the exit turns on and the player touching it wipes to the next level, or after
     * level 3 into the iris.
     */
    void finishLevel() {
        collectBubbles();
        touchExit();
    }

    void collectBubbles() {
        Player p = player();
        for (int i = 0; i < GameScreen.bubbles.length; i++) {
            PowerUp b = GameScreen.bubbles[i];
            b.moveBy((short) (p.posX - b.posX), (short) (p.posY - b.posY));
        }
        tap(KEY_5);
        frames(4);
    }

    void touchExit() {
        Player p = player();
        GameScreen.exit.moveBy((short) (p.posX - GameScreen.exit.posX), (short) (p.posY - GameScreen.exit.posY));
        until(6, 5);
    }

    /** Plays levels through their exits up to level n, with the curtain opened. */
    static Game onLevel(int n) {
        Game g = playing();
        while (GameScreen.level < n) {
            g.finishLevel();
            g.until(1, 40);
            g.settle();
        }
        return g;
    }

    Player player() {
        return GameScreen.player;
    }

    /** The player's position on the map, not on the screen. */
    int worldX() {
        return player().posX - MapRenderer.offsetX;
    }

    int worldY() {
        return player().posY - MapRenderer.offsetY;
    }

    /** Set-up: every walker far off, so that none meets the player by chance. */
    void clearWalkers() {
        for (int i = 0; i < GameScreen.monsters.length; i++) {
            GameScreen.monsters[i].move((short) -4000, (short) 0);
        }
        for (int i = 0; i < GameScreen.creatures.length; i++) {
            GameScreen.creatures[i].move((short) -4000, (short) 0);
        }
    }

    /** Holds key for n frames, then lets it go. */
    void hold(int key, int n) {
        screen.keyPressed(key);
        frames(n);
        screen.keyReleased(key);
    }
}
