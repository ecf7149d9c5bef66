/*
 * Builds one stage at a time through the Phone harness and drives its screen methods directly, one
 * rule per test. The helpers set the shared fields s and p, place an enemy, step the player one
 * frame and run the collision pass. Most tests therefore place, act, collide and then assert
 * health, action and AI state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a stage that play rests on: hits, grabs, blows, goals, gaps, deaths, advance, saving. */
public class StageRulesTest {

    /**
     * stage() rebuilds both fields before each test, and p is the stage's own player, so changes
     * to p reach the screen.
     */
    GameScreen s;
    Enemy p;

    void stage(int number) {
        s = Phone.newStage(number);
        p = s.player;
    }

    /**
     * Moves both y and drawY, so the enemy sits on the player's lane dx pixels ahead.
     */
    Hero near(int index, int dx) {
        Hero e = s.enemies[index];
        e.x = p.x + dx;
        e.y = p.y;
        e.drawY = e.y;
        return e;
    }

    /**
     * Hitboxes are refreshed from the new positions before collisions are tested, as in a frame of
     * play.
     */
    void collide() {
        Phone.call(s, "updateHitboxPositions");
        s.updateHitboxes();
        Phone.call(s, "checkCollisions");
    }

    /**
     * Sets the player's action and steps one frame.
     */
    void act(int action) {
        p.setAction((byte) action);
        p.advanceFrame();
    }

    @Test
    public void playerBlowLandsOnItsLaneAndFlinchesOrKnocksBack() {
        stage(1);
        Hero e = near(0, 14);
        // Action 5 from 14 pixels takes the enemy from 20 to 15 health and gives it action 7 and
        // AI state 9, with the bar shown for 5 ticks.
        act(5);
        collide();
        assertEquals(15, e.health);
        assertEquals(7, e.lastAction);
        assertEquals(5, e.healthBarTicks);
        assertEquals(9, e.aiState);
        // Action 6 deals 7 more (15 to 8), knocks the enemy down with action 10 and turns it to
        // direction 0.
        act(6);
        collide();
        assertEquals(8, e.health);
        assertEquals(10, e.lastAction);
        assertEquals(0, e.direction);
        // Four pixels off the lane the blow misses, so health stays at 8.
        e.y = p.y + 4;
        act(5);
        collide();
        assertEquals(8, e.health);
        e.y = p.y;
        // An enemy already in action 10 takes no further hit.
        e.setAction((byte) 10);
        act(5);
        collide();
        assertEquals(8, e.health);
    }

    @Test
    public void walkingIntoAnEnemyGrabsItAndHeldHitsReleaseIt() {
        stage(1);
        // At 3 pixels off the lane there is no grab. On the lane the player queues 13, the enemy
        // takes action 8 and is snapped 18 pixels ahead.
        Hero e = near(0, 3);
        e.y = p.y + 3;
        collide();
        assertFalse(p.queuedAction == 13);
        e.y = p.y;
        collide();
        assertEquals(13, p.queuedAction);
        assertEquals(8, e.lastAction);
        assertEquals(p.x + 18, e.x);
        e.setAction((byte) 8);
        // Action 14 on a held enemy deals 8 (20 to 12), knocks it down and resets heldIndex to -1.
        act(14);
        collide();
        assertEquals(20 - 8, e.health);
        assertEquals(10, e.lastAction);
        assertEquals(-1, s.heldIndex);
        e.setAction((byte) 8);
        // With comboTimer set, action 13 sends the held enemy to AI state 8 and clears the
        // player's queue.
        act(13);
        s.comboTimer = 60;
        collide();
        assertEquals(8, e.aiState);
        assertEquals(0, p.queuedAction);
        e.setAction((byte) 8);
        // Action 0 against a held enemy in state 6 also yields state 8.
        e.aiState = 6;
        act(0);
        collide();
        assertEquals(8, e.aiState);
    }

