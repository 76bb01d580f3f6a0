/*
 * Stores x1, x2, y1, y2; without arguments x1 and y1 start at -1 and x2 and y2 at 0.
 */
package app.layout;

class Box {
	int x1;
	int x2;
	int y1;
	int y2;

	Box() {
		this.x1 = -1;
		this.x2 = 0;
		this.y1 = -1;
		this.y2 = 0;
	}

	Box(int x1, int x2, int y1, int y2) {
		this.x1 = -1;
		this.x2 = 0;
		this.y1 = -1;
		this.y2 = 0;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	void copyFrom(Box box) {
		this.x1 = box.x1;
		this.x2 = box.x2;
		this.y1 = box.y1;
		this.y2 = box.y2;
	}
}
