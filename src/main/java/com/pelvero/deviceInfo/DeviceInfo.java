package com.pelvero.deviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** The device's CPU and memory figures, read from the kernel's files. */
public class DeviceInfo {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /** The cpuN entries of the kernel's CPU list, or the processors the VM sees when unreadable. */
    public static int getNumberOfCPUCores() {
        String[] cpus = new File(CPU_DIR).list((dir, name) -> name.matches("cpu[0-9]+"));
        return cpus != null && cpus.length > 0 ? cpus.length : Runtime.getRuntime().availableProcessors();
    }

    /** The highest cpuinfo_max_freq of all cores in kHz, -1 when none can be read. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            String freq = firstLine(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (freq != null && freq.trim().matches("\\d{1,9}")) {
                max = Math.max(max, Integer.parseInt(freq.trim()));
            }
        }
        return max;
    }

    /** MemTotal of /proc/meminfo in bytes, -1 when unknown. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unknown
        }
        return -1;
    }

    private static String firstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