    @Test
    public void heldKeysPickCombosAndTheSpecialsOpenByStage() {
        stage(2);
        s.inputReady = true;
        // Key 5 picks from actionPool by actionCounts: the first entry at count 0, the second once
        // the count is 1.
        s.currentAction = 5;
        s.updatePlayerInput();
        assertEquals(s.actionPool[0], p.queuedAction);
        s.actionCounts[5] = 1;
        s.updatePlayerInput();
        assertEquals(s.actionPool[1], p.queuedAction);
        // A nonzero cooldowns entry for 9 makes 9 the queued action instead.
        s.cooldowns[9] = 5;
        s.updatePlayerInput();
        assertEquals(9, p.queuedAction);
        // Key 3 gives 16 on stage 2 but 6 on stage 1, and key 5 on stage 3 gives 18, so the
        // specials depend on the stage number.
        s.currentAction = 3;
        s.updatePlayerInput();
        assertEquals(16, p.queuedAction);
        s.stage = 1;
        s.updatePlayerInput();
        assertEquals(6, p.queuedAction);
        s.stage = 3;
        s.currentAction = 5;
        s.updatePlayerInput();
        assertEquals(18, p.queuedAction);
    }

    @Test
    public void heldEnemyTakesKneesAndIsThrownFromStageFour() {
        stage(3);
        Hero e = near(0, 18);
        e.setAction((byte) 8);
        // While holding (heldIndex 0, player in 13), key 1 keeps 13 on stage 3 and queues 15 on
        // stage 4.
        s.heldIndex = 0;
        p.currentAction = 13;
        s.inputReady = true;
        s.currentAction = 1;
        s.updatePlayerInput();
        assertEquals(13, p.queuedAction);
        s.stage = 4;
        s.updatePlayerInput();
        assertEquals(15, p.queuedAction);
        // After action 11 and two more frames the held enemy's drawY sits 2 from its y and its
        // health drops 2 (25 to 23).
        act(11);
        p.advanceFrame();
        p.advanceFrame();
        Phone.call(s, "updateHitboxPositions");
        Phone.call(s, "updateSprites");
        assertEquals(e.y + 2, e.drawY);
        assertEquals(25 - 2, e.health);
        // Action 15 plus four frames throws the enemy: 13 damage (23 to 10), knockdown and
        // release.
        act(15);
        for (int i = 0; i < 4; i++) {
            p.advanceFrame();
        }
        collide();
        assertEquals(23 - 13, e.health);
        assertEquals(10, e.lastAction);
        assertEquals(-1, s.heldIndex);
    }

    @Test
    public void enemyBlowAndProjectilesHitOnlyAGroundedHittablePlayer() {
        stage(1);
        Hero e = near(0, 20);
        e.direction = 0;
        e.setAction((byte) 5);
        e.advanceFrame();
        // With lastY 10 above y the player counts as airborne and the blow does nothing.
        p.lastY = p.y - 10;
        collide();
        assertEquals(100, p.hitPoints);
        p.lastY = p.y;
        // hittable set to false also blocks the hit.
        p.hittable = false;
        collide();
        assertEquals(100, p.hitPoints);
        p.hittable = true;
        collide();
        // A landed blow subtracts nearAttackPower, queues 7 and turns inputReady off.
        assertEquals(100 - e.nearAttackPower, p.hitPoints);
        assertEquals(7, p.queuedAction);
        assertFalse(s.inputReady);
        e.setAction((byte) 0);
        p.hitPoints = 100;
        // This projectile row misses while its entry 3 is off the player's y. Once it equals p.y
        // the player loses 6 (100 to 94).
        s.effectTable[0] = new int[] {2, 6, p.x + 5, p.y + 6, p.y - 10, 0, 15};
        collide();
        assertEquals(100, p.hitPoints);
        s.effectTable[0][3] = p.y;
        collide();
        assertEquals(94, p.hitPoints);
    }

