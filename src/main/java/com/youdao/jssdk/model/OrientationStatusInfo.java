/*
 * Answer carrying the screen orientation as a string.
 */
package com.youdao.jssdk.model;

public class OrientationStatusInfo extends BaseInfo {
    private String orientation;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
