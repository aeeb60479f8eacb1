package nl.quarara.esp.layout;

/**
 * Anchors and fills of the cells of a grid.
 */
public interface ESPGridLayoutConstraints
{
	/**
	 * These numbers are stored as the grid-fill and grid-anchor attributes.
	 */
	int GRID_FILL_NONE = 0;
	int GRID_ANCHOR_CENTER = 10;
	int GRID_ANCHOR_EAST = 13;
	int GRID_ANCHOR_WEST = 17;
}
