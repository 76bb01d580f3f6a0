package app.core;

/**
 * The validator an attribute value is checked against (a DTD validator): problems found in a
 * value are reported to it.
 */
interface DataRecord {

    /** Reports that the value being validated is not valid. */
    void reportProblem(String message);
}
