/*
 * Receives a start event with a named reference and an end event with an image element.
 */
package app.layout2;

public interface EventSink {

   void handleStart(NamedReference namedReference);

   void handleEnd(ImageElement imageElement);
}
