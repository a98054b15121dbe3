/*
 * Entry point of the app: it builds one GameScreen, shows it in startApp and starts a single
 * thread. That thread repaints the screen every 100 ms while GameScreen.dirty is set, until
 * GameScreen.finished ends the loop and calls destroyApp and notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PharaohTreasure extends MIDlet implements Runnable {
   
    Display display = Display.getDisplay(this);
    static GameScreen gameScreen;
    private static Thread thread;
   
    public PharaohTreasure() {
        gameScreen = new GameScreen();
    }
    public void run() {
        try{
            while(true) {        
                if(GameScreen.dirty){
                    // The sleep runs only on passes where dirty is set, so the 100 ms pacing
                    // applies only between repaints.
                    Thread.sleep(100);
                    gameScreen.repaint();
                    System.gc();
                }
                if(GameScreen.finished)
                    break;
            }
            destroyApp(false);
            notifyDestroyed();
        }catch(Exception e){
           e.printStackTrace();
        }
    }
    
    public void  startApp ()
   {
       display.setCurrent(gameScreen);
        // startApp runs again on resume, and the loop goes on through a pause.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
   }
   
   public void pauseApp ()
   {    
   }
   
   public void destroyApp (boolean unconditional) 
   {
   }
}
