/*
 * Contract for an attribute set with numeric geometry (scale, offset, width, height, angle,
 * ratio), primary and fallback Color2 handles, gradient stops, raw byte data and a listener;
 * createLayer builds a BorderDescriptor from a ListContext.
 */
package app.layout2;

import app.core.Color2;

interface NumericAttributes {
	BorderDescriptor createLayer(ListContext fc);

	boolean isVisible();

	boolean isEnabled();

	int getIndex();

	double getScale();

	double getOffset();

	double getWidth();

	double getHeight();

	int getFormat();

	/** The gradient angle in degrees. */
	double getAngle();

	void setKind(int shapeType);

	double getRatio();

	Color2 getHandle();

	Color2 getFallbackHandle();

	void setHandle(Color2 fc);

	void setOpacity(double darkness);

	void setEnabled(boolean fillDefault);

	GradientStop[] getChildren();

	byte[] getData();

	void setData(byte[] data);

	void setListener(TextFlowSettings l);
}
