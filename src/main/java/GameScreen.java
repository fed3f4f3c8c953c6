/*
 * Runs the game on a thread of its own. start launches run, which builds the DiveGame there and
 * updates it until stop clears the flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	/**
	 * volatile, so the loop sees a false written by stop on another thread.
	 */
	private volatile boolean running;

	DiveGame game;

	public GameScreen() {
		// Key events are suppressed: DiveGame polls getKeyStates().
		super(true);
	}

	public Graphics getCanvasGraphics() {
		return getGraphics();
	}

	public void start() {
		this.running = true;
		new Thread(this).start();
	}

	public void stop() {
		this.running = false;
	}

	public void run() {
		this.game = new DiveGame(this);
		while (this.running) {
			this.game.update();
		}
	}
}
