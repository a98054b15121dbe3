/*
 * Checks the splash, menus, loading and help by painting frames and tapping keys through Game,
 * each test in its own class loader so it starts from the splash. GameScreen.screenState tells the
 * screen: 0 main menu, -2 loading, 1 play, 2 in-game menu, 4 help, 9 about, 10 closing. loadStep
 * is the menu cursor and also the loading bar's progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The screens around play: splash, menus, loading and help. */
@RunWith(Fresh.class)
public class MenuTest {

    @Test
    public void aKeySkipsTheSplash() {
        Game g = new Game();
        g.frames(10);
        // The key comes after ten splash frames; until counts its own frames from 1, so it must
        // return 31.
        g.tap(Game.KEY_5);
        // 40 frames in all instead of 80: the title picture, then the menu.
        assertEquals(41, 10 + g.until(0, 80));
    }

    @Test
    public void mainMenuMovesWrappingAndTogglesSound() {
        Game g = Game.atMenu();
        assertEquals(0, GameScreen.loadStep);
        // DOWN, then KEY_8, moves the cursor from 0 to 2, so KEY_8 steps down like DOWN.
        g.tap(Game.DOWN);
        g.tap(Game.KEY_8);
        assertEquals(2, GameScreen.loadStep);
        // This tap moves the cursor to 3, the last of four entries.
        g.tap(Game.KEY_8);
        g.tap(Game.DOWN);
        assertEquals("down wraps to the first entry", 0, GameScreen.loadStep);
        g.tap(Game.UP);
        assertEquals("up wraps to the last entry", 3, GameScreen.loadStep);
        // KEY_2 steps up like UP, from 3 to 2.
        g.tap(Game.KEY_2);
        assertEquals(2, GameScreen.loadStep);
        // STAR flips soundEnabled on each tap.
        g.tap(Game.STAR);
        assertFalse(GameScreen.soundEnabled);
        g.tap(Game.STAR);
        assertTrue(GameScreen.soundEnabled);
    }

    @Test
    public void newGameLoadsLevelZeroAndOpensTheCurtain() {
        Game g = Game.atMenu();
        g.tap(Game.SOFT_LEFT);
        // Choosing a new game moves to the loading screen, and loadStep then counts the bar from
        // 0.
        assertEquals(-2, GameScreen.screenState);
        g.frames(10);
        assertEquals("the bar grows a step a frame", 10, GameScreen.loadStep);
        // At most 20 more frames finish the loading; level 0 puts the player at world (47, 82)
        // with 3 lives, life 20 and no bubbles.
        g.until(1, 20);
        assertEquals(0, GameScreen.level);
        assertEquals(47, g.worldX());
        assertEquals(82, g.worldY());
        assertEquals(3, Player.lives);
        assertEquals(20, Player.life);
        assertEquals(0, Player.hits);
        assertTrue("the curtain is still closing, no HUD", GameScreen.newGame);
        // The left soft key is ignored while newGame is set.
        g.tap(Game.SOFT_LEFT);
        assertEquals("no menu before the curtain is open", 1, GameScreen.screenState);
        // Thirteen frames are enough for the curtain to finish opening.
        g.frames(13);
        assertFalse("the HUD shows", GameScreen.newGame);
    }

    @Test
    public void inGameMenuContinuesAndOpensHelpAboutAndExit() {
        Game g = Game.playing();
        g.tap(Game.SOFT_LEFT);
        assertEquals(2, GameScreen.screenState);
        // Opening the in-game menu resets the cursor to 0.
        assertEquals(0, GameScreen.loadStep);
        g.frames(1);
        g.tap(Game.SOFT_LEFT);
        assertEquals("continue", 1, GameScreen.screenState);
        g.frames(1);
        g.tap(Game.SOFT_LEFT);
        g.tap(Game.DOWN);
        // KEY_5 selects like the left soft key, and entry 1 is help.
        g.tap(Game.KEY_5);
        assertEquals("help", 4, GameScreen.screenState);
        g.tap(Game.SOFT_RIGHT);
        assertEquals("back to the in-game menu", 2, GameScreen.screenState);
        // Back from help the cursor stays on 1, so one DOWN reaches about (2) and, after that, one
        // more reaches exit (3).
        g.tap(Game.DOWN);
        g.tap(Game.SOFT_LEFT);
        assertEquals("about", 9, GameScreen.screenState);
        g.tap(Game.SOFT_RIGHT);
        assertEquals(2, GameScreen.screenState);
        g.tap(Game.DOWN);
        g.tap(Game.SOFT_LEFT);
        assertEquals("exit", 10, GameScreen.screenState);
    }

    @Test
    public void helpPagesTurnWithinBoundsAndGoBack() {
        Game g = Game.atMenu();
        g.tap(Game.DOWN);
        g.tap(Game.SOFT_LEFT);
        assertEquals(4, GameScreen.screenState);
        g.frames(1);
        // The page count is read after one paint of the help screen.
        assertEquals(5, g.screen.helpPageCount);
        // LEFT on page 0 stays on page 0.
        g.tap(Game.LEFT);
        assertEquals(0, g.screen.helpPage);
        // Six RIGHT taps on five pages stop on the last one, page 4.
        for (int i = 0; i < 6; i++) {
            g.tap(Game.RIGHT);
            g.frames(1);
        }
        assertEquals(4, g.screen.helpPage);
        g.tap(Game.LEFT);
        assertEquals(3, g.screen.helpPage);
        g.tap(Game.SOFT_RIGHT);
        assertEquals("back to the main menu", 0, GameScreen.screenState);
    }
}
