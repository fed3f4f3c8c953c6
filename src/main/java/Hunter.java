import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A treasure on the seabed. The diver brings it up to the water line, where its value is scored.
 */
public final class Hunter extends Entity {

	final String name;
	final int value;
	final int weight;
	boolean active;

	public Hunter(DiveGame game, String image, int width, int height, String name, int value, int weight) {
		super(game, image, width, height);
		this.name = name;
		this.value = value;
		this.weight = weight;
		game.sprites.addElement(this);
	}

	public void update(int elapsed) {
		final Diver diver = this.game.diver;
		// Only the carried treasure follows the diver; others stay where they were placed.
		if (diver.carried != this) {
			return;
		}
		// Carried, it hangs under the diver.
		final Motion d = diver.getMotion();
		// Integer division: a 24-px diver and a 16-px treasure give an 4 px offset.
		this.motion.posX = d.posX + (diver.width - this.width) / 2;
		this.motion.posY = d.posY + diver.height;
		// Diver's clamp stops him at waterOffset, so <= is what catches the arrival.
		if (d.posY <= this.game.waterOffset) {
			this.game.score += this.value;
			this.game.showMessage(this.name, "+" + this.value + " poin", 2000);
			// It leaves sprites from inside its own update; a backward walk over that list skips
			// no other element.
			this.game.sprites.removeElement(this);
			diver.carried = null;
			try {
				final Player player = Manager.createPlayer(getClass().getResourceAsStream("/tesoro.wav"),
						"audio/x-wav");
				// DiveGame receives this player's events.
				player.addPlayerListener(this.game);
				player.start();
			} catch (Exception ex) {
				// A device that can't play leaves the game silent.
			}
		}
	}

	public void draw(Graphics g) {
		// An inactive treasure is neither drawn nor picked up by Diver.onFire.
		if (this.active) {
			super.draw(g);
		}
	}
}
