/*
 * Processing exception that carries a message only.
 */
package app.core;

public class RenderException3 extends ProcessingException {

    public RenderException3(String message) {
        super(message);
    }

}
