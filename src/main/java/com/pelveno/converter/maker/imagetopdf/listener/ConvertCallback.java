package com.pelveno.converter.maker.imagetopdf.listener;

/**
 * Reports an outcome as a success flag plus message, or a cancellation.
 */
public interface ConvertCallback {
    void onResult(boolean success, String message);

    void onCancel();
}
