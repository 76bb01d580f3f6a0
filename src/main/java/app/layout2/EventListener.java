/*
 * Receives an HTML element handed to it through the accept method.
 */
package app.layout2;

interface EventListener {
	void accept(HtmlElement element);
}
