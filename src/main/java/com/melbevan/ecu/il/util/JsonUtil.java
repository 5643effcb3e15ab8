/*
 * Holds one configured Jackson ObjectMapper and static helpers that convert between objects and
 * JSON text. The generic IL request and response envelopes are read in two passes. toObject first
 * fills the envelope from the raw class, and getSpecificProperty then parses the body node again
 * into the caller's class, because the raw class carries no body type.
 */
package com.melbevan.ecu.il.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.melbevan.ecu.il.model.ilclient.ILServiceResponse;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;

import java.io.Serializable;

public interface JsonUtil {

    /**
     * Unknown JSON properties are ignored, and java.time values are written as text with zone id
     * rather than as numeric timestamps. Parsed dates keep their own offset, and fields are read
     * and written directly whatever their visibility.
     */
    ObjectMapper mapper = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID);

    /**
     * Failures are printed and rethrown as RuntimeException, so a failed conversion never returns
     * null.
     */
    static String toJson(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("Object to JSON conversion failed");
    }

    /**
     * Follows the same contract as toJson: a parse failure throws instead of returning null.
     */
    static <T> T toObject(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("JSON to object conversion failed");
    }

    static <T extends Serializable> ILServiceResponse<T> getILResponseWithBody(String json, Class<T> bodyReference) {
        // The first pass fills the body with an untyped value, which is then replaced by the typed
        // body parsed from the same text.
        ILServiceResponse<T> socketResponse = toObject(json, ILServiceResponse.class);
        socketResponse.setBody(getSpecificProperty(json, "body", bodyReference));
        return socketResponse;
    }

    static <T extends Serializable> IlServiceRequest<T> getILRequestWithBody(String json, Class<T> bodyReference) {
        IlServiceRequest<T> socketRequest = toObject(json, IlServiceRequest.class);
        socketRequest.setBody(getSpecificProperty(json, "body", bodyReference));
        return socketRequest;
    }

    /**
     * The property must be present in the JSON. Null is returned, and the error printed, when the
     * JSON does not parse or the property does not map onto propReference.
     */
    static <T> T getSpecificProperty(String json, String property, Class<T> propReference) {
        try {
            JsonNode parent = mapper.readTree(json);
            // The body node is written back to text and parsed again so that Jackson can bind it
            // to propReference.
            return mapper.readValue(parent.get(property).toPrettyString(), propReference);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

}
