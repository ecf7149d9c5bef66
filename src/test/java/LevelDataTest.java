/*
 * Checks that the LevelData tables fit together as the game code and the other tests expect. It
 * covers frame indexes, the frame count of each action, and which goals, backgrounds, layouts and
 * enemy types the stages use. The sheet-row sizes come from a stage built by Phone.newStage, so
 * the headless MIDlet is started first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shapes of LevelData that Hero, Enemy and GameScreen need. */
public class LevelDataTest {

    LevelData d = new LevelData();

    @Test
    public void everyFrameLiesWithinItsSheetRow() {
        // hitboxHeights holds one entry per frame of each sheet row, so its row lengths bound the
        // frame indexes.
        byte[][] rows = Phone.newStage(0).hitboxHeights;
        for (int t = 0; t < d.actionFrames.length; t++) {
            // The player has 19 actions and each enemy type has 11.
            assertEquals(t == 0 ? 19 : 11, d.actionFrames[t].length);
            assertEquals(d.sheetRows[t], d.enemyTypes[t]);
            assertTrue(d.maxHealth[t] >= d.stepCounts[t]);
            for (int a = 0; a < d.actionFrames[t].length; a++) {
                assertTrue(d.actionFrames[t][a].length > 0);
                for (int f = 0; f < d.actionFrames[t][a].length; f++) {
                    assertTrue(d.actionFrames[t][a][f] < rows[d.sheetRows[t]].length);
                }
            }
            if (t > 0) {
                // Nine knock-back frames match the nine-tick arc in ActionTest; the player counts
                // below match the tornado kick's 13 remaining frames and the jump's nine ticks.
                assertEquals(9, d.actionFrames[t][10].length);
                assertTrue(d.framesPerAction[t] >= 2);
            }
        }
        byte[][] player = d.actionFrames[0];
        assertEquals(14, player[16].length);
        assertEquals(9, player[17].length);
        assertEquals(8, player[18].length);
        assertTrue(player[15].length >= 4 && player[14].length >= 3);
        // Each grab hit must swap between two different frames.
        assertTrue(player[11][0] != player[11][1] && player[12][0] != player[12][1]);
        assertEquals(100, d.maxHealth[0]);
        assertEquals(0, d.maxHealth[7] % 2);
    }

    @Test
    public void stagesUseEveryKindAndParkEnemiesOnlyWherePlaced() {
        boolean[] goals = new boolean[8], backgrounds = new boolean[3], layouts = new boolean[3], types = new boolean[9];
        for (int l = 0; l < 3; l++) {
            // The lanes of each layout lie at least 6 px apart.
            assertTrue(d.bottomLimits[l] - d.topLimits[l] >= 6);
        }
        for (int st = 0; st < 5; st++) {
            assertEquals(0, d.pendingCounts[st]);
            for (int sub = 0; sub < d.subLevelCounts[st]; sub++) {
                goals[d.goalTypes[st][sub]] = true;
                backgrounds[d.backgroundTypes[st][sub]] = true;
                layouts[d.layoutTypes[st][sub]] = true;
                assertTrue(d.layoutTypes[st][sub] != 0 || d.platforms[st][sub].length == 0);
                assertTrue(d.goalTypes[st][sub] != 6 || d.backgroundTypes[st][sub] == 1);
                // Only stage 3 sub-levels 1 and 3 place their enemies with offsets of zero or
                // less, and they need at least three spawns; every other offset is positive.
                boolean staged = st == 3 && (sub == 1 || sub == 3);
                assertTrue(!staged || d.spawnTypes[st][sub].length >= 3);
                for (int i = 0; i < d.spawnTypes[st][sub].length; i++) {
                    types[d.spawnTypes[st][sub][i]] = true;
                    assertEquals(staged, d.spawnOffsets[st][sub][i] <= 0);
                }
            }
        }
        for (int i = 0; i < goals.length; i++) {
            // Every goal from 0 to 7 occurs; goals 0 to 2 must also be in use as a background and
            // as a layout, and each enemy type 1 to 7 spawns somewhere, with type 8 checked next.
            assertTrue(goals[i] && (i >= 3 || backgrounds[i] && layouts[i]) && (i == 0 || types[i]));
        }
        assertTrue(types[8]);
        // Training has goal 7 on layout 1, and the last stage ends on goal 2 with type 7 spawning
        // first.
        assertEquals(7, d.goalTypes[0][0]);
        assertEquals(1, d.layoutTypes[0][0]);
        assertEquals(2, d.goalTypes[4][d.subLevelCounts[4] - 1]);
        assertEquals(7, d.spawnTypes[4][d.subLevelCounts[4] - 1][0]);
    }
}
