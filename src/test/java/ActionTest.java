/*
 * Checks the action engine shared by the player (Enemy, data row 0) and the enemies (Hero, data
 * rows 1 to 8) one tick at a time, with no running game. Each test builds a fresh character
 * through player() or enemy(). It chooses actions either with requestAction, which weighs the new
 * action against the one playing, or with setAction, which starts an action directly. It then
 * calls advanceFrame once per tick and reads the frame, position, lift and hit value that tick
 * leaves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Action priority, frame timing, the jump arcs and the hit ticks of the player and the enemies. */
public class ActionTest {

    static Enemy player() {
        Enemy p = new Enemy();
        p.loadLevel(0);
        // The lane y is set to 120 before idle, so the lift and lane checks below measure from a
        // known base.
        p.y = 120;
        p.setAction((byte) 0);
        return p;
    }

    static Hero enemy(int type) {
        Hero e = new Hero();
        e.loadLevel(type);
        e.y = 120;
        e.setAction((byte) 0);
        return e;
    }

    @Test
    public void playerPriorityCutsInAndEqualPriorityWaitsForTheEnd() {
        Enemy p = player();
        p.requestAction((byte) 16);
        assertEquals(16, p.currentAction);
        // Thirteen is the tornado kick's fourteen frames less one; twelve punch requests are
        // refused while it runs, and the thirteenth gets in.
        assertEquals(13, p.framesRemaining);
        for (int i = 0; i < 12; i++) {
            p.requestAction((byte) 5);
            assertEquals(16, p.currentAction);
        }
        p.requestAction((byte) 5);
        assertEquals(5, p.currentAction);
        // The punch's two frames are each held for two player ticks, so 2 * 2 - 1 = 3 remain once
        // it starts.
        assertEquals(2 * p.actionFrames[5].length - 1, p.framesRemaining);
        // A hit (7) cuts into the punch at once.
        p.requestAction((byte) 7);
        assertEquals(7, p.currentAction);
    }

    @Test
    public void playerFrameIsHeldItsTicksExceptInTheJumps() {
        Enemy p = player();
        p.setAction((byte) 5);
        // The player's frame rate is 2, so the punch's frame 8 shows for two ticks before frame 0
        // appears.
        p.advanceFrame();
        assertEquals(p.actionFrames[5][0], p.currentFrame);
        p.advanceFrame();
        assertEquals(p.actionFrames[5][0], p.currentFrame);
        p.advanceFrame();
        assertEquals(p.actionFrames[5][1], p.currentFrame);
        p.setAction((byte) 17);
        // The jump instead steps one frame per tick: nine frames take nine ticks.
        assertEquals(9, p.framesRemaining);
        int[] lift = new int[9];
        for (int i = 0; i < 9; i++) {
            p.advanceFrame();
            lift[i] = p.y - p.lastY;
        }
        // y - lastY rises to 24 on the fifth tick and falls back symmetrically to 0 by the ninth.
        assertArrayEquals(new int[] {0, 11, 18, 23, 24, 23, 18, 11, 0}, lift);
        assertEquals(0, p.framesRemaining);
    }

    @Test
    public void playerMovesOfTheSpecialsAndThrow() {
        Enemy p = player();
        p.facingSide = 1;
        p.x = 100;
        p.setAction((byte) 18);
        p.advanceFrame();
        // Facing right, the jump attack's first tick moves 3 px forward and already lifts 11,
        // where the plain jump's first tick lifts 0.
        assertEquals(103, p.x);
        assertEquals(11, p.y - p.lastY);
        p.setAction((byte) 15);
        // The throw's first three frames, at two ticks each, leave x alone; the first tick of the
        // fourth frame moves it 20 px, from 103 to 123.
        for (int i = 0; i < 2 * 3; i++) {
            p.advanceFrame();
        }
        assertEquals(103, p.x);
        p.advanceFrame();
        assertEquals(123, p.x);
        p.facingSide = 0;
        p.setAction((byte) 18);
        p.advanceFrame();
        // Facing left mirrors both moves: 123 - 3 = 120, then 120 - 20 = 100.
        assertEquals(120, p.x);
        p.setAction((byte) 15);
        for (int i = 0; i < 2 * 3 + 1; i++) {
            p.advanceFrame();
        }
        assertEquals(100, p.x);
    }

