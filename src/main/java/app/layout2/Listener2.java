package app.layout2;

/**
 * Callback receiving a GridSpec.
 */
public interface Listener2 {
  /**
   * There is a single abstract method, so a lambda can implement this interface.
   */
  void handle(GridSpec spec);
}
