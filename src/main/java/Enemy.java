/**
 ****************************************************************************************
 *                                 Class Enemy                                          *
 ****************************************************************************************
 */

public class Enemy {

    //enemy constants
    public final byte IDLE_ACTION = 0;
    public final byte MOVE_LEFT = 1;
    public final byte MOVE_RIGHT = 2;
    public final byte MOVE_UP = 3;
    public final byte MOVE_DOWN = 4;
    public final byte ACTION_FIVE = 5;
    public final byte ACTION_SIX = 6;
    public final byte ACTION_SEVEN = 7;
    public final byte ACTION_EIGHT = 8;
    public final byte ACTION_NINE = 9;
    public final byte ACTION_TEN = 10;
    public final byte ACTION_ELEVEN = 11;
    public final byte ACTION_TWELVE = 12;
    public final byte ACTION_THIRTEEN = 13;
    public final byte ACTION_FOURTEEN = 14;
    public final byte ACTION_FIFTEEN = 15;
    public final byte ACTION_SIXTEEN = 16;
    public final byte ACTION_SEVENTEEN = 17;
    public final byte ACTION_EIGHTEEN = 18;
    /**
     * Priority of each action, indexed by action code; requestAction interrupts the current action
     * only for a strictly higher value. For example, MOVE_LEFT (10) requested during IDLE_ACTION
     * (12) waits until the idle ticks run out, while ACTION_SEVEN (30) cuts in at once.
     */
    byte[] actionCosts = new byte[]{12, 10, 10, 10, 10, 12, 12, 30, 30, 12, 12, 20, 20, 15, 20, 20, 40, 12, 20};
    /**
     * Hit value per action code, copied into hitCount by updateHitbox on the ticks it selects;
     * actions with a zero entry never produce a nonzero hitCount.
     */
    int[] actionDurations = new int[]{0, 0, 0, 0, 0, 5, 7, 0, 0, 5, 6, 2, 2, 0, 8, 13, 9, 0, 15};
    public byte currentAction;
    public byte queuedAction;
    public byte previousAction;
    public final byte INACTIVE_STATE = 0;
    public final byte ACTIVE_STATE = 1;
    // variables defining Enemy parameters

    public int shown, spriteWidth, spriteHeight;
    public int centerX, screenX, attackEnd, iconMode, safeX;
    /**
     * lastY is the vertical drawing position for the current tick; advanceFrame resets it to y and
     * the arc actions raise it above y.
     */
    public int x, y, lastY;
    public int laneY;
    public int sheetRow;
    public int moveSpeed;
    public int height;
    public int jumpVelocity;
    public boolean hitTaken = false;
    public boolean canMoveLeft = true;
    public boolean canMoveRight = true;
    public boolean canMoveUp = true;
    public boolean canMoveDown = true;
    public boolean canGrab = true;
    public boolean hittable = true;
    public int leftEdge;
    public int rightEdge;

    public byte facingSide;
    public byte targetFlag;
    public int typeIndex;
    public int score;
    public int heroX, heroY;
    /**
     * Ticks left in the current sequence; requestAction treats 0 as finished and starts the
     * requested action.
     */
    public int framesRemaining;
    public int stepAmount;
    public int stepLimit;
    public int hitCount;
    public int baseDamage;
    public int hitPoints;
    public int frameCycle;
    public int phaseOffset;
    public int attackStart;
    public int frameValue;
    public int spawnDelay;
    public int introTimer = 50;
    public int cooldown = 0;
    public int pauseTime;
    public int healthBarTicks = -1;
    public int iconTicks = 0;
    /**
     * One frame-number list per action code, taken from LevelData by loadLevel, which must run
     * before setAction or advanceFrame.
     */
    byte[][] actionFrames;
    public int currentFrame;
    public int frameIndex;
    public int frameTotal2 = 0;
    public int framesBudget;
    /**
     * Counts ticks within the frame on screen, from 0 up to frameLimit - 1; a new frame is fetched
     * only on the tick it is 0.
     */
    public int frameCursor;
    public byte frameLimit;
    int lastFrameIndex;

