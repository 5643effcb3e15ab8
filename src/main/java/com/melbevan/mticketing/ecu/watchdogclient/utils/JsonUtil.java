/*
 * Turns any object into one-line JSON through a single shared mapper that reads private fields
 * directly, so classes without getters still serialise.
 */
package com.melbevan.mticketing.ecu.watchdogclient.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes watchdog requests as one-line JSON, field by field.
 */
public interface JsonUtil {

    /**
     * An interface field is implicitly static and final, so every caller shares this one mapper.
     */
    ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    static String toJson(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Wraps the checked exception so that callers need no try block; a failure reaches
            // them as IllegalArgumentException.
            throw new IllegalArgumentException("Object to JSON conversion failed", e);
        }
    }
}
