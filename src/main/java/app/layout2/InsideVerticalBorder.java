/*
 * Names the -aw-border-insidev shorthand together with its width, style and color properties.
 */
package app.layout2;

final class InsideVerticalBorder extends TripleValueProperty {
	InsideVerticalBorder() {
		super("-aw-border-insidev", "-aw-border-insidev-width", "-aw-border-insidev-style",
				"-aw-border-insidev-color");
	}
}
