/*
 * Reads this process's resident memory from the VmRSS line of /proc/<pid>/status. It returns the
 * number on that line, which is in kilobytes in that file's format, or 0 when the line is absent
 * or the file cannot be read.
 */
package com.galretro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class MemoryUtil {

    public int getAppMemory() {
        int mem = 0;
        int pid = android.os.Process.myPid();
        try (FileInputStream inputStream = new FileInputStream("/proc/" + pid
                    + "/status");
             BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream), 1000)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (isVmRSS(line)) {
                    mem = getNumber(line);
                    // Reading stops at the first VmRSS line; mem stays 0 if no such line appears.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mem;
    }


    private static boolean isVmRSS(String line) {
        return line.startsWith("VmRSS:");
    }


    private static int getNumber(String line) {
        // Every non-digit character is stripped, so "VmRSS:   51234 kB" becomes "51234" before
        // parsing.
        line = Pattern.compile("[^0-9]").matcher(line).replaceAll("").trim();
        return Integer.parseInt(line);
    }
}
