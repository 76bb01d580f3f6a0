/*
 * Property subclass that only adds name6, read by getName5; the constructor passes its arguments
 * on unchanged and never sets name6, so it stays null here.
 */
package app.layout2;

public class NamedReference extends Property {
	NamedReference(Document u, String name, int l, ImageAnnotation c, String d, String e, Object j) {
		super(u, name, l, c, d, e, j);
	}

	public String getName5() {
		return this.name6;
	}

	private String name6;
}
