public class Hero {

    //action values.
    public final byte IDLE_ACTION = 0;//nothing
    public final byte MOVE_LEFT = 1;//left
    public final byte MOVE_RIGHT = 2;//right
    public final byte MOVE_UP = 3;//up
    public final byte MOVE_DOWN = 4;//down
    public final byte NEAR_ATTACK = 5;
    public final byte FAR_ATTACK = 6;
    public final byte ACTION_SEVEN = 7;
    public final byte ACTION_EIGHT = 8;
    public final byte ACTION_NINE = 9;
    public final byte KNOCKBACK_ACTION = 10;
    //Properties
    public final byte STATE_IDLE = 0;
    public final byte STATE_ACTIVE = 1;
    //variables defining Hero parameters.
    public int centerX, leftEdge;
    public int x, y, drawY;
    public int moveSpeed, sightRange, farAttackPower, animationStep, speedBoost, speedLimit;
    public byte currentAction;
    public byte lastAction, pendingAction, framePosition;
    public int ticks;
    public int frameTicks, timer = 16, frameCounter;
    public int framesBudget, margin, damageValue;
    public byte framesPerAction;
    public int frameCursor;
    int cursorCopy;
    byte[][] frames;
    public int currentFrame;
    public int framesRemaining;
    public int levelIndex;
    public int gravity = -1;
    public int sheetRow;
    public int closeRange;
    public int iconMode, health;
    public int spawnDelay;
    public int maxY;
    public int jumpVelocity;
    public int jumpHeight;
    public int nearAttackPower;
    public int shown = 1;
    public int nearRange;
    public int attackStart, attackEnd, laneY, iconTicks;
    public boolean needsLeftSpawn, needsRightSpawn;

    public int rightEdge;

    public int aiState;
    public int points = 0;
    public int damage = 0;
    public int levelCounter = 0;
    public int healthBarTicks;
    public byte direction;//Hero direction: 0 left, 1 right
    //Boolean parameters.
    public boolean paused = false;
    public boolean canMoveLeft = true;
    public boolean canMoveRight = true;
    public boolean canMoveUp = true;
    public boolean canMoveDown = true;
    public boolean canAttack = true;
    public boolean enabled = true;
    public boolean flipped = false;
    public boolean grounded = false;
    /**
     * Priority of each Hero action, indexed by action value 0 to 10; a request must beat the
     * current value to cut in.
     */
    byte[] speedTable = new byte[]{0, 10, 10, 10, 10, 20, 20, 30, 35, 40, 40};

/*-----------------------------------------------------------------------------------
 *                          Load initial parameters of the Hero
 *-----------------------------------------------------------------------------------
 */ 
    public void loadLevel(int levelIndex) {
        LevelData levelData = new LevelData();
        frames = new byte[11][];
        this.levelIndex = levelIndex;
        // levelIndex must be a valid index into every LevelData table read below.
        frames = levelData.actionFrames[levelIndex];
        sheetRow = levelData.sheetRows[levelIndex];
        health = levelData.stepCounts[levelIndex];
        nearAttackPower = levelData.jumpTimes[levelIndex];
        farAttackPower = levelData.attackPowers[levelIndex];
        sightRange = levelData.actionSpeeds[levelIndex];
        moveSpeed = levelData.moveSpeeds[levelIndex];
        nearRange = levelData.extraHeights[levelIndex];
        margin = levelData.pauseTimes[levelIndex];
        closeRange = levelData.hitboxSizes[levelIndex];
        aiState=0;
        framesPerAction = levelData.framesPerAction[levelIndex];
        shown = 1;
        levelData = null;
        // Drops the LevelData reference before asking for collection.
        System.gc();

    }

/*----------------------------------------------------------------------------------------
 *   This method reflects the action of the Hero.  Depending on the action passes into 
 *   advanceFrame method.
 *----------------------------------------------------------------------------------------
 */    
   public void requestAction(byte requested) {
        //Action of the greater priority has prevalence over the lesser one.
        if (speedTable[requested] > speedTable[currentAction]) {            
            setAction(requested);
            advanceFrame();
        } // prevents from switching to the lesser priority actions and stopping action animation, when Hero still animating   
        else {
            // Equal or lower priority waits for the running action to finish. When this call uses
            // the last tick, the next block starts the request in the same call, so two frames
            // advance.
            if (framesRemaining > 0) {
                advanceFrame();
            }
            if (framesRemaining == 0) {
                setAction(requested);
                advanceFrame();
            }
        }
        // Up and down give way to any other request, even a lower priority one.
        if (currentAction == MOVE_UP || currentAction == MOVE_DOWN) { // up/down movement is interrupted by any other action
            if ((requested != MOVE_UP) && (requested != MOVE_DOWN)) {
                setAction(requested);
                advanceFrame();
            }
        }
    }
 
