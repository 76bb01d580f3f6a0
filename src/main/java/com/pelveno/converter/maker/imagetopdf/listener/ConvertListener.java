package com.pelveno.converter.maker.imagetopdf.listener;

/**
 * Two callbacks: onConvertStart carries no data, and onFinish carries a success flag and a path.
 */
public interface ConvertListener {
    void onConvertStart();

    void onFinish(boolean success, String path);


}
