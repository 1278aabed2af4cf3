/*
 * Turns a source into a new target by letting the subclass create an empty target and then handing
 * both to one configured populator, first for final attributes and then for the rest. The
 * populator is set either directly or, through the deprecated list setter, as a composite that
 * runs each list member in order. afterPropertiesSet rejects a missing populator once the Spring
 * container finishes wiring the bean.
 */
package com.calvitro.commons.conversion.impl;

import com.google.common.base.Preconditions;
import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.conversion.Converter;
import com.calvitro.commons.conversion.Populator;
import com.calvitro.kernel.api.PersistenceManager;
import com.calvitro.kernel.api.exceptions.ValidationException;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractPopulatingConverter<S, T> implements Converter<S, T>, Populator<S, T>, InitializingBean
{
	private Populator<S, T> populator;
	protected abstract T createTarget();

	@Override
	public T convert(S source) throws ConversionException
	{

		// A null source yields null without creating a target, so a caller converting a collection
		// gets a null element back for it.
		if (source == null)
		{
			return null;
		}

		final T target = createTarget();
		//Having to populate finals and non finals separately 
		populateFinals(source, target);
		populate(source, target);
		return target;
	}


	@Override
	public void populate(S source, T target)
	{

		Preconditions.checkArgument(source != null, "Source instance cannot be null.");
		Preconditions.checkArgument(target != null, "Target instance cannot be null.");

		populator.populate(source, target);
	}

	@Override
	public void populateFinals(S source, T target) 
	{
		Preconditions.checkArgument(source != null, "Source instance cannot be null.");
		Preconditions.checkArgument(target != null, "Target instance cannot be null.");
		try
		{
			populator.populateFinals(source, target);
		}
		catch(ValidationException e)
		{
			// A ValidationException from the populator's finals step is wrapped as the cause of a
			// ConversionException, so callers of convert see only the conversion exception type
			// for it.
			throw new ConversionException("Unable to populate final attributes.", e);
		}
	}

	@Deprecated
	public void setPersistenceManager(PersistenceManager persistenceManager)
	{
		//Does nothing.
	}

	public Populator<S, T> getPopulator()
	{
		return populator;
	}

	public void setPopulator(Populator<S, T> populator)
	{
		this.populator = populator;
	}

	@Deprecated
	public void setPopulators(List<Populator<S, T>> populators)
	{
		// Wraps the list in a CompositePopulator, replacing any populator that was set before.
		CompositePopulator<S, T> compositePopulator = new CompositePopulator<S, T>();
		compositePopulator.setPopulators(populators);
		this.populator = compositePopulator;
	}

	@Override
	public void afterPropertiesSet()
	{
		Preconditions.checkArgument(populator != null, "Populator has to be set");
	}

}
