package app.layout2;

/**
 * Plain mutable defaults with package access; each field starts at the value shown and can be
 * changed by any class in the package.
 */
final class RenderDefaults {

	int rotation = 0;

	int scaleLimit = 50;

	int widthLimit = 14745600;

	int offsetX = 0;

	int offsetY = 0;

	int lineWidth = 5;

	int marginEmu = 457200;

	int adjustHalf = 19661;

	int originX = 0;

	int stepCount = 1;

	int maxAngle = 1260000;

	int minAngle = -1260000;

	int maxLength = 9000000;

	int maxAdjust = 32768;

	int minAdjust = -32768;

	int adjustFraction = 39322;

	int adjustLimit = 50000;

	int zeroOffset = 0;

	int minimum = 10000;

	int fractionLow = 39322;

	int negativeLimit = -50000;

	int zeroAlt = 0;

	int minStep = 10000;

	int originY = 0;

	int startY = 0;

	int startZ = 0;

	boolean enabledA = false;

	boolean enabledB = false;

	boolean visible = true;

	boolean fillEnabled = true;

	boolean strokeEnabled = true;

	boolean flipped = false;

	boolean hidden = false;

	/** Whether the extrusion has a colour of its own (c3DExtrusionColor set, 647). */
	boolean hasColor = false;

	/** Whether the extrusion is drawn as metal (fc3DMetallic, 701). */
	boolean metal = false;

	/** The specular amount of the extrusion (c3DSpecularAmt, 640, 16.16); 0 for none. */
	int specularity = 0;

	int count = 0;

}
