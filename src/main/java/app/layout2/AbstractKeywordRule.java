/*
 * Base for named rules, passing false, null and MatcherFactory.LOOSE_BOLD to AttributeBase.
 */
package app.layout2;

abstract class AbstractKeywordRule extends AttributeBase {
   protected AbstractKeywordRule(String name) {
      super(name, false, null, MatcherFactory.LOOSE_BOLD);
   }
}
