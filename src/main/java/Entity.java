import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * What goes in DiveGame's sprite lists: an image of width x height drawn at its Motion's position.
 */
public abstract class Entity {

	protected final DiveGame game;
	public final int width;
	public final int height;
	protected final Motion motion = new Motion();
	private final Sprite sprite;

	protected Entity(DiveGame game, String image, int width, int height) {
		this.game = game;
		this.width = width;
		this.height = height;
		try {
			// Width and height are also the frame size, so the image must hold whole frames of
			// that size.
			this.sprite = new Sprite(Image.createImage(image), width, height);
		} catch (IOException ex) {
			throw new RuntimeException("Resim y\u00fcklenemedi: " + image + ": " + ex);
		}
	}

	public Motion getMotion() {
		return this.motion;
	}

	public void update(int elapsed) {
	}

	public void draw(Graphics g) {
		this.sprite.setPosition((int) this.motion.posX, (int) this.motion.posY);
		this.sprite.paint(g);
	}

	/** Whether this box, put at (x, y), overlaps a non-empty cell of the tile map. */
	boolean hitsRock(double x, double y) {
		// This one Sprite is moved to the probe position. Draw and touches set it again before
		// use, so it is always repositioned first.
		this.sprite.setPosition((int) x, (int) y);
		// With pixel-level off, the sprite's bounding box is tested against the layer's non-empty
		// cells.
		return this.sprite.collidesWith(this.game.tileMap, false);
	}

	boolean touches(Entity other) {
		this.sprite.setPosition((int) this.motion.posX, (int) this.motion.posY);
		other.sprite.setPosition((int) other.motion.posX, (int) other.motion.posY);
		return this.sprite.collidesWith(other.sprite, false);
	}

	static double clamp(double value, double min, double max) {
		// If min exceeds max, min is returned.
		return Math.max(min, Math.min(max, value));
	}
}
