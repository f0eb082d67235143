/*
 * Keeps a static map from integer id to CollageExporter. register replaces any exporter already
 * stored under the same id, get returns null for an unknown id, and getAll returns a read-only
 * view of the map's values.
 */
package com.ixneren.collagemaker.lib;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds all the collage exporters.
 * Exporters are added using {@link #register(int, CollageExporter)}.
 */
public class CollageExporters {
    private static Map<Integer, CollageExporter> exporters = new HashMap<Integer, CollageExporter>();

    public static void register(int location, CollageExporter exporter) {
        exporters.put(location, exporter);
    }

    public static CollageExporter get(int exporterId) {
        return exporters.get(exporterId);
    }

    public static Collection<CollageExporter> getAll() {
        return Collections.unmodifiableCollection(exporters.values());
    }
}
