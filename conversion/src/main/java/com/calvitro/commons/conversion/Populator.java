package com.calvitro.commons.conversion;

/**
 * 
 * This interface is for things that want to populate things !
 * 
 * 
 * 
 */

public interface Populator<S, T>
{
	/**
	 * 
	 * This method will get the properties from the source and populate the target! Ok the source and target type are
	 * Generic so we have really no idea what to do, but the implementation class knows.
	 * 
	 * 
	 * 
	 * @param source
	 * 
	 * @param target
	 * 
	 */

	void populate(S source, T target) throws ConversionException, IllegalArgumentException;

	/**
	 * 
	 * This method is for populating final attributes
	 * 
	 * 
	 * 
	 * @param source
	 * 
	 * @param target
	 * 
	 */

	void populateFinals(S source, T target) throws ConversionException, IllegalArgumentException;
}
