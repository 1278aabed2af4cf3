package com.calvitro.commons.mock;

/**
 * Factory to provide dummy values for return types of mocked methods.
 */
public interface DummyValueFactory {

  /**
   * Creates a dummy value for a given type.
   * @param type the type to create dummy value for.
   * @return the dummy value.
   */
  <T> T createDummyValue(Class<T> type);
}
