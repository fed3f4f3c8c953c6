public final class Diver extends Entity {

	/**
	 * Downward velocity step a frame for each unit of the carried treasure's weight. The heaviest,
	 * 50, gives 0.02, under the 0.03 step of a key, so it can still be brought up.
	 */
	private static final double WEIGHT_PULL = 0.0004;

	Hunter carried;

	public Diver(DiveGame game) {
		super(game, "/buzo.png", 24, 12);
	}

	public void update(int elapsed) {
		final Motion m = this.motion;
		final DiveGame game = this.game;
		if (this.carried != null) {
			m.velY += this.carried.weight * WEIGHT_PULL;
		}
		// Each axis moves on its own, within the world and below the water line; a move into rock
		// is undone and stops that axis.
		final double x = m.posX;
		m.posX = clamp(x + m.velX * Motion.FRAME_MS, 0, game.mapWidth - this.width);
		if (hitsRock(m.posX, m.posY)) {
			m.posX = x;
			m.velX = 0;
		}
		final double y = m.posY;
		// The top bound is waterOffset, so he never rises above the water line. Hunter banks its
		// value at exactly that line.
		m.posY = clamp(y + m.velY * Motion.FRAME_MS, game.waterOffset, game.mapHeight - this.height);
		if (hitsRock(m.posX, m.posY)) {
			m.posY = y;
			m.velY = 0;
		}
		// Drag comes after the move, so a velocity set this frame moves him once in full.
		m.velX *= game.dragFactor;
		m.velY *= game.dragFactor;
		// The camera keeps him in the middle of the screen.
		game.cameraX = (int) clamp(m.posX + (this.width - game.screenWidth) / 2, 0, game.mapWidth - game.screenWidth);
		game.cameraY = (int) clamp(m.posY + (this.height - game.screenHeight) / 2, 0, game.mapHeight - game.screenHeight);
	}

	/** Picks up an active treasure that he overlaps, when he carries none. */
	public void onFire() {
		// The loop stops at the first match, so of overlapping treasures the earliest in the list
		// is taken.
		for (int i = 0; this.carried == null && i < this.game.sprites.size(); i++) {
			final Object sprite = this.game.sprites.elementAt(i);
			if (sprite instanceof Hunter && ((Hunter) sprite).active && touches((Hunter) sprite)) {
				this.carried = (Hunter) sprite;
			}
		}
	}
}
