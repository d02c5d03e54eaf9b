/*
 * Builds Spring ResponseEntity objects with a fixed status per method: 412 and 400 for failures,
 * 200 and 201 for success. Error methods that take a code wrap it in ErrorWrapper, which Jackson
 * writes as an object with a single code field. The methods without arguments send an empty body.
 */
package com.evlerix.qtest.automation.agent.server.controller.helper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public final class RestResponseBuilder {
    public static ResponseEntity<ErrorWrapper> preconditionFailed(String code) {
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED)
                .body(new ErrorWrapper().withCode(code));
    }

    public static ResponseEntity<?> error() {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .build();
    }

    public static ResponseEntity<ErrorWrapper> error(String code) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(new ErrorWrapper().withCode(code));
    }

    public static ResponseEntity<?> ok() {
        return ResponseEntity.status(HttpStatus.OK)
                .build();
    }

    public static ResponseEntity<?> ok(Object body) {
        return ResponseEntity.status(HttpStatus.OK)
                .body(body);
    }

    public static ResponseEntity<?> created() {
        return ResponseEntity.status(HttpStatus.CREATED)
                .build();
    }

    public static ResponseEntity<?> created(Object body) {
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(body);
    }

    /**
     * NON_NULL leaves out a null code, so error(null) produces an empty JSON object rather than
     * one with a null code field.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private static class ErrorWrapper {
        private String code;

        @JsonProperty
        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Sets the code and returns the same wrapper, so the builder methods can create and fill
         * it in one expression.
         */
        public ErrorWrapper withCode(String code) {
            setCode(code);
            return this;
        }
    }
}