    @Test
    public void typesFiveAndSixShootInsteadOfStriking() {
        stage(3);
        Hero e = s.enemies[0];
        // Stage 3's first enemy is type 5. Its action 6 fills projectile row 0 with 2, 6 and
        // direction 1, and attackStart stays at -1000.
        assertEquals(5, e.levelIndex);
        e.y = p.y;
        e.direction = 1;
        e.setAction((byte) 6);
        e.advanceFrame();
        s.updateHitboxes();
        assertEquals(-1000, e.attackStart);
        assertEquals(2, s.effectTable[0][0]);
        assertEquals(6, s.effectTable[0][1]);
        assertEquals(1, s.effectTable[0][5]);
        e.setAction((byte) 0);
        Hero six = s.enemies[1];
        // A type-6 enemy fills row 1 with 9 in entry 1.
        six.loadLevel(6);
        six.setAction((byte) 6);
        six.advanceFrame();
        s.updateHitboxes();
        assertEquals(9, s.effectTable[1][1]);
    }

    @Test
    public void enemiesNoticeThePlayerFromTheirDistanceAndPickTheirAttack() {
        stage(1);
        // At 300 pixels the enemy takes state 5. At 120 it takes state 1 or 2, and forty full
        // updates bring it within 100 pixels.
        Hero e = near(0, 300);
        Phone.call(s, "updateHitboxPositions");
        s.updateEnemyAI();
        assertEquals(5, e.aiState);
        e.x = p.x + 120;
        e.aiState = 0;
        Phone.call(s, "updateHitboxPositions");
        s.updateEnemyAI();
        assertTrue(e.aiState == 1 || e.aiState == 2);
        for (int i = 0; i < 40; i++) {
            s.updateGame();
        }
        assertTrue(e.x < p.x + 100);
        // In state 3 an enemy 8 pixels away picks action 5, and one 24 pixels away picks action 6.
        e.aiState = 3;
        e.x = p.x + 8;
        Phone.call(s, "updateHitboxPositions");
        s.updateEnemyAI();
        assertEquals(5, e.lastAction);
        e.x = p.x + 24;
        Phone.call(s, "updateHitboxPositions");
        s.updateEnemyAI();
        assertEquals(6, e.lastAction);
    }

    @Test
    public void parkedEnemiesComeInPairsThroughTheDoorOrFromBothSides() {
        stage(3);
        // Sub-level 1 brings enemies in pairs: enemy 0 with y at leftLimit, enemy 1 at doorX, and
        // enemy 2 kept off at y -2000.
        s.subLevel = 1;
        s.levelPending = true;
        s.updateGame();
        Hero[] e = s.enemies;
        assertEquals(s.leftLimit, e[0].y);
        assertEquals(s.doorX, e[1].x);
        assertEquals(-2000, e[2].y);
        // Zeroing the first pair's timers lets updateTimers bring in the next pair, this time at
        // doorX + 4.
        e[0].timer = 0;
        e[1].timer = 0;
        s.updateTimers();
        assertEquals(s.leftLimit, e[2].y);
        assertEquals(s.doorX + 4, e[3].x);
        // Sub-level 3 needs two updates, and its pair enters from both sides, each enemy facing
        // inward.
        s.subLevel = 3;
        s.levelPending = true;
        s.updateGame();
        s.updateGame();
        e = s.enemies;
        assertTrue(e[0].x < s.leftBounds[3] && e[0].direction == 1);
        assertTrue(e[1].x > s.rightBounds[3] && e[1].direction == 0);
        assertEquals(-2000, e[2].y);
    }

