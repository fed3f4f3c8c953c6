import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FrameTimer {

	/**
	 * One shared Random; Fish draws its drift from it.
	 */
	public final Random random = new Random();

	private long mark = System.currentTimeMillis();

	public void tick() {
		this.mark = System.currentTimeMillis();
	}

	/** Milliseconds since the last tick. */
	public long getElapsed() {
		// This does not move the mark; only tick does.
		return System.currentTimeMillis() - this.mark;
	}

	/**
	 * Updates from the last element down, so an element that takes itself out of the Vector does
	 * not make the loop skip another.
	 */
	public static void updateAll(Vector entities, int elapsed) {
		for (int i = entities.size() - 1; i >= 0; i--) {
			((Entity) entities.elementAt(i)).update(elapsed);
		}
	}

	public static void drawAll(Vector entities, Graphics g) {
		// Drawn first to last, so later elements paint over earlier ones.
		for (int i = 0; i < entities.size(); i++) {
			((Entity) entities.elementAt(i)).draw(g);
		}
	}
}
