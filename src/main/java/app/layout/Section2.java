package app.layout;

/**
 * The part of a document a TypeRecord2 is made for: TypeRecord2 takes its variant from the type
 * code (257 gives variant 2, 259 variant 3, any other variant 1).
 */
interface Section2 {

    /** The type code of the part. */
    int getType();
}
