/*
 * Stores one model value as its text along with the name of its runtime class.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ModelEntry;

/**
 * One model attribute of a stored process instance; its identifier is the entry's own id.
 */
public class ModelEntryC implements ModelEntry {

    private Long objectId;

    private String modelName;

    private String modelValue;

    private String modelClassName;

    public ModelEntryC() {
    }

    public ModelEntryC(String modelName, Object value) {
        this.modelName = modelName;
        // A null value leaves both text and class null; Integer 7 becomes value "7" with class
        // java.lang.Integer.
        this.modelValue = value == null ? null : String.valueOf(value);
        this.modelClassName = value == null ? null : value.getClass().getName();
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelValue() {
        return modelValue;
    }

    public String getModelClassName() {
        return modelClassName;
    }

    public String getModelIdentifier() {
        // String.valueOf of a null id gives the text "null" for an entry without an id.
        return String.valueOf(objectId);
    }
}
