package com.calvitro.commons.dto.xml.bind;

/**
 * One entry of a {@link LocalizedStringMapType}: a property key, for a localized value with its
 * language tag, and the value.
 */
public class LocalizedStringEntryType {

    /**
     * For a localized value the key holds the property name and the language tag, as name$$de-DE
     * in the adapter test.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
