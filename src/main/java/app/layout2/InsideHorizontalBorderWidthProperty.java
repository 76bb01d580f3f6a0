/*
 * Keyword rule whose superclass constructor registers it under the -aw-border-insideh-width
 * property name.
 */
package app.layout2;

final class InsideHorizontalBorderWidthProperty extends AbstractKeywordRule {
 InsideHorizontalBorderWidthProperty(){
  super("-aw-border-insideh-width");
 }
}
