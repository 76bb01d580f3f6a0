/*
 * A single operation that maps one Options value to another.
 */
package app.layout2;

import app.core.Options;

interface PathTransform {
    Options apply(Options input);
}
