package com.gartenix.agent.java.message_handler.network;

import java.util.Map;

/**
 * Provides means to access the network adapter name mapping offered by the native
 * {@link NetAdapterNativeInvocation}.
 */
public interface NetAdapterFriendlyNameProvider {

    /**
     * Retrieves a map of names for the available network interfaces (adapters).
     *
     * @return map of network adapter names
     */
    Map<String, String> getNetAdapterFriendlyNameMap();
}
