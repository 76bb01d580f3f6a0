/*
 * Gives a typed copy through Object.clone, which copies fields shallowly; because the class is
 * Cloneable, CloneNotSupportedException is only wrapped, not expected.
 */
package app.layout2;

final class CopyableState implements Cloneable {
	private Object cloneObject() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final CopyableState copy() {
		return (CopyableState) cloneObject();
	}	
}
