// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {

    public boolean rotateGesturesEnabled = true;
    public boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
