package app.layout2;

/**
 * A document node that carries a display mode for the layout: 0 hides it, 2 shows it, and 1
 * marks a node still waiting to be attached at the start of the current range (set to 2 once
 * attached).
 */
interface ModeMarker {
	int getMode();

	void setMode(int mode);
}
