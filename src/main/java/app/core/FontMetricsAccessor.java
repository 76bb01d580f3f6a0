/*
 * Read and write access to font ascent, descent, line gap, width and weight, plus per-character
 * width and height and kerning lookups at a size.
 */
package app.core;

public interface FontMetricsAccessor {
	float getAscent();

	void setAscent(float ascent);

	void setDescent(float descent);

	float getDescent();

	float getKerning(String name, float size);

	float getLineGap();

	float getWidth(int c, float size);

	float getHeight(int c, float size);

	void setLineGap(float lineGap);

	void setWidth(float width);

	float getWeight();

	void setWeight(float weight);

	float getSize();
}
