/*
 * TagBase subclass that adds no members and keeps the inherited behavior.
 */
package app.layout;

class PlaceholderTag extends TagBase {
}
