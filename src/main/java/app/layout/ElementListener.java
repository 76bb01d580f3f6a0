package app.layout;

/**
 * Listens to a chart element (ElementNode2.setListenerRef): the element keeps the listener its
 * view registers and hands it back to the view (getListener); the element itself calls nothing
 * on it.
 */
interface ElementListener {
}
