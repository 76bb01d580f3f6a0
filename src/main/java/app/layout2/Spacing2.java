/*
 * A subclass of BaseProperty that adds no members.
 */
package app.layout2;

class Spacing2 extends BaseProperty {
}
