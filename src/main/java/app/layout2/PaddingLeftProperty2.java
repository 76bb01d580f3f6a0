/*
 * A padding property bound to the name -aw-padding-left.
 */
package app.layout2;

final class PaddingLeftProperty2 extends PaddingProperty {
    PaddingLeftProperty2() {
        super("-aw-padding-left");
    }

}
