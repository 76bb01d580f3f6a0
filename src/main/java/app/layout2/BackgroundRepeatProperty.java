/*
 * Passes background-repeat, false, REPEAT and a matcher accepting only REPEAT, REPEAT_X, REPEAT_Y
 * or NO_REPEAT to AttributeBase.
 */
package app.layout2;

final class BackgroundRepeatProperty extends AttributeBase
{
	  
  BackgroundRepeatProperty()
  {
    super("background-repeat", false, CssValue.REPEAT, MatcherFactory.anyOf( CssValue.REPEAT,  CssValue.REPEAT_X,  CssValue.REPEAT_Y,  CssValue.NO_REPEAT));
  }
}
