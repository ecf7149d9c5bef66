import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet on MicroEmulator's headless device, as the phone does, and drives and reads
 * the canvas it shows. Each test class runs in a JVM of its own.
 */
public class Phone {

    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIVE = 53, THREE = 51, ONE = 49, NINE = 57;
    static final int OK = -6, BACK = -7;

    static GameMIDlet midlet;
    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return canvas;
    }

    /** Takes every enemy of the sub-level down to no health. */
    static void killAll(GameScreen stage) {
        for (int i = 0; i < stage.enemies.length; i++) {
            stage.enemies[i].health = 0;
        }
    }

    /** A stage of its own, stepped by the test alone. */
    static GameScreen newStage(int stageNumber) {
        start();
        GameScreen stage = new GameScreen(176, 208, 176, 208, Image.createImage(176, 208).getGraphics());
        stage.reset();
        stage.stage = stageNumber;
        stage.random = new java.util.Random(1);
        stage.updateGame();
        return stage;
    }

    static Field declared(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object o, String name) {
        try {
            return declared(o, name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int get(String name) {
        return ((Number) field(canvas, name)).intValue();
    }

    static void set(Object o, String name, Object value) {
        try {
            declared(o, name).set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, String name) {
        try {
            Method m = o.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int state() {
        return get("gameState");
    }

    /** Holds a key long enough for the game loop to see it, then lets it go. */
    static void press(int key) {
        canvas.keyPressed(key);
        sleep(240);
        canvas.keyReleased(key);
        sleep(120);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean waitFor(String name, int value, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (get(name) != value && System.currentTimeMillis() < end) {
            sleep(20);
        }
        return get(name) == value;
    }

    /** Back to the main menu from wherever the last test left the game. */
    static void mainMenu() {
        start();
        waitFor("gameState", 6, 15000);
        if (get("menuState") != 0 || state() != 6) {
            call(canvas, "returnToMenu");
        }
        sleep(200);
    }

    /** Starts play on the chosen level-select row, then stops the game loop for stepped play. */
    static GameScreen play(int row) {
        mainMenu();
        press(OK);
        waitFor("gameState", 10, 5000);
        canvas.stage.random = new java.util.Random(1);
        press(FIVE);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(OK);
        waitFor("gameState", 3, 5000);
        canvas.hideNotify();
        sleep(200);
        return canvas.stage;
    }

    /** One frame of play as the game loop runs it: keys, the stage's update, its flags. */
    static void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            call(canvas, "updateStage");
            canvas.stage.updateGame();
            call(canvas, "checkStageFlags");
        }
    }

    /**
     * Lets a key go in stepped play. The canvas acts on a release only during play, so play is
     * shown for that instant, just after the stopped loop began a frame of its own.
     */
    static void release(int key) {
        long frame = canvas.frameStartTime;
        while (canvas.frameStartTime == frame) {
            sleep(1);
        }
        sleep(2);
        set(canvas, "gameState", Integer.valueOf(3));
        canvas.keyReleased(key);
        set(canvas, "gameState", Integer.valueOf(8));
    }

    /** Holds a key for some frames of stepped play, then lets it go. */
    static void hold(int key, int frames) {
        canvas.keyPressed(key);
        tick(frames);
        release(key);
    }
}
