package app.layout;

/**
 * A part of a package being written: the path it is written under (writer: its name in the
 * package, which PackageWriter.openPart opens an XML writer into) and its type code; writeTo writes
 * the part's content into the package.
 */
abstract class PartBase {

    /** The part's path in the package. */
    String writer;

    /** The kind of part (99 a relationships part). */
    abstract int getTypeCode();

    /** Writes the part into the package being written (opening its entry under writer). */
    abstract void writeTo(ClipSpan out);
}
