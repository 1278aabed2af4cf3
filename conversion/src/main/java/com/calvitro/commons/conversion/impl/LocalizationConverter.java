package com.calvitro.commons.conversion.impl;

import com.calvitro.kernel.api.ManagedObject;
import com.calvitro.kernel.services.persistence.GenericManagedObject;
import com.calvitro.kernel.services.persistence.impl.ManagedObjectUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizationConverter
{
	
	/**
	 * 
	 * This method will attempt to provide a localized map for the attribute
	 * for the given managed object
	 * 
	 * @param managedObject - should cast as generic managed object
	 * 
	 * @return a map with each localized entry
	 * 
	 */
	
	public <T extends ManagedObject> Map<Locale, Object> getLocalizedAttributeMap(T managedObject, String attribute)
	{
		
		// Null is returned for both a null object and an attribute with no localized map, so
		// callers cannot tell the two cases apart.
		if (managedObject != null)
		{
			
			GenericManagedObject gmo = ManagedObjectUtil.getGenericManagedObject(managedObject);
			
			
			if (gmo.getLocalizedAttribute(attribute)==null)
			{
				return null;
			}
			
			Map<Locale, Object> result = new HashMap<Locale, Object>();
			
			// Only the locale keys are used; each value is read again through getAttribute for
			// that locale.
			for (Locale locale : gmo.getLocalizedAttribute(attribute).keySet())
			{				
				result.put(locale, gmo.getAttribute(attribute, locale));				
			}
			
			return result;
		}
		else
		{
			return null;
		}
		
		
	}
	
	/**
	 * 
	 * This method will do an unsafe cast on the generic map
	 * 
	 * 
	 */
	
	@SuppressWarnings("unchecked")
	public Map<Locale, String> convertToStringMap(Map<Locale, Object> map)
	{		
		// No entries are checked; a non-String value fails only when a caller reads it as a
		// String.
		return (Map<Locale, String>) (Object) map;
	}
	
	
}
