package com.pelvero.deviceInfo;

public class DeviceInfo {
    public static int getNumberOfCPUCores() { return 0; }
    public static int getCPUMaxFreqKHz() { return 0; }
    public static long getTotalMemory() { return 0; }
}
