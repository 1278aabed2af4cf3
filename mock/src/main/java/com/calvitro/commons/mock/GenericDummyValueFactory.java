package com.calvitro.commons.mock;

import com.google.common.base.Defaults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dummycreator.ClassBindings;
import org.dummycreator.DummyCreator;
import org.dummycreator.dummyfactories.ClassBasedFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic dummy value factory, that provides default return values for primitive types and well-known Object
 * instances. If a value cannot be created, null is returned.
 */
public class GenericDummyValueFactory implements DummyValueFactory {

  private static final Logger LOG = LoggerFactory.getLogger(GenericDummyValueFactory.class);

  private DummyCreator dummyCreator;

  /**
   * Initializes the dummy creator with the default class bindings, binding Collection to ArrayList and
   * Serializable to String.
   */
  public GenericDummyValueFactory() {
    ClassBindings bindings = ClassBindings.defaultBindings();
    // Abstract Collection and Serializable types cannot be instantiated directly, so each is bound
    // to a concrete class for the dummy creator.
    bindings.add(Collection.class, new ClassBasedFactory(ArrayList.class));
    bindings.add(Serializable.class, new ClassBasedFactory(String.class));
    dummyCreator = new DummyCreator(bindings);
  }

  @Override
  public <T> T createDummyValue(Class<T> type) {

    // Defaults.defaultValue returns false or zero for primitives and their wrappers, and null for
    // every other type, so a non-null result ends the lookup early.
    // First try to get the default value of the type
    T result = Defaults.defaultValue(type);
    if (result != null) {
      return result;
    }

    try {
      // List and Set are checked before the broader Collection branch so that a Set type never
      // receives an ArrayList. A branch is taken only where its value fits the type; other types,
      // such as TreeSet or Queue, go to the dummy creator.
      if (List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
        return (T) new ArrayList<>();
      }
      else if (Set.class.isAssignableFrom(type) && type.isAssignableFrom(LinkedHashSet.class)) {
        return (T) new LinkedHashSet<>();

      }
      else if (Map.class.isAssignableFrom(type) && type.isAssignableFrom(LinkedHashMap.class)) {
        return (T) new LinkedHashMap<>();
      }
      else if (Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
        // Collection itself gets an ArrayList, matching the Collection binding set up in the
        // constructor.
        return (T) new ArrayList<>();
      }
      else {
        // Try to make an instance of the return type. This may fail.
        result = createDummyObject(type);
      }
    } catch (IllegalArgumentException e) {
      // The failure is logged and swallowed, so the mocked method returns null instead of
      // propagating an exception.
      LOG.warn("tried but failed to produce dummy object: " + e.getMessage());
      return null;
    }

    return result;
  }

  private <T> T createDummyObject(Class<T> type) {
    return dummyCreator.create(type);
  }

  public void setDummyCreator(DummyCreator dummyCreator) {
    this.dummyCreator = dummyCreator;
  }


}
