// Stand-in for the phone's device-control API: there is no backlight to set here.
package com.nokia.mid.ui;

public class DeviceControl {
    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
