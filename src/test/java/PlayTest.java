/*
 * Plays the canvas's own stage frame by frame. Phone.play stops the game loop, then Phone.hold,
 * release and tick press keys and step updateStage, updateGame and checkStageFlags in the order
 * the loop uses them. Other tests step a separate GameScreen from Phone.newStage with updateGame
 * alone, setting its currentAction as the held key. Together the tests cover the tutorial, losing,
 * winning, move combos with their sounds, damage in both directions, and the goals that lead from
 * one sub-level and stage to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.Test;

/** Play on the canvas's own stage, stepped frame by frame with the keys. */
public class PlayTest {

    /**
     * Counts play calls instead of sounding, so the tests can tell how often each move plays its
     * sound.
     */
    static class CountingSound extends Sound {
        int plays;

        CountingSound() {
            super(null, Sound.FORMAT_WAV);
        }

        public void play(int loop) {
            plays++;
        }
    }

    @BeforeClass
    public static void unlockAllRows() {
        Phone.start();
        // Saving level 3 lets Phone.play reach rows up to 3; the tests find stage 0 on row 0,
        // stage 2 on row 1, stage 3 on row 2 and stage 4 on row 3.
        Phone.canvas.saveLevel((byte) 3);
    }

    @Test
    public void tutorialWalksThroughKeysRiverAndEnemy() {
        GameScreen s = Phone.play(0);
        assertEquals(7, s.subLevelTypes[s.subLevel]);
        int[] keys = {Phone.RIGHT, Phone.LEFT, Phone.UP, Phone.DOWN, Phone.FIVE, Phone.THREE, Phone.ONE};
        for (int i = 0; i < keys.length; i++) {
            // Each tutorial key, held for one frame, moves tutorialStep on by one; ten ticks pass
            // before the next key.
            Phone.hold(keys[i], 1);
            assertEquals(i + 1, s.tutorialStep);
            Phone.tick(10);
        }
        s.player.hitPoints = 1;
        Phone.tick(1);
        // During the tutorial, health is restored to 100 within a tick.
        assertEquals(100, s.player.hitPoints);
        Phone.hold(Phone.RIGHT, 80);
        // Walking right stops short of the gap's far edge in the player's lane, and step 7 stays
        // open until One is pressed.
        int farEdge = s.computeSlope(s.player.y, s.platforms[0] + s.platformOffset + s.platformBias, s.heightScaleA, s.heightScaleB);
        assertTrue(s.player.x < farEdge);
        assertEquals(7, s.tutorialStep);
        Phone.canvas.keyPressed(Phone.ONE);
        Phone.tick(1);
        Phone.hold(Phone.RIGHT, 9);
        // With One held down, nine frames of Right carry the player past the far edge and reach
        // step 8.
        assertEquals(8, s.tutorialStep);
        assertTrue(s.player.x > farEdge);
        Hero enemy = s.enemies[0];
        // For up to 300 rounds, the enemy is set 14 px right of the player in its lane and
        // punched, except while it flinches (7) or is knocked back (10), until its timer drops
        // below 16; 80 ticks later the tutorial has led on to stage 1.
        for (int i = 0; i < 300 && enemy.timer >= 16; i++) {
            if (enemy.currentAction != 7 && enemy.currentAction != 10) {
                enemy.x = s.player.x + 14;
                enemy.y = s.player.y;
            }
            Phone.hold(Phone.FIVE, 3);
        }
        Phone.tick(80);
        assertEquals(1, s.stage);
    }

    @Test
    public void stepsToTheLossScreenAndBackToMenu() {
        GameScreen s = Phone.play(1);
        assertEquals(2, s.stage);
        s.lives = 1;
        s.player.hitPoints = 0;
        // With one life left and no health, 60 ticks reach the loss screen (state 4), and OK there
        // returns to the main menu.
        Phone.tick(60);
        assertTrue(s.levelOver);
        assertEquals(4, Phone.state());
        Phone.press(Phone.OK);
        assertEquals(6, Phone.state());
        assertEquals(0, Phone.get("menuState"));
    }

    @Test
    public void clearingStageFourShowsWinThenThanksThenMenu() {
        GameScreen s = Phone.play(3);
        assertEquals(4, s.stage);
        // With subLevel set to 2, levelPending loads the last sub-level of stage 4 on the next
        // tick, and its first spawn is type 7.
        s.subLevel = 2;
        s.levelPending = true;
        Phone.tick(1);
        assertEquals(7, s.enemies[0].levelIndex);
        Phone.killAll(s);
        // Ticks run only while play stays in the stepped state 8, for at most 200; the win screen
        // is state 5 and the thanks screen is state 9.
        for (int i = 0; i < 200 && Phone.state() == 8; i++) {
            Phone.tick(1);
        }
        assertTrue(s.allClear);
        assertEquals(5, Phone.state());
        Phone.press(Phone.OK);
        assertEquals(9, Phone.state());
        Phone.press(Phone.OK);
        assertEquals(6, Phone.state());
    }

