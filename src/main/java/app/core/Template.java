package app.core;

@SuppressWarnings("CloneDoesntCallSuperClone")
public abstract class Template implements Cloneable {

	private int value;

	/**
	 * Every created template starts as a ColorOperator over Color2.TRANSPARENT.
	 */
	public static Template create() {
		return new ColorOperator(Color2.TRANSPARENT);
	}

	protected Template(final int value) {
		this.value = value;
	}

	public abstract void apply(final Codec codec);

	/**
	 * The checked CloneNotSupportedException is rethrown as IllegalStateException, so copy() needs
	 * no throws clause.
	 */
	private Object cloneSafely() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isTerminal() {
		return false;
	}

	/**
	 * Whether the paint draws nothing. Only a solid colour can tell (ColorOperator: the transparent
	 * colour); every other paint counts as visible.
	 */
	public boolean isTransparent() {
		return false;
	}

	/** Sets the kind of paint, the value the constructor was given. */
	protected final void setShapeType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	public Template copy() {
		return (Template) this.cloneSafely();
	}

}
