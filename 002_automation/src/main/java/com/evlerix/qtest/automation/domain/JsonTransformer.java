package com.evlerix.qtest.automation.domain;

import org.qas.api.internal.util.json.JsonObject;

/**
 * JSON Object Transformer
 */
public interface JsonTransformer<T> {

    /**
     * Create JSON object from object instance
     * @return {JsonObject}
     */
    JsonObject toJson();

    /**
     * create object instance form JSON
     * @param jsonObject {JsonObject}
     * @return {T}
     */
    T fromJson(JsonObject jsonObject);

}
