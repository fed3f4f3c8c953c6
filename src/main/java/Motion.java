/**
 * Position in world pixels (top-left) and velocity in pixels per millisecond.
 */
public final class Motion {

	/** One update moves the position by the velocity times this frame length. */
	static final int FRAME_MS = 50;

	/**
	 * Doubles keep sub-pixel steps; drawing truncates them to int.
	 */
	public double posX;
	public double posY;
	public double velX;
	public double velY;
}
