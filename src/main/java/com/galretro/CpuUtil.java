package com.galretro;

/**
 * CPU usage helper of the frame processor. The plugin only constructs it and reports a fixed CPU
 * value, so it holds nothing.
 */
public class CpuUtil {
}
