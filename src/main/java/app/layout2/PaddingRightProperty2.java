/*
 * A padding property bound to the -aw-padding-right property name.
 */
package app.layout2;

final class PaddingRightProperty2 extends PaddingProperty {

	PaddingRightProperty2() {
		super("-aw-padding-right");
	}
}
