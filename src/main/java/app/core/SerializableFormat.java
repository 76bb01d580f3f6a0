package app.core;

import java.io.OutputStream;

/**
 * @param <T>
 * a StyleProvider
 */
public interface SerializableFormat<T extends StyleProvider>
        extends
        IndexMapper<T>{
  /**
   * @param output
   * an OutputStream
   * 
   * @return
   * an OutputEncoder
   */
  public OutputEncoder createWriter(OutputStream output);
}
