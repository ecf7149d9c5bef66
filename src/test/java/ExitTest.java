import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit in the main menu ends the MIDlet; a JVM of its own, since the MIDlet is gone after it. */
public class ExitTest {

    @Test
    public void backKeyInMainMenuEndsMidlet() {
        Phone.mainMenu();
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.BACK);
        Phone.sleep(300);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
