public final class Fish extends Entity {

	public double verticalFactor;
	// DiveGame leaves some fish at this speed, 1 px a frame.
	public double speedFactor = 1.0D;
	public int turnDelay;
	public int minX;
	public int maxX;

	private final String name;
	private int direction = 1;
	private double drift;
	private int frames;

	public Fish(DiveGame game, String image, int width, int height, String name, boolean background) {
		super(game, image, width, height);
		this.name = name;
		// Unless DiveGame sets a range, it swims across the whole map.
		this.maxX = game.mapWidth - width;
		if (background) {
			game.backgroundSprites.addElement(this);
		} else {
			game.sprites.addElement(this);
		}
	}

	public void update(int elapsed) {
		final Motion m = this.motion;
		final double ahead = m.posX + this.direction * this.speedFactor;
		// A turnDelay of 0 or less turns it every frame. minX stays 0 unless set.
		if (++this.frames >= this.turnDelay || (this.direction > 0 ? ahead > this.maxX : ahead < this.minX)) {
			this.direction = -this.direction;
			// A new drift is drawn at each turn, from -verticalFactor up to just under
			// +verticalFactor px a frame.
			this.drift = (this.game.random.random.nextDouble() * 2 - 1) * this.verticalFactor;
			this.frames = 0;
		}
		// This is computed after a possible turn, so the step goes the new way.
		final double x = m.posX + this.direction * this.speedFactor;
		final double y = clamp(m.posY + this.drift, this.game.waterOffset, this.game.mapHeight - this.height);
		// It turns round before rock; one already inside rock may swim out.
		if (hitsRock(x, y) && !hitsRock(m.posX, m.posY)) {
			this.direction = -this.direction;
			this.drift = -this.drift;
		} else {
			m.posX = x;
			m.posY = y;
		}
		// Each frame it touches the diver, its name is shown for 1000 ms.
		if (touches(this.game.diver)) {
			this.game.showMessage(this.name, null, 1000);
		}
	}
}
