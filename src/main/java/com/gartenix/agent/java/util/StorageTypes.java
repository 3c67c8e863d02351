/*
 * Translates Sigar FileSystem type codes into the agent's StorageType through a static map filled
 * once at class load. Several codes collapse into OTHER, and any code not in the map gives null.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.StorageType;

import java.util.HashMap;
import java.util.Map;

import org.hyperic.sigar.FileSystem;

public class StorageTypes
{
    public static Map<Integer, StorageType> TYPE_MAPPINGS;
    
    static
    {
        TYPE_MAPPINGS = new HashMap<Integer, StorageType>();
        TYPE_MAPPINGS.put(FileSystem.TYPE_CDROM, StorageType.COMPACT_DISC);
        TYPE_MAPPINGS.put(FileSystem.TYPE_LOCAL_DISK, StorageType.FIXED_DISK);
        TYPE_MAPPINGS.put(FileSystem.TYPE_NETWORK, StorageType.NETWORK_DISK);
        // TYPE_NONE, TYPE_SWAP and TYPE_UNKNOWN all map to OTHER, so the original code cannot be
        // recovered from the result.
        TYPE_MAPPINGS.put(FileSystem.TYPE_NONE, StorageType.OTHER);
        TYPE_MAPPINGS.put(FileSystem.TYPE_RAM_DISK, StorageType.RAM_DISK);
        TYPE_MAPPINGS.put(FileSystem.TYPE_SWAP, StorageType.OTHER);
        TYPE_MAPPINGS.put(FileSystem.TYPE_UNKNOWN, StorageType.OTHER);
    }
    
    /**
     * The int is boxed to an Integer key; a code outside the seven mapped ones returns null, so
     * callers must handle null.
     */
    public static StorageType getStorageTypeFor(final int id)
    {
        return StorageTypes.TYPE_MAPPINGS.get(id);
    }
}
