/*
 * Pins down single rules of play: box overlap, level loading, tile blocking, split tiles, jump
 * landings, platforms, flames, moles, item effects, drop rolls and the clock. Each test runs in a
 * fresh class loader. Rules that need no level build their objects directly; the others start a
 * game through Game and edit tileMap or statics to stage the case.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the jobs rest on, each set up in a running game where it needs one. */
@RunWith(Fresh.class)
public class RulesTest {

    @Test
    public void overlapsWithinHalfTheWidthsAndTheRightHeight() {
        Sprite s = new Sprite() { };
        s.setPosition((short) 100, (short) 50);
        byte[] box = {10, 20};
        // From x 100 the reach is exactly 10 each way: 90 and 110 overlap, 89 and 111 do not.
        assertTrue(s.overlaps((short) 110, (short) 50, box));
        assertFalse(s.overlaps((short) 111, (short) 50, box));
        assertTrue(s.overlaps((short) 90, (short) 50, box));
        assertFalse(s.overlaps((short) 89, (short) 50, box));
        // Below Y this sprite's height (10) counts, above Y the given one (20).
        assertTrue(s.overlaps((short) 100, (short) 40, box));
        // From y 50, the last overlapping values are 40 and 70.
        assertFalse(s.overlaps((short) 100, (short) 39, box));
        assertTrue(s.overlaps((short) 100, (short) 70, box));
        assertFalse(s.overlaps((short) 100, (short) 71, box));
    }

    @Test
    public void loadLevelRemapsCodesAndStoresColumnsFirst() {
        MapRenderer map = new MapRenderer();
        // The test expects row 0 of level 9 to hold raw code i in column i, so that row shows the
        // remapping.
        map.loadLevel((byte) 9);
        assertEquals(37, MapRenderer.tileMap.length);
        assertEquals(16, MapRenderer.tileMap[0].length);
        for (int raw = 0; raw < 37; raw++) {
            // Codes 8 to 14 gain 3 (8 becomes 11, 14 becomes 17), 15 becomes 20, and every other
            // code stays as it is.
            int expected = raw > 7 && raw < 15 ? raw + 3 : raw == 15 ? 20 : raw;
            assertEquals("raw " + raw, expected, MapRenderer.tileMap[raw][0]);
        }
        // The last column's last row holds 5 and the first column's last row holds 0, which
        // confirms [column][row] indexing.
        assertEquals(5, MapRenderer.tileMap[36][15]);
        assertEquals(0, MapRenderer.tileMap[0][15]);
    }

    @Test
    public void walkingStopsBeforeABlockingTileButPassesALadder() {
        Game g = Game.playing();
        g.clearWalkers();
        // Code 13 at column 2, row 4 blocks the walk: from 47 it stops at 55, before column 2
        // begins at 64.
        MapRenderer.tileMap[2][4] = 13;
        g.hold(Game.KEY_6, 5);
        assertEquals("stopped past the column middle", 55, g.worldX());
        assertEquals(0, g.player().state);
        // Code 2 there does not block, so two frames carry the player 16 px on, to 71.
        MapRenderer.tileMap[2][4] = 2;
        g.hold(Game.KEY_6, 2);
        assertEquals(71, g.worldX());
    }

    @Test
    public void splitTilesHoldOnlyOnTheirSolidHalf() {
        Game g = Game.playing();
        g.clearWalkers();
        // Code 11 in column 2 holds on its left half only, and code 14 is placed lower in the same
        // column.
        MapRenderer.tileMap[2][5] = 11;
        MapRenderer.tileMap[2][10] = 14;
        g.hold(Game.KEY_6, 3);
        assertEquals(71, g.worldX());
        assertEquals("on the left half of 11", 82, g.worldY());
        // Two more steps pass the column's middle, 80, and the player falls (type 6) past 11,
        // landing on 14 at y 162.
        g.hold(Game.KEY_6, 2);
        assertEquals(6, g.player().type);
        g.frames(10);
        assertEquals(87, g.worldX());
        assertEquals("through 11's right half onto 14's", 162, g.worldY());
        assertEquals(0, g.player().state);
    }

