/*
 * Holds the decorators a RestCallBuilder runs before each request. registerDecorator inserts at
 * the front, so the newest runs first, while setDecorators appends; readers get an unmodifiable
 * view.
 */
package com.calvitro.commons.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestCallDecoratorRegistry {

	private final List<RestCallDecorator> decorators = new ArrayList<>();

	public List<RestCallDecorator> getDecorators() {
		return Collections.unmodifiableList(decorators);
	}

	public void setDecorators(final List<RestCallDecorator> decorators) {
		this.decorators.addAll(decorators);
	}

	public void registerDecorator(final RestCallDecorator decorator) {
		decorators.add(0, decorator);
	}

}
