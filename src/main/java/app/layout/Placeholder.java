/*
 * Declares an empty class with no members.
 */
package app.layout;

class Placeholder {}
