/*
 * Reaches the main menu with the MIDlet's own loop running and picks its last entry: one UP from
 * the first entry, then the left soft key. It then waits for the closing screen, state 10, and for
 * the MIDlet to stop being the current one.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's last entry: the closing screen shows, then the MIDlet's loop ends it. */
public class ExitTest {

    @Test
    public void exitShowsTheClosingScreenThenEnds() throws Exception {
        GameScreen screen = StartTest.startToMenu();
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof PharaohTreasure);
        screen.keyPressed(Game.UP);
        screen.keyPressed(Game.SOFT_LEFT);
        StartTest.waitFor("the closing screen", () -> GameScreen.screenState == 10);
        // The clock starts once state 10 is seen, so the end must come at least 1900 ms after
        // that.
        long shown = System.currentTimeMillis();
        StartTest.waitFor("the MIDlet to end",
            () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof PharaohTreasure));
        assertTrue(GameScreen.finished);
        assertTrue("the closing screen stays about 2 s", System.currentTimeMillis() - shown >= 1900);
    }
}
