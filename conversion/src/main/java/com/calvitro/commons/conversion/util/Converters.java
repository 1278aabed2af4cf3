/*
 * Helper methods over converters: one converts a whole collection element by element, the other
 * copies properties between a PropertyAware object and a PropertyAwareDto in whichever direction
 * their runtime types allow. The DTO-to-object direction repeats the logic of
 * PropertyAwareReversePopulator inline, while the object-to-DTO direction delegates to a new
 * PropertyAwarePopulator.
 */
package com.calvitro.commons.conversion.util;

import com.google.common.base.Preconditions;
import com.calvitro.commons.conversion.Converter;
import com.calvitro.commons.conversion.impl.PropertyAwarePopulator;
import com.calvitro.commons.dto.PropertyAwareDto;
import com.calvitro.kernel.api.PropertyAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Some kind of utilities that use/operate on converters
 * 
 *
 */
public class Converters {
	
    public <S,T> List<T> convertAll(Collection<? extends S> sourceList, Converter<S, T> converter) throws IllegalArgumentException
    {
    	Preconditions.checkArgument(converter!=null, "Converter cannot be null!");
        
    	// Null or empty input returns the shared empty list, which cannot be modified; otherwise
    	// the result has one element per source in iteration order, including null wherever the
    	// converter returns null.
    	if (sourceList == null || sourceList.isEmpty()) 
        {
            return Collections.<T>emptyList();
        }

        List<T> result = new ArrayList<T>(sourceList.size());
        for (S source : sourceList) 
        {
            result.add(converter.convert(source));
        }
        return result;
    }
    
    /**
     * Populate property holder
     * 
     * @param source source object
     * @param target target object
     */
	public <S, T> void populateProperties(S source, T target) {
		// The runtime types pick the direction; any other pairing, including a null source or
		// target, does nothing.
		if (source instanceof PropertyAwareDto && target instanceof PropertyAware ) {
			populatePropertyAwareDtoProperties(source, target);
		} else if (source instanceof PropertyAware && target instanceof PropertyAwareDto ) {
			populatePropertyAwareProperties(source, target);
		}
	}
	
	private <S, T> void populatePropertyAwareProperties(S source, T target) {
		new PropertyAwarePopulator().populate((PropertyAware) source, (PropertyAwareDto) target);
	}
	
	private <T, S> void populatePropertyAwareDtoProperties(S source, T target) {
		PropertyAware propertyAwareTarget = (PropertyAware) target;
		Map<String, Serializable> properties = ((PropertyAwareDto) source).getProperties();
		if (properties != null) {
			for (Map.Entry<String, Serializable> value : properties.entrySet()) {
				Serializable val = value.getValue();
				// Same rule as the reverse populator: non-null values that are not Strings are
				// read as Locale-to-String maps.
				if (val!= null && !(val instanceof String)) {
					// localized properties support
					@SuppressWarnings("unchecked")
					Map<Locale, String> locProp = (Map<Locale, String>) val;
					for (Map.Entry<Locale, String> locValue : locProp.entrySet()) {
						propertyAwareTarget.setProperty(value.getKey(), locValue.getValue(), locValue.getKey());
					}
				} else {
					propertyAwareTarget.setProperty(value.getKey(), val);
				}
			}
		}
	}
}
