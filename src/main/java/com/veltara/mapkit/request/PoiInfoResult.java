/*
 * Wraps the RouteInstruction that MapApi.requestShopInfo parsed; its fields follow the key pairing
 * that MapApi.shop uses.
 */
package com.veltara.mapkit.request;

import com.veltara.mapkit.model.RouteInstruction;

/**
 * The shop of a POI; null when the POI is no shop or the request failed.
 */
public class PoiInfoResult {
    private RouteInstruction shop;

    public RouteInstruction getShop() {
        return shop;
    }

    public void setShop(RouteInstruction shop) {
        this.shop = shop;
    }
}
