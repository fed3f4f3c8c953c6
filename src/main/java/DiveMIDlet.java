/*
 * Starts the game only once: the first startApp builds a GameScreen, makes it current and starts
 * its thread, and destroyApp ends that thread's loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DiveMIDlet extends MIDlet {

	private GameScreen screen;

	protected void startApp() {
		// A resume after pauseApp keeps the running game.
		if (this.screen == null) {
			this.screen = new GameScreen();
			Display.getDisplay(this).setCurrent(this.screen);
			this.screen.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (this.screen != null) {
			this.screen.stop();
		}
	}
}
