package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.StorageType;

import java.util.HashMap;
import java.util.Map;

public class StorageTypes
{
    public static Map<Integer, StorageType> TYPE_MAPPINGS;
    
    static
    {
        (StorageTypes.TYPE_MAPPINGS = new HashMap<Integer, StorageType>()).put(Integer.valueOf(5), StorageType.COMPACT_DISC);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(2), StorageType.FIXED_DISK);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(3), StorageType.NETWORK_DISK);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(1), StorageType.OTHER);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(4), StorageType.RAM_DISK);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(6), StorageType.OTHER);
        StorageTypes.TYPE_MAPPINGS.put(Integer.valueOf(0), StorageType.OTHER);
    }
    
    public static StorageType getStorageTypeFor(final int id)
    {
        return StorageTypes.TYPE_MAPPINGS.get(id);
    }
}
