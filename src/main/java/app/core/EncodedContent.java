/*
 * Assembles DER content by concatenating the encodings of up to three optional elements, skipping
 * each one that is null, followed by a tagged parameter, then writes all the bytes to the output
 * stream as one tagged value.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class EncodedContent extends EncodedContentBase {
    public EncodedContent(final ItemList4 oid) {
        super(oid);
    }

    @Override
    final void writeContent(final DerOutputStream out) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (firstElement != null) {
            baos.write(firstElement.getEncodedWith("DL"));
        }
        if (secondElement != null) {
            baos.write(secondElement.getEncodedWith("DL"));
        }
        if (thirdElement != null) {
            baos.write(thirdElement.getEncodedWith("DL"));
        }
        // Unlike the three optional elements, this tagged parameter is always encoded and written,
        // so the content is never empty.
        final DerTaggedObject secParam =
                new DerTaggedObject(true, tagNo, taggedValue);
        baos.write(secParam.getEncodedWith("DL"));
        out.writeTagged(32, 8, baos.toByteArray());
    }
}
