/*
 * Unchecked state error carrying a message, caught by any IllegalStateException handler.
 */
package app.layout2;

final class SvgStateException extends IllegalStateException {

  SvgStateException(String message) {
    super(message);
  }

}
