/*
 * Plain holder for a label's text with its width and height.
 */
package app.layout;

class LabelInfo {

	int width;
	int height;
	String label;
}
