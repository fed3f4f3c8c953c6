/*
 * Runs a diving game as a five-state machine that advances one step per call to update: a splash
 * screen waits for fire, a level picker chooses 1 to 8, a build step fills the world for that
 * level, a play loop moves and draws everything each frame, and a completion step either moves to
 * the next level or returns to the splash screen after the last one. The build step clears four
 * shared sprite vectors and a carried reference on the diver. It then loads a tile map placed
 * below an open water band and creates moss, fish and hunters, passing each one this game. World
 * coordinates start at y 0 at the top of the water band. The tile map begins at surfaceY plus
 * waterOffset, and render draws everything shifted by the camera. surfaceYAt and floorYAt turn a
 * pixel column into the world y of a tile edge, which is how objects are set to rest on the sea
 * bed.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class DiveGame implements PlayerListener {

	/**
	 * Captured once in the constructor and used for every clear, centring and message position.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * mapWidth is the tile map's width. mapHeight also adds surfaceY and waterOffset, so it spans
	 * from world y 0 to the bottom of the tile map, and spawn ranges are drawn from these two
	 * values.
	 */
	int mapWidth;
	int mapHeight;
	/**
	 * World coordinates of the screen's top-left corner. render translates by their negatives, and
	 * each level build resets them to 0.
	 */
	int cameraX;
	int cameraY;

	private GameScreen canvas;

	/**
	 * Its random field supplies every random spawn position and parameter, and tick and getElapsed
	 * pace the play loop.
	 */
	FrameTimer random;

	/**
	 * 0 splash, 1 level select, 2 build level, 3 play, 4 level complete.
	 */
	private int state;
	/**
	 * In state 0, a value of 1 marks the splash as already drawn. In state 1 it counts calls since
	 * the last level change, capped at 20.
	 */
	private int stateTick;

	/**
	 * Placed at world y surfaceY + waterOffset; surfaceYAt and floorYAt scan its columns for
	 * non-empty cells.
	 */
	TiledLayer tileMap;

	Diver diver;

	/**
	 * All four are emptied at each level build. render draws sprites and backgroundSprites before
	 * the tile map, so the map covers them, and foregroundSprites after it.
	 */
	Vector sprites;
	Vector particles;
	Vector foregroundSprites;
	Vector backgroundSprites;

	/**
	 * Half the water image's height, set once. It is the diver's starting y and the gap between
	 * surfaceY and the top of the tile map.
	 */
	int waterOffset;
	/**
	 * Set per level. spawnFish accepts any y above it without testing tiles.
	 */
	private int surfaceY;
	public double dragFactor = 0.8;
	private Image waterImage;

	private String message;
	private String subMessage;
	/**
	 * Number of rendered frames the message stays up. showMessage sets it and only render
	 * decreases it.
	 */
	private int messageTimer;

	/**
	 * Reset to 0 at each level build. When score reaches targetScore, play moves to state 4.
	 */
	int score;
	int targetScore;
	/**
	 * Kept in 1..8 by the clamps in state 1 and the wrap in state 4, so the level switch in state
	 * 2 always has a matching case.
	 */
	private int level;
	private String label;
	private Font messageFont;

	public DiveGame(GameScreen canvas) {
		this.canvas = canvas;
		this.screenHeight = canvas.getHeight();
		this.screenWidth = canvas.getWidth();
		this.random = new FrameTimer();

		this.diver = new Diver(this);

		try {
			// If the resource is missing, construction fails with a RuntimeException instead of
			// leaving waterImage null for render and waterOffset.
			waterImage = Image.createImage("/agua.png");
		} catch (IOException ex) {
			throw new RuntimeException("Resim y\u00fcklenemedi. /imagenAgua.png: " + ex);
		}
		// For example, a water image 40 px high gives a waterOffset of 20.
		this.waterOffset = waterImage.getHeight() / 2;
		this.messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		this.sprites = new Vector();
		this.particles = new Vector();
		this.foregroundSprites = new Vector();
		this.backgroundSprites = new Vector();

		this.state = 0;
		this.stateTick = 0;
		this.level = 1;
		this.label = null;
	}

	/**
	 * Each call performs one step of the current state and returns. Only state 3 sleeps to fill
	 * out a frame, and state 1 sleeps 2 ms.
	 */
	public final void update() {
		switch (this.state) {
			case 0:
				// On the first call the splash is drawn and flushed once. Later calls only poll
				// fire, so the image is not reloaded or redrawn every frame.
				if (this.stateTick == 0) {
					try {
						Image resource = Image.createImage("/startup.png");
						final Graphics offscreen = this.canvas.getCanvasGraphics();
						offscreen.setColor(0x105080);
						offscreen.fillRect(0, 0, this.screenWidth,
								this.screenHeight);
						offscreen.drawImage(resource,
								this.screenWidth >> 1,
								this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						this.canvas.flushGraphics();
					} catch (IOException ex) {
						throw new RuntimeException("Resim y\u00fcklenemedi: " + ex);
					}
					this.stateTick = 1;
					return;
				}
				if ((this.canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
					// Requests a collection before the picker runs; the splash image is no longer
					// referenced once its block ends.
					System.gc();
					this.state = 1;
					this.stateTick = 0;
				}
				return;
			case 1:
				// The picker repaints the whole screen on every call, so the shown level number
				// updates right after a change.
				final Graphics offscreen = this.canvas.getCanvasGraphics();
				offscreen.setColor(0x50);
				offscreen.fillRect(0, 0, this.screenWidth, this.screenHeight);
				offscreen.setColor(0xffffff);
				final Font font = offscreen.getFont();
				offscreen.drawString("Pilih tingkat dengan atas dan bawah", this.screenWidth >> 1,
						(this.screenHeight >> 1) - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
				offscreen.drawString("tombol kemudian tekan 5", this.screenWidth >> 1,
						this.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
				offscreen.setColor(0xff0000);
				offscreen.drawString("Level " + this.level, this.screenWidth >> 1,
						(this.screenHeight >> 1) + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
				this.canvas.flushGraphics();
				final int pressed = this.canvas.getKeyStates();
				// Up or down acts only once stateTick has reached 20, and each change resets it to
				// 0, so holding a key steps one level per 20 calls. Pressing up at level 8 keeps 8
				// because of Math.min, and pressing down at 1 keeps 1.
				if (this.stateTick >= 20 && (pressed & GameCanvas.DOWN_PRESSED) != 0) {
					this.level = Math.max(1, this.level - 1);
					this.stateTick = 0;
				}
				if (this.stateTick >= 20 && (pressed & GameCanvas.UP_PRESSED) != 0) {
					this.level = Math.min(8, this.level + 1);
					this.stateTick = 0;
				}
				// Fire moves on without resetting stateTick; the build state resets it itself.
				if (this.stateTick >= 20 && (pressed & GameCanvas.FIRE_PRESSED) != 0) {
					this.state = 2;
				}
				// The cap keeps the counter from growing without limit while the player waits, and
				// the >= 20 tests stay true.
				if (++this.stateTick > 20) {
					this.stateTick = 20;
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException ex) {
				}
				return;

			case 2:
				Motion motion;
				Moss moss;
				Fish fish;
				Hunter hunter;
				// Everything from the previous level is dropped before building, and a collection
				// is requested so the old map and sprites can be freed before the new map loads.
				this.diver.carried = null;
				this.backgroundSprites.removeAllElements();
				this.foregroundSprites.removeAllElements();
				this.sprites.removeAllElements();
				this.particles.removeAllElements();
				System.gc();

				// Every case follows the same pattern: set targetScore and surfaceY, load and
				// position the map, derive the map size, reset the camera, place the diver, then
				// create the level's objects.
				switch (this.level) {
					case 1:
						this.targetScore = 300;
						this.surfaceY = 200;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Mapa1.map", "/mapas/Tiles.png", 16);
						// The map sits below the open water. With surfaceY 200 and a waterOffset
						// of 20, its top row is at world y 220, and mapHeight becomes the map's
						// own height plus 220.
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 100;
						// The diver starts at y = waterOffset, inside the open band above
						// surfaceY.
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							// nextInt needs mapWidth greater than moss.width. x falls in 0 ..
							// mapWidth - width - 1.
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							// The ground is sampled under the moss's centre, and the moss is
							// lifted by 85% of its height so its lower 15% overlaps the ground.
							// For a height of 20, the top is 17 px above the surface and the
							// bottom is 3 px below it.
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						fish = new Fish(this, "/pezverde.png", 32, 16, "hijau ikan", false);
						(motion = fish.getMotion()).posX = 618;
						motion.posY = 322;
						fish.verticalFactor = 0.0D;
						fish.turnDelay = 500;

						fish = new Fish(this, "/pezazul.png", 64, 16, "Hiu", false);
						(motion = fish.getMotion()).posX = 550;
						motion.posY = 122;
						fish.verticalFactor = 0.0D;
						fish.speedFactor = 1.0D;
						fish.turnDelay = 250;
						fish.minX = 500;
						fish.maxX = 800;

						hunter = new Hunter(this, "/anfora.png", 16, 16, "permata", 100, 10);
						(motion = hunter.getMotion()).posX = 615;
						// surfaceYAt returns the top of the first solid tile in that column, so
						// subtracting the hunter's height puts its bottom edge on the sea bed. A
						// column outside the map gives -1 instead.
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/anfora.png", 16, 16, "permata", 100, 10);
						(motion = hunter.getMotion()).posX = 355;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/anfora.png", 16, 16, "permata", 100, 10);
						(motion = hunter.getMotion()).posX = 745;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;
						break;

					case 2:
						this.targetScore = 30000;
						this.surfaceY = 300;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Barco.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 100;
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						fish = new Fish(this, "/pezverde.png", 32, 16, "hijau ikan", false);
						(motion = fish.getMotion()).posX = 650;
						motion.posY = 350;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 1.0D;
						fish.turnDelay = 250;
						fish.minX = 600;
						fish.maxX = 785;

						fish = new Fish(this, "/pezazul.png", 64, 16, "biru ikan", false);
						(motion = fish.getMotion()).posX = 750;
						motion.posY = 260;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 2.0D;
						fish.turnDelay = 250;
						fish.minX = 600;
						fish.maxX = 900;

						fish = new Fish(this, "/pezazul.png", 64, 16, "biru ikan", false);
						(motion = fish.getMotion()).posX = 600;
						motion.posY = 150;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 2.0D;
						fish.turnDelay = 250;
						fish.minX = 400;
						fish.maxX = 700;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "Beracun ikan", 0, 1);
						(motion = hunter.getMotion()).posX = 110;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "Beracun ikan", 0, 1);
						(motion = hunter.getMotion()).posX = 875;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/hueso.png", 8, 4, "Kemacetan", 0, 1);
						(motion = hunter.getMotion()).posX = 544;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/lingoteoro.png", 8, 4, "Zamrud", 10000, 10);
						(motion = hunter.getMotion()).posX = 664;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/lingoteoro.png", 8, 4, "Zamrud", 10000, 10);
						(motion = hunter.getMotion()).posX = 710;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/lingoteoro.png", 8, 4, "Zamrud", 10000, 10);
						(motion = hunter.getMotion()).posX = 843;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;
						break;

					case 3:
						this.targetScore = 10000;
						this.surfaceY = 250;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Cueva.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 100;
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 10; i++) {
							spawnFish();
						}
						fish = new Fish(this, "/pezverde.png", 32, 16, "Hijau ikan", false);
						(motion = fish.getMotion()).posX = 300;
						motion.posY = 525;
						fish.verticalFactor = 0.0D;
						fish.speedFactor = 0.5D;
						fish.turnDelay = 250;
						fish.minX = 190;
						fish.maxX = 800;

						fish = new Fish(this, "/pezazul.png", 64, 16, "Biru ikan", false);
						(motion = fish.getMotion()).posX = 250;
						motion.posY = 280;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 1.5D;
						fish.turnDelay = 250;
						fish.minX = 50;
						fish.maxX = 350;

						fish = new Fish(this, "/pezazul.png", 64, 16, "Biru ikan", false);
						(motion = fish.getMotion()).posX = 300;
						motion.posY = 114;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 2.0D;
						fish.turnDelay = 250;
						fish.minX = 80;
						fish.maxX = 450;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "Poisonous fish", 0, 1);
						(motion = hunter.getMotion()).posX = 110;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "Racun ikan", 0, 1);
						(motion = hunter.getMotion()).posX = 875;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/hueso.png", 8, 4, "Kemacetan", 0, 1);
						(motion = hunter.getMotion()).posX = 544;
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/perla.png", 6, 6, "Mutiara", 10000, 1);
						(motion = hunter.getMotion()).posX = 375;
						// This pearl uses a fixed depth of 600 rather than the surface under it.
						motion.posY = 600;
						hunter.active = true;
						break;

					case 4:
						this.targetScore = 110000;
						this.surfaceY = 300;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Gruta.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 100;
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						fish = new Fish(this, "/pezverde.png", 32, 16, "Hijau \u0130kan", false);
						(motion = fish.getMotion()).posX = 300;
						motion.posY = 350;
						fish.verticalFactor = 0.0D;
						fish.speedFactor = 0.5D;
						fish.turnDelay = 150;
						fish.minX = 190;
						fish.maxX = 350;

						fish = new Fish(this, "/pezazul.png", 64, 16, "Biru ikan", false);
						(motion = fish.getMotion()).posX = 250;
						motion.posY = 550;
						fish.verticalFactor = 0.5D;
						fish.speedFactor = 1.5D;
						fish.turnDelay = 150;
						fish.minX = 50;
						fish.maxX = 350;

						fish = new Fish(this, "/pulpo.png", 32, 32, "Gurita", false);
						(motion = fish.getMotion()).posX = 250;
						motion.posY = 650;
						fish.verticalFactor = 2.0D;
						fish.speedFactor = 1.0D;
						fish.turnDelay = 150;
						fish.minX = 50;
						fish.maxX = 400;

						fish = new Fish(this, "/pulpo.png", 32, 32, "Gurita", false);
						(motion = fish.getMotion()).posX = 350;
						motion.posY = 800;
						fish.verticalFactor = 2.0D;
						fish.speedFactor = 1.0D;
						fish.turnDelay = 150;
						fish.minX = 50;
						fish.maxX = 400;

						fish = new Fish(this, "/pulpo.png", 32, 32, "Gurita", false);
						(motion = fish.getMotion()).posX = 150;
						motion.posY = 900;
						fish.verticalFactor = 2.0D;
						fish.speedFactor = 1.0D;
						fish.turnDelay = 150;
						fish.minX = 50;
						fish.maxX = 400;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "tengkorak", 0, 1);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/calavera.png", 8, 8, "Berbahaya ikan", 0, 1);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/hueso.png", 8, 4, "Kemacetan", 0, 1);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/hueso.png", 8, 4, "Kemacetan", 0, 1);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/cofreoro.png", 16, 16, "Emas harta karun", 50000,
								50);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/cofreplata.png", 16, 16, "Silver harta", 30000,
								50);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;

						hunter = new Hunter(this, "/cofreplata.png", 16, 16, "Silver harta", 30000,
								50);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.floorYAt((int) motion.posX) - hunter.height;
						hunter.active = true;
						break;

					case 5:
						this.targetScore = 120000;
						this.surfaceY = 200;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Arrecife.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 100;
						motion.posY = this.waterOffset;

						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						for (int i = 0; i < 6; i++) {
							fish = new Fish(this, "/tiburon.png", 128, 32, "hiu putih", false);
							(motion = fish.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - fish.width);
							// Sharks start in the open band above surfaceY: with surfaceY 200 and
							// height 32, y is 0..167.
							motion.posY = this.random.random.nextInt(this.surfaceY - fish.height);
							fish.verticalFactor = 0.8D;
							fish.speedFactor = 1.5D;
							fish.turnDelay = 450;
						}
						for (int i = 0; i < 12; i++) {
							hunter = new Hunter(this, "/perla.png", 6, 6, "Mutiara", 10000, 1);
							(motion = hunter.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - hunter.width);
							motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
							hunter.active = true;
						}
						for (int i = 0; i < 6; i++) {
							hunter = new Hunter(this, "/gema.png", 6, 5, "Emeral", 20000, 1);
							(motion = hunter.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - hunter.width);
							motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
							hunter.active = true;
						}
						break;

					case 6:
						this.targetScore = 1000000;
						this.surfaceY = 1300;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Llanura.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;
						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - this.diver.width);
						motion.posY = this.waterOffset;
						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						for (int i = 0; i < 30; i++) {
							fish = new Fish(this, "/pezabisal.png", 15, 15, "Priana ikan", true);
							int x = this.random.random.nextInt(this.mapWidth - fish.width);
							// Each of these fish starts between 0 and 89 px above the top of the
							// ground in its column.
							int y = this.surfaceYAt(x) - fish.height - this.random.random.nextInt(90);
							(motion = fish.getMotion()).posX = x;
							motion.posY = y;
							fish.verticalFactor = 0.4D;
							fish.speedFactor = 0.1D;
							// nextDouble is in [0, 1), so the added part is 0..149 and turnDelay
							// is 30..179.
							fish.turnDelay = 30
									+ (int) (150.0D * this.random.random.nextDouble());
						}
						for (int i = 0; i < 15; i++) {
							fish = new Fish(this, "/calamar.png", 128, 32, "Ubur-ubur", false);
							(motion = fish.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - fish.width);
							// Squid fill the lower half of the band above surfaceY. With surfaceY
							// 1300 and height 32, y is 650 + (0..617), which is 650..1267, so the
							// bottom edge stays above 1300.
							motion.posY = this.random.random.nextInt(this.surfaceY / 2 - fish.height)
									+ this.surfaceY / 2;
							fish.verticalFactor = 0.8D;
							fish.speedFactor = 1.5D;
							fish.turnDelay = 450;
						}
						hunter = new Hunter(this, "/rubi.png", 6, 5, "Berlian", 1000000, 1);
						(motion = hunter.getMotion()).posX = this.random.random
								.nextInt(this.mapWidth - hunter.width);
						motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
						hunter.active = true;
						break;

					case 7:
						this.targetScore = 10;
						this.surfaceY = 80;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Laguna.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;
						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = this.mapWidth / 2;
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 15; i++) {
							spawnFish();
						}
						for (int i = 0; i < 5; i++) {
							hunter = new Hunter(this, "/calavera.png", 8, 8, "Berbahaya ikan", 1, 1);
							(motion = hunter.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - hunter.width - this.diver.width)
									+ this.diver.width / 2;
							motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
							hunter.active = true;
						}
						for (int i = 0; i < 5; i++) {
							hunter = new Hunter(this, "/hueso.png", 8, 4, "Kemacetan", 1, 1);
							(motion = hunter.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - hunter.width - this.diver.width)
									+ this.diver.width / 2;
							motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
							hunter.active = true;
						}
						break;

					case 8:
						this.targetScore = 2500000;
						this.surfaceY = 200;
						this.tileMap = TileMapLoader.loadTiledLayer("/mapas/Mapa2.map", "/mapas/Tiles.png", 16);
						this.tileMap.setPosition(0, this.surfaceY + this.waterOffset);
						this.mapWidth = this.tileMap.getWidth();
						this.mapHeight = this.tileMap.getHeight() + this.surfaceY + this.waterOffset;

						this.cameraX = 0;
						this.cameraY = 0;
						(motion = this.diver.getMotion()).posX = 200;
						motion.posY = this.waterOffset;
						for (int i = 0; i < 5; i++) {
							moss = new Moss(this);
							motion = moss.getMotion();
							motion.posX = this.random.random
									.nextInt(this.mapWidth - moss.width);
							motion.posY = this
									.surfaceYAt(((int) motion.posX)
											+ (moss.width >> 1))
									- moss.height * 0.85D;
						}
						for (int i = 0; i < 30; i++) {
							spawnFish();
						}
						for (int i = 0; i < 8; i++) {
							fish = new Fish(this, "/pezazul.png", 64, 16, "Biru ikan", false);
							(motion = fish.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - fish.width);
							// Blue fish may start anywhere in the full world height; no tile test
							// is made for them.
							motion.posY = this.random.random.nextInt(this.mapHeight - fish.height);
							fish.verticalFactor = 0.5D;
							fish.speedFactor = 2.0D;
							fish.turnDelay = 350;
						}
						for (int i = 0; i < 12; i++) {
							fish = new Fish(this, "/cangrejo.png", 25, 22, "Kepiting", false);
							(motion = fish.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - fish.width);
							// Crabs are set on the sea bed the same way as the hunters.
							motion.posY = this.surfaceYAt((int) motion.posX) - fish.height;
							fish.verticalFactor = 0.0D;
							fish.speedFactor = 1.2D;
							fish.turnDelay = 250;
						}
						for (int i = 0; i < 5; i++) {
							hunter = new Hunter(this, "/esmeralda.png", 6, 5, "Esmeralda", 500000, 1);
							(motion = hunter.getMotion()).posX = this.random.random
									.nextInt(this.mapWidth - hunter.width);
							motion.posY = this.surfaceYAt((int) motion.posX) - hunter.height;
							hunter.active = true;
						}
						break;
				}

				// The score is reset only after all objects exist. The level banner is shown for
				// 4000 ms, converted to frames by showMessage.
				this.score = 0;
				showMessage("Tingkat " + this.level, "Target: " + this.targetScore + " poin", 4000);
				this.state = 3;
				this.stateTick = 0;
				return;

			case 3:
				// Each held direction changes the diver's velocity by 0.03 per frame, so holding
				// right for 10 frames adds 0.3 to velX before whatever the diver's own update does
				// with it.
				if (this.canvas.getKeyStates() != 0) {
					final Motion diverMotion = this.diver.getMotion();
					final int keys = this.canvas.getKeyStates();
					if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
						diverMotion.velX -= 0.03;
					}
					if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
						diverMotion.velX += 0.03;
					}
					if ((keys & GameCanvas.UP_PRESSED) != 0) {
						diverMotion.velY -= 0.03;
					}
					if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
						diverMotion.velY += 0.03;
					}
					if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
						this.diver.onFire();
					}
				}
				// Objects are updated first, then the frame is drawn, and only then is the target
				// checked, so the frame in which the score crosses it is still shown.
				this.diver.update(0);
				FrameTimer.updateAll(this.foregroundSprites, 0);
				FrameTimer.updateAll(this.backgroundSprites, 0);
				FrameTimer.updateAll(this.sprites, 0);
				render();
				if (this.score >= this.targetScore) {
					this.state = 4;
				}
				// rest is FRAME_MS minus what getElapsed reports. Only a positive remainder is
				// slept, so a slow frame is followed at once by the next.
				this.random.tick();
				try {
					final long rest = Motion.FRAME_MS - this.random.getElapsed();
					if (rest > 0L) {
						Thread.sleep(rest);
					}
				} catch (InterruptedException ex) {
				}
				return;

			case 4:
				// While a message is up, the world is redrawn without any updates, so everything
				// stays frozen until messageTimer reaches 0.
				if (this.messageTimer > 0) {
					render();
					return;
				}
				this.level++;
				// After level 8, the text is written over the last frame without clearing it. Play
				// then waits 2 s, the level resets to 1, and the game returns to the splash.
				// stateTick is still 0 from the last build, so state 0 draws the splash again.
				if (this.level > 8) {
					final Graphics graphics = this.canvas.getCanvasGraphics();
					graphics.setColor(0xffffff);
					graphics.drawString(":(Tingkat terakhir", 0, this.screenHeight / 2, 0);
					this.canvas.flushGraphics();
					this.level = 1;
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException ex) {
					}
					this.state = 0;
					return;
				}
				// Otherwise the next call builds the new level, which also resets the score.
				this.state = 2;
				this.stateTick = 0;
				break;
		}
	}

	/**
	 * Draws one full frame in three layers: the screen-space water strip, the camera-shifted
	 * world, and the screen-space message. The message timer ticks once per call.
	 */
	private void render() {
		final Graphics gfx = this.canvas.getCanvasGraphics();
		gfx.setColor(0x50);
		gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// The water strip is drawn at y = -cameraY without the camera shift, so it scrolls
		// vertically but not horizontally. It is skipped once the camera top passes its height.
		// The copy count is screenWidth divided by the image width, rounded down, so 240 / 64
		// gives copies at x 0, 64 and 128.
		if (this.cameraY < this.waterImage.getHeight()) {
			for (int i = this.screenWidth / this.waterImage.getWidth() - 1; i >= 0; --i) {
				gfx.drawImage(this.waterImage, i * this.waterImage.getWidth(), -this.cameraY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The diver, sprites and backgroundSprites are drawn before the tile map, which paints
		// over them; foregroundSprites come after and appear in front of the map.
		gfx.translate(-this.cameraX, -this.cameraY);
		this.diver.draw(gfx);
		FrameTimer.drawAll(this.sprites, gfx);
		FrameTimer.drawAll(this.backgroundSprites, gfx);
		this.tileMap.paint(gfx);
		FrameTimer.drawAll(this.foregroundSprites, gfx);
		// Undoing the translation puts the message in screen coordinates, 20 px from the top.
		gfx.translate(this.cameraX, this.cameraY);
		gfx.setFont(this.messageFont);
		gfx.setColor(0xffffff);
		if (this.messageTimer > 0) {
			gfx.drawString(this.message, this.screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
			if (this.subMessage != null) {
				gfx.drawString(this.subMessage, this.screenWidth / 2,
						20 + this.messageFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
			}
			// The countdown is in rendered frames, so the message lasts as long as frames are
			// actually drawn.
			this.messageTimer--;
		}
		this.canvas.flushGraphics();
	}

	public final void showMessage(String message, String subMessage, int ms) {
		this.message = message;
		this.subMessage = subMessage;
		// Converts milliseconds to frames, with a minimum of 1 so any message shows at least once.
		// With a 40 ms frame, 4000 ms gives 100 frames and 20 ms gives 0, which becomes 1.
		this.messageTimer = Math.max(1, ms / Motion.FRAME_MS);
	}

	public final void playerUpdate(Player player, String event, Object data) {
		// These strings are the values of PlayerListener.STOPPED and END_OF_MEDIA. On either event
		// the player's resources are released, and all other events are ignored.
		if (event.equals("stopped") || event.equals("endOfMedia")) {
			player.deallocate();
		}
	}

	/**
	 * Scans the column from row 0 down to the first non-zero cell, where 0 is an empty TiledLayer
	 * cell, and returns the world y of that cell's top. With 16 px cells, the first solid tile on
	 * row 3, surfaceY 200 and waterOffset 20, it returns 48 + 220 = 268. A fully empty column
	 * returns the map's bottom edge. It returns -1 when no map is loaded or the column is outside
	 * it. Because integer division truncates toward zero, pixelX from -15 to -1 still maps to
	 * column 0.
	 */
	private int surfaceYAt(int pixelX) {
		if (this.tileMap == null) {
			return -1;
		}
		final int column = pixelX / this.tileMap.getCellWidth();
		if (column >= 0 && column < this.tileMap.getColumns()) {
			int row;
			for (row = 0; row < this.tileMap.getRows() && this.tileMap.getCell(column, row) == 0; row++) {
			}
			return row * this.tileMap.getCellHeight() + this.surfaceY + this.waterOffset;
		}
		return -1;
	}

	/**
	 * Scans up from the bottom row to the lowest non-empty tile and returns the y of its top, so
	 * an object set at that y minus its height rests on the cave floor rather than on an overhang.
	 * The scan stops at row 0. It returns -1 under the same conditions as surfaceYAt.
	 */
	private int floorYAt(int pixelX) {
		if (this.tileMap == null) {
			return -1;
		}
		final int column = pixelX / this.tileMap.getCellWidth();
		if (column >= 0 && column < this.tileMap.getColumns()) {
			int row;
			for (row = this.tileMap.getRows() - 1; row > 0 && this.tileMap.getCell(column, row) == 0; row--) {
			}
			// With 16 px cells and the lowest solid tile on row 17, this returns 272 + surfaceY +
			// waterOffset.
			return row * this.tileMap.getCellHeight() + this.surfaceY + this.waterOffset;
		}
		return -1;
	}

	/**
	 * Creates one small creature of a randomly chosen kind, moves it to a random free spot, and
	 * gives it randomized speed and turn timing. The creature is also returned.
	 */
	private Fish spawnFish() {
		int x = 0;
		int y = 0;
		final String assetPath;
		final String species;
		final int spriteW;
		final int spriteH;

		// roll is 0..99: 0-39 and 40-79 pick the two small fish, 80-89 the third kind and 90-99
		// the fourth, giving 40/40/10/10 percent.
		final int roll = this.random.random.nextInt(100);
		if (roll < 40) {
			assetPath = "/pececito1.png";
			species = "ikan kecil";
			spriteW = 12;
			spriteH = 5;
		} else if (roll < 80) {
			assetPath = "/pececito2.png";
			species = "ikan kecil";
			spriteW = 12;
			spriteH = 5;
		} else if (roll < 90) {
			assetPath = "/gamba.png";
			species = "udang";
			spriteW = 12;
			spriteH = 12;
		} else {
			assetPath = "/medusa.png";
			species = "gurita";
			spriteW = 10;
			spriteH = 15;
		}
		final Fish fish = new Fish(this, assetPath, spriteW, spriteH, species, true);
		// Retry until the spot is above the map or on an empty tile
		boolean placed = false;
		while (!placed) {
			// Positions are drawn over the whole world. nextInt needs mapWidth greater than
			// fish.width and mapHeight greater than fish.height.
			x = this.random.random.nextInt(this.mapWidth - fish.width);
			y = this.random.random.nextInt(this.mapHeight - fish.height);
			// Any y above surfaceY is open water and is accepted without looking at the map.
			if (y < this.surfaceY) {
				break;
			}
			// The cell indices are clamped to the grid so getCell never gets an out-of-range
			// column or row, even near the right or bottom edge. Rows count from the map's top,
			// so a point between surfaceY and that top is checked on row 0.
			final int cx = Math.max(0, Math.min(x / this.tileMap.getCellWidth(), this.tileMap.getColumns() - 1));
			final int cy = Math.max(0, Math.min((y - this.tileMap.getY()) / this.tileMap.getCellHeight(), this.tileMap.getRows() - 1));
			// Only the cell under the fish's top-left corner is tested; a non-empty cell means
			// another draw.
			if (this.tileMap.getCell(cx, cy) != 0) {
				continue;
			}
			placed = true;
		}

		final Motion motion = fish.getMotion();
		motion.posX = x;
		motion.posY = y;
		fish.verticalFactor = 0.2D;
		// speedFactor falls in 0.2..0.7 and turnDelay in 30..179 frames, so spawned fish do not
		// move in step.
		fish.speedFactor = 0.2D + this.random.random.nextDouble() * 0.5D;
		fish.turnDelay = 30 + (int) (150.0D * this.random.random.nextDouble());
		return fish;
	}
}
