/*
 * Plays the levels frame by frame through Game, each test in a fresh class loader, and checks
 * movement, combat, magic, items, level flow and lives against fixed numbers. World coordinates
 * are the player's screen x or y minus MapRenderer's offset, so scrolling leaves them unchanged.
 * The set-ups move sprites onto or near the player, or send every walker away, so that only the
 * case under test happens. Tests that depend on real time, such as revival and burning, sleep
 * between frames and bound their loops with deadlines or frame counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Play, on the shipped levels, keys as the player presses them and a frame a paint. */
@RunWith(Fresh.class)
public class PlayTest {

    /** Set-up: w stands dx px right of the player, on the player's floor. */
    static Walker walkerAt(Game g, Walker w, int dx) {
        // move takes a displacement, so moving by the difference puts w exactly dx right of the
        // player, at the player's y.
        Player p = g.player();
        w.move((short) (p.posX + dx - w.posX), (short) (p.posY - w.posY));
        return w;
    }

    /** Set-up: a dropped item of that type lies under the player. */
    static void dropAtPlayer(Game g, int type) {
        // The item is built in place rather than rolled by dropItem; two frames let the player
        // pick it up.
        GameScreen.droppedItem = new PowerUp(g.screen, g.player().posX, g.player().posY, (byte) type, (byte) 0);
        g.frames(2);
    }

    static boolean dead(Walker w) {
        // Both states 2 and 3 count as dead; a revived walker reaches state 1.
        return w.state == 2 || w.state == 3;
    }

    @Test
    public void walkScrollsAndStopsOnReleaseAtAWallAndOffAnEdge() {
        Game g = Game.playing();
        g.clearWalkers();
        // Three frames of KEY_4 move the player only 8 px, from 47 to 39, because the wall of
        // column 0 holds it there.
        g.hold(Game.KEY_4, 3);
        assertEquals("one step, then the wall of column 0", 39, g.worldX());
        assertEquals(0, g.player().state);
        g.hold(Game.KEY_6, 10);
        // Ten frames at 8 px each reach 119: 55 on the screen plus 64 of scroll.
        assertEquals(119, g.worldX());
        assertEquals("past x 48 the world scrolls instead", 55, g.player().posX);
        assertEquals(-64, MapRenderer.offsetX);
        assertEquals("stopped on release", 0, g.player().state);
        // Three idle frames show that the release stopped the walk.
        g.frames(3);
        assertEquals(119, g.worldX());
        // RIGHT walks like KEY_6; held for 30 frames, the player leaves the column 9 ledge and
        // lands 80 px lower, at y 162.
        g.hold(Game.RIGHT, 30);
        assertEquals("off the edge of column 9", 295, g.worldX());
        assertEquals("on the floor below", 162, g.worldY());
        assertEquals(0, g.player().state);
    }

    @Test
    public void climbDownAndUpALadderAndCrouchOnTheFloor() {
        Game g = Game.playing();
        g.clearWalkers();
        // Eleven steps reach 135, and KEY_8 there moves the player onto the ladder at 143.
        g.hold(Game.KEY_6, 11);
        assertEquals(135, g.worldX());
        g.hold(Game.KEY_8, 5);
        assertEquals("set to the ladder's middle", 143, g.worldX());
        int y = g.worldY();
        assertTrue(y > 82 && y < 162);
        g.frames(3);
        assertEquals("a release pauses on the ladder", y, g.worldY());
        assertEquals(1, g.player().state);
        // The ladder spans y 82 to 162: holding 8 ends at the bottom and holding 2 ends at the
        // top, standing (state 0) each time.
        g.hold(Game.KEY_8, 20);
        assertEquals(162, g.worldY());
        assertEquals(0, g.player().state);
        g.hold(Game.KEY_2, 20);
        assertEquals(82, g.worldY());
        assertEquals(0, g.player().state);
        // Three steps away from the ladder, KEY_8 gives state 1 with type 5 and leaves y
        // unchanged.
        g.hold(Game.KEY_6, 3);
        g.tap(Game.KEY_8);
        g.frames(1);
        assertEquals("side pose", 1, g.player().state);
        assertEquals(5, g.player().type);
        assertEquals(82, g.worldY());
    }