    /**
     *****************************************************************************************
     * class Enemy - method loadLevel loads initial parameters of the Enemy ************************************************
     *****************************************************************************************
     */
    public void loadLevel(int levelIndex) {

        LevelData levelData = new LevelData();
        actionFrames = new byte[19][];
        actionFrames = levelData.actionFrames[levelIndex];
        // Every parameter below comes from a LevelData array at the same levelIndex, so levelIndex
        // must be valid for all of them.
        typeIndex = levelIndex;
        sheetRow = levelData.sheetRows[levelIndex];
        hitPoints = levelData.stepCounts[levelIndex];
        stepAmount = levelData.jumpTimes[levelIndex];
        stepLimit = levelData.attackPowers[levelIndex];
        height = levelData.actionSpeeds[levelIndex];
        moveSpeed = levelData.moveSpeeds[levelIndex];
        baseDamage = levelData.extraHeights[levelIndex];
        frameCycle = levelData.pauseTimes[levelIndex];
        phaseOffset = levelData.hitboxSizes[levelIndex];
        frameLimit = levelData.framesPerAction[levelIndex];
        shown = 1;
        introTimer = 50;
        levelData = null;
    }
    /**
     *****************************************************************************************
     * method requestAction reflects the action of the Enemy.  Depending on the action 
     * passed into advanceFrame method ************************************************
     *****************************************************************************************
     */
    public void requestAction(byte requested) {
        
        //Action of the greater priority has prevalence over the lesser one.
        if (actionCosts[requested] > actionCosts[currentAction]) {
            // A higher-priority request restarts at frame 0 and plays its first tick in this same
            // call.
            setAction(requested);
            advanceFrame();
        } // prevents from switching to the lesser priority actions and stopping action animation, when enemy still animating   
        else {
            // Equal or lower priority: the running sequence keeps playing, and if this tick uses
            // it up the requested action starts at once, so one call can advance two ticks.
            if (framesRemaining > 0) {
                advanceFrame();
            }
            if (framesRemaining == 0) {
                setAction(requested);
                advanceFrame();
            }
        }
    }
    /**
     *****************************************************************************************
     * method setAction starts the frame sequence of the given action ************************
     *****************************************************************************************
     */

    public void setAction(byte action) {
        currentAction = action;
        frameIndex = 0;

        frameCursor = 0;
        // Ticks for the whole sequence, since each frame is held frameLimit ticks: 4 frames at
        // frameLimit 3 give 12 ticks.
        framesRemaining = frameLimit * actionFrames[action].length;
         // These three actions show a new frame every tick (advanceFrame clears frameCursor for
         // them), so their tick count equals their frame count.
         if ((currentAction == ACTION_SEVENTEEN) || (currentAction == ACTION_EIGHTEEN)||(currentAction == ACTION_SIXTEEN)) {
            framesRemaining = actionFrames[action].length;
        }
        framesBudget = framesRemaining;
    }
    /**
     *****************************************************************************************
     * method advanceFrame updates action and frame information. ************************************************
     *****************************************************************************************
     */

    public void advanceFrame() {
        lastY = y;
        if (frameCursor == 0) {
            if (frameIndex >= actionFrames[currentAction].length) {
                
                frameIndex = 0;
            }
            
            currentFrame = actionFrames[currentAction][frameIndex];
            // lastFrameIndex holds the index of the frame now shown while frameIndex already
            // points to the next; the motion and arc rules key on lastFrameIndex.
            lastFrameIndex = frameIndex;
                frameIndex++;
        // Motion runs once per shown frame, not per tick, so MOVE_RIGHT moves moveSpeed every
        // frameLimit ticks.
        applyActionMotion();
        }
        // Runs every tick, though most hit rules in it only fire on the tick a frame first
        // appears, while frameCursor is still 0.
        updateHitbox();
        frameCursor++;
        if (frameCursor >= frameLimit) {
            frameCursor = 0;
        }
        if ((currentAction == ACTION_SEVENTEEN) || (currentAction == ACTION_EIGHTEEN) || (currentAction == ACTION_SIXTEEN)) {
            frameCursor = 0;
        }
        framesRemaining--;
    }
    
