/*
 * Callback receiving the property set, changed key and previous value.
 */
package app.layout2;

interface ChangeListener2 {
	void changed(PropertySet4 props, int key, Object oldVal);
}
