/*
 * Base of written PDF objects. Each object takes the next object number from its document when
 * constructed and refers to itself as "N 0 R". An object whose type is nonzero counts as a
 * resource and builds its name on first request.
 */
package app.font.cff;

public abstract class PdfObject implements PdfEntry {
	private String resourceName;
	protected Encryptor document;
	private int number;

	public PdfObject(Encryptor document) {
		this.document = document;
		this.number = document.nextObjectNumber();
	}

	public abstract void writeTo(PdfOutput out);

	public int getType() {
		return 0;
	}

	public int getNumber() {
		return this.number;
	}

	public String getReference() {
		return Integer.toString(this.number) + " 0 R";
	}

	public boolean isResource() {
		return this.getType() != 0;
	}

	public String getResourceName() {
		if (this.isResource() && this.resourceName == null) {
			this.resourceName = this.buildResourceName();
		}

		return this.resourceName;
	}

	public String buildResourceName() {
		if (!this.isResource()) {
			// Asking a non-resource for a name fails here instead of returning null.
			throw ExceptionFactory.create(6,
					"Tried to generate a resource name not being a resource.");
		} else {
			// The name is the type's prefix followed by the document's counter for that type plus
			// one; a counter value of 0 gives a name ending in 1.
			return ResourceNames.prefixFor(this.getType())
					+ Integer.toString(this.document.getCounters().next(this.getType()) + 1);
		}
	}
}
