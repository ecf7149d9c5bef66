/**
 ****************************************************************************************
 *                                 Class LevelData                                      *
 ****************************************************************************************
 * Per-character, per-stage and per-sub-level tables. Character type 0 is the player
 * (Enemy), 1 to 8 are the enemy types (Hero). Every caller makes a new instance, and
 * loadSubLevel shifts a sub-level's platform x values in place, so nothing here is static.
 */
public class LevelData {

    /**
     * Frames each action shows, as frames of sheet row sheetRows[type]. The player has the
     * actions 0 to 18 (0 idle, 1 to 4 walk, 5 and 9 punches, 6 and 10 kicks, 7 hit, 8 down,
     * 11 and 12 grab hits, 13 hold, 14 grab strike, 15 throw, 16 tornado kick, 17 jump, 18 jump
     * attack); an enemy the actions 0 to 10 (0 idle, 1 to 4 walk, 5 and 6 attacks, 7 flinch,
     * 8 held, 9 dying, 10 knocked back).
     */
    byte[][][] actionFrames = {
        {
            {0}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {8, 0}, {15, 0}, {13}, {17}, {8, 9, 0},
            {2, 15, 0}, {11, 12}, {12, 11}, {10}, {11, 12, 10}, {10, 14, 15, 3},
            {3, 4, 5, 6, 7, 4, 5, 6, 7, 4, 5, 6, 7, 3}, {3, 14, 14, 14, 14, 14, 14, 14, 3},
            {14, 15, 15, 15, 15, 15, 14, 3}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2}, {2}, {3, 3}, {3}, {4},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2}, {5}, {3, 3}, {3}, {6},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2}, {2}, {3, 3}, {3}, {4},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 4}, {1, 4}, {1, 4}, {1, 4}, {2}, {5}, {3, 3}, {3}, {5},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {3}, {4}, {5, 5}, {5}, {6},
            {5, 5, 5, 5, 5, 5, 5, 5, 0}
        }, {
            {0}, {1, 4}, {1, 4}, {1, 4}, {1, 4}, {2}, {3}, {3, 3}, {3}, {5},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2}, {4, 5, 4}, {3, 3}, {3}, {6},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }, {
            {0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {2}, {2}, {3, 3}, {3}, {4},
            {3, 3, 3, 3, 3, 3, 3, 3, 0}
        }
    };
    // Per character type: 0 is the player, 1 to 8 the enemy types.
    int[] sheetRows = {0, 3, 2, 3, 1, 4, 1, 5, 3};
    int[] stepCounts = {100, 20, 30, 30, 20, 25, 25, 200, 10};
    int[] jumpTimes = {0, 3, 4, 4, 3, 3, 3, 4, 2};
    int[] attackPowers = {0, 4, 4, 4, 4, 0, 0, 3, 2};
    // Enemy AI distances: actionSpeeds is how near the player must be before a new plan is
    // drawn, extraHeights the reach inside which attack 5 is used, pauseTimes the gap-edge margin.
    int[] actionSpeeds = {0, 150, 150, 150, 150, 170, 170, 200, 150};
    int[] extraHeights = {0, 16, 18, 22, 16, 16, 16, 20, 16};
    int[] pauseTimes = {0, 4, 4, 4, 4, 4, 4, 4, 4};
    int[] moveSpeeds = {6, 7, 6, 7, 8, 7, 8, 7, 6};
    int[] hitboxSizes = {0, 28, 40, 50, 28, 90, 90, 40, 28};
    byte[] framesPerAction = {2, 5, 5, 5, 5, 5, 5, 5, 5};
    int[] maxHealth = {100, 20, 30, 30, 20, 25, 25, 200, 10};
    byte[] enemyTypes = {0, 3, 2, 3, 1, 4, 1, 5, 3};

    // Per stage 0 to 4.
    String[] titles = {"Training", "Stage 1 Harbour", "Stage 2 Market", "Stage 3 Dojo", "Stage 4 Base Camp"};
    int[] subLevelCounts = {1, 3, 3, 5, 3};
    int[] pendingCounts = {0, 0, 0, 0, 0};
    byte[][] punchCombos = {{5}, {5, 9}, {5, 9}, {5, 9}, {5, 9}};
    byte[][] kickCombos = {{6}, {6, 10}, {6, 10}, {6, 10}, {6, 10}};
    byte[][] grabPunchCombos = {{11}, {11, 11, 14}, {11, 11, 14}, {11, 11, 14}, {11, 11, 14}};
    byte[][] grabKickCombos = {{12}, {12, 12, 14}, {12, 12, 14}, {12, 12, 14}, {12, 12, 14}};

    // Per sub-level [stage][sub-level].
    int[][] leftBounds = {{0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0}};
    int[][] rightBounds = {{400}, {500, 400, 300}, {500, 300, 400}, {500, 300, 400, 300, 300}, {500, 300, 300}};
    int[][] goalTypes = {{7}, {0, 4, 2}, {1, 6, 5}, {0, 6, 0, 3, 2}, {0, 6, 2}};
    int[][][] platforms = {
        {{150}}, {{}, {150}, {}}, {{}, {}, {100}}, {{200}, {}, {180}, {}, {}}, {{250}, {}, {}}
    };
    byte[][] backgroundTypes = {{0}, {0, 2, 0}, {0, 1, 2}, {2, 1, 0, 2, 0}, {0, 1, 0}};
    byte[][] layoutTypes = {{1}, {0, 2, 0}, {0, 0, 2}, {2, 0, 1, 2, 0}, {2, 1, 0}};
    byte[][][] spawnTypes = {
        {{8}},
        {{1, 1, 4}, {1}, {2, 1}},
        {{1, 4, 3}, {3, 4}, {4}},
        {{5, 1, 2}, {3, 5, 1, 5}, {6, 5}, {6, 5, 1, 4}, {6, 3, 5}},
        {{2, 3, 5, 6}, {4, 6}, {7, 2, 3}}
    };
    int[][][] spawnOffsets = {
        {{320}},
        {{250, 350, 450}, {300}, {220, 260}},
        {{60, 150, 250}, {80, 150}, {50}},
        {{350, 420, 470}, {0, 0, 0, 0}, {300, 350}, {0, 0, 0, 0}, {220, 120, 260}},
        {{200, 350, 400, 470}, {150, 250}, {220, 120, 260}}
    };

    // Per layout 0 to 2: the top and bottom lane y.
    int[] topLimits = {90, 104, 90};
    int[] bottomLimits = {186, 146, 186};
}
