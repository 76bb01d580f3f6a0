package app.layout2;

/**
 Gives access to a parser source.
*/
interface ParserProvider
{
	/**
	 * Returns the source this provider gives the parser.
	 */
	NodeVisitor5 getParserSource();
}
