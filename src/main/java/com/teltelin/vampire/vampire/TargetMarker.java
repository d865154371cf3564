/*
 * Holds a named map point: a header string and a Mapbox LatLng position, where the header can be
 * replaced after creation and the position cannot.
 */
package com.teltelin.vampire.vampire;

import com.mapbox.mapboxsdk.geometry.LatLng;

/*
        Класс целевой точки, на которую можно установить маркер
 */
public class TargetMarker {
    private String header;
    private LatLng position;

    TargetMarker(String header, LatLng position) {
        this.header = header;
        this.position = position;
    }

    public void setHeader(String newHeader) {
        header = newHeader;
    }

    String getHeader() { return header; }
    public LatLng getPosition() {
        return position;
    }
}
