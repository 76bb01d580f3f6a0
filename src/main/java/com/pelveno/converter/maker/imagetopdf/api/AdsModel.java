package com.pelveno.converter.maker.imagetopdf.api;

/**
 * One ad unit in the server's list (ApiService.callAds), read by Gson: the slot name, such as
 * "open_splash" or "inter_all", and its ad-unit id.
 */
public class AdsModel {
    private String name;
    private String ads_id;

    public String getName() {
        return name;
    }

    public String getAds_id() {
        return ads_id;
    }
}
