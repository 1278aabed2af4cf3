package com.calvitro.commons.conversion;

/**
 * Interface for a converter class. Converts source object of type S into target object of type T.
 * 
 */
public interface Converter<S, T> { // NOPMD

	/**
	 * Converts source object into target object.
	 * 
	 * @param source
	 * @return
	 * @throws ConversionException
	 */
	T convert(S source) throws ConversionException;

}
