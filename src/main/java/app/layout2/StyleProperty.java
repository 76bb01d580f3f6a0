/*
 * Base for named style attributes, each matched by EXTENDED combined with TRANSPARENT.
 */
package app.layout2;

abstract class StyleProperty extends AttributeBase
{
    protected StyleProperty(String name)
    {
        super(name, false, null, MatcherFactory.allOf(MatcherFactory.EXTENDED, MatcherFactory.single(CssValue.TRANSPARENT)));
    }
}
