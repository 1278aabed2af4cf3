package com.calvitro.commons.mock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Required;

/**
 * A generic factory to produce dummy service objects by using the java dynamic proxy API. A custom mock instance, that
 * implements the configured interface may be provided.
 */
public class GenericMockFactory implements FactoryBean<Object> {

  private static final Logger LOG = LoggerFactory.getLogger(GenericMockFactory.class);

  private boolean mockMode;
  private Class<?> mockInterface;
  private Object customMock;
  private InvocationHandler mockInvocationHandler;

  @PostConstruct
  public void afterPropertiesSet() {
    // Make sure the custom mock is an object implementing the same interface, as this is assumed in getObject()
    if (null != customMock && !mockInterface.isAssignableFrom(customMock.getClass())) {
      throw new IllegalArgumentException("Custom mock needs to be an instance of configured interface " + mockInterface.getSimpleName());
    }
  }

  @Override
  public Object getObject() {
    if (mockMode) {
      // This warning is logged on every getObject call while mock mode is on, so the mock is easy
      // to spot in the logs.
      LOG.warn("Mock mode for interface " + mockInterface.getSimpleName() + " is enabled. " + "Using "
          + (null == customMock ? "generic mock" : customMock.getClass().getSimpleName()) + ". Do not use this setting in production!");
      // Take custom mock, if set. Otherwise fall back on generic mock proxy.
      if (null == customMock) {
        // The proxy implements only mockInterface, so callers must use the bean through that
        // interface and never through a concrete class.
        return createProxy();
      }
      else {
        return customMock;
      }
    }
    else {
      // Outside mock mode the real object comes from getDefaultObject, which throws unless it is
      // overridden.
      return getDefaultObject();
    }
  }

  @Override
  public Class<?> getObjectType() {
    return mockInterface;
  }

  @Override
  public boolean isSingleton() {
    // Because the bean is a singleton, Spring calls getObject once and reuses the object, so mock
    // mode is decided at context start-up and later setMockMode calls have no effect on it.
    return true;
  }

  private Object createProxy() {
    // The proxy is defined in this factory's class loader, so mockInterface must be visible from
    // that loader.
    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {mockInterface}, mockInvocationHandler);
  }

  @Required
  public void setMockInterface(Class<?> mockInterface) {
    this.mockInterface = mockInterface;
  }

  /**
   * Returns the default, i.e. non-mocking object to return by the factory. This method should be override in Spring
   * factory lookups to get meaningful implementations. If not overridden, an IllegalStateException will be thrown upon
   * calling.
   *
   * @return the default object.
   */
  public Object getDefaultObject() {
    throw new IllegalStateException("Please configure this method with Spring's factory-lookup to provide a meaningful implementation");
  }

  /**
   * @param customMock the customMock to set
   */
  public void setCustomMock(Object customMock) {
    this.customMock = customMock;
  }

  /**
   * Enables or disables the mock mode. Normally this is set by Spring by providing the property mockMode.
   */
  @Required
  public void setMockMode(boolean mockMode) {
    this.mockMode = mockMode;
  }


  /**
   * Sets the invocation handler instance to create a dynamic proxy mock from.
   *
   * @param mockInvocationHandler the invocation handler, that should handle dummy method calls of the service. This
   *        setting is mandatory.
   */
  @Required
  public void setMockInvocationHandler(InvocationHandler mockInvocationHandler) {
    this.mockInvocationHandler = mockInvocationHandler;
  }
}
