/*
 * Gives populators a do-nothing populateFinals, so subclasses without final attributes only
 * implement populate.
 */
package com.calvitro.commons.conversion.impl;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.conversion.Populator;

public abstract class AbstractPopulator<S, T> implements Populator<S, T> //NOPMD
{
	
	public void populateFinals(S source, T target) throws ConversionException,IllegalArgumentException
	{}

}
