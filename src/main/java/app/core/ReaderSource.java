package app.core;

import java.io.IOException;

/**
 * A primitive source that builds a {@link CachedLengthSequence} from the items read by an {@link Asn1StreamParser}.
 */
public final class ReaderSource implements PrimitiveSource {

	/** The underlying reader providing the items. */
	private Asn1StreamParser reader;

	/**
	 * Creates a new source wrapping the specified reader.
	 *
	 * @param reader the reader supplying the items
	 */
	ReaderSource(Asn1StreamParser reader) {
		super();
		this.reader = reader;
	}

	/** {@inheritDoc} */
	@Override
	public final Asn1Primitive create() {

		try {

			return openStream();
		}

		catch (IOException e) {

			// Passes on only the message of the IOException, so callers need not declare it; the
			// exception is not attached as the cause.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** {@inheritDoc} */
	@Override
	public final Asn1Primitive openStream() throws IOException {

		// Each call builds a new sequence from a new readItems call.
		return new CachedLengthSequence(reader.readVector());
	}
}
