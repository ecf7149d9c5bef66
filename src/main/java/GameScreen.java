/*
 * Runs one level screen of a lane-based fighting game. It loads stage and sub-level tables from
 * LevelData, creates a Hero for each enemy slot, and turns the key held in currentAction into
 * actions for the player. It then steps each enemy's AI state machine, resolves attacks, grabs,
 * projectiles and gaps, and paints backdrop, sprites and HUD. updateGame runs its steps in a fixed
 * order once per tick, while render draws from renderList, a snapshot of each body's frame and
 * position that sortRenderList orders by lane. The steps share state through fields such as
 * heldIndex, hintTimer, effectTable, scrollX and the bounds of the current subLevel, and images
 * are cut from packed resources by the byte-size tables in loadImages.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    
    /**
     * Holds a LevelData only while loadStageData or loadSubLevel copies references out of it; both
     * set it back to null afterwards.
     */
    LevelData levelData;
    Graphics graphics;
    /**
     * Wraps the same graphics object, so sprites drawn mirrored through it land on the same
     * surface and clip as the plain drawing.
     */
    DirectGraphics directGraphics;
    Graphics backGraphics;
    /**
     * The player body. Its introTimer at 50 marks normal play; lower values mark the death
     * countdown in processDeaths or a fall in checkPlatformHits, and keys and enemy hits wait
     * until it is back at 50.
     */
    Enemy player;
    /**
     * Per key digit 0 to 11, the number of ticks that key has been held, counted up by
     * updateTimers; updatePlayerInput takes it modulo a combo pool's length to pick the next
     * attack.
     */
    public int[] actionCounts;
    /**
     * Per key digit, lowered by one by updateTimers on each tick that key is not held, never below
     * 0. Index 9 at 5 or more lets key 5 queue action 18 from stage 3 and key 3 queue action 16
     * from stage 2.
     */
    public int[] cooldowns;
    /**
     * The keypad digit being held, or -1 for none. The digits follow hintMessages: 6 right, 4
     * left, 2 up, 8 down, 5 punch, 3 kick, 1 jump.
     */
    public int currentAction;
    private int screenWidth;
    private int screenHeight;
    private final int startLives = 5;
    /**
     * True until initLevel has copied the current stage's tables; advanceStage and reset raise it
     * again for the next stage.
     */
    public boolean loading = true;
    /**
     * True until spawnEnemies has built the current sub-level. While it is set, render shows only
     * the loading screen and never reads renderList or enemies.
     */
    public boolean levelPending = true;
    /**
     * Set by processDeaths once lives reach 0.
     */
    public boolean levelOver = false;
    public boolean paused = false;
    /**
     * Set by advanceSubLevel when the stage count reaches 5.
     */
    public boolean allClear = false;
    public boolean needsRightSpawn = false;
    /**
     * 0 lets updateEnemies step only enemies within screenWidth + 10 px of the player and with y
     * of 0 or more; 1 steps every enemy, parked ones included.
     */
    public byte updateMode = 0;
    public int levelTick;
    /**
     * Cleared when the player is hit. The next updatePlayerInput reads no key and only sets it
     * again, so one tick of input is dropped after each hit.
     */
    public boolean inputReady;
    public final byte standCode = 0;
    public final byte walkCode = 1;
    /**
     * The action value queued to put the player back to action 0 after a jump steer or a release.
     */
    public final byte idleCode = 0;
    public final byte jumpCode = 1;
    public final byte kickCode = 2;
    public final byte punchCode = 3;
    public final byte hitCode = 4;
    public final byte fallCode = 5;
    public final byte guardCode = 6;
    public final byte deadCode = 7;
    public final byte spinCode = 8;
    public final byte grabCode = 9;
    public final byte attackCode = 10;
    public final byte throwCode = 11;
    public final byte specialCode = 12;
    public final byte startCode = 0;
    public final byte endCode = 1;
    Image[] backgroundLayers;
    Image[] groundTiles;
    Image[][] backdropSprites;
    Image[][] terrainSprites;
    Image[][] characterSprites;
    Image[] extraImages;
    Image[] effectImages;
    /**
     * Hint images: [0] and [1] alternate as the blinking exit arrow, and [2] blinks over the door.
     */
    Image[] flashFrames;
    Image cloudImage;
    Image shadowImage;
    Image[] pickupImages;
    /**
     * Hit icons; drawSprites shows statusIcons[iconTicks - 1].
     */
    Image[] statusIcons;
    /**
     * Overlays drawn on enemy types 2 and 3 in drawSprites; [4] is the image of kind 2 effects.
     */
    Image[] itemImages;
    /**
     * [0] is the shadow under every body; [1] is the shadow under kind 1 effects.
     */
    Image[] shadowImages;
    /**
     * Drawn for kind 1 effects, mirrored when the effect moves left.
     */
    Image exitImage;
    /**
     * One Hero per spawn slot of the current sub-level, in spawn order; set to null between
     * sub-levels and rebuilt by spawnEnemies.
     */
    Hero[] enemies;
    Hero boss;
    /**
     * One 13-column row per enemy plus a final row for the player, filled by syncRenderState: 0
     * type, 1 sheet row, 2 frame, 3 facing, 4 x, 5 centre x, 6 draw y, 7 lane y, 8 health bar
     * ticks, 9 shown, 10 icon mode, 11 icon ticks, 12 frame cursor. sortRenderList reorders the
     * rows, so the player's row need not be last when drawn.
     */
    int[][] renderList;
    /**
     * Ten effect slots of 7 ints: 0 kind (0 or less is free, 1 and 2 are drawn), 1 damage, 2 world
     * x, 3 lane y, 4 draw y, 5 direction (0 moves left, 1 right), 6 px moved per tick.
     * checkCollisions tests only the first 5 slots against the player.
     */
    int[][] effectTable;
    int[] spareInts;
    int[][] reserved;
    byte[] baseOffsetLow = {
        18, 5, 7, 5, 7, 7, 3
    };
    /**
     * Indexed by sheet row (sheetRow). Used for an enemy's attack span when facing
     * left and to place a body beside a platform gap.
     */
    byte[] baseOffsetHigh = {
        23, 21, 23, 13, 16, 14, 45
    };
    /**
     * Indexed by levelIndex - 1 and a random column 0 to 9; each entry is the AI state an enemy
     * takes when leaving state 0. Row 0 gives state 1 four times in ten, state 2 four times and
     * state 4 twice.
     */
    byte[][] behaviorTable = {
        {
            1, 1, 1, 1, 2, 2, 2, 2, 4, 4
        }, {
            1, 1, 1, 2, 2, 2, 4, 4, 4, 4
        }, {
            1, 1, 1, 1, 1, 2, 2, 2, 2, 2
        }, {
            1, 1, 1, 1, 2, 2, 2, 2, 4, 4
        }, {
            1, 1, 1, 1, 2, 2, 2, 2, 4, 4
        }, {
            1, 1, 1, 2, 4, 2, 2, 2, 2, 2
        }, {
            1, 1, 1, 1, 1, 2, 2, 2, 2, 2
        }, {
            1, 1, 2, 2, 2, 2, 2, 2, 2, 2
        }
    };
    /**
     * A world x plus scrollX gives its screen x. updateCamera keeps scrollX at or below
     * -leftBounds[subLevel], so the view never shows anything left of the sub-level.
     */
    int scrollX;
    int spawnRange;
    int lastX;
    int pad;
    int[] rowScratch;
    /**
     * Stage index from 0; moveNames, the combo pools and the LevelData tables are indexed by it.
     */
    public int stage;
    /**
     * Index into the per-sub-level arrays of the current stage, such as leftBounds, rightBounds
     * and subLevelTypes.
     */
    public int subLevel = 0;
    /**
     * The HUD shows lives - 1; processDeaths spends one per respawn and ends the level when it
     * reaches 0.
     */
    int lives = 3;
    int difficulty = 1;
    /**
     * Set to 8 on respawn. Each tick updateTimers lowers it and lifts player.lastY, the player's
     * draw y, 4 px per remaining step above the lane, so the player drops in from 28 px up.
     */
    byte shakeTimer = 0;
    int score;
    /**
     * Screen intro countdown read by render: above 32 shows the title screen, from 32 down to 1
     * opens the curtain.
     */
    int introTimer = 40;
    /**
     * Counts the ticks of the stage end in advanceStage; above 35 all movement is frozen and above
     * 38 the closing curtain is drawn.
     */
    int levelEndTimer = 0;
    int elapsed;
    int combo = 0;
    /**
     * -1 hides the HUD hint; otherwise it counts ticks while a goal waits, and its value divided
     * by 4 picks the blinking frame.
     */
    int hintTimer = -1;
    /**
     * Ticks since the stage was loaded; drives the animated backdrop and the side effects.
     */
    int timer;
    /**
     * Index in enemies of the enemy the player is holding (action 8), or -1.
     */
    int heldIndex = -1;
    /**
     * Ticks the current hold has lasted; checkCollisions forces a release at 60.
     */
    int comboTimer = 0;
    /**
     * Repeat spacing of the scenery layer, set by setLayoutByType.
     */
    int layerSpacing;
    /**
     * Repeat spacing of the ground tiles, set by setTileWidth.
     */
    int tileSpacing;
    String levelTitle;
    String hintText;
    /**
     * Background type of the sub-level; picks drawBackground's branch and setTileWidth's spacing.
     */
    byte spawnMode;
    /**
     * Layout type of the sub-level; picks the lane limits, the gap shape in setLayoutByType and
     * drawScenery's branch.
     */
    byte spawnVariant;
    /**
     * heightScaleA, heightScaleB, platformOffset and platformBias feed computeSlope to place each
     * gap's edges on a given lane.
     */
    int heightScaleA;
    int heightScaleB;
    int platformOffset;
    int platformBias;
    /**
     * Maps a spawn type to the characterSprites row that must be loaded for it.
     */
    byte[] enemyTypes;
    byte[] spawnTypes;
    /**
     * Per spawn slot, the x offset from the sub-level's left bound; 0 or less parks the enemy off
     * the field.
     */
    int[] spawnFacing;
    /**
     * Number of sub-levels in the stage.
     */
    int stageCount;
    /**
     * Per sub-level, the world x limits of the playing field, read together with leftBounds.
     */
    int[] rightBounds;
    int[] leftBounds;
    /**
     * Smallest lane y, the top lane, of the layout; bodies are clamped to the range leftLimit to
     * rightLimit.
     */
    int leftLimit;
    /**
     * Largest lane y, the bottom lane, of the layout.
     */
    int rightLimit;
    /**
     * World x of each gap in the sub-level; an empty array turns the gap checks off.
     */
    int[] platforms;
    int[][] levelLayout;
    /**
     * Goal type per sub-level, read by checkStageGoal, the HUD hint and the door setup in
     * spawnEnemies.
     */
    int[] subLevelTypes;
    int pendingCount;
    /**
     * Max health per body type, indexed by the player's typeIndex and each enemy's levelIndex;
     * also the divisor of the HUD bars.
     */
    int[] maxHealth;
    byte[] enemyStates;
    /**
     * World x of the door used by goal type 6 and background type 1; doorWidth is the width of its
     * entry zone.
     */
    int doorX;
    int doorWidth;
    /**
     * Closed until the field is cleared in goal 6 or placeEnemies brings enemies through it;
     * spawnEnemies closes it again for a door sub-level.
     */
    boolean doorOpen = false;
    /**
     * Per [sheetRow][currentFrame], the drawn width of a frame: drawSprites spans a sprite this
     * wide, attack spans reach out from it, and the edge checks use it to tell when a sprite has
     * left the field.
     */
    byte[][] hitboxHeights = {
        {
            23, 21, 30, 27, 35, 26, 25, 24, 31, 25, 24, 37, 37, 16, 32, 32, 25, 38
        }, {
            19, 21, 33, 24, 19, 34
        }, {
            37, 34, 38, 29, 38, 39, 42, 39
        }, {
            23, 28, 36, 31, 38, 25
        }, {
            28, 33, 33, 36, 35, 30, 34, 28
        }, {
            15, 31, 43, 28, 47, 43, 47, 25
        }
    };
    byte[][] hitboxOffsetsA = {
        {
            38, 38, 38, 30, 37, 38, 38, 38, 38, 38, 38, 38, 38, 34, 27, 29, 38, 11
        }, {
            34, 34, 30, 32, 34, 13
        }, {
            42, 43, 30, 42, 34, 42, 24, 42
        }, {
            38, 38, 38, 36, 16, 38
        }, {
            36, 32, 34, 33, 27, 30, 17, 36
        }, {
            47, 47, 46, 47, 47, 46, 23, 39
        }
    };
    /**
     * Per [sheetRow][currentFrame], the inset of the body's left side; subtracted from x when
     * drawing facing right, and from hitboxRanges to get the body width.
     */
    byte[][] hitboxOffsetsB = {
        {
            6, 6, 0, 4, 16, 1, 0, 0, 0, 0, 0, 14, 11, 1, 24, 0, 5, 0
        }, {
            0, 2, 3, 0, 1, 34
        }, {
            3, 8, 10, 4, 5, 6, 42, 4
        }, {
            2, 0, 1, 0, 38, 0
        }, {
            0, 8, 2, 3, 5, 0, 34, 0
        }, {
            2, 3, 4, 6, 18, 4, 47, 3
        }
    };
    /**
     * Per [sheetRow][currentFrame], the body's right end measured from x; the body width is this
     * minus hitboxOffsetsB, so row 0 frame 0 gives 18 - 6 = 12 px. Facing left, the sprite's right
     * side is drawn at x plus this value.
     */
    byte[][] hitboxRanges = {
        {
            18, 18, 20, 18, 25, 20, 24, 14, 26, 18, 20, 15, 17, 15, 30, 28, 18, 38
        }, {
            16, 12, 20, 16, 11, 34
        }, {
            24, 24, 26, 16, 22, 26, 42, 27
        }, {
            15, 16, 22, 20, 38, 12
        }, {
            19, 18, 22, 26, 24, 19, 34, 19
        }, {
            9, 16, 27, 13, 20, 27, 47, 17
        }
    };
    /**
     * Player actions cycled while key 5 is held; the three alt pools serve key 3, key 5 while
     * holding and key 3 while holding. All four are copied per stage by loadStageData.
     */
    byte[] actionPool;
    byte[] altActionPool;
    byte[] altActionPool2;
    byte[] altActionPool3;
    /**
     * Text for tutorialStep 0 to 7, with [8] added as a second line at step 7.
     */
    String[] hintMessages = {
        "Press 6 to move right", "Press 4 to move left", "Press 2 to move up", "Press 8 to move down", "Press 5 to Punch", "Press 3 to Kick", "Press 1 to Jump", "Jump and move right", "to cross the river", ""
    };
    /**
     * Progress through goal type 7, from 0 to 9; each step is reached only after the one before.
     */
    byte tutorialStep;
    /**
     * Shown by stage index once the intro ends, for messageTimer ticks; the entries for stages 0
     * and 1 are empty.
     */
    String[] moveNames = {
        "", "", "Tornado Kick 9+3", "Jump and Attack 9+5", "Grasping enemies +1"
    };
    /**
     * Ticks left to show the move name, set to 10 by initLevel.
     */
    byte messageTimer;
    public Random random;

    /**
     * Sets up per-run state and loads the item, scenery and player sheets; enemy sheets wait until
     * spawnEnemies needs them. The screen starts in the loading state, so the first updateGame
     * loads stage 0.
     */
    public GameScreen(int screenWidth, int screenHeight, int spareA, int spareB, Graphics graphics)
    {
        random = new Random();
        System.gc();
        Thread.yield();
        actionCounts = new int[12];
        cooldowns = new int[12];
        player = new Enemy();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.graphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        spareInts = new int[3];
        effectTable = new int[10][7];
        // maxHealth must be filled before any sub-level heals the player or the HUD divides by it.
        loadLevelTables();
        // Must exist before loadCharacterImages, which tests each row for null to decide whether
        // to load.
        characterSprites = new Image[6][18];
        loadItemImages();
        loadSceneryImages();
        loadCharacterImages(0);
    }

    /**
     * Returns to stage 0 with 3 lives and a fresh player; the raised flags make the next
     * updateGame reload the stage. score is left as it was.
     */
    public void reset()
    {
        player.loadLevel(0);
        stage = 0;
        subLevel = 0;
        tutorialStep = 0;
        player.introTimer = 50;
        lives = 3;
        loading = true;
        levelPending = true;
        levelOver = false;
        paused = false;
        allClear = false;
    }

    /**
     * Paints one frame. The level itself is drawn only once loading and spawning are done, so
     * renderList and enemies are never read while null; the intro screen, curtains and move name
     * are layered on top.
     */
    void render()
    {
        // 0x21 anchors the text by its bottom centre.
        if(loading || levelPending)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            graphics.drawString("Loading...", screenWidth >> 1, screenHeight - 10, 0x21);
        }
        // While stage 0 loads the text is drawn again over the black screen cleared above.
        if(loading && stage == 0)
        {
            graphics.setColor(0xffffff);
            graphics.drawString("Loading...", screenWidth >> 1, screenHeight - 10, 0x21);
        } else
        if(!loading && !levelPending)
        {
            // The call order sets depth: backdrop, scenery layer, lane-sorted bodies, then the HUD
            // on top.
            drawBackground(spawnMode);
            drawScenery(spawnVariant);
            drawSprites();
            drawHud();
        }
        // introTimer starts at 40, so the title screen shows for 8 ticks before the curtain
        // begins.
        if(introTimer > 32)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawTitle(graphics);
            introTimer--;
        } else
        if(introTimer <= 32 && introTimer > 0)
        {
            // With offset 17 and progress 50 - introTimer, band k is introTimer - 13 - k px tall:
            // at introTimer 32 band 0 is 19 px and band 9 is 10 px, and every band is gone once
            // introTimer reaches 13.
            drawCurtain(screenWidth, screenHeight, 1, 17, 50 - introTimer);
            introTimer--;
        }
        // Band k is levelEndTimer - 49 - k px tall, so bands appear from 50 and grow until
        // advanceStage resets the timer at 70.
        if(levelEndTimer > 38)
            drawCurtain(screenWidth, screenHeight, 0, 39, levelEndTimer);
        // Shows the stage's move name in the screen centre after the intro.
        if(introTimer <= 0 && messageTimer > 0)
        {
            graphics.setColor(0xff, 0, 0);
            graphics.drawString(moveNames[stage], screenWidth >> 1, screenHeight >> 1, 0x41);
            messageTimer--;
        }
    }

    /**
     * One game tick, in an order the steps depend on: permissions are rebuilt before input so the
     * can* checks are fresh, the AI writes lastAction before updateEnemies applies it, attack
     * spans are set after animation and read by checkCollisions, and advanceSubLevel runs last
     * because it may set enemies and renderList to null.
     */
    void updateGame()
    {
        // Both act only when their flag is set; on a stage's first tick initLevel clears loading
        // and spawnEnemies then builds the sub-level in the same tick.
        initLevel();
        spawnEnemies();
        updateStageFlags();
        updatePlayerInput();
        updateEnemyAI();
        updateEnemies();
        sortRenderList();
        updateHitboxes();
        checkCollisions();
        processDeaths();
        updateTimers();
        advanceSubLevel();
    }

    /**
     * Turns the held key into player.queuedAction, which updateEnemies applies later in the same
     * tick.
     */
    void updatePlayerInput()
    {
        // Keys are skipped for one tick after a hit.
        if(inputReady)
        {
            // With no key the player drops back to action 0, unless a grab (13) is queued.
            if(currentAction == -1 && player.queuedAction != 13)
                player.queuedAction = 0;
            if(currentAction == 2)
            {
                // introTimer below 50 means the player is dying or falling, so moves wait.
                if(!player.hitTaken && player.canMoveUp && player.introTimer >= 50)
                    player.queuedAction = player.MOVE_UP;
            } else
            if(currentAction == 8)
            {
                if(!player.hitTaken && player.canMoveDown && player.introTimer >= 50)
                    player.queuedAction = 4;
            } else
            if(currentAction == 4)
            {
                if(!player.hitTaken && player.canMoveLeft && player.introTimer >= 50)
                {
                    // A grab (13) or jump (17) in progress is not replaced by walking.
                    if(player.currentAction != 13 && player.currentAction != 17)
                        player.queuedAction = player.MOVE_LEFT;
                    // The listed actions keep their facing, so pressing left during an attack or a
                    // hit does not turn the player.
                    if(player.currentAction != 8 && player.currentAction != 7 && player.currentAction != 5 && player.currentAction != 6 && player.currentAction != 9 && player.currentAction != 10 && player.currentAction != 14 && player.currentAction != 15 && player.currentAction != 16 && player.currentAction != 18)
                        player.facingSide = 0;
                    // Pressing left while airborne in a jump (draw y above the lane) steers it
                    // once: targetFlag 0 makes updateTimers move x 15 px left on each airborne
                    // tick, and a jump already steered right keeps flag 1.
                    if(player.currentAction == 17 && player.lastY < player.y && (player.targetFlag == 2 || player.targetFlag == 0))
                    {
                        player.targetFlag = 0;
                        player.queuedAction = idleCode;
                    }
                }
            } else
            if(currentAction == 6)
            {
                if(!player.hitTaken && player.canMoveRight && player.introTimer >= 50)
                {
                    if(player.currentAction != 13 && player.currentAction != 17)
                        player.queuedAction = player.MOVE_RIGHT;
                    if(player.currentAction != 8 && player.currentAction != 7 && player.currentAction != 5 && player.currentAction != 6 && player.currentAction != 9 && player.currentAction != 10 && player.currentAction != 14 && player.currentAction != 15 && player.currentAction != 16 && player.currentAction != 18)
                        player.facingSide = 1;
                    // Same steering to the right, with targetFlag 1.
                    if(player.currentAction == 17 && player.lastY < player.y && (player.targetFlag == 2 || player.targetFlag == 1))
                    {
                        player.targetFlag = 1;
                        player.queuedAction = idleCode;
                    }
                }
            } else
            if(currentAction == 5)
            {
                // Punch key: while holding or grabbing, the grab pool; otherwise the special 18 if
                // unlocked, or the normal pool. Example: with a pool of 3 actions and
                // actionCounts[5] at 7, entry 7 % 3 = 1 is queued.
                if(!player.hitTaken && player.introTimer >= 50)
                {
                    if(player.currentAction == 13 || player.currentAction == 11 || player.queuedAction == 13)
                    {
                        // Needs a held enemy and grab permission, which updateStageFlags grants
                        // afresh each tick.
                        if(heldIndex != -1 && player.canGrab)
                        {
                            player.queuedAction = altActionPool2[actionCounts[5] % altActionPool2.length];
                        } else
                        if(cooldowns[9] >= 5 && stage >= 3 && player.currentAction != 16 && player.currentAction != 18)
                            player.queuedAction = 18;
                        else
                            player.queuedAction = actionPool[actionCounts[5] % actionPool.length];
                    } else
                    if(cooldowns[9] >= 5 && stage >= 3 && player.currentAction != 16 && player.currentAction != 18)
                        player.queuedAction = 18;
                    else
                        player.queuedAction = actionPool[actionCounts[5] % actionPool.length];
                }
            } else
            if(currentAction == 1)
            {
                // Jumps (17) unless the player holds an enemy through a grab, in which case it
                // queues 15 from stage 4 or 13 before; during 15, 16 or 18 it queues idle instead
                // of a jump.
                if(player.currentAction != 13 && player.queuedAction != 13 || heldIndex == -1 || !player.canGrab || player.currentAction == 15 || player.queuedAction == 15)
                {
                    if(player.currentAction != 16 && player.currentAction != 18 && player.currentAction != 15)
                        player.queuedAction = 17;
                    else
                        player.queuedAction = idleCode;
                } else
                if(stage >= 4)
                    player.queuedAction = 15;
                else
                    player.queuedAction = 13;
            } else
            if(currentAction == 3 && !player.hitTaken && player.introTimer >= 50)
            {
                // Kick key, built like the punch key: 12 takes the place of 11, altActionPool3 and
                // altActionPool take the place of the punch pools, and the special 16 unlocks from
                // stage 2.
                if(player.currentAction == 13 || player.currentAction == 12 || player.queuedAction == 13)
                {
                    if(heldIndex != -1 && player.canGrab)
                    {
                        player.queuedAction = altActionPool3[actionCounts[3] % altActionPool3.length];
                    } else
                    if(cooldowns[9] >= 5 && stage >= 2 && player.currentAction != 16 && player.currentAction != 18)
                        player.queuedAction = 16;
                    else
                        player.queuedAction = altActionPool[actionCounts[3] % altActionPool.length];
                } else
                if(cooldowns[9] >= 5 && stage >= 2 && player.currentAction != 16 && player.currentAction != 18)
                    player.queuedAction = 16;
                else
                    player.queuedAction = altActionPool[actionCounts[3] % altActionPool.length];
            }
        } else
        {
            inputReady = true;
        }
    }

    /**
     * Applies each body's chosen action, the player's queuedAction and each enemy's lastAction,
     * then refreshes edges and resolves positions.
     */
    public void updateEnemies()
    {
        if(updateMode == 0)
        {
            player.requestAction(player.queuedAction);
            // Enemies far off screen or parked (y below 0) are not stepped.
            for(int i = 0; i < enemies.length; i++)
                if(distance(enemies[i].centerX, player.centerX) <= screenWidth + 10 && enemies[i].y >= 0)
                    enemies[i].requestAction(enemies[i].lastAction);

        } else
        if(updateMode == 1)
        {
            player.requestAction(player.queuedAction);
            for(int i = 0; i < enemies.length; i++)
                enemies[i].requestAction(enemies[i].lastAction);

        }
        // Edges must match the new frames before updateSprites clamps bodies and pushes them off
        // gap edges.
        updateHitboxPositions();
        updateSprites();
    }

    /**
     * Copies the stage tables and resets the per-stage timers, once per stage.
     */
    void initLevel()
    {
        if(loading)
        {
            loadStageData();
            scrollX = 0;
            spawnRange = 34;
            // Restarts the title screen and curtain in render.
            introTimer = 40;
            timer = 0;
            elapsed = 0;
            loading = false;
            messageTimer = 10;
            Thread.yield();
        }
    }

    /**
     * Builds the current sub-level once, after initLevel or advanceSubLevel has raised
     * levelPending.
     */
    void spawnEnemies()
    {
        if(loading || !levelPending)
            return;
        loadSubLevel();
        // Goal 6 places the door 40 px inside the left bound on stage 2, where the player enters
        // from the right, and 80 px inside the right bound otherwise.
        if(subLevelTypes[subLevel] == 6)
        {
            if(stage == 2)
                doorX = leftBounds[subLevel] + 40;
            else
                doorX = rightBounds[subLevel] - 80;
            doorOpen = false;
        }
        // Must run before drawing: these set the tile spacing, doorWidth and gap parameters for
        // the new types.
        setTileWidth(spawnMode);
        setLayoutByType(spawnVariant);
        // Starts 15 px inside the left bound on the top lane plus 12, a y on the 4 px lane grid.
        player.x = leftBounds[subLevel] + 15;
        player.shown = 1;
        player.y = leftLimit + 12;
        player.lastY = leftLimit + 12;
        player.facingSide = 1;
        // Each sub-level heals 50, capped at the player's maximum: with a maximum of 100 and 70 HP
        // the player gets 100.
        player.hitPoints += 50;
        if(player.hitPoints >= maxHealth[0])
            player.hitPoints = maxHealth[0];
        // Stage 2 starts at the right end facing left.
        if(stage == 2)
        {
            player.x = rightBounds[subLevel] - 25;
            player.facingSide = 0;
        }
        // Shows the left end first; updateCamera recentres on the player during the next update.
        scrollX = -leftBounds[subLevel];
        enemies = new Hero[spawnTypes.length];
        // One row per enemy plus one for the player.
        renderList = new int[enemies.length + 1][13];
        // Loads each needed sheet once; rows already filled are kept across sub-levels.
        for(int i = 0; i < enemies.length; i++)
        {
            if(characterSprites[enemyTypes[spawnTypes[i]]][0] == null)
                loadCharacterImages(enemyTypes[spawnTypes[i]]);
        }

        for(int i = 0; i < enemies.length; i++)
            enemies[i] = new Hero();

        for(int i = 0; i < enemies.length; i++)
        {
            enemies[i].loadLevel((int)spawnTypes[i]);
            // Offsets are measured from the left bound. An offset of 0 or less leaves the enemy
            // parked at y -2000 for placeEnemies; otherwise it gets a random lane on a 6 px grid
            // below the top, so limits 100 and 136 give (36 / 6) = 6 choices from 100 to 130.
            enemies[i].x = spawnFacing[i] + leftBounds[subLevel];
            if(enemies[i].x <= leftBounds[subLevel])
                enemies[i].y = -2000;
            else
                enemies[i].y = leftLimit + 6 * (Math.abs(random.nextInt()) % ((rightLimit - leftLimit) / 6));
        }

        // The spawn lists are no longer needed once each enemy holds its own position.
        spawnTypes = null;
        spawnFacing = null;
        // Fills renderList so the first render after spawning has data to draw.
        syncRenderState();
        elapsed = 0;
        levelPending = false;
        // Hides the hint until the new goal starts waiting.
        hintTimer = -1;
        // Sets edges and centres before the first AI and collision pass.
        updateHitboxPositions();
    }

    /**
     * Drives each enemy through a state machine held in aiState: 0 choose, 1 line up on the
     * player's lane then close in, 2 close in to closeRange, 3 attack, 4 random move, 5 wait, 6
     * held, 7 keep walking in the current direction, 8 step off the lane, 9 enter 8. Each state
     * writes lastAction, which updateEnemies applies; 1 is left, 2 right, 3 up, 4 down, and 5 and
     * 6 are attacks.
     */
    public void updateEnemyAI()
    {
        // player.laneY tracks the player's lane. It is updated only when y sits on the 4 px grid
        // from leftLimit, so with leftLimit 100 a y of 104 updates it and a y of 106 does not.
        if((player.y - leftLimit) % 4 == 0)
            player.laneY = player.y;
        // For each enemy the attack override comes first, then a fresh choice from state 0, then
        // one state's branch; a state chosen from 0 acts in the same tick.
        for(int i = 0; i < enemies.length; i++)
        {
            // Enemies close to the player on the same lane switch to attacking
            if(distance(enemies[i].centerX, player.centerX) <= enemies[i].closeRange && distance(enemies[i].y, player.laneY) <= 2 && enemies[i].aiState != 4 && enemies[i].aiState != 6 && enemies[i].aiState != 7 && enemies[i].aiState != 8 && enemies[i].aiState != 9 && enemies[i].currentAction != 8 && enemies[i].currentAction != 9)
                enemies[i].aiState = 3;
            // A fresh state is drawn only when the enemy is within sightRange of the player and on
            // the field; otherwise it waits (state 5).
            if(enemies[i].aiState == 0)
            {
                if(distance(enemies[i].centerX, player.centerX) <= enemies[i].sightRange && enemies[i].y >= leftLimit)
                {
                    // A value from 0 to 9 picks a column of the enemy's behaviorTable row.
                    int i1 = Math.abs(random.nextInt() % 10);
                    enemies[i].aiState = behaviorTable[enemies[i].levelIndex - 1][i1];
                } else
                {
                    enemies[i].aiState = 5;
                }
            }
            // State 1 fixes the lane first: 3 px or more off it moves up (3) or down (4), and only
            // within 2 px does it walk toward the player. Example: y 112 and laneY 104 differ by
            // 8, so it moves up.
            if(enemies[i].aiState == 1)
            {
                if(enemies[i].y - player.laneY >= 3 && enemies[i].canMoveUp)
                    enemies[i].lastAction = 3;
                // The else joins the walk branch to this down test only; after an up move the lane
                // is still 3 px or more off, so the walk is not tried.
                if(enemies[i].y - player.laneY <= -3 && enemies[i].canMoveDown)
                    enemies[i].lastAction = 4;
                else
                if(distance(enemies[i].y, player.laneY) <= 2)
                {
                    // When the centres are equal both branches run, and the walk right (2) is the
                    // one kept.
                    if(enemies[i].centerX >= player.centerX && enemies[i].canMoveLeft)
                    {
                        enemies[i].direction = 0;
                        enemies[i].lastAction = 1;
                        checkLeftBlock(i);
                    }
                    if(enemies[i].centerX <= player.centerX && enemies[i].canMoveRight)
                    {
                        enemies[i].direction = 1;
                        enemies[i].lastAction = 2;
                        checkRightBlock(i);
                    }
                }
            } else
            if(enemies[i].aiState == 2)
            {
                // State 2 walks until it is within closeRange of the player's centre, then lines
                // up on the player's lane.
                if(enemies[i].centerX >= player.centerX + enemies[i].closeRange && enemies[i].canMoveLeft)
                {
                    enemies[i].direction = 0;
                    enemies[i].lastAction = 1;
                    checkLeftBlock(i);
                }
                if(enemies[i].centerX <= player.centerX - enemies[i].closeRange && enemies[i].canMoveRight)
                {
                    enemies[i].direction = 1;
                    enemies[i].lastAction = 2;
                    checkRightBlock(i);
                }
                if(distance(player.centerX, enemies[i].centerX) <= enemies[i].closeRange && distance(enemies[i].y, player.laneY) >= 3)
                {
                    if(enemies[i].y - player.laneY >= 3 && enemies[i].canMoveUp)
                        enemies[i].lastAction = 3;
                    if(enemies[i].y - player.laneY <= -3 && enemies[i].canMoveDown)
                        enemies[i].lastAction = 4;
                }
            } else
            if(enemies[i].aiState == 3)
            {
                // Attack with the player at or left of the enemy. Facing is not changed while
                // attack 5 or 6 plays, and ticks drops here and again in the right branch when the
                // centres are equal.
                if(enemies[i].centerX >= player.centerX && enemies[i].canAttack)
                {
                    if(enemies[i].currentAction != 5 && enemies[i].currentAction != 6)
                        enemies[i].direction = 0;
                    // Between nearRange and closeRange the enemy uses attack 6; inside nearRange
                    // it uses attack 5.
                    if(distance(enemies[i].centerX, player.centerX) <= enemies[i].closeRange && distance(enemies[i].centerX, player.centerX) > enemies[i].nearRange)
                        enemies[i].lastAction = 6;
                    else
                    if(distance(enemies[i].centerX, player.centerX) <= enemies[i].nearRange)
                    {
                        enemies[i].lastAction = 5;
                        // Type 7 switches to attack 6 when nextInt is even.
                        if(enemies[i].levelIndex == 7 && random.nextInt() % 2 == 0)
                            enemies[i].lastAction = 6;
                    }
                    enemies[i].ticks--;
                    // Flags the enemy for re-entry if its frame has left the field.
                    checkLeftBlock(i);
                }
                if(enemies[i].centerX <= player.centerX && enemies[i].canAttack)
                {
                    if(enemies[i].currentAction != 5 && enemies[i].currentAction != 6)
                        enemies[i].direction = 1;
                    if(distance(enemies[i].centerX, player.centerX) <= enemies[i].closeRange && distance(enemies[i].centerX, player.centerX) > enemies[i].nearRange)
                        enemies[i].lastAction = 6;
                    else
                    if(distance(enemies[i].centerX, player.centerX) <= enemies[i].nearRange)
                    {
                        enemies[i].lastAction = 5;
                        if(enemies[i].levelIndex == 7 && random.nextInt() % 2 == 0)
                            enemies[i].lastAction = 6;
                    }
                    enemies[i].ticks--;
                    checkRightBlock(i);
                }
                // The attack state ends when ticks falls to 21 - drawY, and state 4 then starts
                // with a fresh 20 ticks.
                if(enemies[i].ticks <= 21 - enemies[i].drawY)
                {
                    // drawY is the enemy's draw y, so with drawY 110 the attack lasts until ticks
                    // falls to -89.
                    enemies[i].ticks = 20;
                    enemies[i].aiState = 4;
                }
            } else
            if(enemies[i].aiState == 4)
            {
                // State 4 picks a move once, when ticks is 20: below 20 left, 20 to 39 right, 40
                // to 59 up, 60 to 79 down, otherwise stand. The move is kept until ticks reaches 0
                // and the enemy returns to state 0.
                if(enemies[i].ticks == 20)
                {
                    int i1 = Math.abs(random.nextInt() % 100);
                    if(i1 < 20)
                    {
                        enemies[i].lastAction = 1;
                        enemies[i].direction = 0;
                        checkLeftBlock(i);
                    } else
                    if(i1 < 40 && i1 >= 20)
                    {
                        enemies[i].lastAction = 2;
                        enemies[i].direction = 1;
                        checkRightBlock(i);
                    } else
                    if(i1 < 60 && i1 >= 40)
                        enemies[i].lastAction = 3;
                    else
                    if(i1 < 80 && i1 >= 60)
                        enemies[i].lastAction = 4;
                    else
                        enemies[i].lastAction = 0;
                }
                // A move blocked by updateStageFlags turns into standing.
                if((enemies[i].lastAction == 1 && !enemies[i].canMoveLeft || enemies[i].lastAction == 2 && !enemies[i].canMoveRight || enemies[i].lastAction == 3 && !enemies[i].canMoveUp || enemies[i].lastAction == 4 && !enemies[i].canMoveDown))
                    enemies[i].lastAction = 0;
                enemies[i].ticks--;
                if(enemies[i].ticks <= 0)
                {
                    enemies[i].ticks = 20;
                    enemies[i].aiState = 0;
                }
            } else
            if(enemies[i].aiState == 5)
            {
                // State 5 stands; entered with ticks at 20 it waits 10 ticks before choosing
                // again.
                enemies[i].lastAction = 0;
                enemies[i].ticks--;
                if(enemies[i].ticks <= 10)
                {
                    enemies[i].ticks = 20;
                    enemies[i].aiState = 0;
                }
            } else
            if(enemies[i].aiState == 6)
                enemies[i].lastAction = 8;
            else
            if(enemies[i].aiState == 7)
            {
                // State 7 keeps walking in its direction for up to 20 ticks; updateSprites sends
                // enemies back onto the field this way.
                if(enemies[i].direction == 0 && enemies[i].canMoveLeft)
                {
                    enemies[i].lastAction = 1;
                    checkLeftBlock(i);
                }
                if(enemies[i].direction == 1 && enemies[i].canMoveRight)
                {
                    enemies[i].lastAction = 2;
                    checkRightBlock(i);
                }
                enemies[i].ticks--;
                if(enemies[i].ticks <= 0)
                {
                    enemies[i].ticks = 20;
                    enemies[i].aiState = 0;
                }
            } else
            if(enemies[i].aiState == 8)
            {
                // State 8 picks once, at ticks 10: the top lane steps down, the bottom lane steps
                // up, and any other lane picks at random; it then runs until ticks reaches 0.
                if(enemies[i].ticks == 10)
                    if(enemies[i].y == leftLimit)
                        enemies[i].lastAction = 4;
                    else
                    if(enemies[i].y == rightLimit)
                        enemies[i].lastAction = 3;
                    else
                    if(Math.abs(random.nextInt() % 2) == 0)
                        enemies[i].lastAction = 3;
                    else
                        enemies[i].lastAction = 4;
                enemies[i].ticks--;
                if(enemies[i].ticks <= 0)
                {
                    enemies[i].ticks = 20;
                    enemies[i].aiState = 0;
                }
            } else
            if(enemies[i].aiState == 9)
            {
                // State 9 only arms state 8; the else chain is already done, so state 8 runs from
                // the next tick.
                enemies[i].aiState = 8;
                enemies[i].ticks = 10;
            }
            // For action 10 the edge check is made on the side opposite the facing, as
            // checkCollisions does when it knocks an enemy back.
            if(enemies[i].currentAction == 10)
                if(enemies[i].direction == 0)
                    checkRightBlock(i);
                else
                if(enemies[i].direction == 1)
                    checkLeftBlock(i);
        }

    }

    /**
     * Sets each enemy's attack span [attackStart, attackEnd] and the player's span [attackStart,
     * attackEnd] in world x for this frame. An empty span is marked -1000 for enemies and -100 for
     * the player.
     */
    public void updateHitboxes()
    {
        for(int i = 0; i < enemies.length; i++)
        {
            // Only attack frames (or the type 7 ranged attack) carry a hit box
            if(!((enemies[i].currentAction == 5 || enemies[i].currentAction == 6) && enemies[i].frameCursor == 1) && (enemies[i].levelIndex != 7 || enemies[i].currentAction != 6))
            {
                enemies[i].attackStart = -1000;
                enemies[i].attackEnd = -1000;
                continue;
            }
            if(enemies[i].direction == 0)
            {
                // Facing left the span ends at x + baseOffsetHigh - hitboxRanges. Example with
                // sheet row 1, frame 0 and x 200: start 200 + 21 - 19 - 4 = 198, end 200 + 21 - 16
                // = 205.
                enemies[i].attackStart = (enemies[i].x + baseOffsetHigh[enemies[i].sheetRow]) - hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame] - 4;
                enemies[i].attackEnd = (enemies[i].x + baseOffsetHigh[enemies[i].sheetRow]) - hitboxRanges[enemies[i].sheetRow][enemies[i].currentFrame];
                // Types 2 and 3 reach 18 and 29 px further ahead.
                if(enemies[i].levelIndex == 2)
                    enemies[i].attackStart -= 18;
                if(enemies[i].levelIndex == 3)
                    enemies[i].attackStart -= 29;
                // Types 5 and 6 launch a kind 2 projectile on attack 6 in place of a melee hit:
                // damage 6 or 9, 15 px per tick, drawn 16 px above the lane, moving left in this
                // branch.
                if(enemies[i].levelIndex == 5 && enemies[i].currentAction == 6)
                {
                    if(enemies[i].frameCursor == 1)
                        addEffect(2, 6, enemies[i].attackStart, enemies[i].y, enemies[i].y - 16, 0, 15);
                    enemies[i].attackStart = -1000;
                    enemies[i].attackEnd = -1000;
                }
                if(enemies[i].levelIndex == 6 && enemies[i].currentAction == 6)
                {
                    if(enemies[i].frameCursor == 1)
                        addEffect(2, 9, enemies[i].attackStart, enemies[i].y, enemies[i].y - 16, 0, 15);
                    enemies[i].attackStart = -1000;
                    enemies[i].attackEnd = -1000;
                }
                // Type 7's attack 6 reaches twice the frame width from its start.
                if(enemies[i].levelIndex == 7 && enemies[i].currentAction == 6)
                    enemies[i].attackEnd = enemies[i].attackStart + 2 * hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame];
            } else
            if(enemies[i].direction == 1)
            {
                // Facing right the span runs from x + hitboxRanges to x + width + 4: sheet row 1,
                // frame 0 and x 200 give 216 to 223.
                enemies[i].attackEnd = enemies[i].x + hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame] + 4;
                enemies[i].attackStart = enemies[i].x + hitboxRanges[enemies[i].sheetRow][enemies[i].currentFrame];
                if(enemies[i].levelIndex == 2)
                    enemies[i].attackEnd += 18;
                if(enemies[i].levelIndex == 3)
                    enemies[i].attackEnd += 29;
                if(enemies[i].levelIndex == 5 && enemies[i].currentAction == 6)
                {
                    if(enemies[i].frameCursor == 1)
                        addEffect(2, 6, enemies[i].attackStart, enemies[i].y, enemies[i].y - 16, 1, 15);
                    enemies[i].attackStart = -1000;
                    enemies[i].attackEnd = -1000;
                }
                if(enemies[i].levelIndex == 6 && enemies[i].currentAction == 6)
                {
                    if(enemies[i].frameCursor == 1)
                        addEffect(2, 9, enemies[i].attackStart, enemies[i].y, enemies[i].y - 16, 1, 15);
                    enemies[i].attackStart = -1000;
                    enemies[i].attackEnd = -1000;
                }
                if(enemies[i].levelIndex == 7 && enemies[i].currentAction == 6)
                    enemies[i].attackStart = enemies[i].attackEnd - 2 * hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame];
            }
        }

        // player.hitTaken is set in checkCollisions, lasts through the next
        // tick's input step, and is cleared here.
        player.hitTaken = false;
        // The player's striking actions; every other action gets the empty span -100.
        if(player.currentAction == 5 || player.currentAction == 6 || player.currentAction == 9 || player.currentAction == 10 || player.currentAction == 16 || player.currentAction == 18)
        {
            if(player.facingSide == 0)
            {
                // Example with sheet row 0, frame 2 and x 100: start 100 + 20 - 30 = 90, end 100 +
                // 20 - 0 = 120.
                player.attackStart = player.x + hitboxRanges[player.sheetRow][player.currentFrame] - hitboxHeights[player.sheetRow][player.currentFrame];
                // Actions 9 and 10 reach 4 px further.
                if(player.currentAction == 9 || player.currentAction == 10)
                    player.attackStart -= 4;
                player.attackEnd = player.x + hitboxRanges[0][player.currentFrame] - hitboxOffsetsB[player.sheetRow][player.currentFrame];
            } else
            if(player.facingSide == 1)
            {
                // Facing right the span runs from x to x - inset + width: row 0, frame 2 and x 100
                // give 100 to 130.
                player.attackEnd = player.x - hitboxOffsetsB[player.sheetRow][player.currentFrame] + hitboxHeights[player.sheetRow][player.currentFrame];
                if(player.currentAction == 9 || player.currentAction == 10)
                    player.attackEnd += 4;
                player.attackStart = player.x;
            }
            // Action 16 strikes 35 px to each side of the centre, 70 px in all.
            if(player.currentAction == 16)
            {
                player.attackStart = player.centerX - 35;
                player.attackEnd = player.centerX + 35;
            }
        } else
        {
            player.attackStart = -100;
            player.attackEnd = -100;
        }
    }

    /**
     * For each enemy near the screen, resolves the player's attack, a grab, a held enemy's throw
     * or release, and the enemy's attack on the player; projectiles come after. heldIndex is the
     * index of the held enemy (action 8), or -1 if none, and is rebuilt first.
     */
    private void checkCollisions()
    {
        // Only the first enemy found in action 8 counts as held.
        heldIndex = -1;
        for(int i = 0; i < enemies.length; i++)
            if(enemies[i].currentAction == 8)
            {
                heldIndex = i;
                break;
            }

        for(int i = 0; i < enemies.length; i++)
        {
            // Enemies far off screen or parked are skipped, as in updateEnemies.
            if(distance(enemies[i].centerX, player.centerX) <= screenWidth + 10 && enemies[i].y >= 0)
            {
                // Player attack hits the enemy
                if(enemies[i].timer >= 16 && player.introTimer >= 50 && enemies[i].shown == 1 && enemies[i].currentAction != 9 && enemies[i].currentAction != 10 && distance(player.y, enemies[i].y) <= 3 && player.hitCount > 0 && player.attackStart <= enemies[i].rightEdge && player.attackEnd >= enemies[i].leftEdge && (player.currentAction == 5 || player.currentAction == 6 || player.currentAction == 9 || player.currentAction == 10 || player.currentAction == 18 || player.currentAction == 16))
                {
                    // The hit enemy is snapped onto the player's lane, already within 3 px of it.
                    enemies[i].y = player.y;
                    // Heavy strikes knock the enemy back (action 10), turned to face the player.
                    if(player.currentAction == 10 || player.currentAction == 6 || player.currentAction == 16 || player.currentAction == 18)
                    {
                        if(player.facingSide == 0)
                        {
                            enemies[i].direction = 1;
                            checkLeftBlock(i);
                        } else
                        if(player.facingSide == 1)
                        {
                            enemies[i].direction = 0;
                            checkRightBlock(i);
                        }
                        enemies[i].lastAction = 10;
                    } else
                    if(player.currentAction == 5 || player.currentAction == 9)
                    {
                        // Light strikes (5 and 9) push the enemy 1 px away and stagger it (7); its
                        // own span is cleared so the enemy-attack test later in this pass cannot
                        // hit the player.
                        if(player.facingSide == 0)
                        {
                            enemies[i].direction = 1;
                            enemies[i].x--;
                            checkLeftBlock(i);
                        } else
                        if(player.facingSide == 1)
                        {
                            enemies[i].direction = 0;
                            enemies[i].x++;
                            checkRightBlock(i);
                        }
                        enemies[i].lastAction = 7;
                        enemies[i].attackStart = -100;
                        enemies[i].attackEnd = -100;
                    }
                    // iconTicks 2 shows statusIcons[1] and then statusIcons[0] for one tick each as
                    // updateTimers counts it down. iconMode picks the icon height.
                    if(player.currentAction == 9)
                    {
                        enemies[i].iconMode = 2;
                        enemies[i].iconTicks = 2;
                    } else
                    if(player.currentAction == 5 || player.currentAction == 6)
                    {
                        enemies[i].iconMode = 1;
                        enemies[i].iconTicks = 2;
                    }
                    // State 9 makes the AI step off the lane after the hit. healthBarTicks 5 shows the
                    // enemy's health bar for 5 ticks.
                    enemies[i].aiState = 9;
                    // Restarts the countdown used by the states the enemy passes through next.
                    enemies[i].ticks = 20;
                    // player.hitCount is the damage dealt per hit.
                    enemies[i].health -= player.hitCount;
                    enemies[i].healthBarTicks = 5;
                }
                // Player grabs an enemy standing right next to him
                if(enemies[i].y == player.y && (heldIndex == -1 || heldIndex == i) && distance(enemies[i].centerX, player.centerX) <= 9 && player.canGrab && enemies[i].timer >= 16 && player.introTimer >= 50 && (enemies[i].currentAction == 3 || enemies[i].currentAction == 4 || enemies[i].currentAction == 1 || enemies[i].currentAction == 2 || enemies[i].currentAction == 0 || enemies[i].currentAction == 8) && (player.currentAction == 0 || player.currentAction == 13 || player.currentAction == 3 || player.currentAction == 4 || player.currentAction == 1 || player.currentAction == 2 || player.currentAction == 11 || player.currentAction == 12))
                {
                    // Queues the player's hold and makes the enemy held (state 6, action 8); its
                    // span is cleared so it cannot hit the player while held.
                    player.queuedAction = 13;
                    enemies[i].aiState = 6;
                    enemies[i].lastAction = 8;
                    enemies[i].attackStart = -100;
                    enemies[i].attackEnd = -100;
                    // The enemy is set 20 px left or 18 px right of the player's x, facing him;
                    // updateSprites uses the same offsets during throws.
                    if(player.facingSide == 0)
                    {
                        enemies[i].direction = (byte)1;
                        enemies[i].x = player.x - 20;
                    } else
                    if(player.facingSide == 1)
                    {
                        enemies[i].direction = (byte)0;
                        enemies[i].x = player.x + 18;
                    }
                    // Later enemies in this pass now fail the heldIndex test and cannot be
                    // grabbed.
                    heldIndex = i;
                }
                // A held enemy leaves the hold in three ways: a throw frame, the player leaving
                // the hold actions, or 60 ticks held.
                if(enemies[i].currentAction == 8)
                {
                    // The throw lands on frames 1 and 2 of action 14 or frame 3 of action 15.
                    if(player.currentAction == 14 && (player.frameIndex == 1 || player.frameIndex == 2) || player.currentAction == 15 && player.frameIndex == 3)
                    {
                        enemies[i].lastAction = 10;
                        enemies[i].health -= player.hitCount;
                        enemies[i].healthBarTicks = 5;
                        if(enemies[i].direction == 0)
                            checkRightBlock(i);
                        else
                        if(enemies[i].direction == 1)
                            checkLeftBlock(i);
                        heldIndex = -1;
                        enemies[i].aiState = 9;
                    }
                    // Any player action outside 11 to 15 lets go, and the enemy steps off the
                    // lane.
                    if(player.currentAction != 14 && player.currentAction != 15 && player.currentAction != 13 && player.currentAction != 11 && player.currentAction != 12)
                    {
                        enemies[i].aiState = 8;
                        enemies[i].ticks = 10;
                        player.queuedAction = idleCode;
                        heldIndex = -1;
                        comboTimer = 0;
                    }
                    // comboTimer grows each tick in updateTimers while an enemy is held.
                    if(comboTimer >= 60)
                    {
                        enemies[i].aiState = 8;
                        enemies[i].ticks = 10;
                        comboTimer = 0;
                        heldIndex = -1;
                        player.queuedAction = idleCode;
                    }
                }
                // With nobody held, any enemy left in action 8 and not already thrown into state 9
                // steps off the lane.
                if(heldIndex == -1)
                {
                    comboTimer = 0;
                    if(enemies[i].currentAction == 8 && enemies[i].aiState != 9)
                    {
                        enemies[i].aiState = 8;
                        enemies[i].ticks = 10;
                    }
                }
                // Enemy attack hits the player
                if(player.introTimer == 50 && player.currentAction != 8 && player.hittable && distance(player.y, enemies[i].y) <= 3 && player.y - player.lastY <= 9 && enemies[i].attackStart <= player.rightEdge && enemies[i].attackEnd >= player.leftEdge)
                {
                    // Hurts the player: queue action 7, drop the next tick's input, and show the
                    // icon and health bar. The test above needs introTimer exactly 50 and y -
                    // lastY at most 9, so a player drawn more than 9 px above the lane mid-jump is
                    // not hit.
                    player.queuedAction = 7;
                    inputReady = false;
                    player.hitTaken = true;
                    player.hitPoints -= enemies[i].damage;
                    player.healthBarTicks = 5;
                    player.iconMode = 1;
                    player.iconTicks = 2;
                    // Type 7's attack 6 also throws the player 30 px away from enemies[0]'s centre
                    // and frees any held enemy.
                    if(enemies[i].levelIndex == 7 && enemies[i].currentAction == 6)
                    {
                        if(player.centerX <= enemies[0].centerX)
                            player.x -= 30;
                        else
                            player.x += 30;
                        for(int i3 = 0; i3 < enemies.length; i3++)
                        {
                            if(enemies[i3].currentAction == 8)
                            {
                                enemies[i3].lastAction = 0;
                                enemies[i3].aiState = 8;
                                enemies[i3].ticks = 10;
                                heldIndex = -1;
                            }
                        }

                    }
                }
            }
        }

        // Projectiles hit only on exactly the same lane y. The x window is one tick of travel:
        // moving left at x 150 with speed 15 it hits a rightEdge from 150 to 165, and since
        // updateTimers then moves it to 135 the next window starts where this one ended.
        for(int i = 0; i < 5; i++)
            if(effectTable[i][3] == player.y && effectTable[i][0] > 0 && player.introTimer >= 50 && player.currentAction != 8 && player.y - player.lastY <= 9 && (effectTable[i][5] == 0 && player.rightEdge >= effectTable[i][2] && player.rightEdge <= effectTable[i][2] + effectTable[i][6] || effectTable[i][5] == 1 && player.leftEdge <= effectTable[i][2] && player.leftEdge >= effectTable[i][2] - effectTable[i][6]))
            {
                player.queuedAction = 7;
                inputReady = false;
                player.hitTaken = true;
                player.hitPoints -= effectTable[i][1];
                player.healthBarTicks = 5;
                player.iconMode = 1;
                player.iconTicks = 2;
            }

        // Gaps come next; edges and clamps are then redone because hits and grabs moved bodies.
        checkPlatformHits();
        updateHitboxPositions();
        updateSprites();
    }

    /**
     * Refreshes renderList and sorts it by lane y so lower lanes are drawn last and overlap higher
     * ones. Rows swap only on a strictly greater y, so bodies on the same lane keep their order.
     */
    public void sortRenderList()
    {
        syncRenderState();
        // Sort by lane so that sprites further down are drawn last
        for(int i = 0; i < renderList.length; i++)
        {
            for(int j = 0; j < renderList.length - i - 1; j++)
                if(renderList[j][7] > renderList[j + 1][7])
                {
                    int[] tmp = renderList[j];
                    renderList[j] = renderList[j + 1];
                    renderList[j + 1] = tmp;
                }

        }

    }

    /**
     * Goal types: 0 and 1 need every enemy gone and the player within 40 px of the right or left
     * bound. 2 needs enemies[0] hidden. 3 needs no enemy shown. 4 and 5 need the centre within 40
     * px of an end. 6 needs the field cleared and then the door entered. 7 runs the hint steps.
     * While a clearing goal has its enemies gone, hintTimer counts ticks for the HUD hint, and it
     * returns to -1 once the goal is met.
     */
    public boolean checkStageGoal(int goalType)
    {
        boolean result = false;
        if(goalType == 0)
        {
            // cleared stays 1 only when every enemy's timer is below 0. processDeaths keeps
            // lowering a dead enemy's timer, so it goes negative the tick after the enemy is
            // removed at 0; with no enemies the field counts as cleared at once.
            int cleared = 1;
            result = true;
            for(int i = 0; i < enemies.length; i++)
                if(enemies[i].timer >= 0)
                {
                    cleared = 0;
                    result = false;
                }

            // No goal completes while the player is dying or falling.
            if(player.introTimer < 50)
            {
                cleared = 0;
                result = false;
            }
            // hintTimer runs while the field is clear but the player has not reached the exit, so
            // the HUD arrow blinks.
            if(cleared == 1)
                hintTimer++;
            // Example: with rightBounds 600 the player's x must be 560 or more.
            if(player.x < rightBounds[subLevel] - 40)
                result = false;
            if(result)
                hintTimer = -1;
            return result;
        }
        if(goalType == 1)
        {
            int cleared = 1;
            result = true;
            for(int i = 0; i < enemies.length; i++)
                if(enemies[i].timer >= 0)
                {
                    cleared = 0;
                    result = false;
                }

            if(player.introTimer < 50)
            {
                cleared = 0;
                result = false;
            }
            if(cleared == 1)
                hintTimer++;
            // Mirrored: the player's x must be within 40 px of the left bound.
            if(player.x > leftBounds[subLevel] + 40)
                result = false;
            if(result)
                hintTimer = -1;
            return result;
        }
        if(goalType == 2)
        {
            // Also needs introTimer exactly 50. processDeaths sets shown to 0 when a dying enemy's
            // timer reaches 12, so this can be met while enemies[0] is still dying.
            if(enemies[0].shown == 0 && player.introTimer == 50)
                result = true;
        } else
        {
            if(goalType == 3)
            {
                result = true;
                // Any enemy still shown, including one blinking during its death countdown, holds
                // the goal back.
                for(int i = 0; i < enemies.length; i++)
                    if(enemies[i].shown == 1)
                        result = false;

                if(player.introTimer < 50)
                    result = false;
                return result;
            }
            if(goalType == 4)
            {
                // Measured from the player's centre, where goal 0 uses x.
                if(player.centerX >= rightBounds[subLevel] - 40)
                    result = true;
            } else
            if(goalType == 5)
            {
                if(player.centerX <= leftBounds[subLevel] + 40)
                    result = true;
            } else
            {
                if(goalType == 6)
                {
                    int cleared = 1;
                    result = true;
                    for(int i = 0; i < enemies.length; i++)
                        if(enemies[i].timer >= 0)
                        {
                            cleared = 0;
                            result = false;
                        }

                    if(player.introTimer < 50)
                    {
                        cleared = 0;
                        result = false;
                    }
                    // The door stays open once the field clears, until spawnEnemies closes it for
                    // the next door sub-level.
                    if(cleared == 1)
                    {
                        hintTimer++;
                        doorOpen = true;
                    }
                    // The door is entered by moving up (action 3) on the top lane with the centre
                    // inside [doorX, doorX + doorWidth).
                    if(player.y > leftLimit || player.currentAction != 3 || player.centerX < doorX || player.centerX >= doorX + doorWidth)
                        result = false;
                    if(result)
                        hintTimer = -1;
                    return result;
                }
                if(goalType == 7)
                {
                    // Each step advances on its key, in the order of hintMessages: 6, 4, 2, 8, 5,
                    // 3, 1.
                    if(tutorialStep == 0 && currentAction == 6 || tutorialStep == 1 && currentAction == 4 || tutorialStep == 2 && currentAction == 2 || tutorialStep == 3 && currentAction == 8 || tutorialStep == 4 && currentAction == 5 || tutorialStep == 5 && currentAction == 3 || tutorialStep == 6 && currentAction == 1)
                        tutorialStep++;
                    // Step 7 needs the player's left edge beyond the first gap's far edge on his
                    // lane, as computeSlope places it.
                    if(tutorialStep == 7 && player.leftEdge > computeSlope(player.y, platforms[0] + platformOffset + platformBias, heightScaleA, heightScaleB))
                        tutorialStep++;
                    // Step 8 needs enemies[0] beaten, its timer below 16.
                    if(tutorialStep == 8 && enemies[0].timer < 16)
                        tutorialStep++;
                    if(tutorialStep == 9)
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * Runs on each tick of the stage end. subLevel is taken back one so advanceSubLevel checks the
     * last goal again next tick, and levelEndTimer climbs by one each tick that goal still holds;
     * at 70 the next stage begins and the level arrays are dropped.
     */
    public void advanceStage()
    {
        levelEndTimer++;
        subLevel--;
        if(levelEndTimer == 70)
        {
            levelEndTimer = 0;
            stage++;
            subLevel = 0;
            loading = true;
            levelPending = true;
            enemies = null;
            renderList = null;
            levelLayout = null;
            Thread.yield();
        }
    }

    /**
     * Brings parked enemies (y -2000) into stage 3 sub-levels in pairs. Mode 0 uses the door at
     * doorX on the top lane; mode 1 uses the side edges at random lanes. A pair enters once the
     * two before it have run out their timers. The loop body runs only with at least 3 enemies.
     */
    private void placeEnemies(byte mode)
    {
        // Called every tick by updateTimers for stage 3 sub-levels 1 and 3. With 6 enemies i runs
        // 0 to 3: once enemies 0 and 1 are removed (timer 0 or less) enemies 2 and 3 enter, and
        // once those are removed 4 and 5 enter. At i 1 enemy 3 is already placed, so nothing
        // happens.
        for(int i = 0; i < enemies.length - 2; i++)
        {
            // The first pair is placed on the first call; in mode 0 both start on the same spot at
            // the door.
            if(enemies[0].y == -2000)
            {
                if(mode == 0)
                {
                    enemies[0].x = doorX;
                    enemies[0].y = leftLimit;
                    enemies[1].x = doorX;
                    enemies[1].y = leftLimit;
                } else
                {
                    // Mode 1 picks random lanes on the 6 px grid; the flags make updateSprites put
                    // one enemy at each edge and walk it in.
                    enemies[0].y = leftLimit + 6 * (Math.abs(random.nextInt()) % ((rightLimit - leftLimit) / 6));
                    enemies[1].y = leftLimit + 6 * (Math.abs(random.nextInt()) % ((rightLimit - leftLimit) / 6));
                    enemies[0].needsLeftSpawn = true;
                    enemies[1].needsRightSpawn = true;
                }
            }
            // With an odd count the last enemy enters alone.
            if(enemies[i].timer <= 0 && enemies[i + 1].timer <= 0 && enemies[i + 2].y == -2000)
                if(mode == 0)
                {
                    // The door opens as the enemies come through it.
                    doorOpen = true;
                    enemies[i + 2].x = doorX;
                    enemies[i + 2].y = leftLimit;
                    if(i + 3 < enemies.length)
                    {
                        enemies[i + 3].x = doorX + 4;
                        enemies[i + 3].y = leftLimit;
                    }
                } else
                {
                    enemies[i + 2].y = leftLimit + 6 * (Math.abs(random.nextInt()) % ((rightLimit - leftLimit) / 6));
                    enemies[i + 2].needsLeftSpawn = true;
                    if(i + 3 < enemies.length)
                    {
                        enemies[i + 3].y = leftLimit + 6 * (Math.abs(random.nextInt()) % ((rightLimit - leftLimit) / 6));
                        enemies[i + 3].needsRightSpawn = true;
                    }
                }
        }

    }

    /**
     * Sends four kind 1 effects (damage 5, 10 px per tick, drawn 15 px above their lane): two from
     * the screen's left edge moving right and two from its right edge moving left. One pair runs
     * on the player's lane and the other 6 px away, below when he is on the top lane and above
     * otherwise; 0 - scrollX is the world x of the screen's left edge.
     */
    private void addSideEffects()
    {
        int i = player.laneY;
        int j;
        if(player.laneY == leftLimit)
            j = i + 6;
        else
            j = i - 6;
        addEffect(1, 5, 0 - scrollX, i, i - 15, 1, 10);
        addEffect(1, 5, 0 - scrollX, j, j - 15, 1, 10);
        addEffect(1, 5, screenWidth - scrollX, i, i - 15, 0, 10);
        addEffect(1, 5, screenWidth - scrollX, j, j - 15, 0, 10);
    }

    /**
     * Fills the first free slot (kind 0 or less); setting i to the table length ends the loop
     * after one write. When all 10 slots are busy the effect is dropped.
     */
    private void addEffect(int kind, int damage, int x, int y, int drawY, int direction, int speed)
    {
        for(int i = 0; i < effectTable.length; i++)
            if(effectTable[i][0] <= 0)
            {
                effectTable[i][0] = kind;
                effectTable[i][1] = damage;
                effectTable[i][2] = x;
                effectTable[i][3] = y;
                effectTable[i][4] = drawY;
                effectTable[i][5] = direction;
                effectTable[i][6] = speed;
                i = effectTable.length;
            }

    }

    /**
     * Rebuilds move permissions each tick. All are cleared once levelEndTimer passes 35; the
     * player's moves are also cleared while holding or held (8, 11 to 15), and an enemy's while
     * dying (9).
     */
    private void updateStageFlags()
    {
        // Everything starts allowed each tick; the checks below only take permissions away.
        player.canMoveLeft = true;
        player.canMoveRight = true;
        player.canMoveUp = true;
        player.canMoveDown = true;
        player.canGrab = true;
        for(int i = 0; i < enemies.length; i++)
        {
            enemies[i].canMoveLeft = true;
            enemies[i].canMoveRight = true;
            enemies[i].canMoveUp = true;
            enemies[i].canMoveDown = true;
            enemies[i].canAttack = true;
        }

        // Queued as well as current actions are tested, so the lock starts on the tick a grab or
        // throw is queued.
        if(levelEndTimer > 35 || player.queuedAction == 13 || player.currentAction == 13 || player.queuedAction == 11 || player.currentAction == 11 || player.queuedAction == 12 || player.currentAction == 12 || player.queuedAction == 14 || player.currentAction == 14 || player.queuedAction == 15 || player.currentAction == 15 || player.queuedAction == 8 || player.currentAction == 8)
        {
            player.canMoveLeft = false;
            player.canMoveRight = false;
            player.canMoveUp = false;
            player.canMoveDown = false;
        }
        for(int i = 0; i < enemies.length; i++)
        {
            if(levelEndTimer <= 35 && enemies[i].currentAction != 9)
                continue;
            enemies[i].canMoveLeft = false;
            enemies[i].canMoveRight = false;
            enemies[i].canMoveUp = false;
            enemies[i].canMoveDown = false;
            enemies[i].canAttack = false;
        }

    }

    /**
     * Runs after bodies move: carries a held enemy through throw frames, brings flagged enemies
     * back in at an edge, turns strays back toward the field and clamps lanes; then clamps the
     * player, pushes bodies off gap edges and moves the camera.
     */
    private void updateSprites()
    {
        for(int i = 0; i < enemies.length; i++)
        {
            if(distance(enemies[i].centerX, player.centerX) <= screenWidth + 10 && enemies[i].y >= 0)
            {
                // A grabbed enemy follows the player's throw animation
                if(enemies[i].currentAction == 8 && heldIndex != -1)
                {
                    // At the throw's second frame (actionFrames[11][1]) the held enemy is drawn 2
                    // px lower, damaged and pulled to 18 px left or 16 px right; at its first
                    // frame it returns to the grab offsets. The damage repeats on each tick that
                    // frame stays.
                    if(player.currentAction == 11 && player.currentFrame == player.actionFrames[11][1])
                    {
                        enemies[i].drawY = enemies[i].y + 2;
                        enemies[i].health -= player.hitCount;
                        enemies[i].healthBarTicks = 5;
                        if(player.facingSide == 0)
                            enemies[i].x = player.x - 18;
                        else
                        if(player.facingSide == 1)
                            enemies[i].x = player.x + 16;
                    }
                    if(player.currentAction == 11 && player.currentFrame == player.actionFrames[11][0])
                        if(player.facingSide == 0)
                            enemies[i].x = player.x - 20;
                        else
                        if(player.facingSide == 1)
                            enemies[i].x = player.x + 18;
                    // Action 12 works the same way with the enemy drawn 2 px higher.
                    if(player.currentAction == 12 && player.currentFrame == player.actionFrames[12][1])
                    {
                        enemies[i].drawY = enemies[i].y - 2;
                        enemies[i].health -= player.hitCount;
                        enemies[i].healthBarTicks = 5;
                        if(player.facingSide == 0)
                            enemies[i].x = player.x - 18;
                        else
                        if(player.facingSide == 1)
                            enemies[i].x = player.x + 16;
                    }
                    if(player.currentAction == 12 && player.currentFrame == player.actionFrames[12][0])
                        if(player.facingSide == 0)
                            enemies[i].x = player.x - 20;
                        else
                        if(player.facingSide == 1)
                            enemies[i].x = player.x + 18;
                }
                // Enemies keep laneY on the same 4 px grid as the player's.
                if((enemies[i].y - leftLimit) % 4 == 0)
                    enemies[i].laneY = enemies[i].y;
                // An enemy that left by the left edge comes back just outside it, moved one 4 px
                // lane in from the top or bottom lane or one lane up or down at random, and walks
                // right in state 7. The flag is cleared only when the enemy is neither held nor
                // being grabbed, so the placement repeats each tick until then.
                if(enemies[i].needsLeftSpawn && enemies[i].currentAction != 8)
                {
                    enemies[i].x = leftBounds[subLevel] - hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame];
                    if(enemies[i].laneY == leftLimit)
                    {
                        enemies[i].y = leftLimit + 4;
                        enemies[i].laneY = enemies[i].y;
                    } else
                    if(enemies[i].laneY == rightLimit)
                    {
                        enemies[i].y = rightLimit - 4;
                        enemies[i].laneY = enemies[i].y;
                    } else
                    {
                        int step = Math.abs(random.nextInt()) % 2 == 1 ? 1 : -1;
                        enemies[i].y = enemies[i].laneY + step * 4;
                        enemies[i].laneY = enemies[i].y;
                    }
                    enemies[i].direction = 1;
                    if(enemies[i].currentAction != 8 && enemies[i].lastAction != 8)
                    {
                        enemies[i].aiState = 7;
                        enemies[i].setAction((byte)2);
                        enemies[i].needsLeftSpawn = false;
                        enemies[i].ticks = 20;
                    }
                } else
                if(enemies[i].needsRightSpawn && enemies[i].currentAction != 8)
                {
                    // The mirror for the right edge: the enemy re-enters facing and walking left.
                    enemies[i].x = rightBounds[subLevel] + hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame];
                    if(enemies[i].laneY == leftLimit)
                    {
                        enemies[i].y = leftLimit + 4;
                        enemies[i].laneY = enemies[i].y;
                    } else
                    if(enemies[i].laneY == rightLimit)
                    {
                        enemies[i].y = rightLimit - 4;
                        enemies[i].laneY = enemies[i].y;
                    } else
                    {
                        int step = Math.abs(random.nextInt()) % 2 == 1 ? 1 : -1;
                        enemies[i].y = enemies[i].laneY + step * 4;
                        enemies[i].laneY = enemies[i].y;
                    }
                    enemies[i].direction = 0;
                    if(enemies[i].currentAction != 8 && enemies[i].lastAction != 8)
                    {
                        enemies[i].setAction((byte)1);
                        enemies[i].aiState = 7;
                        enemies[i].needsRightSpawn = false;
                        enemies[i].ticks = 20;
                    }
                }
                // An enemy wholly left of the field turns right and walks back in for 20 ticks.
                if(enemies[i].rightEdge <= leftBounds[subLevel])
                {
                    enemies[i].direction = 1;
                    if(enemies[i].currentAction != 8 && enemies[i].lastAction != 8)
                    {
                        enemies[i].aiState = 7;
                        enemies[i].ticks = 20;
                    }
                }
                if(enemies[i].leftEdge >= rightBounds[subLevel])
                {
                    enemies[i].direction = 0;
                    if(enemies[i].currentAction != 8 && enemies[i].lastAction != 8)
                    {
                        enemies[i].aiState = 7;
                        enemies[i].ticks = 20;
                    }
                }
                // At or above the top lane, a live enemy is held on the top lane and one whose
                // timer ran out is set to -1000, the removed marker that the y >= 0 filters skip.
                // Parked enemies at -2000 lie outside this range.
                if(enemies[i].y <= leftLimit && enemies[i].y >= -1000)
                    if(enemies[i].timer > 0)
                        enemies[i].y = leftLimit;
                    else
                        enemies[i].y = -1000;
                if(enemies[i].y >= rightLimit)
                    enemies[i].y = rightLimit;
            }
        }

        // The player may stand from the left bound to 15 px short of the right bound, on lanes
        // leftLimit to rightLimit.
        if(player.x <= leftBounds[subLevel])
            player.x = leftBounds[subLevel];
        if(player.x >= rightBounds[subLevel] - 15)
            player.x = rightBounds[subLevel] - 15;
        if(player.y <= leftLimit)
            player.y = leftLimit;
        if(player.y >= rightLimit)
            player.y = rightLimit;
        // Gap pushes come before the camera so it follows the final x.
        resolvePlatformCollisions();
        updateCamera();
    }

    /**
     * Keeps the player near mid-screen while the field allows. Example with screenWidth 176 and
     * bounds 0 and 600: from x 83 to 514 the player stays at screen x 83 and scrollX is 83 - x; at
     * x 50 scrollX is 0; at x 550 scrollX is 176 - 600 = -424 and screen x is 126.
     */
    private void updateCamera()
    {
        if(player.x - leftBounds[subLevel] > (screenWidth >> 1) - 6 && rightBounds[subLevel] - player.x >= (screenWidth >> 1) - 2)
        {
            player.screenX = (screenWidth >> 1) - 5;
            scrollX = player.screenX - player.x;
        } else
        if(player.x - leftBounds[subLevel] <= (screenWidth >> 1) - 6)
        {
            scrollX = -leftBounds[subLevel];
            player.screenX = scrollX + player.x;
        } else
        if(rightBounds[subLevel] - player.x < (screenWidth >> 1) - 2)
        {
            scrollX = screenWidth - rightBounds[subLevel];
            player.screenX = scrollX + player.x;
        }
        // In a field narrower than the screen the right-end case puts scrollX above -leftBounds;
        // this clamp pins the left bound at screen x 0.
        if(scrollX >= -leftBounds[subLevel])
            scrollX = -leftBounds[subLevel];
    }

    private void processDeaths()
    {
        for(int i = 0; i < enemies.length; i++)
        {
            // A beaten enemy plays action 9 every tick and counts its timer down, blinking from 14
            // to 4; at 0 its points are added and it is removed. The timer keeps falling
            // afterwards, which checkStageGoal reads as gone.
            if(enemies[i].health <= 0)
            {
                enemies[i].lastAction = 9;
                // A dying held enemy frees the hold.
                if(enemies[i].currentAction == 8)
                    heldIndex = -1;
                enemies[i].timer--;
                // Blink while dying
                if(enemies[i].timer == 14 || enemies[i].timer == 10 || enemies[i].timer == 6)
                    enemies[i].shown = 1;
                if(enemies[i].timer == 12 || enemies[i].timer == 8 || enemies[i].timer == 4)
                    enemies[i].shown = 0;
                if(enemies[i].timer == 0)
                {
                    score += enemies[i].points;
                    enemies[i].y = -1000;
                }
            }
        }

        // In stage 0 the player's health is refilled each tick, so the player cannot die there.
        if(stage == 0)
            player.hitPoints = maxHealth[player.typeIndex];
        // On death the player is hidden, introTimer counts down from 50 with blinks between 48 and
        // 38, and at 0 the player is rebuilt by loadLevel(0), drops in with shakeTimer and costs a
        // life.
        if(player.hitPoints <= 0)
        {
            player.shown = 0;
            if(lives > 0)
            {
                if(player.introTimer > 0)
                {
                    player.introTimer--;
                    if(player.introTimer == 48 || player.introTimer == 44 || player.introTimer == 40)
                        player.shown = 1;
                    if(player.introTimer == 46 || player.introTimer == 42 || player.introTimer == 38)
                        player.shown = 0;
                }
                if(player.introTimer == 0)
                {
                    player.loadLevel(0);
                    shakeTimer = 8;
                    // Knock back every enemy on screen when the player respawns
                    for(int i = 0; i < enemies.length; i++)
                    {
                        // Enemies on screen to either side of the player are turned to face him
                        // and given action 10, the knock-back used in checkCollisions.
                        if(enemies[i].x + scrollX > player.screenX && enemies[i].x + scrollX <= screenWidth)
                        {
                            enemies[i].direction = 0;
                            enemies[i].lastAction = 10;
                            enemies[i].aiState = 9;
                        } else
                        if(enemies[i].x + scrollX < player.screenX && enemies[i].x + scrollX >= 0)
                        {
                            enemies[i].direction = 1;
                            enemies[i].lastAction = 10;
                            enemies[i].aiState = 9;
                        }
                    }

                    // With one life left the respawn brings lives to 0, and levelOver is set just
                    // below.
                    lives--;
                }
            }
            if(lives == 0)
                levelOver = true;
        }
    }

    public void updateTimers()
    {
        timer++;
        if(shakeTimer > 0)
        {
            shakeTimer--;
            // Example: shakeTimer 8 becomes 7 here, so the draw y is 28 px above the lane, and it
            // reaches the lane when the timer hits 0.
            player.lastY = player.y - 4 * shakeTimer;
        }
        // Goals 4 and 5 have no clearing condition, so their arrow blinks from the start.
        if(subLevelTypes[subLevel] == 4 || subLevelTypes[subLevel] == 5)
            hintTimer++;
        // Wraps long waits; the blink needs only the parity of hintTimer / 4.
        if(hintTimer >= 100000)
            hintTimer = 0;
        // Only in fields 500 px wide or more with enemies: on ticks 1000, 2000 and so on.
        if(rightBounds[subLevel] - leftBounds[subLevel] >= 500 && enemies.length > 0 && timer > 500 && timer % 1000 == 0)
            addSideEffects();
        // For each key 0 to 11: while held its count grows; otherwise its cooldown falls toward 0.
        for(int i = 0; i < 12; i++)
        {
            if(currentAction != i && cooldowns[i] > 0)
                cooldowns[i]--;
            if(currentAction == i)
                actionCounts[i]++;
        }

        // Stage 3's sub-levels 1 and 3 bring their parked enemies in, by the door and by the
        // edges.
        if(stage == 3 && subLevel == 1)
            placeEnemies((byte)0);
        else
        if(stage == 3 && subLevel == 3)
            placeEnemies((byte)1);
        // Each effect moves by its speed, left for direction 0 and right for 1, and frees its slot
        // once more than 40 px off either side of the screen.
        for(int i = 0; i < effectTable.length; i++)
        {
            if(effectTable[i][0] > 0)
            {
                if(effectTable[i][5] == 0)
                    effectTable[i][2] -= effectTable[i][6];
                else
                if(effectTable[i][5] == 1)
                    effectTable[i][2] += effectTable[i][6];
                if(effectTable[i][2] + scrollX > screenWidth + 40 || effectTable[i][2] + scrollX < -40)
                    effectTable[i][0] = 0;
            }
        }

        // Health bars and icons count down one per tick; comboTimer grows once per held enemy.
        for(int i = 0; i < enemies.length; i++)
        {
            if(enemies[i].healthBarTicks > 0)
                enemies[i].healthBarTicks--;
            if(enemies[i].iconTicks > 0)
                enemies[i].iconTicks--;
            if(enemies[i].currentAction == 8 && heldIndex != -1)
                comboTimer++;
        }

        if(player.healthBarTicks > 0)
            player.healthBarTicks--;
        if(player.iconTicks > 0)
            player.iconTicks--;
        // targetFlag returns to 2 whenever the player is not airborne in a jump, so each jump can
        // be steered once.
        if(player.currentAction != 17 || player.currentAction == 17 && player.lastY >= player.y)
            player.targetFlag = 2;
        // Steering: 15 px per airborne tick toward the chosen side.
        if(player.currentAction == 17 && player.lastY < player.y)
        {
            if(player.targetFlag == 0)
                player.x -= 15;
            if(player.targetFlag == 1)
                player.x += 15;
        }
    }

    /**
     * Copies the stage's table references out of a fresh LevelData and drops it; they serve every
     * sub-level of the stage.
     */
    private void loadStageData()
    {
        levelData = new LevelData();
        levelTitle = levelData.titles[stage];
        stageCount = levelData.subLevelCounts[stage];
        rightBounds = levelData.rightBounds[stage];
        leftBounds = levelData.leftBounds[stage];
        subLevelTypes = levelData.goalTypes[stage];
        pendingCount = levelData.pendingCounts[stage];
        actionPool = levelData.punchCombos[stage];
        altActionPool = levelData.kickCombos[stage];
        altActionPool2 = levelData.grabPunchCombos[stage];
        altActionPool3 = levelData.grabKickCombos[stage];
        levelData = null;
    }

    /**
     * Reads the sub-level's gaps, background and layout types, lane limits and spawn lists.
     */
    private void loadSubLevel()
    {
        levelData = new LevelData();
        platforms = new int[levelData.platforms[stage][subLevel].length];
        platforms = levelData.platforms[stage][subLevel];
        // Gap positions are stored relative to the sub-level; adding the left bound makes them
        // world x, so a gap at 120 with a left bound of 400 becomes 520.
        for(int i = 0; i < platforms.length; i++)
            platforms[i] += leftBounds[subLevel];

        spawnMode = levelData.backgroundTypes[stage][subLevel];
        spawnVariant = levelData.layoutTypes[stage][subLevel];
        // The layout type picks the lane limits.
        leftLimit = levelData.topLimits[spawnVariant];
        rightLimit = levelData.bottomLimits[spawnVariant];
        spawnTypes = levelData.spawnTypes[stage][subLevel];
        spawnFacing = levelData.spawnOffsets[stage][subLevel];
        enemyTypes = levelData.enemyTypes;
        levelData = null;
    }

    /**
     * Copies the drawing fields of every body into renderList; called by sortRenderList each tick
     * and once at spawn.
     */
    public void syncRenderState()
    {
        for(int i = 0; i < enemies.length; i++)
        {
            renderList[i][0] = enemies[i].levelIndex;
            renderList[i][1] = enemies[i].sheetRow;
            renderList[i][3] = enemies[i].direction;
            renderList[i][2] = enemies[i].currentFrame;
            renderList[i][4] = enemies[i].x;
            renderList[i][5] = enemies[i].centerX;
            renderList[i][6] = enemies[i].drawY;
            renderList[i][7] = enemies[i].y;
            renderList[i][9] = enemies[i].shown;
            renderList[i][8] = enemies[i].healthBarTicks;
            renderList[i][10] = enemies[i].iconMode;
            renderList[i][11] = enemies[i].iconTicks;
            renderList[i][12] = enemies[i].frameCursor;
        }

        // The player's row takes typeIndex, facingSide, lastY as draw y and frameIndex as the
        // cursor in place of the enemy fields.
        renderList[enemies.length][0] = player.typeIndex;
        renderList[enemies.length][1] = player.sheetRow;
        renderList[enemies.length][3] = player.facingSide;
        renderList[enemies.length][2] = player.currentFrame;
        renderList[enemies.length][4] = player.x;
        renderList[enemies.length][5] = player.centerX;
        renderList[enemies.length][6] = player.lastY;
        renderList[enemies.length][7] = player.y;
        renderList[enemies.length][9] = player.shown;
        renderList[enemies.length][8] = player.healthBarTicks;
        renderList[enemies.length][10] = player.iconMode;
        renderList[enemies.length][11] = player.iconTicks;
        renderList[enemies.length][12] = player.frameIndex;
    }

    /**
     * leftEdge is x, rightEdge is x plus hitboxRanges minus hitboxOffsetsB, and the centre lies
     * halfway, the shift applying after the subtraction. Row 0 frame 0 at x 100 gives 100, 112 and
     * 106.
     */
    private void updateHitboxPositions()
    {
        for(int i = 0; i < enemies.length; i++)
        {
            enemies[i].leftEdge = enemies[i].x;
            enemies[i].rightEdge = enemies[i].x + (hitboxRanges[enemies[i].sheetRow][enemies[i].currentFrame] - hitboxOffsetsB[enemies[i].sheetRow][enemies[i].currentFrame]);
            enemies[i].centerX = enemies[i].leftEdge + (enemies[i].rightEdge - enemies[i].leftEdge >> 1);
        }

        // The player's edges and centre, the same way.
        player.leftEdge = player.x;
        player.rightEdge = player.x + (hitboxRanges[player.sheetRow][player.currentFrame] - hitboxOffsetsB[player.sheetRow][player.currentFrame]);
        player.centerX = player.leftEdge + (player.rightEdge - player.leftEdge >> 1);
    }

    private void advanceSubLevel()
    {
        if(checkStageGoal(subLevelTypes[subLevel]))
        {
            subLevel++;
            // The last sub-level of a stage with nothing pending starts the stage end; otherwise
            // the next sub-level spawns on the next tick.
            if(subLevel == stageCount && pendingCount == 0)
            {
                advanceStage();
                // levelEndTimer is 0 only on the tick advanceStage finished the stage; stage 5
                // then means every stage is done.
                if(stage < 5 && levelEndTimer == 0)
                {
                    loading = true;
                    levelPending = true;
                } else
                if(stage == 5 && levelEndTimer == 0)
                    allClear = true;
            } else
            {
                // render reads neither array while levelPending is set, and spawnEnemies rebuilds
                // both.
                levelPending = true;
                enemies = null;
                renderList = null;
            }
        }
    }

    /**
     * Cuts sheet 0 (/back.png) into ground tiles, scenery layers, and backdrop and terrain pieces
     * by part index; if anything throws, the error is printed and the untouched slots stay null.
     */
    void loadSceneryImages()
    {
        backgroundLayers = new Image[3];
        groundTiles = new Image[3];
        backdropSprites = new Image[3][2];
        terrainSprites = new Image[3][4];
        try
        {
            Image[] sheet = loadImages("/back.png", 0, (byte)1);
            groundTiles[0] = sheet[16];
            groundTiles[1] = sheet[0];
            groundTiles[2] = sheet[10];
            backgroundLayers[0] = sheet[5];
            backgroundLayers[1] = sheet[1];
            backgroundLayers[2] = sheet[5];
            terrainSprites[1][0] = sheet[13];
            terrainSprites[1][1] = sheet[14];
            terrainSprites[1][2] = sheet[15];
            terrainSprites[2][0] = sheet[11];
            terrainSprites[2][1] = sheet[12];
            terrainSprites[2][2] = sheet[8];
            terrainSprites[2][3] = sheet[9];
            backdropSprites[0][0] = sheet[6];
            backdropSprites[0][1] = sheet[7];
            backdropSprites[1][0] = sheet[2];
            backdropSprites[1][1] = sheet[3];
            backdropSprites[2][0] = sheet[4];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * doorWidth is set only for mode 1.
     */
    public void setTileWidth(byte mode)
    {
        // Mode 0 repeats the ground tile every 176 px, mode 1 every 45 and mode 2 every 30; other
        // modes keep the old spacing.
        if(mode == 0)
            tileSpacing = 176;
        else
        if(mode == 1)
        {
            tileSpacing = 45;
            doorWidth = 45;
        } else
        if(mode == 2)
            tileSpacing = 30;
    }

    /**
     * Sets the scenery spacing and, for layouts 1 and 2, the gap shape: the computeSlope offsets
     * and the gap width platformOffset + platformBias, 28 or 58 px. Layout 0 keeps the previous
     * gap values.
     */
    public void setLayoutByType(byte type)
    {
        if(type == 0)
            layerSpacing = 81;
        else
        if(type == 1)
        {
            layerSpacing = 62;
            heightScaleB = 50;
            heightScaleA = 101;
            platformOffset = 28;
            platformBias = 0;
        } else
        if(type == 2)
        {
            layerSpacing = 81;
            heightScaleB = 121;
            heightScaleA = 87;
            platformOffset = 53;
            platformBias = 5;
        }
    }

    /**
     * Cuts sheet 7 (/item.png, 13 parts) into item overlays, hit icons, hint frames, shadows and
     * exitImage.
     */
    public void loadItemImages()
    {
        flashFrames = new Image[3];
        statusIcons = new Image[2];
        shadowImages = new Image[2];
        itemImages = new Image[5];
        try
        {
            Image[] sheet = loadImages("/item.png", 7, (byte)1);
            itemImages[0] = sheet[0];
            itemImages[1] = sheet[1];
            itemImages[4] = sheet[2];
            itemImages[3] = sheet[3];
            itemImages[2] = sheet[4];
            statusIcons[0] = sheet[5];
            statusIcons[1] = sheet[6];
            flashFrames[0] = sheet[7];
            flashFrames[1] = sheet[8];
            flashFrames[2] = sheet[9];
            shadowImages[0] = sheet[10];
            shadowImages[1] = sheet[11];
            exitImage = sheet[12];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads one character sheet into characterSprites[type]; the sheet number passed to loadImages
     * is type + 1, since sheet 0 is the scenery file.
     */
    public void loadCharacterImages(int type)
    {
        int sheet = 0;
        String path = "";
        switch(type)
        {
        case 0:
            sheet = 1;
            path = "/c_me.png";
            break;

        case 1:
            sheet = 2;
            path = "/c_nvren.png";
            break;

        case 2:
            sheet = 3;
            path = "/c_pangzi.png";
            break;

        case 3:
            sheet = 4;
            path = "/c_putong.png";
            break;

        case 4:
            sheet = 5;
            path = "/c_renzhe.png";
            break;

        case 5:
            sheet = 6;
            path = "/c_boss.png";
            break;

        default:
            break;
        }
        // A row already loaded is kept, so later calls for the same type do no reading.
        if(characterSprites[type][0] == null)
            characterSprites[type] = loadImages(path, sheet, (byte)1);
        Thread.yield();
    }

    /**
     * Reads a packed sheet whose PNG parts lie back to back: fileSizes gives each sheet's total
     * bytes and partSizes each part's size. For sheet 2 the parts 430, 485, 583, 531, 486 and 472
     * add up to its 2987 bytes, and part 2 starts at 430 + 485 = 915.
     */
    protected Image[] loadImages(String path, int sheet, byte mode)
    {
        int[] fileSizes = {
            13991, 23617, 2987, 5652, 4527, 5724, 5232, 2711
        };
        int[][] partSizes = {
            {
                1065, 974, 1497, 443, 4251, 782, 263, 334, 293, 289, 664, 837, 270, 372, 239, 326, 1092
            }, {
                561, 731, 790, 617, 4153, 746, 765, 798, 814, 4084, 781, 841, 4252, 729, 741, 768, 798, 648
            }, {
                430, 485, 583, 531, 486, 472
            }, {
                946, 628, 710, 695, 584, 563, 598, 928
            }, {
                751, 838, 834, 810, 748, 546
            }, {
                748, 803, 823, 698, 717, 726, 625, 584
            }, {
                509, 693, 683, 663, 750, 768, 656, 510
            }, {
                230, 143, 217, 211, 205, 231, 209, 248, 257, 167, 202, 189, 202
            }
        };
        // Mode 0 returns only the first part.
        int count = mode == 0 ? 1 : partSizes[sheet].length;
        Image[] images = new Image[count];
        int offset = 0;
        int attempts = 5;
        byte[] data = new byte[fileSizes[sheet]];
        // A pass that finishes without an exception ends the loop; a failure reads the resource
        // again from its first byte, at most 5 times in all.
        while(attempts > 0)
        {
            try
            {
                InputStream in = getClass().getResourceAsStream(path);
                // Stored bytes are shifted by 4
                for(int k = 0; k < fileSizes[sheet]; k++)
                    data[k] = (byte)(in.read() - 4);

                // The offset starts again from 0 on each retry.
                offset = 0;
                for(int k = 0; k < count; k++)
                {
                    images[k] = Image.createImage(data, offset, partSizes[sheet][k]);
                    offset += partSizes[sheet][k];
                }

                in.close();
                data = null;
                // Setting attempts to 0 ends the loop after a clean pass.
                attempts = 0;
                Thread.yield();
            }
            catch(Exception e)
            {
                System.out.println("createImage1:" + sheet + ".png");
                e.printStackTrace();
                attempts--;
            }
        }
        // After five failed passes the array is returned with the parts never created left null.
        return images;
    }

    /**
     * Returns one part of a sheet: the whole sheet is read and decoding starts at the sum of the
     * earlier parts' sizes, so sheet 2 part 2 starts at 915 and is 583 bytes long.
     */
    protected Image loadImage(String path, int sheet, int part, byte mode)
    {
        Image image = null;
        int[] fileSizes = {
            13991, 23617, 2987, 5652, 4527, 5724, 5232, 2711
        };
        int[][] partSizes = {
            {
                1065, 974, 1497, 443, 4251, 782, 263, 334, 293, 289, 664, 837, 270, 372, 239, 326, 1092
            }, {
                561, 731, 790, 617, 4153, 746, 765, 798, 814, 4084, 781, 841, 4252, 729, 741, 768, 798, 648
            }, {
                430, 485, 583, 531, 486, 472
            }, {
                946, 628, 710, 695, 584, 563, 598, 928
            }, {
                751, 838, 834, 810, 748, 546
            }, {
                748, 803, 823, 698, 717, 726, 625, 584
            }, {
                509, 693, 683, 663, 750, 768, 656, 510
            }, {
                230, 143, 217, 211, 205, 231, 209, 248, 257, 167, 202, 189, 202
            }
        };
        int offset = 0;
        byte[] data = new byte[fileSizes[sheet]];
        int attempts = 5;
        for(int k = 0; k < part; k++)
            offset += partSizes[sheet][k];

        while(attempts > 0)
        {
            try
            {
                InputStream in = getClass().getResourceAsStream(path);
                for(int k = 0; k < fileSizes[sheet]; k++)
                    data[k] = (byte)(in.read() - 4);

                image = Image.createImage(data, offset, partSizes[sheet][part]);
                in.close();
                data = null;
                attempts = 0;
                Thread.yield();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                attempts--;
            }
        }
        // null if all five passes fail.
        return image;
    }

    /**
     * Reads one image from aa.png, where sizes lists each image's length in file order. It reads
     * up to the end of the wanted image and keeps only its bytes, so index 1 skips 741 bytes and
     * keeps the next 768.
     */
    private Image loadPackedImage(short index)
    {
        int[] sizes = {
            741, 768, 798, 648, 430, 485, 583, 531, 486, 472, 946, 628, 710, 695, 584, 563, 598, 928, 751, 838,
            834, 810, 748, 546, 748, 803, 823, 698, 717, 726, 625, 584, 230, 143, 217, 211, 205, 231, 209, 248, 257,
            167, 202, 189, 202, 1092, 974, 1497, 443, 4251, 782, 263, 334, 293, 289, 664, 837, 270, 372, 239, 326,
            1065, 509, 693, 683, 663, 750, 768, 656, 510, 749, 731, 790, 698, 4153, 746, 765, 798, 814, 4084, 781,
            841, 4252, 729
        };
        int offset = 0;
        byte[] data = new byte[sizes[index]];
        String path = "aa.png";
        for(int k = 0; k < index; k++)
            offset += sizes[k];

        int attempts = 5;
        try
        {
            InputStream stream = null;
            while(attempts > 0)
            {
                try
                {
                    stream = getClass().getResourceAsStream(path);
                    for(int k = 0; k < offset + sizes[index]; k++)
                    {
                        byte value = (byte)(stream.read() - 4);
                        if(k >= offset)
                            data[k - offset] = value;
                    }

                    attempts = 0;
                }
                catch(Exception e)
                {
                    attempts--;
                }
            }
            stream.close();
            Image image = Image.createImage(data, 0, sizes[index]);
            Thread.yield();
            return image;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void drawHud()
    {
        int remaining = 0;
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(0xffffff);
        // An 11 px white-framed box; the clip shows a 9 by 9 slice of the player's first frame as
        // a portrait.
        graphics.fillRect(0, 0, 11, 11);
        graphics.setColor(0);
        graphics.fillRect(1, 1, 9, 9);
        graphics.setClip(1, 1, 9, 9);
        graphics.drawImage(characterSprites[0][0], -10, 1, 0x14);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        // Player health bar, 41 px when full: 50 HP of 100 gives (41 * 50) / 100 = 20 px.
        graphics.fillRect(0, 11, 43, 5);
        graphics.setColor(231, 0, 0);
        graphics.fillRect(1, 12, 41, 3);
        graphics.setColor(247, 227, 0);
        if(player.hitPoints / maxHealth[player.typeIndex] > 1)
            graphics.fillRect(1, 12, 41, 3);
        else
            graphics.fillRect(1, 12, (41 * player.hitPoints) / maxHealth[player.typeIndex], 3);
        // remaining counts enemies still alive (timer 16 or more) for the counter at the top
        // right.
        for(int i = 0; i < enemies.length; i++)
        {
            if(enemies[i].timer >= 16)
                remaining++;
            // Goal type 2 draws the bar of enemies[0] at the bottom; for other goals, any enemy
            // hit in the last 5 ticks shows its bar at the bottom left.
            if(subLevelTypes[subLevel] == 2)
            {
                // Boss health bar
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 194, 13, 13);
                graphics.setColor(0);
                graphics.fillRect(1, 195, 11, 11);
                graphics.setClip(1, 195, 11, 11);
                if(enemies[0].levelIndex == 7)
                    graphics.drawImage(characterSprites[enemies[0].sheetRow][0], -3, 195, 0x14);
                else
                    graphics.drawImage(characterSprites[enemies[0].sheetRow][0], -7, 195, 0x14);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // An ordinary boss has one 110 px bar: health 100 of 200 gives 55 px.
                if(enemies[0].levelIndex != 7)
                {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(13, 198, 112, 5);
                    graphics.setColor(231, 0, 0);
                    graphics.fillRect(14, 199, 110, 3);
                    graphics.setColor(247, 227, 0);
                    graphics.fillRect(14, 199, (110 * enemies[0].health) / maxHealth[enemies[0].levelIndex], 3);
                } else
                {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(13, 195, 112, 5);
                    graphics.setColor(231, 0, 0);
                    graphics.fillRect(14, 196, 110, 3);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(13, 202, 112, 5);
                    graphics.setColor(231, 0, 0);
                    graphics.fillRect(14, 203, 110, 3);
                    // Type 7 spreads its health over two bars of half the maximum each, and the
                    // bottom bar drains first: with a maximum of 200 and health 150 the top bar is
                    // full (110 px) and the bottom shows 50 of 100 (55 px).
                    int upper = 0;
                    int lower = 0;
                    int half = maxHealth[enemies[0].levelIndex] >> 1;
                    if(enemies[0].health >= half)
                    {
                        upper = half;
                        lower = enemies[0].health - half;
                    } else
                    if(enemies[0].health < half)
                    {
                        upper = enemies[0].health;
                        lower = 0;
                    }
                    graphics.setColor(247, 227, 0);
                    graphics.fillRect(14, 196, (110 * upper) / half, 3);
                    graphics.fillRect(14, 203, (110 * lower) / half, 3);
                }
            } else
            if(enemies[i].healthBarTicks > 0)
            {
                graphics.setColor(0xffffff);
                graphics.fillRect(1, 202, 42, 5);
                graphics.setColor(231, 0, 0);
                graphics.fillRect(2, 203, 40, 3);
                graphics.setColor(247, 227, 0);
                graphics.fillRect(2, 203, (40 * enemies[i].health) / maxHealth[enemies[i].levelIndex], 3);
            }
        }

        graphics.setColor(0xff, 0, 0);
        // Shows spare lives, one fewer than lives.
        graphics.drawString("X" + (lives - 1), 13, 0, 0x14);
        // Counts below 10 get a leading 0.
        if(remaining >= 10)
            graphics.drawString(" " + remaining, 153, 2, 0x14);
        else
            graphics.drawString(" 0" + remaining, 153, 2, 0x14);
        // The hint image alternates between flashFrames[0] and [1] every 4 ticks of hintTimer. It
        // is drawn at the right for types 0 and 4 and mirrored at the left for 1 and 5; type 6
        // blinks flashFrames[2] over the door.
        if(hintTimer >= 0)
            if(subLevelTypes[subLevel] != 0 && subLevelTypes[subLevel] != 4)
            {
                if(subLevelTypes[subLevel] != 1 && subLevelTypes[subLevel] != 5)
                {
                    if(subLevelTypes[subLevel] == 6 && (hintTimer / 4) % 2 == 0)
                        graphics.drawImage(flashFrames[2], doorX + scrollX + (doorWidth >> 1), 24, 0x11);
                } else
                {
                    directGraphics.drawImage(flashFrames[(hintTimer / 4) % 2], 24, 24, 0x14, 8192);
                }
            } else
            {
                graphics.drawImage(flashFrames[(hintTimer / 4) % 2], 134, 24, 0x14);
            }
        // Goal 7 prints the current tutorial step in the centre; step 7 adds a second line.
        if(subLevelTypes[subLevel] == 7)
        {
            graphics.setColor(0xff, 0, 0);
            if(tutorialStep <= 7)
                graphics.drawString(hintMessages[tutorialStep], screenWidth >> 1, screenHeight >> 1, 0x41);
            if(tutorialStep == 7)
                graphics.drawString(hintMessages[8], screenWidth >> 1, (screenHeight >> 1) + 20, 0x41);
        }
    }

    private void drawSprites()
    {
        for(int i = 0; i < renderList.length; i++)
        {
            // Rows more than 50 px off screen, or with a draw y of 0 or less as parked and removed
            // enemies have, are skipped.
            if(renderList[i][4] + scrollX < screenWidth + 50 && renderList[i][4] + scrollX > -50 && renderList[i][6] > 0)
            {
                // Facing right and shown: the sprite starts at screen x minus the left inset,
                // spans the frame's width and is anchored by its bottom-left corner at the draw y,
                // with the shadow centred under the body's centre on the lane.
                if(renderList[i][3] == 1 && renderList[i][9] == 1)
                {
                    int left = (renderList[i][4] + scrollX) - hitboxOffsetsB[renderList[i][1]][renderList[i][2]];
                    int right = left + hitboxHeights[renderList[i][1]][renderList[i][2]];
                    if(left <= screenWidth && right >= 0 && renderList[i][6] > 0)
                    {
                        graphics.drawImage(shadowImages[0], renderList[i][5] + scrollX, renderList[i][7], 3);
                        graphics.drawImage(characterSprites[renderList[i][1]][renderList[i][2]], left, renderList[i][6], 0x24);
                        // Type 2 carries an overlay item, itemImages[3] on frames 0 and 1 and
                        // itemImages[2] on frame 2; type 3 on frame 2 shows itemImages[0] or [1]
                        // for frame cursor 2 or 3.
                        if(renderList[i][0] == 2)
                        {
                            if(renderList[i][2] != 0 && renderList[i][2] != 1)
                            {
                                if(renderList[i][2] == 2)
                                    graphics.drawImage(itemImages[2], right - 5, renderList[i][6] - 25, 0x24);
                            } else
                            {
                                graphics.drawImage(itemImages[3], right - 5, renderList[i][6] - 26, 0x24);
                            }
                        } else
                        if(renderList[i][0] == 3 && renderList[i][2] == 2 && renderList[i][12] > 1 && renderList[i][12] < 4)
                            graphics.drawImage(itemImages[renderList[i][12] - 2], right - 4, renderList[i][6] - 17, 0x24);
                    }
                } else
                if(renderList[i][3] == 0 && renderList[i][9] == 1)
                {
                    // Facing left: the sprite is drawn mirrored
                    int right = renderList[i][4] + scrollX + hitboxRanges[renderList[i][1]][renderList[i][2]];
                    // Facing left the right side is at x + hitboxRanges and the mirrored image is
                    // anchored by its bottom-right corner; the overlays take the same offsets from
                    // the left side.
                    int left = right - hitboxHeights[renderList[i][1]][renderList[i][2]];
                    if(left <= screenWidth && right >= 0 && renderList[i][6] > 0)
                    {
                        graphics.drawImage(shadowImages[0], renderList[i][5] + scrollX, renderList[i][7], 3);
                        directGraphics.drawImage(characterSprites[renderList[i][1]][renderList[i][2]], right, renderList[i][6], 0x28, 8192);
                        if(renderList[i][0] == 2)
                        {
                            if(renderList[i][2] != 0 && renderList[i][2] != 1)
                            {
                                if(renderList[i][2] == 2)
                                    directGraphics.drawImage(itemImages[2], left + 5, renderList[i][6] - 25, 0x28, 8192);
                            } else
                            {
                                directGraphics.drawImage(itemImages[3], left + 5, renderList[i][6] - 26, 0x28, 8192);
                            }
                        } else
                        if(renderList[i][0] == 3 && renderList[i][2] == 2 && renderList[i][12] > 1 && renderList[i][12] < 4)
                            directGraphics.drawImage(itemImages[renderList[i][12] - 2], left + 4, renderList[i][6] - 17, 0x28, 8192);
                    }
                }
                // Mode 1 draws the icon 21 px above the draw y and mode 2 14 px above, centred on
                // the body.
                if(renderList[i][11] > 0)
                    if(renderList[i][10] == 1)
                        graphics.drawImage(statusIcons[renderList[i][11] - 1], renderList[i][5] + scrollX, renderList[i][6] - 21, 3);
                    else
                    if(renderList[i][10] == 2)
                        graphics.drawImage(statusIcons[renderList[i][11] - 1], renderList[i][5] + scrollX, renderList[i][6] - 14, 3);
            }
        }

        // Active effects: kind 1 draws exitImage, mirrored when moving left, with a shadow on its
        // lane; kind 2 draws itemImages[4] at its draw y.
        for(int i = 0; i < effectTable.length; i++)
        {
            if(effectTable[i][0] > 0)
                if(effectTable[i][5] == 0)
                {
                    if(effectTable[i][0] == 1)
                    {
                        directGraphics.drawImage(exitImage, effectTable[i][2] + scrollX, effectTable[i][4], 0x14, 8192);
                        graphics.drawImage(shadowImages[1], effectTable[i][2] + scrollX, effectTable[i][3], 6);
                    } else
                    if(effectTable[i][0] == 2)
                        graphics.drawImage(itemImages[4], effectTable[i][2] + scrollX, effectTable[i][4], 0x14);
                } else
                if(effectTable[i][5] == 1)
                    if(effectTable[i][0] == 1)
                    {
                        graphics.drawImage(exitImage, effectTable[i][2] + scrollX, effectTable[i][4], 0x14);
                        graphics.drawImage(shadowImages[1], effectTable[i][2] + scrollX, effectTable[i][3], 6);
                    } else
                    if(effectTable[i][0] == 2)
                        graphics.drawImage(itemImages[4], effectTable[i][2] + scrollX, effectTable[i][4], 0x14);
        }

    }

    /**
     * Draws the stage title centred 50 px from the top of the black intro screen.
     */
    private void drawTitle(Graphics g)
    {
        g.setColor(0xff, 0, 0);
        g.drawString(levelTitle, screenWidth >> 1, 50, 0x11);
    }

    /**
     * Draws ten black bands across the screen, band k starting at k * (height / 10 + 1): mode 0
     * makes it progress - offset - 10 - k px tall, growing with progress, and mode 1 makes it 20 -
     * k - (progress - offset), shrinking. Bands of 0 px or less are skipped; with a height of 208
     * the bands start 21 px apart.
     */
    private void drawCurtain(int width, int height, int mode, int offset, int progress)
    {
        int[] rowY = new int[10];
        int[] rowHeight = new int[10];
        graphics.setColor(0);
        for(int k = 0; k < 10; k++)
        {
            rowY[k] = k * (height / 10 + 1);
            if(mode == 0)
                rowHeight[k] = progress - offset - 10 - k;
            else
            if(mode == 1)
                rowHeight[k] = (10 - k) + 10 - (progress - offset);
            if(rowHeight[k] > 0)
                graphics.fillRect(0, rowY[k], width, rowHeight[k]);
        }

    }

    private void drawBackground(byte type)
    {
        graphics.setColor(0);
        if(type == 0)
        {
            // Type 0 fills a 20 px strip and a 169 px area below it across the field's width, then
            // lays the ground tiles.
            graphics.setColor(90, 219, 82);
            graphics.fillRect(leftBounds[subLevel] + scrollX, 0, rightBounds[subLevel] - leftBounds[subLevel], 20);
            graphics.setColor(0x330000);
            graphics.fillRect(leftBounds[subLevel] + scrollX, 20, rightBounds[subLevel] - leftBounds[subLevel], 169);
            // While scrollX is 0 or less, scrollX % tileSpacing lies between -(tileSpacing - 1)
            // and 0, so the first tile starts at or left of screen x 0 and screenWidth /
            // tileSpacing + 2 tiles cover the width. Example: spacing 45 and scrollX -100 put
            // tiles at -10, 35, 80 and on.
            for(int i = 0; i <= screenWidth / tileSpacing + 1; i++)
                graphics.drawImage(groundTiles[0], scrollX % tileSpacing + tileSpacing * i, 10, 0x14);

            return;
        }
        if(type == 1)
        {
            for(int i = 0; i <= screenWidth / tileSpacing + 1; i++)
            {
                graphics.drawImage(groundTiles[1], scrollX % tileSpacing + tileSpacing * i, 80, 0x14);
                graphics.drawImage(groundTiles[1], scrollX % tileSpacing + tileSpacing * i, 0, 0x14);
            }

            // Five pieces 80 px apart at y 40, with a second set over them on every other 5-tick
            // span.
            graphics.drawImage(terrainSprites[1][1], scrollX % 80 + 10, 40, 3);
            graphics.drawImage(terrainSprites[1][1], scrollX % 80 + 80 + 10, 40, 3);
            graphics.drawImage(terrainSprites[1][1], scrollX % 80 + 80 + 80 + 10, 40, 3);
            graphics.drawImage(terrainSprites[1][1], scrollX % 80 + 80 + 80 + 80 + 10, 40, 3);
            graphics.drawImage(terrainSprites[1][1], scrollX % 80 + 80 + 80 + 80 + 80 + 10, 40, 3);
            if((timer / 5) % 2 == 0)
            {
                graphics.drawImage(terrainSprites[1][2], scrollX % 80 + 10, 40, 3);
                graphics.drawImage(terrainSprites[1][2], scrollX % 80 + 80 + 10, 40, 3);
                graphics.drawImage(terrainSprites[1][2], scrollX % 80 + 80 + 80 + 10, 40, 3);
                graphics.drawImage(terrainSprites[1][2], scrollX % 80 + 80 + 80 + 80 + 10, 40, 3);
                graphics.drawImage(terrainSprites[1][2], scrollX % 80 + 80 + 80 + 80 + 80 + 10, 40, 3);
            }
            // The door's base y depends on the layout: 87 for layouts 0 and 2, 101 for layout 1.
            int doorY = 0;
            if(spawnVariant == 0)
                doorY = 87;
            else
            if(spawnVariant == 1)
                doorY = 101;
            else
            if(spawnVariant == 2)
                doorY = 87;
            // The door is closed until doorOpen, then becomes a 45 by 55 black opening,
            // matching doorWidth 45.
            if(!doorOpen)
            {
                graphics.drawImage(terrainSprites[1][0], doorX + scrollX, doorY, 0x24);
                return;
            }
            graphics.setColor(0);
            graphics.fillRoundRect(doorX + scrollX, doorY - 55, 45, 55, 3, 3);
            return;
        }
        if(type == 2)
        {
            // Type 2 fills the field plus 20 px on each side, then repeats its pieces every 170
            // and 100 px.
            graphics.setColor(254, 235, 190);
            graphics.fillRect((leftBounds[subLevel] + scrollX) - 20, 0, rightBounds[subLevel] - leftBounds[subLevel] + 40, 160);
            for(int i = 0; i <= screenWidth / tileSpacing + 1; i++)
                graphics.drawImage(groundTiles[2], scrollX % tileSpacing + tileSpacing * i, 93, 0x14);

            graphics.drawImage(terrainSprites[2][0], scrollX % 170 + 40, 0, 0x14);
            graphics.drawImage(terrainSprites[2][0], scrollX % 170 + 170 + 40, 0, 0x14);
            graphics.drawImage(terrainSprites[2][2], scrollX % 170 + 20, 16, 0x14);
            graphics.drawImage(terrainSprites[2][2], scrollX % 170 + 170 + 20, 16, 0x14);
            graphics.drawImage(terrainSprites[2][3], scrollX % 170 + 118, 16, 0x14);
            graphics.drawImage(terrainSprites[2][3], scrollX % 170 + 170 + 118, 16, 0x14);
            graphics.drawImage(terrainSprites[2][1], scrollX % 100 + 90, 0, 0x14);
            graphics.drawImage(terrainSprites[2][1], scrollX % 100 + 100 + 90, 0, 0x14);
            graphics.drawImage(terrainSprites[2][1], scrollX % 100 + 100 + 100 + 90, 0, 0x14);
            return;
        }
    }

    private void drawScenery(byte type)
    {
        if(type == 0)
        {
            // Layout 0 draws the layer strip at y 87, a row of pieces spaced by their own width,
            // and bottom pieces every 180 px.
            for(int i = 0; i <= screenWidth / layerSpacing + 1; i++)
                graphics.drawImage(backgroundLayers[0], scrollX % layerSpacing + layerSpacing * i, 87, 0x14);

            for(int i = 0; i <= screenWidth / backdropSprites[0][1].getWidth() + 1; i++)
                graphics.drawImage(backdropSprites[0][1], scrollX % backdropSprites[0][1].getWidth() + backdropSprites[0][1].getWidth() * i, 87, 0x24);

            graphics.drawImage(backdropSprites[0][0], scrollX % 180 + 10, 170, 0x14);
            graphics.drawImage(backdropSprites[0][0], scrollX % 180 + 180 + 10, 170, 0x14);
            graphics.drawImage(backdropSprites[0][0], scrollX % 180 + 180 + 180 + 10, 170, 0x14);
            // Background 1 also draws the door here; open, its 55 px opening spans y 32 to 87.
            if(spawnMode == 1)
            {
                if(!doorOpen)
                {
                    graphics.drawImage(terrainSprites[1][0], doorX + scrollX, 87, 0x24);
                    return;
                }
                graphics.setColor(0);
                graphics.fillRoundRect(doorX + scrollX, 32, 45, 55, 3, 3);
            }
            return;
        }
        if(type == 1)
        {
            for(int i = 0; i <= screenWidth / layerSpacing + 1; i++)
                graphics.drawImage(backgroundLayers[1], scrollX % layerSpacing + layerSpacing * i, 101, 0x14);

            // Layout 1 draws one piece at each gap in view, tested as 83 px wide.
            for(int i = 0; i < platforms.length; i++)
                if(platforms[i] + scrollX <= screenWidth && platforms[i] + scrollX + 83 >= 0)
                    graphics.drawImage(backdropSprites[1][0], platforms[i] + scrollX, 101, 0x14);

            return;
        }
        if(type == 2)
        {
            for(int i = 0; i <= screenWidth / layerSpacing + 1; i++)
                graphics.drawImage(backgroundLayers[2], scrollX % layerSpacing + layerSpacing * i, 87, 0x14);

            // Layout 2 draws three pieces per gap, each 35 or 34 px right of and 35 or 34 px
            // higher than the one before.
            for(int i = 0; i < platforms.length; i++)
                if(platforms[i] + scrollX <= screenWidth && platforms[i] + scrollX + 160 >= 0)
                {
                    graphics.drawImage(backdropSprites[2][0], platforms[i] + scrollX, 156, 0x14);
                    graphics.drawImage(backdropSprites[2][0], platforms[i] + scrollX + 35, 121, 0x14);
                    graphics.drawImage(backdropSprites[2][0], platforms[i] + scrollX + 69, 87, 0x14);
                }

            return;
        }
    }

    /**
     * Copies the max-health table once; a LevelData is built only for this.
     */
    private void loadLevelTables()
    {
        LevelData tables = new LevelData();
        maxHealth = new int[tables.maxHealth.length];
        maxHealth = tables.maxHealth;
        enemyStates = new byte[tables.maxHealth.length];
    }

    /**
     * Keeps grounded bodies out of a gap: a body near the gap's near edge on its lane is put back
     * left of it, and one near the far edge right of it. Enemies use a band of twice their margin
     * and are skipped while held or drawn above the lane; the player uses 10 px and only when not
     * drawn above the lane.
     */
    public void resolvePlatformCollisions()
    {
        if(platforms.length > 0)
        {
            for(int i = 0; i < enemies.length; i++)
            {
                if(distance(enemies[i].centerX, player.centerX) <= screenWidth + 10 && enemies[i].y >= 0)
                {
                    for(int j = 0; j < platforms.length; j++)
                    {
                        // Example with layout 1 (scaleA 101, scaleB 50) and a gap at 300: at y 104
                        // the near edge is 300 + 50 - 104 + 101 = 347 and the far edge 347 + 28 =
                        // 375; at y 120 they are 331 and 359, so the gap slants one px left per px
                        // down.
                        int edge = computeSlope(enemies[i].y, platforms[j], heightScaleA, heightScaleB);
                        int farEdge = edge + platformOffset + platformBias;
                        if(enemies[i].drawY >= enemies[i].y && enemies[i].currentAction != 8)
                        {
                            if(distance(edge, enemies[i].rightEdge) <= enemies[i].margin * 2 && enemies[i].x < farEdge)
                                enemies[i].x = edge - baseOffsetHigh[enemies[i].sheetRow] - enemies[i].margin - 5;
                            if(distance(enemies[i].leftEdge, farEdge) <= enemies[i].margin * 2 && enemies[i].x > edge)
                                enemies[i].x = farEdge + hitboxHeights[enemies[i].sheetRow][enemies[i].currentFrame] - hitboxRanges[enemies[i].sheetRow][enemies[i].currentFrame] + enemies[i].margin + 5;
                        }
                    }

                }
            }

            for(int i = 0; i < platforms.length; i++)
            {
                int edge = computeSlope(player.y, platforms[i], heightScaleA, heightScaleB);
                int farEdge = edge + platformOffset + platformBias;
                if(player.lastY >= player.y)
                {
                    // Example: a near edge at 347 and sheet row 0 put the player's x at 347 - 23 =
                    // 324.
                    if(distance(edge, player.rightEdge) <= 10 && player.x < farEdge)
                        player.x = edge - baseOffsetHigh[player.sheetRow];
                    if(distance(player.leftEdge, farEdge) <= 10 && player.x > edge)
                        player.x = farEdge + hitboxHeights[player.sheetRow][player.currentFrame] - hitboxRanges[player.sheetRow][player.currentFrame] + 6;
                }
            }

            return;
        }
    }

    private void checkPlatformHits()
    {
        if(platforms.length > 0)
        {
            for(int i = 0; i < platforms.length; i++)
            {
                int edge = computeSlope(player.y, platforms[i], heightScaleA, heightScaleB);
                int farEdge = edge + platformOffset + platformBias;
                // Falling into a gap costs health and puts the player back on safe ground
                if(player.leftEdge >= edge && player.rightEdge <= farEdge && player.lastY >= player.y)
                {
                    // While the whole body sits inside a gap the player is hidden and introTimer
                    // falls; 20 ticks later, at 30, he loses 20 HP and returns to safeX with
                    // introTimer back at 50.
                    player.introTimer--;
                    player.shown = 0;
                    if(player.introTimer == 30)
                    {
                        player.hitPoints = player.hitPoints - 20;
                        player.x = player.safeX;
                        player.introTimer = 50;
                        player.shown = 1;
                    }
                }
            }

            // safeX follows the player only while grounded in normal play, so it keeps the last
            // spot before a fall.
            if(player.lastY >= player.y && player.introTimer >= 50)
                player.safeX = player.x;
            for(int i = 0; i < enemies.length; i++)
            {
                if(distance(enemies[i].centerX, player.centerX) <= screenWidth + 10 && enemies[i].y >= 0)
                {
                    for(int j = 0; j < platforms.length; j++)
                    {
                        int edge = computeSlope(enemies[i].y, platforms[j], heightScaleA, heightScaleB);
                        int farEdge = edge + platformOffset + platformBias;
                        // An enemy wholly inside a gap, on the ground and not held, loses 10000
                        // health, which starts its death in processDeaths.
                        if(enemies[i].leftEdge >= edge && enemies[i].rightEdge <= farEdge && enemies[i].drawY >= enemies[i].y && enemies[i].currentAction != 8)
                            enemies[i].health -= 10000;
                    }

                }
            }

            return;
        }
    }

    /**
     * Flags an enemy for re-entry once its whole drawn frame lies left of the field, using the
     * same spans as drawSprites: facing right its right side is x - inset + width, facing left it
     * is x + hitboxRanges.
     */
    public void checkLeftBlock(int index)
    {
        if(enemies[index].direction == 1 && (enemies[index].x - hitboxOffsetsB[enemies[index].sheetRow][enemies[index].currentFrame]) + hitboxHeights[enemies[index].sheetRow][enemies[index].currentFrame] < leftBounds[subLevel])
            enemies[index].needsLeftSpawn = true;
        else
        if(enemies[index].direction == 0 && enemies[index].x + hitboxRanges[enemies[index].sheetRow][enemies[index].currentFrame] < leftBounds[subLevel])
            enemies[index].needsLeftSpawn = true;
    }

    /**
     * The mirror of checkLeftBlock: flags re-entry once the frame's left side is right of the
     * field, x - inset facing right or x + hitboxRanges - width facing left.
     */
    public void checkRightBlock(int index)
    {
        if(enemies[index].direction == 1 && enemies[index].x - hitboxOffsetsB[enemies[index].sheetRow][enemies[index].currentFrame] > rightBounds[subLevel])
            enemies[index].needsRightSpawn = true;
        else
        if(enemies[index].direction == 0 && (enemies[index].x + hitboxRanges[enemies[index].sheetRow][enemies[index].currentFrame]) - hitboxHeights[enemies[index].sheetRow][enemies[index].currentFrame] > rightBounds[subLevel])
            enemies[index].needsRightSpawn = true;
    }

    /**
     * Absolute difference of two coordinates, used for every range and lane test.
     */
    public int distance(int a, int b)
    {
        return a >= b ? a - b : b - a;
    }

    /**
     * The near edge of a gap on lane y: its x plus scaleB plus scaleA minus y, so each px down the
     * lanes moves the edge one px left.
     */
    public int computeSlope(int y, int base, int scaleA, int scaleB)
    {
        return (base + scaleB - y) + scaleA;
    }
}
