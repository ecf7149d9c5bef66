/*
 * Plays stage 1 through to stage 2 with the Phone harness and checks that the saved level moves
 * from 0 to 1. It then reopens the game from the main menu and picks the level-select row to
 * confirm that stage 2 loads.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reaching stage 2 is stored in "mission" and unlocks its level-select row, after a restart too. */
public class SavedProgressTest {

    @Test
    public void reachingStageTwoUnlocksItsRow() {
        GameScreen s = Phone.play(0);
        // A fresh canvas reads the store, so 0 here means no progress is left over from an earlier
        // run.
        assertEquals(0, new GameCanvas(null).loadSavedLevel());
        s.stage = 1;
        s.loading = true;
        s.levelPending = true;
        Phone.tick(1);
        s.subLevel = 2;
        s.levelPending = true;
        Phone.tick(1);
        Phone.killAll(s);
        // The loop stops after 200 ticks, so a stage that never advances fails on the next
        // assertion instead of hanging.
        for (int i = 0; i < 200 && s.stage == 1; i++) {
            Phone.tick(1);
        }
        assertEquals(2, s.stage);
        assertEquals(1, new GameCanvas(null).loadSavedLevel());
        Phone.mainMenu();
        Phone.press(Phone.OK);
        Phone.waitFor("gameState", 10, 5000);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // After FIVE and two DOWN presses the cursor is expected on index 12, the row that opens
        // stage 2.
        assertEquals(12, Phone.get("cursorIndex"));
        Phone.press(Phone.OK);
        Phone.waitFor("gameState", 3, 3000);
        assertEquals(2, Phone.canvas.stage.stage);
    }
}
