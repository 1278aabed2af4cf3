/*
 * Ordered handler list for one RestCallBuilder. registerHandler inserts at the front, so the
 * newest runs first, setHandlers appends, and readers get an unmodifiable view.
 */
package com.calvitro.commons.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestResponseHandlerRegistry {

	private final List<RestResponseHandler> handlers = new ArrayList<>();

	public List<RestResponseHandler> getHandlers() {
		return Collections.unmodifiableList(handlers);
	}

	public void setHandlers(final List<RestResponseHandler> handlers) {
		this.handlers.addAll(handlers);
	}

	public void registerHandler(final RestResponseHandler handler) {
		handlers.add(0, handler);
	}

}
