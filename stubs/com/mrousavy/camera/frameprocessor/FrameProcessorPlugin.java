/*
 * Stand-in for the camera library's frame-processor plugin API (part of the host program, which
 * calls a registered plugin by name with each camera frame). Called members only.
 */
package com.mrousavy.camera.frameprocessor;

import androidx.camera.core.ImageProxy;

import java.util.HashMap;
import java.util.Map;

public abstract class FrameProcessorPlugin {
    private static final Map<String, FrameProcessorPlugin> plugins = new HashMap<>();
    private final String name;

    protected FrameProcessorPlugin(String name) {
        this.name = name;
    }

    /** Runs for one camera frame; the result goes back to JavaScript. */
    public abstract Object callback(ImageProxy image, Object[] params);

    /** Makes the plugin callable by its name; a later plugin of the same name replaces it. */
    public static void register(FrameProcessorPlugin plugin) {
        plugins.put(plugin.name, plugin);
    }

    /** The host's lookup of a registered plugin, or null. */
    public static FrameProcessorPlugin getPlugin(String name) {
        return plugins.get(name);
    }
}