 public void setAction(byte action) {
       currentAction = action;
        framePosition = 0;
        frameCursor = 0;
        // Each frame is held framesPerAction ticks. For example, 4 frames at 3 ticks gives 12
        // calls. A knock-back counts each frame once because it advances every tick.
        framesRemaining = framesPerAction * frames[action].length;
        if (action == KNOCKBACK_ACTION) {
            framesRemaining = frames[action].length;
        }
        // maxY keeps the starting tick count of the action.
        maxY = framesRemaining;
    }

    public void advanceFrame() {
        drawY = y;
        if (frameCursor == 0) {
        // Wraps so looping actions replay their frames.
        if (framePosition >= frames[currentAction].length) {
            framePosition = 0;
            }
        currentFrame = frames[currentAction][framePosition];
        framePosition++;
        cursorCopy = framePosition;
        applyActionMotion();
        }
        applyKnockback();

        frameCursor++;
        if (frameCursor >= framesPerAction) {
            frameCursor = 0;
        }
        if (currentAction == KNOCKBACK_ACTION) {
            frameCursor = 0;
        }
               // On type 7, FAR_ATTACK also advances a frame every tick.
               if(levelIndex == 7&& currentAction == FAR_ATTACK){         
                frameCursor = 0;
        }
        framesRemaining--;
    }
    /*----------------------------------------------------------------------------------
     * applyActionMotion() handles the first frame of the current action.
     *   Depending on the action it changes the Hero coordinates or damage.
     *   if currentAction == MOVE_RIGHT and frameCursor == 0 - means that the Hero is in the
     *   first frame of the right movement and it is necessary to move him right on moveSpeed.
     *---------------------------------------------------------------------------------
     */
    private void applyActionMotion() {
        // Cleared on each new frame, so only NEAR_ATTACK and FAR_ATTACK leave a nonzero damage.
        damage = 0;
        switch (currentAction) {
            case MOVE_LEFT:
                x -= moveSpeed;
                break; 
            case MOVE_RIGHT:
                x += moveSpeed;
                break;
            case MOVE_UP:
                // drawY moves with y, so the two stay equal after a vertical step.
                y -= 3;
                drawY -= 3;
                break;
            case MOVE_DOWN:
                y += 3;
                drawY += 3;
                break;
            case NEAR_ATTACK:
                damage = nearAttackPower;
                 break;
            case FAR_ATTACK:
                damage = farAttackPower;
                break;
            default:
                break;
        }
    }
/**-----------------------------------------------------------------------------------------------
 *                      Hero is knocked back
 *------------------------------------------------------------------------------------------------
 */ 
   private void applyKnockback() {
          switch (currentAction) {
          case KNOCKBACK_ACTION:
              // Flight arc from the frame just shown. Frame 1 gives y-13, frame 4 gives the peak
              // y-22, frame 8 gives y-6. From frame 9 on, (5*5)-22 is positive, so drawY is held
              // at y.
              drawY = y - 22 + (cursorCopy - 4) * (cursorCopy - 4);
              if (drawY >= y) {
                  drawY = y;
              } else {
                  // Sideways drift of 7 per tick only while above y; direction 0 adds to x,
                  // direction 1 subtracts.
                  if (drawY < y) {
                      if (direction == 0) {
                          x += 7;
                      } else if (direction == 1) {
                          x -= 7;
                      }
                  }
              }
              // Forces frameCursor to wrap to 0 in advanceFrame, so a knock-back shows a new frame
              // every tick.
              frameCursor = framesPerAction;
              break;
      }
}

}