    /** Holds a key, then counts the moves of the two actions that start while it plays out. */
    static int moves(int key, int frames, int a, int b) {
        Enemy p = Phone.canvas.stage.player;
        int count = 0;
        Phone.canvas.keyPressed(key);
        // Sixteen ticks after the release let the last move finish.
        for (int i = 0; i < frames + 16; i++) {
            if (i == frames) {
                Phone.release(key);
            }
            Phone.tick(1);
            // framesRemaining equals framesBudget - 1 only on a move's first tick, so each move is
            // counted once.
            if ((p.currentAction == a || p.currentAction == b) && p.framesRemaining == p.framesBudget - 1) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void punchesKicksAndJumpSpecialsSoundOncePerMove() {
        GameScreen s = Phone.play(2);
        assertEquals(3, s.stage);
        CountingSound hit = new CountingSound(), kick = new CountingSound(), jump = new CountingSound();
        Phone.canvas.hitSound = hit;
        Phone.canvas.kickSound = kick;
        Phone.canvas.jumpSound = jump;
        // Held for eight frames, Five chains more than one punch (actions 5 and 9), and Three more
        // than one kick (6 and 10).
        int punches = moves(Phone.FIVE, 8, 5, 9);
        int kicks = moves(Phone.THREE, 8, 6, 10);
        // Nine then Three gives exactly one tornado kick, and Nine then Five one jump attack; the
        // two Nines play the jump sound twice in all.
        Phone.hold(Phone.NINE, 1);
        int tornados = moves(Phone.THREE, 2, 16, 16);
        Phone.hold(Phone.NINE, 1);
        int jumpAttacks = moves(Phone.FIVE, 2, 18, 18);
        assertTrue(punches + " " + kicks + " " + tornados + " " + jumpAttacks, punches > 1 && kicks > 1 && tornados == 1 && jumpAttacks == 1);
        // Each counted punch plays hitSound once, and each kick plays kickSound once.
        assertEquals(punches, hit.plays);
        assertEquals(kicks, kick.plays);
        assertEquals(2, jump.plays);
        // With soundOn false, the same moves add no plays; sound is turned back on so later tests
        // hear it.
        Phone.set(Phone.canvas, "soundOn", Boolean.FALSE);
        moves(Phone.FIVE, 8, 5, 9);
        moves(Phone.THREE, 8, 6, 10);
        assertEquals(punches, hit.plays);
        assertEquals(kicks, kick.plays);
        Phone.set(Phone.canvas, "soundOn", Boolean.TRUE);
    }

    @Test
    public void punchLandsAndEnemyBlowCostsHealth() {
        GameScreen s = Phone.newStage(1);
        Hero e = s.enemies[0];
        // Enemy 0 here is type 1, with 20 health. Set 14 px right in the player's lane, it loses 5
        // (the punch's hit value) on one punch tick, leaving 15, and it enters flinch 7 with
        // healthBarTicks set to 4.
        e.x = s.player.x + 14;
        e.y = s.player.y;
        s.currentAction = 5;
        s.updateGame();
        assertEquals(15, e.health);
        assertEquals(7, e.lastAction);
        assertEquals(4, e.healthBarTicks);
        s.currentAction = -1;
        // With no key held, up to 300 updates give an enemy time to strike; the player then has
        // less health and has queued hit action 7.
        for (int i = 0; i < 300 && s.player.hitPoints == 100; i++) {
            s.updateGame();
        }
        assertTrue(s.player.hitPoints < 100);
        assertEquals(7, s.player.queuedAction);
    }

    @Test
    public void subLevelGoalsLeadOnAndLastOneClosesTheCurtain() {
        GameScreen s = Phone.newStage(1);
        Phone.killAll(s);
        // Stage 1 sub-level 0 has goal 0: with its enemies down, standing 30 px inside the right
        // bound of 500 leads on to sub-level 1.
        s.player.x = s.rightBounds[0] - 30;
        for (int i = 0; i < 30 && s.subLevel == 0; i++) {
            s.updateGame();
        }
        assertEquals(1, s.subLevel);
        s.updateGame();
        // Sub-level 1 has goal 4 and leads on the same way from x 370, its bound being 400,
        // without its enemies being killed.
        s.player.x = s.rightBounds[1] - 30;
        s.updateGame();
        s.updateGame();
        assertEquals(2, s.subLevel);
        // Sub-level 2 has goal 2. Once all its enemies are down, the curtain timer passes 38 while
        // still on stage 1, and within 40 more updates stage 2 begins.
        Phone.killAll(s);
        for (int i = 0; i < 60; i++) {
            s.updateGame();
        }
        assertTrue(s.levelEndTimer > 38);
        assertEquals(1, s.stage);
        for (int i = 0; i < 40 && s.stage == 1; i++) {
            s.updateGame();
        }
        assertEquals(2, s.stage);
        // The next update loads stage 2's sub-level 0, titles[2] and the stage's move name, with
        // messageTimer set to 10.
        s.updateGame();
        assertEquals(0, s.subLevel);
        assertEquals("Stage 2 Market", s.levelTitle);
        assertEquals("Tornado Kick 9+3", s.moveNames[s.stage]);
        assertEquals(10, s.messageTimer);
    }
}
