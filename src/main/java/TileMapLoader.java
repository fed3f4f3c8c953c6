/*
 * Builds a TiledLayer from a text map resource and a tiles image. Each line becomes a row, and the
 * longest line sets the column count, so shorter rows keep empty cells at their end.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMapLoader {

	/**
	 * Reads a plain text map: one line a row, one character a cell, '0' empty and '1'..'9' the
	 * tile of that index in the tiles image.
	 */
	public static TiledLayer loadTiledLayer(String mapPath, String tilesPath, int tileSize) {
		final Vector rows = new Vector();
		int columns = 0;
		try {
			final InputStream in = TileMapLoader.class.getResourceAsStream(mapPath);
			if (in == null) {
				throw new IOException("not found");
			}
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = in.read();
				// A last line without a newline still counts as a row, but nothing after a final
				// newline does; "01\n10" gives two rows of two, and so does "01\n10\n".
				if (c == '\n' || (c == -1 && line.length() > 0)) {
					rows.addElement(line.toString());
					columns = Math.max(columns, line.length());
					line = new StringBuffer();
				} else if (c != -1 && c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
			in.close();
		} catch (IOException ex) {
			// Read failures, including a missing resource, become unchecked exceptions.
			throw new RuntimeException("Map could not be read: " + mapPath + ": " + ex);
		}
		final Image tiles;
		try {
			tiles = Image.createImage(tilesPath);
		} catch (IOException ex) {
			throw new RuntimeException("Resim y\u00fcklenemedi: " + tilesPath + ": " + ex);
		}
		final TiledLayer layer = new TiledLayer(columns, rows.size(), tiles, tileSize, tileSize);
		for (int row = 0; row < rows.size(); row++) {
			final String cells = (String) rows.elementAt(row);
			for (int col = 0; col < cells.length(); col++) {
				final char c = cells.charAt(col);
				// Any other character, such as '0' or a space, leaves the cell 0, which TiledLayer
				// draws as empty; '3' - '0' is tile 3.
				if (c >= '1' && c <= '9') {
					layer.setCell(col, row, c - '0');
				}
			}
		}
		return layer;
	}
}
