package app.layout2;

import app.core.Buffer2;

/**
 * Where the data of a signed reference comes from: the package part, zip entry or storage stream
 * that the reference's path names.
 */
interface BinaryDataSource {
    /**
     * The bytes of the part that the reference's path names.
     */
    Buffer2 getBinaryData(NameValueMap reference);
}
