/*
 * Runs the real MIDlet loop, starts play and pauses it with the right soft key, which gives state
 * 7. For a second, a walk key and the left soft key change nothing: the clock and the player's
 * world x stay put. A second right soft key returns to state 1, and the clock ticks again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pause and resume with the MIDlet's own loop painting: the pause stops its repaints. */
public class PauseTest {

    @Test
    public void onlyTheRightSoftKeyEndsThePauseThenPlayGoesOn() throws Exception {
        GameScreen screen = StartTest.startToMenu();
        screen.keyPressed(Game.SOFT_LEFT);
        StartTest.waitFor("play", () -> GameScreen.screenState == 1 && !GameScreen.newGame);
        screen.keyPressed(Game.SOFT_RIGHT);
        StartTest.waitFor("the MIDlet to stop repainting", () -> !GameScreen.dirty);
        byte time = GameScreen.timeLeft;
        int x = GameScreen.player.posX - MapRenderer.offsetX;
        screen.keyPressed(Game.KEY_6);
        screen.keyPressed(Game.SOFT_LEFT);
        Thread.sleep(1000);
        assertEquals(7, GameScreen.screenState);
        assertEquals("the clock stands", time, GameScreen.timeLeft);
        assertEquals(x, GameScreen.player.posX - MapRenderer.offsetX);
        screen.keyPressed(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.screenState);
        StartTest.waitFor("the clock to run again", () -> GameScreen.timeLeft != time);
    }
}
