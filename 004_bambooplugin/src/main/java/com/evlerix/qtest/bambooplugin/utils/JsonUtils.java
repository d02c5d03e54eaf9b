/*
 * Converts between objects and JSON text through one shared Jackson ObjectMapper that is
 * configured once when the class loads. Every method wraps a read or write failure in an unchecked
 * IllegalStateException that carries the original as its cause, so callers need not declare
 * checked exceptions.
 */
package com.evlerix.qtest.bambooplugin.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This helper provides a way to convert object to JSON string or back
 */
public class JsonUtils {
    private static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.setDateFormat(new SimpleDateFormat(UTC_DATE_FORMAT));
        // JSON fields with no matching property in the target class are dropped instead of failing
        // the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> String toJson(T object, boolean prettyPrint) {
        try {
            if (prettyPrint)
                return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    public static <T> String toJson(T object) {
        return toJson(object, false);
    }

    public static <T> T toObject(final String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    public static <T> List<T> toList(String json, Class<T> type) {
        try {
            TypeFactory typeFactory = mapper.getTypeFactory();
            // The element-typed List type is built at runtime because List.class alone would not
            // tell Jackson to bind each element as type.
            CollectionType collectionType = typeFactory.constructCollectionType(List.class, type);
            return mapper.readValue(json, collectionType);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    /**
     * Get property by name
     */
    public static <T> T getProperty(final String json, String property, Class<T> type) {
        try {
            // Parses the whole document as a tree, then binds only the named field's subtree; for
            // {"id":5} with property "id" and Long.class the result is 5.
            JsonNode node = mapper.readValue(json, JsonNode.class);

            JsonNode propertyNode = node.get(property);

            return mapper.readValue(propertyNode.traverse(), type);

        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    private static IllegalStateException wrapException(Throwable e) {
        return new IllegalStateException(e);
    }
}
