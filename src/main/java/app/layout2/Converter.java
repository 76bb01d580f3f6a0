/*
 * A single conversion from style properties to a FontLayout.
 */
package app.layout2;

import app.core.FontLayout;

interface Converter {
    FontLayout convert(StyleProperties fontInfo);
}
