/*
 * Copies every property of a PropertyAware source into a PropertyAwareDto as strings, keeping
 * per-locale values apart.
 */
package com.calvitro.commons.conversion.impl;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.dto.PropertyAwareDto;
import com.calvitro.kernel.api.PropertyAware;

import java.util.Locale;
import java.util.Map;

public class PropertyAwarePopulator extends AbstractPopulator<PropertyAware, PropertyAwareDto>
{

	@Override
	public void populate(PropertyAware source, PropertyAwareDto target) throws ConversionException,
			IllegalArgumentException
	{
		for (Map.Entry<String, Object> entry : source.getAllProperties().entrySet())
		{
			Object value = entry.getValue();
			// A Map value is taken to hold one value per Locale; for example {en=5, de=7} under
			// key size sets size to "5" for en and "7" for de.
			if (value instanceof Map)
			{
				@SuppressWarnings("unchecked")
				Map<Locale, Object> locProp = (Map<Locale, Object>) value;
				for (Map.Entry<Locale, Object> locValue : locProp.entrySet())
				{
					target.setProperty(entry.getKey(), locValue.getValue().toString(), locValue.getKey());
				}
			}
			else
			{
				// Plain values are stored through toString, except null, which is passed on as
				// null.
				target.setProperty(entry.getKey(), value == null ? null : value.toString());
			}
		}
	}
}
