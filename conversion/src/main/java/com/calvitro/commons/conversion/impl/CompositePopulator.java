/*
 * Fans each populate and populateFinals call out to a list of populators in list order, with the
 * same source and target, so later populators can overwrite what earlier ones set.
 */
package com.calvitro.commons.conversion.impl;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.conversion.Populator;

import java.util.List;

import org.springframework.beans.factory.annotation.Required;

public class CompositePopulator<S, T> implements Populator<S, T> //NOPMD
{
	private List<Populator<S, T>> populators;

	@Override
	public void populate(S source, T target) throws ConversionException, IllegalArgumentException
	{
		// An exception from one populator ends the loop, so the populators after it are skipped.
		for (final Populator<S, T> populator : getPopulators())
		{
			populator.populate(source, target);
		}
	}
	@Override
	public void populateFinals(S source, T target) throws ConversionException,IllegalArgumentException
	{
		for (final Populator<S, T> populator : getPopulators())
		{
			populator.populateFinals(source, target);
		}
		
	}

	protected List<Populator<S, T>> getPopulators()
	{
		return populators;
	}

	@Required
	public void setPopulators(List<Populator<S, T>> populators)
	{
		this.populators = populators;
	}
}
