/*
 * Drives the menus of the running MIDlet through Phone, pressing keys and reading gameState,
 * menuState and cursorIndex from the canvas by reflection. The tests rely on these gameState
 * values: 0 at start-up, 6 for the menus, 10 for the story, 2 for level select, 3 for play, 7 for
 * pause, and 8 for the stopped play that Phone.play leaves. The cursor uses one numbering across
 * menus: 0 to 4 in the main menu, 5 and 6 for sound, 7 to 10 for pause, and 11 on the first
 * level-select row. Each test first returns to a known screen through Phone.mainMenu or
 * Phone.play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus, played with the keys on the running MIDlet. */
public class MenuTest {

    /**
     * Read once when the class starts, before the logo intro can move on.
     */
    static int firstState;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        firstState = Phone.state();
    }

    static int cursor() {
        return Phone.get("cursorIndex");
    }

    static int menu() {
        return Phone.get("menuState");
    }

    @Test
    public void logoIntroPlaysThenMainMenuOpens() {
        assertEquals(0, firstState);
        assertTrue(Phone.waitFor("gameState", 6, 15000));
        assertEquals(0, menu());
        assertEquals(0, cursor());
    }

    @Test
    public void mainMenuMovesAndWrapsRound() {
        Phone.mainMenu();
        // Up from item 0 wraps round to item 4, and the raw codes -2, -3 and -1 move the cursor
        // like down, left and up.
        Phone.press(Phone.UP);
        assertEquals(4, cursor());
        Phone.press(-2);
        assertEquals(0, cursor());
        Phone.press(Phone.RIGHT);
        assertEquals(1, cursor());
        Phone.press(-3);
        assertEquals(0, cursor());
        Phone.press(-1);
        Phone.press(Phone.LEFT);
        assertEquals(3, cursor());
    }

    @Test
    public void soundIsSetOnOrOffAndReturnsToMenu() {
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        assertEquals(1, menu());
        // The sound options open on cursor 5; OK on 6 turns sound off and goes back to the main
        // menu.
        assertEquals(5, cursor());
        Phone.press(Phone.RIGHT);
        assertEquals(6, cursor());
        Phone.press(Phone.OK);
        assertEquals(Boolean.FALSE, Phone.field(Phone.canvas, "soundOn"));
        assertEquals(0, menu());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // When the options reopen, the cursor stays on 6, the last choice; -3 moves it to 5, whose
        // OK turns sound back on.
        assertEquals(6, cursor());
        Phone.press(-3);
        Phone.press(Phone.OK);
        assertEquals(Boolean.TRUE, Phone.field(Phone.canvas, "soundOn"));
        assertEquals(0, menu());
    }

    @Test
    public void helpAndAboutOpenAndReturn() {
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        assertEquals(2, menu());
        Phone.press(Phone.BACK);
        assertEquals(0, menu());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // The third item opens help (menuState 2) and the fourth opens about (3); Back closes
        // either, and gameState stays 6 throughout.
        assertEquals(3, menu());
        Phone.press(Phone.BACK);
        assertEquals(0, menu());
        assertEquals(6, Phone.state());
    }

    @Test
    public void startPlaysStoryThenLevelSelectStartsStage() {
        Phone.mainMenu();
        Phone.press(Phone.OK);
        assertTrue(Phone.waitFor("gameState", 10, 5000));
        int[] lines = Phone.canvas.storyYPositions;
        int first = lines[0];
        Phone.sleep(300);
        // The story lines scroll upward as time passes.
        assertTrue(lines[0] < first);
        // Five skips the story to level select, which opens on cursor 11; Up does not move it
        // there.
        Phone.press(Phone.FIVE);
        assertEquals(2, Phone.state());
        assertEquals(11, cursor());
        Phone.press(Phone.UP);
        assertEquals(11, cursor());
        Phone.press(Phone.BACK);
        assertEquals(6, Phone.state());

        Phone.press(Phone.OK);
        assertTrue(Phone.waitFor("gameState", 10, 5000));
        lines = Phone.canvas.storyYPositions;
        // Moving every line up so that the last one sits at y 10 ends the story early, after which
        // level select opens by itself; OK there starts stage 0.
        int shift = lines[lines.length - 1] - 10;
        for (int i = 0; i < lines.length; i++) {
            lines[i] -= shift;
        }
        assertTrue(Phone.waitFor("gameState", 2, 3000));
        Phone.press(Phone.OK);
        assertTrue(Phone.waitFor("gameState", 3, 3000));
        assertEquals(0, Phone.canvas.stage.stage);
    }

    @Test
    public void pauseMenuMovesAndLeadsToHelpOptionsAndMenu() {
        Phone.play(0);
        // Phone.play left the loop stopped, so showNotify resumes it before OK opens the pause
        // menu on item 7.
        Phone.canvas.showNotify();
        Phone.press(Phone.OK);
        assertEquals(7, Phone.state());
        assertEquals(7, cursor());
        Phone.press(Phone.DOWN);
        // Down from 7 goes to 9, which opens help; Back then returns to the pause menu rather than
        // the main menu.
        assertEquals(9, cursor());
        Phone.press(Phone.OK);
        assertEquals(6, Phone.state());
        assertEquals(2, menu());
        Phone.press(Phone.BACK);
        assertEquals(7, Phone.state());
        Phone.press(-2);
        // Item 10 opens the sound options; choosing there returns to pause on 7, and OK on 7
        // resumes play.
        assertEquals(10, cursor());
        Phone.press(Phone.OK);
        assertEquals(1, menu());
        Phone.press(Phone.OK);
        assertEquals(7, Phone.state());
        assertEquals(7, cursor());
        Phone.press(Phone.OK);
        assertEquals(3, Phone.state());
        Phone.press(Phone.OK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Items 8 and 10 are neighbours, and OK on 8 leaves for the main menu.
        assertEquals(8, cursor());
        Phone.press(Phone.UP);
        assertEquals(10, cursor());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        assertEquals(6, Phone.state());
        assertEquals(0, menu());
    }

    @Test
    public void hiddenCanvasStandsStillUntilShown() {
        GameScreen stage = Phone.play(0);
        assertEquals(8, Phone.state());
        int timer = stage.timer;
        Phone.sleep(400);
        // While the canvas is hidden, the stage timer does not move. After showNotify, play (3)
        // resumes and more than two frames pass in 400 ms; hideNotify stops it again.
        assertEquals(timer, stage.timer);
        Phone.canvas.showNotify();
        Phone.sleep(400);
        assertEquals(3, Phone.state());
        assertTrue(stage.timer > timer + 2);
        Phone.canvas.hideNotify();
        timer = stage.timer;
        Phone.sleep(300);
        assertEquals(timer, stage.timer);
    }
}