    @Test
    public void aJumpLandingAtAGapEdgeHoldsOnFacingEitherWay() {
        Game g = Game.playing();
        g.clearWalkers();
        g.hold(Game.KEY_6, 6);
        // Facing left after the KEY_4 step, the 48 px jump from 87 lands at 39, over the opened
        // column 1, and code 3 in column 0 holds it at y 82.
        g.hold(Game.KEY_4, 1);
        assertEquals(87, g.worldX());
        MapRenderer.tileMap[1][5] = 0;
        MapRenderer.tileMap[0][5] = 3;
        g.tap(Game.KEY_3);
        g.frames(4);
        assertEquals(39, g.worldX());
        assertEquals("left neighbour 3 holds", 82, g.worldY());

        // Mirror case: with column 1 restored, a jump facing right from 47 lands at 95, in the
        // opened column 2, and code 3 in column 3 holds it.
        MapRenderer.tileMap[1][5] = 1;
        g.hold(Game.KEY_6, 1);
        assertEquals(47, g.worldX());
        MapRenderer.tileMap[2][5] = 0;
        MapRenderer.tileMap[3][5] = 3;
        g.tap(Game.KEY_3);
        g.frames(4);
        assertEquals(95, g.worldX());
        assertEquals("right neighbour 3 holds", 82, g.worldY());
        assertEquals(0, g.player().state);
    }

    @Test
    public void aPlatformCarriesAndReleasesAndALiftCatchesAFall() {
        Game g = Game.playing();
        g.clearWalkers();
        Player p = g.player();
        // The platform is built 14 px below the player; its last argument becomes the index that
        // Player.platformIndex records once update takes the player on.
        Platform ride = new Platform(g.screen, p.posX, (short) (p.posY + 14), (byte) 10, (short) 64, (byte) 0);
        ride.update();
        assertEquals(0, Player.platformIndex);
        g.frames(1);
        // One frame moves the rider 4 px with the platform, from 47 to 51.
        assertEquals("carried 4 px", 51, g.worldX());
        // Moved 100 px away, the platform lets go of the rider, who is left falling.
        ride.moveBy((short) 100, (short) 0);
        ride.update();
        assertEquals("released", -1, Player.platformIndex);
        assertEquals("falls", 6, p.type);
        // A second platform, type 11 with index 1, placed under the falling player catches it and
        // leaves it standing.
        new Platform(g.screen, p.posX, (short) (p.posY + 14), (byte) 11, (short) 64, (byte) 1).update();
        assertEquals("a lift catches a faller", 1, Player.platformIndex);
        assertEquals(0, p.state);
    }

    @Test
    public void aFlameGrowsToFullHeightAndBurnsOnceIn250Ms() throws Exception {
        Game g = Game.playing();
        g.clearWalkers();
        Flame f = new Flame(g.screen, (short) 300, (short) 80, (byte) 8, (short) 0);
        f.state = 1;
        // In state 1 each update grows the flame 8 px, from 16 to 48.
        for (int height = 16; height <= 48; height += 8) {
            f.updateState();
            assertEquals(height, f.size[1]);
            assertEquals(1, f.state);
        }
        // The next update switches to state 2, and 14 more bring it back to state 0 at height 10.
        f.updateState();
        assertEquals("full height, then rollback", 2, f.state);
        for (int i = 0; i < 14; i++) {
            f.updateState();
        }
        assertEquals(0, f.state);
        assertEquals(10, f.size[1]);

        Player p = g.player();
        // Set 2 px above the player's y, the flame burns 4 on one update and not on the next;
        // after a 300 ms sleep it burns again, 16 to 12.
        f.move((short) (p.posX - f.posX), (short) (p.posY - 2 - f.posY));
        f.updateState();
        assertEquals(16, Player.life);
        f.updateState();
        assertEquals(16, Player.life);
        Thread.sleep(300);
        f.updateState();
        f.updateState();
        assertEquals(12, Player.life);
    }

    @Test
    public void aMoleHitsASidePosedPlayerAndPlayGoesOn() {
        Game g = Game.playing();
        g.clearWalkers();
        // In the side pose, type 5, a mole built and put in state 1 hits on a single update: 4
        // life and the hurt state 2.
        g.tap(Game.KEY_8);
        g.frames(1);
        assertEquals(5, g.player().type);
        Mole mole = new Mole(g.screen, (short) 1, (short) 5, (byte) 7, (short) 48);
        mole.state = 1;
        mole.update();
        assertEquals(16, Player.life);
        assertEquals(2, g.player().state);
        g.frames(3);
        // An attack after three frames still plays out and returns the player to state 0.
        g.tap(Game.KEY_5);
        g.frames(5);
        assertEquals(0, g.player().state);
    }

