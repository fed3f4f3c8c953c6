/*
 * Tests identify the level reached by its targetScore and check positions against the tile map
 * through cellAt. Keys reach a game only through the current screen, so each helper makes its
 * screen current before pressing anything.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs DiveMIDlet in MicroEmulator and plays it with keys. The MIDlet's own screen and thread are
 * used for the start; the other tests drive a DiveGame of their own, frame by frame, on a screen
 * made current.
 */
public class DiveGameTest {

	private static Display display;
	private static GameScreen midletScreen;

	private GameScreen screen;
	private DiveGame game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "DiveMIDlet" });
		display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// Waits up to 100 × 50 ms, five seconds, for the MIDlet's GameScreen to become current.
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof GameScreen); i++) {
			Thread.sleep(50);
		}
		midletScreen = (GameScreen) display.getCurrent();
	}

	/**
	 * Presses sent here reach the current screen, which is why each test makes its own screen
	 * current first.
	 */
	private static DisplayAccess keys() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static void makeCurrent(GameScreen screen) throws InterruptedException {
		display.setCurrent(screen);
		// Waits up to a second, because setCurrent may take effect later.
		for (int i = 0; i < 100 && display.getCurrent() != screen; i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * The level select starts at 1, so level n takes n - 1 up presses; play(9) presses up eight
	 * times to test the top bound.
	 */
	private void play(int level) throws InterruptedException {
		play(Canvas.UP, level - 1);
	}

	/** Starts a game of its own at the title and plays fire, the key so many times, and fire. */
	private void play(int action, int presses) throws InterruptedException {
		this.screen = new GameScreen();
		makeCurrent(this.screen);
		// screen.start is never called, so this game advances only through the update calls made
		// here.
		this.game = new DiveGame(this.screen);
		this.game.update();
		// The first fire leaves the title, and the second, after the presses, starts the chosen
		// level; the update after it lets that level build.
		tap(Canvas.FIRE);
		for (int i = 0; i < presses; i++) {
			tap(action);
		}
		tap(Canvas.FIRE);
		this.game.update();
	}

	/** 20 frames let the level select take a key; then a press and release, and one frame. */
	private void tap(int action) {
		for (int i = 0; i < 20; i++) {
			this.game.update();
		}
		final int code = this.screen.getKeyCode(action);
		// Press and release both come before the next update; GameCanvas latches a press until
		// getKeyStates is read, so that frame still sees the key.
		keys().keyPressed(code);
		keys().keyReleased(code);
		this.game.update();
	}

	private void hold(int action, int frames) {
		final int code = this.screen.getKeyCode(action);
		// Unlike tap, the key stays down for every one of these frames.
		keys().keyPressed(code);
		for (int i = 0; i < frames; i++) {
			this.game.update();
		}
		keys().keyReleased(code);
	}

	/**
	 * Turns world pixels into a cell, with y taken from the layer's top; with the map at y 208 and
	 * 16 px tiles, y 432 is row (432 - 208) / 16 = 14.
	 */
	private int cellAt(double x, double y) {
		final TiledLayer map = this.game.tileMap;
		return map.getCell((int) x / map.getCellWidth(), ((int) y - map.getY()) / map.getCellHeight());
	}

	@Test
	public void midletStartsAtTitleAndKeysReachLevel1() throws Exception {
		makeCurrent(midletScreen);
		// game is set on the MIDlet's own thread, so it may still be null here.
		for (int i = 0; i < 100 && midletScreen.game == null; i++) {
			Thread.sleep(50);
		}
		final DiveGame game = midletScreen.game;
		assertNotNull("the MIDlet's thread runs a game", game);
		final int fire = midletScreen.getKeyCode(Canvas.FIRE);
		// The MIDlet's thread runs frames by itself, so each press and release is held 100 ms to
		// let frames see it, until a level's tileMap appears.
		for (int i = 0; i < 100 && game.tileMap == null; i++) {
			keys().keyPressed(fire);
			Thread.sleep(100);
			keys().keyReleased(fire);
			Thread.sleep(100);
		}
		assertNotNull("fire, fire builds a level", game.tileMap);
		// 300 is level 1's target.
		assertEquals(300, game.targetScore);
	}

	@Test
	public void levelSelectStaysWithin1To8() throws Exception {
		// One down press at level 1 must leave level 1 selected.
		play(Canvas.DOWN, 1);
		assertEquals("down at level 1 stays at 1", 300, this.game.targetScore);

		play(9);
		assertEquals("up at level 8 stays at 8", 2500000, this.game.targetScore);
	}

	@Test
	public void everyLevelBuilds() throws Exception {
		// targets[n - 1] is level n's targetScore.
		final int[] targets = { 300, 30000, 10000, 110000, 120000, 1000000, 10, 2500000 };
		for (int level = 1; level <= 8; level++) {
			play(level);
			assertEquals("level " + level, targets[level - 1], this.game.targetScore);
			assertFalse(this.game.sprites.isEmpty());
		}
	}

	@Test
	public void spawnedFishStartInOpenWater() throws Exception {
		for (int level = 1; level <= 4; level++) {
			play(level);
			for (int i = 0; i < this.game.backgroundSprites.size(); i++) {
				final Motion m = ((Fish) this.game.backgroundSprites.elementAt(i)).getMotion();
				// Fish above the map's top are in open water; only fish over the map are checked
				// against a cell.
				if (m.posY >= this.game.tileMap.getY()) {
					assertEquals("fish at " + m.posX + "," + m.posY, 0, cellAt(m.posX, m.posY));
				}
			}
		}
	}

	@Test
	public void grottoTreasureRestsOnTheFloor() throws Exception {
		play(4);
		for (int i = 0; i < this.game.sprites.size(); i++) {
			if (this.game.sprites.elementAt(i) instanceof Hunter) {
				final Hunter hunter = (Hunter) this.game.sprites.elementAt(i);
				final double bottom = hunter.getMotion().posY + hunter.height;
				// The cell at the bottom edge is the row just under the treasure.
				assertTrue("a solid tile under it", cellAt(hunter.getMotion().posX, bottom) != 0);
				// A bottom on a 16 px tile boundary means it sits on that tile's top rather than
				// sunk into it.
				assertEquals("on top of that tile", 0, ((int) bottom - this.game.tileMap.getY()) % 16);
			}
		}
	}

	@Test
	public void arrowsSwimTheDiverAndRockStopsHim() throws Exception {
		play(1);
		final Motion diver = this.game.diver.getMotion();
		hold(Canvas.RIGHT, 20);
		assertTrue("right moves him", diver.posX > 200);
		// Diver's camera rule is posX + (24 - screenWidth) / 2; with a 176 px screen that is posX
		// + 12 - 88, valid while the camera is not clamped.
		assertEquals("the camera follows", (int) diver.posX + 12 - 88, this.game.cameraX);
		hold(Canvas.DOWN, 80);
		// Columns 14..19 of Mapa1 have ground from row 13, at y 208 + 13 * 16.
		final double ground = 208 + 13 * 16;
		// His bottom, posY + 12, must end at the ground, 208 + 208 = 416, or less than 8 px above
		// it, since a move into rock is undone.
		assertTrue("rock stops him at " + diver.posY, diver.posY + 12 <= ground && diver.posY + 12 > ground - 8);
		assertTrue("the camera follows down", this.game.cameraY > 0);
	}

	@Test
	public void treasureIsPickedUpAndBankedAtTheWaterLine() throws Exception {
		play(1);
		Hunter amphora = null;
		for (int i = 0; amphora == null; i++) {
			if (this.game.sprites.elementAt(i) instanceof Hunter) {
				amphora = (Hunter) this.game.sprites.elementAt(i);
			}
		}
		final Motion diver = this.game.diver.getMotion();
		diver.posX = amphora.getMotion().posX;
		// Six pixels above the amphora, the 12 px tall diver overlaps it, so fire held for one
		// frame picks it up.
		diver.posY = amphora.getMotion().posY - 6;
		hold(Canvas.FIRE, 1);
		assertSame(amphora, this.game.diver.carried);
		// No fish on his way up: one that touches him shows its name in place of the score.
		this.game.backgroundSprites.removeAllElements();
		// Goes backwards so a removal does not skip the next element.
		for (int i = this.game.sprites.size() - 1; i >= 0; i--) {
			if (this.game.sprites.elementAt(i) instanceof Fish) {
				this.game.sprites.removeElementAt(i);
			}
		}
		// 100 frames of up bring him to the water line, where Hunter banks its value, 100 for this
		// amphora.
		hold(Canvas.UP, 100);
		assertEquals(100, this.game.score);
		assertFalse("it leaves its list", this.game.sprites.contains(amphora));
		assertEquals(null, this.game.diver.carried);
		// subMessage is read by reflection to get the text that showMessage set.
		final Field subMessage = DiveGame.class.getDeclaredField("subMessage");
		subMessage.setAccessible(true);
		assertEquals("+100 poin", subMessage.get(this.game));
	}

	@Test
	public void reachingTheTargetLoadsTheNextLevelAndLevel8ReturnsToTheTitle() throws Exception {
		play(1);
		this.game.score = 300;
		// Setting score to the target is enough; up to 200 frames give the game time to load level
		// 2.
		for (int i = 0; i < 200 && this.game.targetScore == 300; i++) {
			this.game.update();
		}
		assertEquals("level 2 loads", 30000, this.game.targetScore);

		play(8);
		this.game.score = 2500000;
		// After level 8 the game is back at the title, seen here as the score reset to 0.
		for (int i = 0; i < 200 && this.game.score != 0; i++) {
			this.game.update();
		}
		// Back at the title: fire, fire starts level 1 again.
		tap(Canvas.FIRE);
		tap(Canvas.FIRE);
		this.game.update();
		assertEquals(300, this.game.targetScore);
	}

	/**
	 * A foreground fish, stepped directly; verticalFactor stays 0, so its drift is 0 and only x
	 * changes.
	 */
	private Fish swim(int maxX, int turnDelay, int frames) {
		final Fish fish = new Fish(this.game, "/pezverde.png", 32, 16, "ikan", false);
		fish.getMotion().posX = 100;
		fish.getMotion().posY = 50;
		fish.speedFactor = 2;
		fish.maxX = maxX;
		fish.turnDelay = turnDelay;
		for (int i = 0; i < frames; i++) {
			// Fish.update ignores elapsed, so 0 is passed.
			fish.update(0);
		}
		return fish;
	}

	@Test
	public void fishTurnsAtMaxXAndAfterTurnDelay() throws Exception {
		play(1);
		// 2 px a frame: 102, 104, 106, 108, 110, then 112 would pass maxX, so back to 108.
		assertEquals("it turns at maxX", 108, swim(110, 1000, 6).getMotion().posX, 0);
		// 102, 104, and on the third frame it turns: 102.
		assertEquals("it turns after turnDelay frames", 102, swim(900, 3, 3).getMotion().posX, 0);
	}
}
