package com.pelveno.converter.maker.imagetopdf.listener;

/**
 * Single no-argument callback with no result, so a lambda can implement it.
 */
public interface ActionListener {
    void onAction();
}