    @Test
    public void forwardJumpGoes48PxAndLands() {
        Game g = Game.playing();
        g.clearWalkers();
        // KEY_3 jumps forward; the whole jump takes three frames.
        g.tap(Game.KEY_3);
        g.frames(1);
        assertEquals("up 16 px", 66, g.worldY());
        g.frames(2);
        assertEquals(47 + 48, g.worldX());
        assertEquals(82, g.worldY());
        assertEquals(0, g.player().state);
    }

    @Test
    public void attackKillsAWalkerAndCountsABubble() {
        Game g = Game.playing();
        g.clearWalkers();
        // With a walker 16 px ahead, one strike over five frames kills it, costs no life and
        // leaves x at 47.
        Walker w = walkerAt(g, GameScreen.creatures[0], 16);
        g.tap(Game.KEY_5);
        g.frames(5);
        assertTrue(dead(w));
        assertEquals(20, Player.life);
        assertEquals("the strike ends where it began", 47, g.worldX());

        Player p = g.player();
        PowerUp b = GameScreen.bubbles[0];
        // A bubble on the player counts for nothing until it is attacked.
        b.moveBy((short) (p.posX - b.posX), (short) (p.posY - b.posY));
        g.frames(4);
        assertEquals("touching without attacking", 0, Player.hits);
        // Two strikes on the same bubble still add just one hit.
        g.tap(Game.KEY_5);
        g.frames(5);
        g.tap(Game.KEY_5);
        g.frames(5);
        assertEquals("a bubble counts once", 1, Player.hits);
    }

    @Test
    public void aWalkerHurtsOncePerContactAndRevives() throws Exception {
        Game g = Game.playing();
        g.clearWalkers();
        Walker w = GameScreen.creatures[0];
        // The walker is placed 14 px left when its direction is 1 and 14 px right otherwise, close
        // enough to touch.
        walkerAt(g, w, w.direction == 1 ? -14 : 14);
        g.frames(1);
        // One contact costs 2 life, 20 to 18, and ten more frames of the same contact cost
        // nothing.
        assertEquals(18, Player.life);
        assertEquals("hurt", 2, g.player().state);
        g.frames(10);
        assertEquals(18, Player.life);

        walkerAt(g, w, 16);
        g.tap(Game.KEY_5);
        g.frames(5);
        assertTrue(dead(w));
        // Revival is measured on the wall clock: it comes between 3400 and 6000 ms after the kill,
        // with two hits left.
        long died = System.currentTimeMillis();
        while (w.state != 1) {
            assertTrue("revives", System.currentTimeMillis() - died < 6000);
            Thread.sleep(20);
            g.frames(1);
        }
        assertTrue(System.currentTimeMillis() - died >= 3400);
        assertEquals(2, w.hitsLeft);
    }

    @Test
    public void iceMagicFreezesTheNearestWalkerWithACharge() {
        // On level 1, creature 8 stands 40 px away, and KEY_7 fires nothing while there are no ice
        // charges.
        Game g = Game.onLevel(1);
        g.clearWalkers();
        Walker panther = walkerAt(g, GameScreen.creatures[8], 40);
        g.frames(4);
        g.tap(Game.KEY_7);
        assertFalse("no charge", GameScreen.ice.active);

        // Item type 2 gives 3 ice charges; one shot kills within eight frames and spends one
        // charge.
        dropAtPlayer(g, 2);
        assertEquals(3, EggShooter.iceShots);
        g.tap(Game.KEY_7);
        assertTrue(GameScreen.ice.active);
        g.frames(8);
        assertTrue(dead(panther));
        assertEquals(2, EggShooter.iceShots);
        assertFalse(GameScreen.ice.active);

        // The exit is touched while an ice shot plays on creature 7, which level 2 lacks: the shot
        // ends with its level and keeps its charge.
        g.collectBubbles();
        walkerAt(g, GameScreen.creatures[7], 40);
        g.frames(4);
        g.tap(Game.KEY_7);
        g.frames(1);
        g.touchExit();
        g.until(1, 40);
        g.settle();
        assertFalse("the shot ends", GameScreen.ice.active);
        assertEquals("and its charge stays", 2, EggShooter.iceShots);
        // On level 2 the remaining charge works as before: one kill takes the count from 2 to 1.
        g.clearWalkers();
        Walker w = walkerAt(g, GameScreen.creatures[0], 40);
        g.frames(4);
        g.tap(Game.KEY_7);
        g.frames(8);
        assertTrue(dead(w));
        assertEquals(1, EggShooter.iceShots);
    }

