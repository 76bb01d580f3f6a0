/*
 * Package-private subclass of SpreadsheetParserBase that adds no members.
 */
package app.layout;

class SpreadsheetParserVariant extends SpreadsheetParserBase {
}