    @Test
    public void itemsGrantChargesReadyEggsAndHealAfterTheirWindow() throws Exception {
        Game g = Game.playing();
        g.clearWalkers();
        Player p = g.player();
        // With every egg active, an egg item (type 3) under the player gives 3 charges and resets
        // each egg to inactive, state 0.
        for (int i = 0; i < GameScreen.eggs.length; i++) {
            GameScreen.eggs[i].active = true;
        }
        new PowerUp(g.screen, p.posX, p.posY, (byte) 3, (byte) 0).update();
        assertEquals(3, EggShooter.eggShots);
        for (int i = 0; i < GameScreen.eggs.length; i++) {
            assertFalse(GameScreen.eggs[i].active);
            assertEquals(0, GameScreen.eggs[i].state);
        }

        // dropItem is called again until it rolls a heart, type 6, because kind 0 can also drop
        // other types or nothing.
        Player.life = 6;
        g.screen.dropItem(0, p.posX, p.posY);
        while (GameScreen.droppedItem == null || GameScreen.droppedItem.type != 6) {
            g.screen.dropItem(0, p.posX, p.posY);
        }
        PowerUp heart = GameScreen.droppedItem;
        // After a 250 ms sleep the heart heals 10, 6 to 16, and goes to state 3; the next frame
        // clears droppedItem.
        heart.update();
        assertEquals("not within 225 ms of the drop", 6, Player.life);
        Thread.sleep(250);
        heart.update();
        heart.update();
        assertEquals(16, Player.life);
        assertEquals(3, heart.state);
        g.frames(1);
        assertNull(GameScreen.droppedItem);
    }

    @Test
    public void anItemDropsByTheRoll() {
        Game g = Game.playing();
        final int[] next = new int[1];
        // nextInt always returns next[0], so each case chooses its roll.
        GameScreen.random = new Random() {
            public int nextInt() {
                return next[0];
            }
        };
        // Kind 0 drops 6 on 1 or -1, 2 on 16 and 3 on 24; kind 2 drops 6 on 3, 2 on 47 and 3 on
        // 21; kind 1 drops nothing on 1 or 16.
        int[][] cases = {
            // kind, nextInt, type dropped or -1
            {0, 1, 6}, {0, -1, 6}, {0, 2, -1}, {2, 3, 6}, {2, 4, -1}, {0, 16, 2}, {2, 47, 2},
            {0, 18, -1}, {2, 21, 3}, {0, 24, 3}, {2, 25, -1}, {1, 1, -1}, {1, 16, -1},
        };
        for (int[] c : cases) {
            GameScreen.droppedItem = null;
            next[0] = c[1];
            g.screen.dropItem(c[0], (short) 10, (short) 20);
            String what = "kind " + c[0] + " roll " + c[1];
            if (c[2] < 0) {
                assertNull(what, GameScreen.droppedItem);
            } else {
                assertEquals(what, c[2], GameScreen.droppedItem.type);
                // A freshly dropped item starts in state 1.
                assertEquals(1, GameScreen.droppedItem.state);
            }
        }
    }

    @Test
    public void theClockRollsOverAndOnTheLastLifeEndsTheGame() {
        Game g = Game.playing();
        g.clearWalkers();
        // With countdown 2 and one second left, five frames end that second, which refills
        // timeLeft to 60 and lowers countdown to 1.
        GameScreen.countdown = 2;
        GameScreen.timeLeft = 1;
        g.frames(5);
        assertEquals(1, GameScreen.countdown);
        assertEquals(60, GameScreen.timeLeft);
        // On the last life with countdown 0, the time-out goes to the iris and leaves lives at 1.
        Player.lives = 1;
        GameScreen.countdown = 0;
        GameScreen.timeLeft = 1;
        g.frames(5);
        assertEquals("the iris", 3, GameScreen.screenState);
        assertEquals(1, Player.lives);
    }
}