    @Test
    public void eachGoalTypeHoldsOnlyWhenItsConditionIsMet() {
        stage(1);
        // Goal 0 fails while enemies remain. With every timer at -1 it holds only far enough right
        // (460 but not 100), and then sets hintTimer to -1.
        assertFalse(s.checkStageGoal(0));
        for (int i = 0; i < s.enemies.length; i++) {
            s.enemies[i].timer = -1;
        }
        p.x = 100;
        assertFalse(s.checkStageGoal(0));
        assertEquals(0, s.hintTimer);
        p.x = 460;
        assertTrue(s.checkStageGoal(0));
        assertEquals(-1, s.hintTimer);
        // Goal 1 holds at x 30, but not while introTimer is below 50.
        assertFalse(s.checkStageGoal(1));
        p.x = 30;
        assertTrue(s.checkStageGoal(1));
        p.introTimer = 49;
        assertFalse(s.checkStageGoal(1));
        p.introTimer = 50;
        assertFalse(s.checkStageGoal(2));
        assertFalse(s.checkStageGoal(3));
        // Goals 2 and 3 wait until no enemy is shown. Goals 4 and 5 test centerX at the right
        // (470) and at the left (30).
        for (int i = 0; i < s.enemies.length; i++) {
            s.enemies[i].shown = 0;
        }
        assertTrue(s.checkStageGoal(2));
        assertTrue(s.checkStageGoal(3));
        p.centerX = 470;
        assertTrue(s.checkStageGoal(4));
        assertFalse(s.checkStageGoal(5));
        p.centerX = 30;
        assertTrue(s.checkStageGoal(5));
        // Goal 6 needs centerX 110 near doorX 100 with tile width 1, y exactly at leftLimit and
        // action 3.
        s.doorX = 100;
        s.setTileWidth((byte) 1);
        p.centerX = 110;
        p.y = s.leftLimit;
        p.currentAction = 3;
        assertTrue(s.checkStageGoal(6));
        p.y = s.leftLimit + 3;
        assertFalse(s.checkStageGoal(6));
        // Goal 7 fails with currentAction 6 but moves tutorialStep to 1.
        s.currentAction = 6;
        assertFalse(s.checkStageGoal(7));
        assertEquals(1, s.tutorialStep);
    }

    @Test
    public void gapEdgesPushWalkersBackAndCatchThoseInside() {
        stage(0);
        // Platform 0's edge at the player's y works out to 150 + 50 - 116 + 101 = 185.
        int edge = s.computeSlope(p.y, s.platforms[0], s.heightScaleA, s.heightScaleB);
        assertEquals(150 + 50 - 116 + 101, edge);
        // Twenty pixels short of the edge, an airborne player is left alone, while a grounded one
        // is pushed back 3 to edge - 23.
        p.x = edge - 20;
        p.lastY = p.y - 10;
        Phone.call(s, "updateHitboxPositions");
        s.resolvePlatformCollisions();
        assertEquals(edge - 20, p.x);
        p.lastY = p.y;
        s.resolvePlatformCollisions();
        assertEquals(edge - 23, p.x);
        // After the fall below, the player reappears at this x of 100.
        p.x = 100;
        Phone.call(s, "checkPlatformHits");
        p.x = edge + 4;
        Phone.call(s, "updateHitboxPositions");
        // Inside the gap, 19 checks count introTimer down to 31 without moving the player. The
        // 20th costs 20 hit points, puts the player back at 100 and resets introTimer to 50.
        for (int i = 0; i < 19; i++) {
            Phone.call(s, "checkPlatformHits");
        }
        assertEquals(31, p.introTimer);
        assertEquals(edge + 4, p.x);
        Phone.call(s, "checkPlatformHits");
        assertEquals(80, p.hitPoints);
        assertEquals(100, p.x);
        assertEquals(50, p.introTimer);
        Hero e = near(0, 0);
        // An enemy in the gap is left with health below -9000.
        e.x = edge + 4;
        Phone.call(s, "updateHitboxPositions");
        Phone.call(s, "checkPlatformHits");
        assertTrue(e.health < -9000);
        e.health = 10;
        // At edge - 14 the enemy is pushed out to edge minus its row's baseOffsetHigh, its margin
        // and 5.
        e.x = edge - 14;
        Phone.call(s, "updateHitboxPositions");
        s.resolvePlatformCollisions();
        assertEquals(edge - s.baseOffsetHigh[e.sheetRow] - e.margin - 5, e.x);
    }

