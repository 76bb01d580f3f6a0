/*
 * Declares the "color" attribute with a Color2.DEFAULT value and the extended matcher.
 */
package app.layout2;

import app.core.Color2;

final class ColorProperty2 extends AttributeBase { ColorProperty2() { super("color", true,
        new ColorValue(Color2.DEFAULT), MatcherFactory.EXTENDED); } }
