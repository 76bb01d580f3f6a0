/*
 * A numeric kind paired with a long offset that can be read and replaced.
 */
package app.font.cff;

public interface OffsetEntry {
	int getKind();

	long getOffset();

	void setOffset(long offset);
}
