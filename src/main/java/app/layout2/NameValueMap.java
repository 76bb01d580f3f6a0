package app.layout2;

import app.core.Buffer2;
import app.core.TokenReader;
import java.util.ArrayList;

/**
 * One Reference of an XML signature: the URI of what is signed, the transforms applied to it
 * before digesting, the digest method and the expected digest value, and whether the digest was
 * found to match.
 */
final class NameValueMap {
    private String uri = "";
    private String digestMethod = "";
    private String digestValue = "";
    private final ArrayList<Transform> transforms = new ArrayList<Transform>();
    private boolean valid;
    private BinaryDataSource owner;

    /**
     * Reads the Reference element the reader stands on.
     */
    NameValueMap(TokenReader reader) {
        this.uri = reader.getAttribute("URI", "");
        while (reader.readChildOf("Reference")) {
            String name = reader.getName();
            if ("Transforms".equals(name)) {
                while (reader.readChildOf("Transforms")) {
                    if ("Transform".equals(reader.getName())) {
                        this.transforms.add(Transform.fromElement(reader));
                    }
                }
            } else if ("DigestMethod".equals(name)) {
                this.digestMethod = reader.getAttribute("Algorithm", "");
            } else if ("DigestValue".equals(name)) {
                this.digestValue = reader.readText();
            }
        }
    }

    final String getUri() {
        return this.uri;
    }

    /**
     * A reference to a part of the package rather than to an element of the signature itself
     * ("#id").
     */
    final boolean isExternal() {
        return !this.uri.startsWith("#");
    }

    /**
     * The part name the URI points at, without its query ("?ContentType=...").
     */
    final String getPath() {
        int query = this.uri.indexOf('?');
        return query < 0 ? this.uri : this.uri.substring(0, query);
    }

    final String getDigestMethod() {
        return this.digestMethod;
    }

    final String getDigestValue() {
        return this.digestValue;
    }

    /**
     * Runs the data through the transforms in document order; without transforms the data is
     * digested as it is.
     */
    final Buffer2 applyTransforms(Buffer2 data) {
        Buffer2 current = data;
        for (Transform transform : this.transforms) {
            current.setPosition(0L);
            current = transform.transform(current);
        }
        return current;
    }

    final boolean isValid() {
        return this.valid;
    }

    final void setValid(boolean valid) {
        this.valid = valid;
    }

    /** The signature data (the signed package) the reference's URI is resolved in. */
    final BinaryDataSource getOwner() {
        return this.owner;
    }

    final void setOwner(BinaryDataSource owner) {
        this.owner = owner;
    }
}
