/*
 * Tests the conversion library. AbstractPopulatingConverter creates a target and applies a list of
 * populators. The expected results require the first populator's id and name before the second one
 * combines them. Converters.convertAll maps a list and keeps null elements, a validation failure
 * arrives inside a ConversionException, and EnumToEnumConverter matches constants by name.
 * Property populators copy plain and localized properties between GenericManagedObject and a
 * PropertyAwareDto in both directions. The localization converters read and write a localized
 * attribute given as language-tag strings.
 */
package com.calvitro.commons.conversion.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calvitro.commons.conversion.ConversionException;
import com.calvitro.commons.conversion.util.Converters;
import com.calvitro.commons.dto.PropertyAwareDto;
import com.calvitro.kernel.api.exceptions.ValidationException;
import com.calvitro.kernel.services.persistence.GenericManagedObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class ConversionTest {

	/**
	 * Both enums hold the same names in swapped order, so matching by ordinal would turn RED into
	 * GREEN; only a name match passes.
	 */
	enum Color { RED, GREEN }

	enum Colour { GREEN, RED }

	/**
	 * A null id makes the finals step fail validation.
	 */
	static class Source {
		final String id;
		final String name;

		Source(final String id, final String name) {
			this.id = id;
			this.name = name;
		}
	}

	static class Target {
		String id;
		String name;
	}

	/** A DTO as the library's callers write them. */
	static class Dto implements PropertyAwareDto {
		/**
		 * Plain properties are stored as Strings, and localized ones as a HashMap from Locale to
		 * String under the same key.
		 */
		private Map<String, Serializable> properties = new HashMap<>();

		@Override
		public void setProperties(final Map<String, Serializable> properties) {
			this.properties = properties;
		}

		@Override
		public Map<String, Serializable> getProperties() {
			return properties;
		}

		@Override
		public void setProperty(final String key, final String value) {
			properties.put(key, value);
		}

		/**
		 * Creates the per-locale map on first use; a key used here must not already hold a plain
		 * String, since the cast expects a map.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void setProperty(final String key, final String value, final Locale locale) {
			((HashMap<Locale, String>) properties.computeIfAbsent(key, k -> new HashMap<Locale, String>())).put(locale, value);
		}

		@Override
		public String getProperty(final String key) {
			return (String) properties.get(key);
		}

		/**
		 * Looks up the per-locale map of the key and returns the entry for the locale as a string.
		 */
		@Override
		public String getProperty(final String key, final Locale locale) {
			return ((Map<?, ?>) properties.get(key)).get(locale).toString();
		}
	}

	/**
	 * Two populators run in list order; afterPropertiesSet is called before use, as a container
	 * would do for a bean.
	 */
	private static AbstractPopulatingConverter<Source, Target> converter() {
		final AbstractPopulatingConverter<Source, Target> converter = new AbstractPopulatingConverter<Source, Target>() {
			@Override
			protected Target createTarget() {
				return new Target();
			}
		};
		converter.setPopulators(Arrays.asList(new AbstractPopulator<Source, Target>() {
			@Override
			public void populateFinals(final Source source, final Target target) {
				// Failing in the finals step is what the later test expects to see as the cause of
				// a ConversionException.
				if (source.id == null) {
					throw new ValidationException("id missing");
				}
				target.id = source.id;
			}

			@Override
			public void populate(final Source source, final Target target) {
				target.name = source.name;
			}
		}, new AbstractPopulator<Source, Target>() {
			@Override
			public void populate(final Source source, final Target target) {
				// Relies on id and name already set, e.g. "1" + ':' + "chair" gives "1:chair".
				target.name = target.id + ':' + target.name;
			}
		}));
		converter.afterPropertiesSet();
		return converter;
	}

	@Test
	public void convertsWithCompositePopulatorsAndEnumNames() {
		final AbstractPopulatingConverter<Source, Target> converter = converter();
		// The null in the middle maps to a null target, so the result keeps size 3 and its
		// positions.
		final java.util.List<Target> targets = new Converters().convertAll(
				Arrays.asList(new Source("1", "chair"), null, new Source("2", "table")), converter);
		assertEquals(3, targets.size());
		assertEquals("1:chair", targets.get(0).name);
		assertNull(targets.get(1));
		assertEquals("2:table", targets.get(2).name);

		try {
			// The ValidationException from populateFinals is not thrown as is; it becomes the
			// cause of a ConversionException.
			converter.convert(new Source(null, "broken"));
			fail("a validation failure of the finals must end in a ConversionException");
		} catch (final ConversionException expected) {
			assertEquals(ValidationException.class, expected.getCause().getClass());
		}

		// The subclass only supplies the target class; the conversion itself is inherited.
		final EnumToEnumConverter<Color, Colour> enums = new EnumToEnumConverter<Color, Colour>() {
			@Override
			public Class<Colour> getTargetClass() {
				return Colour.class;
			}
		};
		assertSame(Colour.RED, enums.convert(Color.RED));
	}

	@Test
	public void populatorsCopyPlainAndLocalizedProperties() {
		// One plain property and one property localized in two locales cover both storage shapes.
		final GenericManagedObject managed = new GenericManagedObject();
		managed.setProperty("code", "c1");
		managed.setProperty("name", "Stuhl", Locale.GERMAN);
		managed.setProperty("name", "chair", Locale.ENGLISH);

		final Dto dto = new Dto();
		new PropertyAwarePopulator().populate(managed, dto);
		assertEquals("c1", dto.getProperty("code"));
		assertEquals("Stuhl", dto.getProperty("name", Locale.GERMAN));

		final GenericManagedObject back = new GenericManagedObject();
		new PropertyAwareReversePopulator().populate(dto, back);
		// Copying back must give a property map equal to the original, localized entries included.
		assertEquals(managed.getAllProperties(), back.getAllProperties());

		final GenericManagedObject viaConverters = new GenericManagedObject();
		// populateProperties is used in both directions: DTO to managed object here, managed
		// object to DTO below.
		new Converters().populateProperties(dto, viaConverters);
		assertEquals(managed.getAllProperties(), viaConverters.getAllProperties());
		// A property set to null is expected to read back from the DTO as null.
		managed.setProperty("note", null);
		final Dto fromManaged = new Dto();
		new Converters().populateProperties(managed, fromManaged);
		assertEquals("c1", fromManaged.getProperty("code"));
		assertEquals("chair", fromManaged.getProperty("name", Locale.ENGLISH));
		assertNull(fromManaged.getProperty("note"));
	}

	@Test
	public void localizationConvertersReadAndWriteTheManagedObjectsLocalizedAttribute() {
		final GenericManagedObject managed = new GenericManagedObject();
		final LocalizationReverseConverter reverse = new LocalizationReverseConverter();
		final Map<String, Object> incoming = new HashMap<>();
		incoming.put("en", "chair");
		incoming.put("de", "Stuhl");
		// Keys are language-tag strings ("en", "de") in an unmodifiable map; they read back as
		// Locale.ENGLISH and Locale.GERMAN.
		reverse.setLocalizedAttribute(managed, "name", Collections.<Object, Object> unmodifiableMap(incoming));

		final LocalizationConverter converter = new LocalizationConverter();
		final Map<Locale, String> read = converter.convertToStringMap(converter.getLocalizedAttributeMap(managed, "name"));
		final Map<Locale, String> expected = new HashMap<>();
		expected.put(Locale.ENGLISH, "chair");
		expected.put(Locale.GERMAN, "Stuhl");
		assertEquals(expected, read);
		// An attribute that was never set gives null rather than an empty map.
		assertNull(converter.getLocalizedAttributeMap(managed, "description"));

		// an empty map clears every locale
		reverse.setLocalizedAttribute(managed, "name", Collections.emptyMap());
		// Once cleared, the attribute reads as an empty map, unlike the null for an attribute
		// never set.
		assertEquals(Collections.emptyMap(), converter.getLocalizedAttributeMap(managed, "name"));
	}
}