    @Test
    public void playerHitValueLastsOnlyItsHitTicks() {
        Enemy p = player();
        int[] punch = hits(p, 5, 4);
        // hitCount is nonzero only on the hit tick: the punch's first, the grab hit's third, the
        // throw's fifth, and every tick of the tornado kick, with values 5, 2, 13 and 9.
        assertArrayEquals(new int[] {5, 0, 0, 0}, punch);
        assertArrayEquals(new int[] {0, 0, 2, 0}, hits(p, 11, 4));
        assertArrayEquals(new int[] {0, 0, 0, 0, 13, 0, 0, 0}, hits(p, 15, 8));
        assertArrayEquals(new int[] {9, 9, 9}, hits(p, 16, 3));
    }

    static int[] hits(Enemy p, int action, int ticks) {
        int[] values = new int[ticks];
        p.setAction((byte) action);
        for (int i = 0; i < ticks; i++) {
            p.advanceFrame();
            values[i] = p.hitCount;
        }
        return values;
    }

    @Test
    public void enemyUpAndDownGiveWayToAnyRequest() {
        Hero e = enemy(1);
        e.requestAction((byte) 3);
        assertEquals(3, e.currentAction);
        // Action 3 moves the enemy up 3 px from 120 at once; idle then replaces it, walk 1
        // replaces idle, walk 2 cannot replace walk 1, but attack 5 can.
        assertEquals(117, e.y);
        e.requestAction((byte) 0);
        assertEquals(0, e.currentAction);
        e.requestAction((byte) 1);
        assertEquals(1, e.currentAction);
        e.requestAction((byte) 2);
        assertEquals(1, e.currentAction);
        e.requestAction((byte) 5);
        assertEquals(5, e.currentAction);
    }

    @Test
    public void enemyKnockBackArcDriftsAgainstItsFacing() {
        Hero e = enemy(1);
        e.x = 100;
        e.direction = 0;
        e.setAction((byte) 10);
        // Knock-back runs its nine frames at one per tick, like the player's jump.
        assertEquals(9, e.framesRemaining);
        int[] lift = new int[9];
        for (int i = 0; i < 9; i++) {
            e.advanceFrame();
            lift[i] = e.y - e.drawY;
        }
        // Here the lift is y - drawY; with direction 0 the enemy drifts 56 px right over the arc.
        assertArrayEquals(new int[] {13, 18, 21, 22, 21, 18, 13, 6, 0}, lift);
        assertEquals(156, e.x);
        e.direction = 1;
        e.setAction((byte) 10);
        e.advanceFrame();
        // With direction 1, a single tick drifts 7 px left, from 156 to 149.
        assertEquals(149, e.x);
    }

    @Test
    public void enemyAttackCarriesItsDamageAndTypeSevenSwingsEveryTick() {
        Hero e = enemy(2);
        e.setAction((byte) 5);
        e.advanceFrame();
        // Attack 5 carries nearAttackPower as damage and attack 6 carries farAttackPower; a walk
        // played for framesPerAction ticks clears damage to 0.
        assertEquals(e.nearAttackPower, e.damage);
        e.setAction((byte) 6);
        e.advanceFrame();
        assertEquals(e.farAttackPower, e.damage);
        e.setAction((byte) 1);
        for (int i = 0; i < e.framesPerAction; i++) {
            e.advanceFrame();
        }
        assertEquals(0, e.damage);
        Hero boss = enemy(7);
        boss.setAction((byte) 6);
        boss.advanceFrame();
        // Type 7 shows attack 6 at one frame per tick, frame 0 after the first tick and frame 1
        // after the second, although its framesPerAction is 5.
        assertEquals(0, boss.frameCursor);
        boss.advanceFrame();
        assertEquals(boss.frames[6][1], boss.currentFrame);
    }
}