    private void applyActionMotion() {

        switch (currentAction) {
            case MOVE_LEFT:
                x -= moveSpeed;
                break; 
            case MOVE_RIGHT:
                x += moveSpeed;
                break;
            case MOVE_UP:
                // Vertical moves use a fixed step of 3 and shift lastY as well, keeping it equal
                // to y.
                y -= 3;
                lastY -= 3;
                break;
            case MOVE_DOWN:
                y += 3;
                lastY += 3;
                break; 
                 case ACTION_FIFTEEN:
                // When frame 3 is shown, x moves 20 toward facingSide.
                if (facingSide == 1) {
                    if (lastFrameIndex == 3) {
                        x += 20;
                        break;
                    }
                }
                if (facingSide == 0 && lastFrameIndex == 3) {
                    x -= 20;
                }
                break;
            // ACTION_EIGHTEEN steps 3 toward facingSide per frame, which is every tick since it
            // shows one frame per tick; other facing values leave x alone.
            case ACTION_EIGHTEEN:
                if (facingSide == 0) {
                    x -= 3;
                } else if (facingSide == 1) {
                    x += 3;
                }

                break;
                
            default:
                break;
        }
    }
    /**
     *****************************************************************************************
     * method updateHitbox sets the hit value and the vertical offset for the current frame ****
     *****************************************************************************************
     */

    private void updateHitbox() {
        // Cleared every tick, so hitCount is nonzero only on the ticks the rules below pick.
        hitCount = 0;
        // Default rule: the hit value is given on the first tick of frame 0; for example
        // ACTION_SIX gives 7 once per pass, however large frameLimit is.
        if ((lastFrameIndex == 0) && (frameCursor == 0) && (currentAction != ACTION_TWELVE) && (currentAction != ACTION_ELEVEN) && (currentAction != ACTION_FIFTEEN)) {
            hitCount = actionDurations[currentAction];
        }
        // Actions 16 and 18 give their value on every tick of their sequence.
        if (currentAction == ACTION_SIXTEEN  || currentAction == ACTION_EIGHTEEN) {
            hitCount = actionDurations[currentAction];
        }
        // frameIndex 3 means frame 2 was just shown, so ACTION_FIFTEEN hits on the first tick of
        // its third frame.
        if (currentAction == ACTION_FIFTEEN && frameIndex == 3 && frameCursor == 0) {
            hitCount = actionDurations[currentAction];
        }
        // Actions 11 and 12 override the rules above and hit only on the first tick of frame 1.
        if (currentAction == ACTION_TWELVE || currentAction == ACTION_ELEVEN) {
            hitCount = 0;
            if(lastFrameIndex == 1&& frameCursor == 0){
            hitCount = actionDurations[currentAction];
            }
        }
        // Arc offsets: only lastY is raised, y itself is left unchanged.
        switch (currentAction) {
            case ACTION_FIFTEEN:

                if (lastFrameIndex == 1) {
                    lastY = y - 10;
                } else if (lastFrameIndex == 2) {
                    lastY = y - 16;
                }
                break;
            case ACTION_SIXTEEN:
                if ((lastFrameIndex == 0) || (lastFrameIndex == 13)) {
                    lastY = y - 10;
                } else {
                    lastY = y - 16;
                }

                break;


            case ACTION_SEVENTEEN:
                // Arc from frame i as 12i - (3i*i)/2 in integer math: i=1 gives 11, i=4 gives the
                // peak 24, i=8 gives 0, and from i=9 lastY falls below y.
                lastY = y - (12 * lastFrameIndex - lastFrameIndex * lastFrameIndex * 3 / 2);

                break;
            case ACTION_EIGHTEEN:
                // The same arc one frame ahead: frame 0 already sits 11 above y and frame 3
                // reaches the peak of 24.
                lastY = y - (12 * (lastFrameIndex + 1) - (lastFrameIndex + 1) * (lastFrameIndex + 1) * 3 / 2);
                break;
            default:
        }
    }
}
