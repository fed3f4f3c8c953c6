/** Moss standing still on the seabed, drawn over the tile map. */
public final class Moss extends Entity {

	public Moss(DiveGame game) {
		super(game, "/alga.png", 16, 24);
		// Its update is Entity's empty one, so it never moves.
		game.foregroundSprites.addElement(this);
	}
}
