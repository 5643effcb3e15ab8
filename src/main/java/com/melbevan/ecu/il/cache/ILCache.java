package com.melbevan.ecu.il.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide caches: keys, the handshake's random number and the OL device code by name, and the
 * start time in millis of each ticket being processed.
 */
public class ILCache {

    public static final Cache<String, String> cache = Caffeine.newBuilder().build();

    public static final Map<String, Long> ticketTimeMap = new ConcurrentHashMap<>();
}
