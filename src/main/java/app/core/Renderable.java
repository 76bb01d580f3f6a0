/*
 * Package-private contract: a prepare step plus hooks around rendering a document.
 */
package app.core;

interface Renderable {

    void prepare();

    void beforeRender(Document document);

    void afterRender(Document document);
}
