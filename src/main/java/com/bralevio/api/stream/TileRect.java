package com.bralevio.api.stream;

import java.awt.Rectangle;

/**
 * One tile of a tiled video mixer: its rectangle and whether it is the selected tile.
 */
public class TileRect extends Rectangle {

	public TileRect(int x, int y, int width, int height, boolean selected) {
		super(x, y, width, height);
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	private final boolean selected;
}
