/*
 * Results are made only through the nested Builder: it gathers a result and field errors, and
 * build() passes its own error map to the Result, so errors added to the builder afterwards show
 * in that Result too.
 */
package com.ixviria.atlassian.confluence.community.rest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of a validation: the object validated and the errors found, by field
 */
public class Result<T>
{
    private T result;
    private final Map<String, String> errors;

    private Result(T result, Map<String, String> errors) {
        this.result = result;
        this.errors = errors;
    }

    /**
     * Valid exactly when no field error was recorded, whatever the result holds.
     */
    public boolean isValid() {
        return errors.isEmpty();
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public static class Builder<T>
    {
        private T result;
        private final Map<String, String> errors = new LinkedHashMap<String, String>();

        public void setResult(T result) {
            this.result = result;
        }

        public void addError(String field, String message) {
            errors.put(field, message);
        }

        public Result<T> build() {
            return new Result<T>(result, errors);
        }
    }
}