    @Test
    public void deadEnemiesBlinkOutAndALostLifeDropsThePlayerBackIn() {
        stage(1);
        Hero e = near(0, 40);
        // An enemy at 0 health takes action 9, then blinks: shown is 1, then 0 two calls later.
        e.health = 0;
        Phone.call(s, "processDeaths");
        assertEquals(9, e.lastAction);
        Phone.call(s, "processDeaths");
        assertEquals(1, e.shown);
        Phone.call(s, "processDeaths");
        Phone.call(s, "processDeaths");
        assertEquals(0, e.shown);
        // After 12 calls the dead enemy is parked at y -1000, and the player, at 0 hit points, is
        // hidden with introTimer 38.
        p.hitPoints = 0;
        for (int i = 0; i < 12; i++) {
            Phone.call(s, "processDeaths");
        }
        assertEquals(-1000, e.y);
        Hero other = near(1, 40);
        assertEquals(50 - 12, p.introTimer);
        assertEquals(0, p.shown);
        // Another 38 calls bring the player back with introTimer 50, shown, 100 hit points and one
        // life fewer, and knock down the nearby enemy.
        for (int i = 0; i < 38; i++) {
            Phone.call(s, "processDeaths");
        }
        assertEquals(50, p.introTimer);
        assertEquals(1, p.shown);
        assertEquals(100, p.hitPoints);
        assertEquals(2, s.lives);
        assertEquals(10, other.lastAction);
        // updateTimers then puts lastY 28 above y.
        s.updateTimers();
        assertEquals(p.y - 28, p.lastY);
        // Losing the last life sets levelOver.
        s.lives = 1;
        p.hitPoints = 0;
        for (int i = 0; i < 50; i++) {
            Phone.call(s, "processDeaths");
        }
        assertTrue(s.levelOver);
        // On stage 0 processDeaths raises a player at 1 hit point back to 100.
        stage(0);
        p.hitPoints = 1;
        Phone.call(s, "processDeaths");
        assertEquals(100, p.hitPoints);
    }

    @Test
    public void curtainCountsOnlyWhileTheLastGoalHolds() {
        stage(1);
        // With every enemy dead on sub-level 2, levelEndTimer counts up without changing the
        // sub-level. An enemy that is shown and alive again freezes the count.
        s.subLevel = 2;
        s.levelPending = true;
        s.updateGame();
        Phone.killAll(s);
        for (int i = 0; i < 20; i++) {
            s.updateGame();
        }
        int counted = s.levelEndTimer;
        assertTrue(counted > 0);
        assertEquals(2, s.subLevel);
        s.enemies[0].shown = 1;
        s.enemies[0].timer = 20;
        s.enemies[0].health = 5;
        s.updateGame();
        s.updateGame();
        assertEquals(counted, s.levelEndTimer);
    }

    @Test(timeout = 20000)
    public void aSheetThatCannotBeReadGivesUpAfterItsTries() {
        // Both loaders return null for a sheet that cannot be read, and the timeout bounds the
        // time their retries take.
        stage(1);
        assertEquals(null, s.loadImages("/missing.png", 7, (byte) 1)[0]);
        assertEquals(null, s.loadImage("/missing.png", 7, 2, (byte) 1));
    }

    @Test
    public void savedLevelIsCappedAtTheLastRow() {
        // Saving 4 reads back as 3, the last row, while 2 reads back unchanged.
        GameCanvas canvas = Phone.start();
        canvas.saveLevel((byte) 4);
        assertEquals(3, canvas.loadSavedLevel());
        canvas.saveLevel((byte) 2);
        assertEquals(2, canvas.loadSavedLevel());
    }
}
