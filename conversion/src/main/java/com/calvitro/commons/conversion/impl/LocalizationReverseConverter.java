package com.calvitro.commons.conversion.impl;

import com.calvitro.kernel.api.ManagedObject;
import com.calvitro.kernel.services.persistence.GenericManagedObject;
import com.calvitro.kernel.services.persistence.impl.ManagedObjectUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalizationReverseConverter
{	
	
	public void convertMapEntry(String attribute, Map<?, Object> localizedMap, GenericManagedObject gmo)
	{
		Set<?> rawEntries = localizedMap.entrySet();
		
		@SuppressWarnings("unchecked")
		Set<Map.Entry<?, String>> entries = (Set<Map.Entry<?, String>>) rawEntries;
		for (Map.Entry<?, String> entry : entries)
		{
			
			setSingleEntry(attribute, gmo, entry);
			
		}
	}
	
	/**
	 * 
	 * This method will do an unsafe cast on the generic map
	 * 
	 * 
	 */
	
	@SuppressWarnings("unchecked")
	public Map<Locale, Object> convertToObjectMap(Map<Locale, String> map)
	{		
		return (Map<Locale, Object>) (Object) map;
	}
		
	/**
	 * 
	 * This method will set each attribute to be localized
	 * 
	 * 
	 * @param <T> type of ManagedObject cast from generics
	 * @param managedObject
	 * @param attribute
	 * @param localizedMap
	 */
	
	public <T extends ManagedObject> void setLocalizedAttribute(T managedObject, String attribute, Map<?, Object> localizedMap)
	{
		GenericManagedObject gmo = ManagedObjectUtil.getGenericManagedObject(managedObject);
		
		// A null or empty map is taken as a request to clear every locale, not as "leave
		// unchanged".
		if (localizedMap != null && !localizedMap.isEmpty())
		{
				
			//cast and enumerate
			convertMapEntry(attribute, localizedMap, gmo);
			
		}
		else
		{
			//remove any values if map is null or empty
			Map<Locale, Object> map = gmo.getLocalizedAttribute(attribute);
			if (map!=null)
			{
				// Setting null for each existing locale marks it for deletion instead of removing
				// the entries directly.
				for (Locale locale : map.keySet())
				{										
					//hybris entity removes null values from localization map
					//this is to indicate deletion to hybris entity localization
					gmo.setAttribute(attribute, null, locale);					
				}
			}
		}
	}

	public void setSingleEntry(String attribute, GenericManagedObject gmo, Map.Entry<?, String> entry) 
	{
		//prioritize getting locale object
		Locale locale=null;
		if (entry.getKey() instanceof Locale)
		{
			locale = (Locale) entry.getKey();
		}
		else
		{
			// A non-Locale key is converted with toString, so the key "de" gives new Locale("de");
			// a null key throws NullPointerException.
			locale = new Locale(entry.getKey().toString());
		}
		
		
		
		
		
		
		// Writes only on change: null to "x" is written, but an incoming null over an existing
		// value also passes the equals test and clears it, while null over null is skipped.
		Object orgValue = gmo.getAttribute(attribute, locale);
		//first compare if new value is the same as old
		if ( ((orgValue==null && entry.getValue()!=null) ||  //respect null value if incoming map is not
				(orgValue!=null && !orgValue.equals(entry.getValue())))
				)
		{
			gmo.setAttribute(attribute, entry.getValue(), locale);	
		}
	}
}
