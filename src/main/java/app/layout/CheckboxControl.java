/*
 * A form control of kind "checkbox" that also carries a caption string.
 */
package app.layout;

class CheckboxControl extends FormControl {

    String caption;

    public CheckboxControl() {
        this.kind = "checkbox";
    }
}
