/*
 * Plays the whole game on a GameScreen from Phone.newStage using a scripted player. On each tick,
 * decide picks one key digit from the sub-level's goal, the nearest enemy and the gaps. Keys 6, 4,
 * 2 and 8 move right, left, up and down; 5 punches and 3 kicks; 1 is pressed at a gap's edge; and
 * 9 leads the tornado kick and the jump attack. hold and release store the key in currentAction,
 * cooldowns and actionCounts, and updateGame runs the frame. The test passes when every stage and
 * sub-level is reached in order and the game ends in allClear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A simple player, walking, fighting and jumping the gaps with the keys, clears every stage. */
public class PlayThroughTest {

    GameScreen s;
    int ticks;

    /**
     * A held key starts with cooldown 0; release gives it 10 and resets its count, and a
     * currentAction of -1 means no key is held.
     */
    void hold(int d) {
        s.currentAction = d;
        s.cooldowns[d] = 0;
    }

    void release() {
        if (s.currentAction >= 0) {
            s.cooldowns[s.currentAction] = 10;
            s.actionCounts[s.currentAction] = 0;
        }
        s.currentAction = -1;
    }

    /**
     * Returns the enemy nearest by centerX among those with timer at least 16, y not negative and
     * health left, or null when there is none.
     */
    Hero target() {
        Hero best = null;
        for (int i = 0; i < s.enemies.length; i++) {
            Hero e = s.enemies[i];
            if (e.timer >= 16 && e.y >= 0 && e.health > 0) {
                if (best == null || Math.abs(e.centerX - s.player.centerX) < Math.abs(best.centerX - s.player.centerX)) {
                    best = e;
                }
            }
        }
        return best;
    }

    /**
     * True only when every enemy's timer is negative.
     */
    boolean cleared() {
        for (int i = 0; i < s.enemies.length; i++) {
            if (s.enemies[i].timer >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Walks in direction dir, jumping the gaps on the way. */
    void walkTo(int dir) {
        Enemy p = s.player;
        // While y stays above lastY, as it does through a jump's arc, the key for dir stays held
        // so the player keeps drifting.
        if (p.currentAction == 17 && p.lastY < p.y) {
            hold(dir > 0 ? 6 : 4);
            return;
        }
        for (int i = 0; i < s.platforms.length; i++) {
            int edge = s.computeSlope(p.y, s.platforms[i], s.heightScaleA, s.heightScaleB);
            int far = edge + s.platformOffset + s.platformBias;
            // A gap's near edge lies at computeSlope of the lane, and its far edge lies
            // platformOffset + platformBias further on. When the player is within 14 px before the
            // near edge and not yet past the far edge, it first turns to face dir and then presses
            // 1.
            if (dir > 0 && edge - p.rightEdge >= 0 && edge - p.rightEdge <= 14 && p.x < far
                    || dir < 0 && p.leftEdge - far >= 0 && p.leftEdge - far <= 14 && p.x > edge) {
                if (p.facingSide != (dir > 0 ? 1 : 0)) {
                    hold(dir > 0 ? 6 : 4);
                } else {
                    hold(1);
                }
                return;
            }
        }
        hold(dir > 0 ? 6 : 4);
    }

    void fight(Hero e) {
        Enemy p = s.player;
        int dx = e.centerX - p.centerX;
        if (p.currentAction == 17 && p.lastY < p.y) {
            hold(dx > 0 ? 6 : 4);
            return;
        }
        // If the lanes are more than 3 apart and the enemy is within 60 px, the player first steps
        // up (2) or down (8) to the enemy's lane.
        if (Math.abs(e.y - p.y) > 3 && Math.abs(dx) < 60) {
            hold(e.y < p.y ? 2 : 8);
        } else if (Math.abs(dx) > 20) {
            walkTo(dx);
        } else if (dx > 0 && p.facingSide == 0 || dx < 0 && p.facingSide == 1) {
            hold(dx > 0 ? 6 : 4);
        } else {
            // From stage 2 on, two ticks in every 40 press 9; otherwise punch and kick alternate,
            // three ticks each. The tick after a 9 releases it and presses 5 or 3 to finish a
            // special. For example, at tick 42, 42 % 6 = 0 picks 5; with 9 still held, 42 % 80 =
            // 42 picks 3 instead, giving the tornado kick.
            int special = s.stage >= 2 && ticks % 40 < 2 ? 9 : (ticks % 6 < 3 ? 5 : 3);
            if (s.currentAction == 9 && special != 9) {
                release();
                special = s.stage >= 3 && ticks % 80 < 40 ? 5 : 3;
            }
            hold(special);
        }
    }

    void decide() {
        Enemy p = s.player;
        int goal = s.subLevelTypes[s.subLevel];
        Hero e = target();
        // A grab action (11 to 15) while heldIndex is -1 is let go by releasing the key.
        if (p.queuedAction >= 11 && p.queuedAction <= 15 && s.heldIndex == -1) {
            release();
            return;
        }
        // The tutorial's seven keys are pressed in order, each held for two ticks out of every
        // four; after that the player walks right over the gap.
        if (goal == 7 && s.tutorialStep < 7) {
            int[] keys = {6, 4, 2, 8, 5, 3, 1};
            if (ticks % 4 < 2) {
                hold(keys[s.tutorialStep]);
            } else {
                release();
            }
            return;
        }
        if (goal == 7 && s.tutorialStep == 7) {
            walkTo(1);
            return;
        }
        // Goals 4 and 5 fight only enemies within 40 px, while other goals fight any target. With
        // no enemy to fight, goals 0 and 4 walk right and 1 and 5 walk left; goal 6, once cleared,
        // walks to within 8 px of doorX + 22 and presses up.
        if (e != null && (goal != 4 && goal != 5 || Math.abs(e.centerX - p.centerX) < 40)) {
            fight(e);
            return;
        }
        if (goal == 0 || goal == 4) {
            walkTo(1);
        } else if (goal == 1 || goal == 5) {
            walkTo(-1);
        } else if (goal == 6 && cleared()) {
            int mid = s.doorX + 22;
            if (Math.abs(p.centerX - mid) > 8) {
                walkTo(mid - p.centerX);
            } else {
                hold(2);
            }
        } else {
            release();
        }
    }

    @Test
    public void playsFromTutorialToWinReachingEverySubLevel() {
        s = Phone.newStage(0);
        LevelData d = new LevelData();
        // expected lists every stage and sub-level from LevelData in order, as " 0.0 1.0 1.1 1.2
        // 2.0" and so on.
        String expected = "", reached = "";
        for (int st = 0; st < 5; st++) {
            for (int sub = 0; sub < d.subLevelCounts[st]; sub++) {
                expected += " " + st + "." + sub;
            }
        }
        String last = "";
        for (ticks = 0; ticks < 20000 && !s.allClear && !s.levelOver; ticks++) {
            // No key is chosen while a sub-level is loading or pending.
            if (!s.loading && !s.levelPending) {
                decide();
            }
            s.updateGame();
            String now = " " + s.stage + "." + s.subLevel;
            // A new stage and sub-level is recorded only when no curtain is running and before the
            // win, so each is recorded once in the order reached; the run is capped at 20000
            // ticks.
            if (!now.equals(last) && s.levelEndTimer == 0 && !s.allClear) {
                reached += now;
                last = now;
            }
        }
        assertEquals(expected, reached);
        assertTrue(s.allClear);
    }
}
