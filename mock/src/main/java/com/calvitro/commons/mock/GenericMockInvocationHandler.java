package com.calvitro.commons.mock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic mock invocation handler, that returns a dummy value for the return type of each invoked method. The value
 * comes from the configured dummy value factory.
 */
public class GenericMockInvocationHandler implements InvocationHandler {

  private static final Logger LOG = LoggerFactory.getLogger(GenericMockInvocationHandler.class);

  private DummyValueFactory dummyValueFactory;

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, IllegalArgumentException,
  InvocationTargetException {

    // Only the return type is used, so arguments are ignored and every call with the same return
    // type yields an equal dummy value.
    Class<?> returnType = method.getReturnType();
    // Null is returned when the factory cannot build a value; for a primitive return type this
    // would fail on unboxing, but the factory covers primitives through their defaults.
    Object result = dummyValueFactory.createDummyValue(returnType);

    LOG.debug("Method call " + method.getDeclaringClass().getSimpleName() + "." + method.getName() + " returned " + result);
    return result;
  }

  /**
   * @param dummyValueFactory the dummyValueFactory to set
   */
  public void setDummyValueFactory(DummyValueFactory dummyValueFactory) {
    this.dummyValueFactory = dummyValueFactory;
  }

}
