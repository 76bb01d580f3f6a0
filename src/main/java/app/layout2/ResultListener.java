/*
 * Callback that receives each frame selection produced while stepping.
 */
package app.layout2;

public interface ResultListener {

    void onResult(FrameSelection result);
}
