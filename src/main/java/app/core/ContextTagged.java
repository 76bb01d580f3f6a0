package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class ContextTagged extends TaggedBase {
	public ContextTagged(boolean explicit, int tagNo, ResultFactory object) {
		super(explicit, tagNo, object);
	}

	@Override
	final int encodedLength() throws IOException {
		if (!empty) {
			int s = object.create().encodedLength();
			if (explicit) {
				return ByteSizes.lengthEncodedSize(tagNo)
						+ ByteSizes.integerByteCount(s) + s;
			} else {
				// Implicit tagging reuses the inner encoding without its own tag byte, so one byte
				// is dropped.
				s -= 1;
				return ByteSizes.lengthEncodedSize(tagNo) + s;
			}
		} else {
			// Empty content is the tag plus a single length byte.
			return ByteSizes.lengthEncodedSize(tagNo)
					+ 1;
		}
	}

	@Override
	final boolean isConstructed() {
		if (!empty) {
			if (explicit) {
				// Explicit tagging wraps a complete inner encoding, so it is always constructed.
				return true;
			} else {
				Asn1Primitive p = object.create();
				return p.toDerPrimitive().isConstructed();
			}
		}
		else {
			return true;
		}
	}

	// Indefinite-length form, closed by two zero octets.
	@Override
	final void encode(DerOutputStream out) throws IOException {
		// 0xa0 is the context-specific class with the constructed bit set.
		out.writeTag(0xa0, tagNo);
		out.writeByte(0x80);

		if (!empty) {
			if (!explicit) {
				Enumeration e;

				// Implicit tagging writes the inner elements directly. Only set and sequence kinds
				// can be unpacked, and any other kind throws.
				if (object instanceof SetValue) {
					if (object instanceof SetEnumerator) {
						e = ((SetEnumerator) object)
								.getObjects();
					} else {
						e = new SetEnumerator(((SetValue) object)
								.getOctets()).getObjects();
					}
				} else if (object instanceof EncodedReader) {
					e = ((EncodedReader) object).getObjects();
				} else if (object instanceof SetOfValue) {
					e = ((SetOfValue) object).getObjects();
				} else {
					throw new RenderException2("not implemented: "
							+ object.getClass().getName());
				}

				while (e.hasMoreElements()) {
					out.writeDerObject((ResultFactory) e.nextElement());
				}
			} else {
				out.writeDerObject(object);
			}
		}

		out.writeByte(0x00);
		out.writeByte(0x00);
	}

}
