/*
 * Hosts a GameCanvas: the constructor makes it the current display and starts it, and quit calls
 * its onIdle before destroyApp notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet{
  
    private GameCanvas canvas = new GameCanvas(this);

    public GameMIDlet(){
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public void pauseApp(){}

    public void startApp(){}

    public void quit(){
        canvas.onIdle();
        destroyApp(true);
    }       
    
    public void destroyApp(boolean b) {
        notifyDestroyed();
    }

   
  }
