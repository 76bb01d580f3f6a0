/*
 * Writes a context-specific tagged object in indefinite-length form and reports its length and
 * constructed flag from the inherited explicit and cached flags. Explicit tagging nests the base
 * as one object. Implicit tagging writes each element of the base in turn.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class ContextTagged extends TaggedObject {
	public ContextTagged(boolean explicit, int tagNumber, ResultFactory base) {
		super(explicit, tagNumber, base);
	}

	@Override
	final int encodedLength() {
		if (!cached) {
			int s = base.create().encodedLength();
			if (explicit) {
				return ByteSizes.lengthEncodedSize(tagNumber)
						+ ByteSizes.integerByteCount(s) + s;
			} else {
				// Implicit tagging drops one octet from the base's size and adds no length octets.
				s -= 1;
				return ByteSizes.lengthEncodedSize(tagNumber) + s;
			}
		} else {
			return ByteSizes.lengthEncodedSize(tagNumber)
					+ 1;
		}
	}

	@Override
	final boolean isConstructed() {
		if (!cached) {
			if (explicit) {
				return true;
			} else {
				Asn1Primitive p = base.create();
				return p.toDerObject().isConstructed();
			}
		}
		else {
			return true;
		}
	}

	// Indefinite-length form, closed by two zero octets.
	@Override
	final void writeValue(DerOutputStream out) throws IOException {
		// 0xa0 carries the context-specific class and the constructed bit.
		out.writeTag(0xa0, tagNumber);
		out.writeByte(0x80);

		if (!cached) {
			if (!explicit) {
				Enumeration e;

				// The base's concrete type picks how its elements are enumerated. A SetValue that
				// is not already a SetEnumerator is parsed again from its octets, and any other
				// type throws.
				if (base instanceof SetValue) {
					if (base instanceof SetEnumerator) {
						e = ((SetEnumerator) base)
								.getObjects();
					} else {
						e = new SetEnumerator(((SetValue) base)
								.getOctets()).getObjects();
					}
				} else if (base instanceof EncodedReader) {
					e = ((EncodedReader) base).getObjects();
				} else if (base instanceof SetOfValue) {
					e = ((SetOfValue) base).getObjects();
				} else {
					throw new RenderException2("not implemented: "
							+ base.getClass().getName());
				}

				while (e.hasMoreElements()) {
					out.writeDerObject((ResultFactory) e.nextElement());
				}
			} else {
				out.writeDerObject(base);
			}
		}

		out.writeByte(0x00);
		out.writeByte(0x00);
	}

}
