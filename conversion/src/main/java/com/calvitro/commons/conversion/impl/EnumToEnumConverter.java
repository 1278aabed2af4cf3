package com.calvitro.commons.conversion.impl;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.conversion.Converter;

/**
 * Class responsible for conversion of an Enum to different Enum.
 * Assumes that both Enums have identical values.
 *
 */
public abstract class EnumToEnumConverter<S extends Enum<S>, T extends Enum<T>> implements Converter<S, T> {

	/**
	 * Should return a valid T class
	 * @return
	 */
	public abstract Class<T> getTargetClass();
	
	/* (non-Javadoc)
	 * @see com.calvitro.commons.conversion.Converter#convert(java.lang.Object)
	 */
	@Override
	public T convert(S source) throws ConversionException {
        // A null source maps to null, not to a default constant.
        if (source == null) {
            return null;
        }
		// Matches by constant name, not ordinal: source RED needs a target constant named RED, or
		// valueOf throws IllegalArgumentException.
		return Enum.valueOf(getTargetClass(), source.name());
	}

}
