// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. There is no
// backlight in MicroEmulator, so setting the lights does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
