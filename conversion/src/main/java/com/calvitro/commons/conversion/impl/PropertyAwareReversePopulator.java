/*
 * Writes the properties of a PropertyAwareDto back onto a PropertyAware, the reverse direction of
 * PropertyAwarePopulator; a DTO whose property map is null leaves the target untouched.
 */
package com.calvitro.commons.conversion.impl;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.dto.PropertyAwareDto;
import com.calvitro.kernel.api.PropertyAware;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class PropertyAwareReversePopulator extends AbstractPopulator<PropertyAwareDto, PropertyAware>
{

	@Override
	public void populate(PropertyAwareDto source, PropertyAware target) throws ConversionException,
			IllegalArgumentException
	{
		Map<String, Serializable> properties = source.getProperties();
		if (properties != null)
		{
			for (Map.Entry<String, Serializable> value : properties.entrySet())
			{
				Serializable val = value.getValue();
				// Strings and nulls are set as plain properties; any other value is read as a
				// Locale-to-String map and set once per locale, so {en=Red} under colour sets
				// colour to Red for en.
				if (val != null && !(val instanceof String))
				{
					@SuppressWarnings("unchecked")
					Map<Locale, String> locProp = (Map<Locale, String>) val;
					for (Map.Entry<Locale, String> locValue : locProp.entrySet())
					{
						target.setProperty(value.getKey(), locValue.getValue(), locValue.getKey());
					}
				}
				else
				{
					target.setProperty(value.getKey(), val);
				}
			}
		}
	}

}
