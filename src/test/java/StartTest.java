import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * MicroEmulator starts the MIDlet headless on a 128x128 screen and the MIDlet's own loop paints.
 * Each test class runs in a JVM of its own (see pom.xml), so this start is the only one here.
 */
public class StartTest {

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Returns the MIDlet's screen, which takes the keys. */
    static GameScreen startToMenu() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "128", "128",
            "--appclassloader", "system", "PharaohTreasure"});
        waitFor("the main menu", () -> GameScreen.screenState == 0);
        return PharaohTreasure.gameScreen;
    }

    @Test
    public void splashRunsIntoTheMainMenu() throws Exception {
        startToMenu();
        assertEquals(128, GameScreen.screenWidth);
        assertEquals(128, GameScreen.screenHeight);
        assertNull("the splash released its images", GameScreen.splashImages);
        assertTrue(GameScreen.newGame);
    }
}
