package app.layout2;

/**
 * A line break in DrawingML text (a:br): only its run properties are kept.
 */
class SourceRange extends StatefulNode {

	SourceRange() {
	}
}