    @Test
    public void eggMagicArcsOntoASolidTileAndKillsAWalker() throws Exception {
        Game g = Game.playing();
        g.clearWalkers();
        // With no egg charge, KEY_9 leaves egg 0 inactive.
        g.tap(Game.KEY_9);
        assertFalse("no charge", GameScreen.eggs[0].active);

        // Item type 3 gives 3 egg charges, and firing puts egg 0 into state 1 while it flies.
        dropAtPlayer(g, 3);
        assertEquals(3, EggShooter.eggShots);
        g.tap(Game.KEY_9);
        EggShooter egg = GameScreen.eggs[0];
        assertEquals(1, egg.state);
        int startY = egg.posY;
        g.frames(1);
        assertTrue("rises first", egg.posY < startY);
        int frames = 1;
        // The flight must end within 20 frames.
        while (egg.state == 1) {
            assertTrue(++frames < 20);
            g.frames(1);
        }
        // toTileCoords returns column then row, which matches tileMap's [column][row] order.
        short[] tile = egg.toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY);
        assertEquals("stopped on the floor", 1, MapRenderer.tileMap[tile[0]][tile[1]]);
        // The landing spends a charge, 3 to 2, and four frames later the egg is back in state 0.
        assertEquals(2, EggShooter.eggShots);
        g.frames(4);
        assertEquals(0, egg.state);

        // A walker 50 px ahead dies to the next egg within ten frames.
        Walker w = walkerAt(g, GameScreen.creatures[0], 50);
        g.tap(Game.KEY_9);
        g.frames(10);
        assertTrue(dead(w));

