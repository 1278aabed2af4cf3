package com.calvitro.commons.dto.xml.bind;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * <p>
 * The adapter converts a {@code Map<String, Serializable>} to a {@link LocalizedStringMapType} and back. It returns instances of types
 * {@link String}, {@code Map<Locale, String>}, or {@code null} for each entry.
 * </p>
 * <p>
 * In Jaxb, it is not allowed to map a value of type {@code Map<String, Serializable>} if an {@link XmlAdapter} is specified. Thus, this class converts to type
 * {@link LocalizedStringMapType}.
 * </p>
 */
public class MapStringAdapter extends XmlAdapter<LocalizedStringMapType, Map<String, ? extends Serializable>> {

    private static final String LOC_SEPARATOR = "$$";

    public MapStringAdapter() {
        // left empty
    }

    /**
     * Converts a map of serializable objects to a map of String and add the value object as is, if the object is a String or {@code null}. Otherwise map from language to string.
     */
    @Override
    public LocalizedStringMapType marshal(Map<String, ? extends Serializable> properties) {
        LocalizedStringMapType myMapType = new LocalizedStringMapType();

        if (properties != null) {

            for (Map.Entry<String, ? extends Serializable> entry : properties.entrySet()) {
                Serializable value = entry.getValue();

                // Any non-String, non-null value is cast to a locale map; another type fails here
                // with a ClassCastException.
                if (!(value instanceof String) && value != null) {
                    @SuppressWarnings("unchecked")
                    // The raw types can be converted to their corresponding type entries
                    Map<Locale, String> locProps = (Map<Locale, String>) value;

                    for (Map.Entry<Locale, String> locEntry : locProps.entrySet()) {
                        LocalizedStringEntryType myMapEntryType = new LocalizedStringEntryType();
                        // A localized entry becomes one key per locale, e.g. "name" with en-US
                        // gives "name$$en-US".
                        myMapEntryType.setKey(entry.getKey() + LOC_SEPARATOR + locEntry.getKey().toLanguageTag()); // NOSONAR
                        myMapEntryType.setValue(locEntry.getValue());
                        myMapType.getEntry().add(myMapEntryType);
                    }
                } else {
                    LocalizedStringEntryType myMapEntryType = new LocalizedStringEntryType();
                    // A null value is written as an entry with a null value, so unmarshal restores
                    // the key with null.
                    myMapEntryType.setKey(entry.getKey()); // NOSONAR
                    myMapEntryType.setValue((String) value);
                    myMapType.getEntry().add(myMapEntryType);
                }
            }
        }

        return myMapType;
    }

    /**
     * Unmarshalls the given converter map. It converts every property value to a String if the localization is {@code null} and otherwise to a map.
     */
    @Override
    public Map<String, Serializable> unmarshal(LocalizedStringMapType properties) {
        HashMap<String, Serializable> hashMap = new HashMap<>();

        // here we fill the HashMap
        for (LocalizedStringEntryType myEntryType : properties.getEntry()) {
            String key = myEntryType.getKey();

            // Only the first "$$" splits the key, so a property name must not contain it or it
            // will be read back as localized.
            if (key != null && key.contains(LOC_SEPARATOR)) {
                int idx = key.indexOf(LOC_SEPARATOR);
                String name = key.substring(0, idx);
                Locale loc = Locale.forLanguageTag(key.substring(idx + LOC_SEPARATOR.length()));

                // Because of type erasure, the cast to Map<Locale, String> is unchecked.
                @SuppressWarnings("unchecked")
                Map<Locale, String> locProps = (Map<Locale, String>) hashMap.get(name);

                // Entries for one property may arrive in any order; the locale map is created by
                // the first and filled by the rest. A plain entry for the same name replaces that
                // map, and a localized entry after a plain String value fails the cast.
                if (locProps == null) {
                    locProps = new HashMap<>();
                    hashMap.put(name, (Serializable) locProps);
                }
                locProps.put(loc, myEntryType.getValue()); // NOSONAR
            } else {
                hashMap.put(key, myEntryType.getValue());
            }

        }

        return hashMap;
    }
}
