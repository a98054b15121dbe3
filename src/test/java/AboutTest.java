import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** About from the main menu and back, then a new game, with the MIDlet's own loop painting. */
public class AboutTest {

    @Test
    public void aNewGameStartsAfterAbout() throws Exception {
        GameScreen screen = StartTest.startToMenu();
        screen.keyPressed(Game.UP);
        screen.keyPressed(Game.UP);
        screen.keyPressed(Game.SOFT_LEFT);
        StartTest.waitFor("the About page", () -> GameScreen.screenState == 9 && !GameScreen.dirty);
        // A user reads the page: meanwhile the MIDlet's loop spins long enough to be compiled.
        Thread.sleep(500);
        screen.keyPressed(Game.KEY_5);
        assertEquals(9, GameScreen.screenState);
        screen.keyPressed(Game.SOFT_RIGHT);
        assertEquals(0, GameScreen.screenState);
        screen.keyPressed(Game.DOWN);
        screen.keyPressed(Game.DOWN);
        screen.keyPressed(Game.SOFT_LEFT);
        StartTest.waitFor("play", () -> GameScreen.screenState == 1);
    }
}