        // It revives in the next egg's way as the egg comes down, and is spared while it starts up.
        walkerAt(g, w, 50);
        // Waits until the walker has been in state 3 for 3.2 s, so the egg fired next comes down
        // while it revives.
        while (w.state != 3 || System.currentTimeMillis() - w.stateStartTime < 3200) {
            Thread.sleep(20);
            g.frames(1);
        }
        g.tap(Game.KEY_9);
        g.frames(3);
        // Sleeps until 3450 ms into state 3 before the last frames; the walker ends in state 0 and
        // is not killed.
        Thread.sleep(3450 - (System.currentTimeMillis() - w.stateStartTime));
        g.frames(3);
        assertEquals(0, w.state);
    }

    @Test
    public void anEggCountsOnceWhenItFallsBelowTheMapOrPassesItsEdge() {
        Game g = Game.playing();
        g.clearWalkers();
        dropAtPlayer(g, 3);
        // Set-up: a shaft under the egg's arc, from the floor down; tile 0,0 stays wall.
        for (int x = 2; x < 7; x++) {
            for (int y = 5; y < 16; y++) {
                MapRenderer.tileMap[x][y] = 0;
            }
        }
        g.tap(Game.KEY_9);
        untilTheEggEnds(g, GameScreen.eggs[0]);
        // Falling below the map spends a charge, 3 to 2, just as a landing does.
        assertEquals("below the map", 2, EggShooter.eggShots);

        // Set-up: the map's left end is open.
        for (int y = 0; y < 16; y++) {
            MapRenderer.tileMap[0][y] = 0;
        }
        // One frame of KEY_4 faces the player left, toward column 0.
        g.hold(Game.KEY_4, 1);
        g.tap(Game.KEY_9);
        untilTheEggEnds(g, GameScreen.eggs[1]);
        assertEquals("past the left end", 1, EggShooter.eggShots);
    }

    static void untilTheEggEnds(Game g, EggShooter egg) {
        // Any egg flight must end within 30 frames.
        for (int i = 0; egg.state != 0; i++) {
            assertTrue(i < 30);
            g.frames(1);
        }
    }

    @Test
    public void flamesBurnMolesOpenAndPlatformsCarry() {
        // On level 3, two frames of walking right put the player in a flame, which burns 4: 20 to
        // 16.
        Game g = Game.onLevel(3);
        g.clearWalkers();
        g.hold(Game.KEY_6, 2);
        assertEquals("a flame burns", 16, Player.life);
        Mole mole = GameScreen.moles[0];
        // Steps one frame at a time until x reaches 150, allowing at most 40 steps.
        for (int i = 0; g.worldX() < 150; i++) {
            assertTrue(i < 40);
            g.hold(Game.KEY_6, 1);
        }
        // Waits for mole 0 to return to state 0, at most 60 frames.
        for (int i = 0; mole.state != 0; i++) {
            assertTrue(i < 60);
            g.frames(1);
        }
        g.hold(Game.KEY_6, 3);
        // Dividing by 32 puts the player in column 5, where the opened tile lets the player fall
        // to y 162.
        assertEquals(5, (g.worldX()) / 32);
        for (int i = 0; g.worldY() != 162; i++) {
            assertTrue("falls through the opened tile", i < 60);
            g.frames(1);
        }

        Platform platform = GameScreen.platforms[0];
        Player p = g.player();
        // The platform is set 14 px below the player's y, where it picks up a rider; over ten
        // frames the gap between them stays the same.
        platform.moveBy((short) (p.posX - platform.posX), (short) (p.posY + 14 - platform.posY));
        int gap = g.worldX() - (platform.posX - MapRenderer.offsetX);
        g.frames(10);
        assertEquals(platform.owner, Player.platformIndex);
        assertEquals("carried", gap, g.worldX() - (platform.posX - MapRenderer.offsetX));
    }

    @Test
    public void fourBubblesOpenTheExitToTheNextLevelUntilGameOver() {
        Game g = Game.playing();
        Player p = g.player();
        PowerUp exit = GameScreen.exit;
        // The exit under the player does nothing while fewer than four bubbles are counted.
        exit.moveBy((short) (p.posX - exit.posX), (short) (p.posY - exit.posY));
        g.frames(3);
        assertEquals("inert before 4 bubbles", 1, GameScreen.screenState);
        g.finishLevel();
        assertEquals(4, Player.hits);
        // Level 1 starts at world (80, 82) with hits back at 0.
        g.until(1, 40);
        assertEquals(1, GameScreen.level);
        assertEquals(80, g.worldX());
        assertEquals(82, g.worldY());
        assertEquals(0, Player.hits);
        g.finishLevel();
        g.until(1, 40);
        g.finishLevel();
        g.until(1, 40);
        assertEquals(3, GameScreen.level);
        // Finishing level 3 shows the iris, state 3, and then state 5, each within 40 frames.
        g.finishLevel();
        g.until(3, 40);
        g.until(5, 40);
    }

    @Test
    public void theClockCountsDownAndTimeOutCostsALife() {
        Game g = Game.playing();
        g.clearWalkers();
        // Five frames take one second off timeLeft here.
        g.hold(Game.KEY_6, 5);
        int seconds = GameScreen.timeLeft;
        g.frames(5);
        assertEquals(seconds - 1, GameScreen.timeLeft);
        // Runs the clock down, bounded at 1500 frames.
        for (int i = 0; Player.lives == 3; i++) {
            assertTrue(i < 1500);
            g.frames(1);
        }
        // A time-out costs one life, sets countdown to 4, refills 60 seconds and puts the player
        // back at x 47, with play going on.
        assertEquals(2, Player.lives);
        assertEquals(4, GameScreen.countdown);
        assertEquals(60, GameScreen.timeLeft);
        assertEquals("back at the start", 47, g.worldX());
        assertEquals(1, GameScreen.screenState);
    }

    @Test
    public void deathCostsALifeAndTheLastEndsTheGame() throws Exception {
        Game g = Game.onLevel(2);
        g.clearWalkers();
        Player p = g.player();
        Flame f = GameScreen.flames[0];
        // The flame sits at the player, 2 px higher, and keeps burning while the loop sleeps
        // between frames; each death resets life to 20 and x to level 2's start, 80.
        f.move((short) (p.posX - f.posX), (short) (p.posY - 2 - f.posY));
        long end = System.currentTimeMillis() + 15000;
        while (Player.lives == 3) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            g.frames(1);
        }
        assertEquals(20, Player.life);
        assertEquals("back at the start", 80, g.worldX());
        // Keeps burning until play ends with one life left; state 5 then follows, and KEY_6
        // returns to the main menu with newGame set.
        while (GameScreen.screenState == 1) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            g.frames(1);
        }
        assertEquals(1, Player.lives);
        g.until(5, 40);
        g.tap(Game.KEY_6);
        assertEquals(0, GameScreen.screenState);
        assertTrue("offers a new game", GameScreen.newGame);
    }
}
