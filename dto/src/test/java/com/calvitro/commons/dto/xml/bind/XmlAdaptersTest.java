/*
 * Marshals a Product through JAXB and reads it back, with each field handled by its
 * XmlJavaTypeAdapter. The asserted XML shows a localized value flattened into a key of property
 * name, "$$" and language tag, a date written in UTC to the second, and a Boolean written as 1.
 * Equality after unmarshalling shows that each adapter rebuilds the original Java values.
 */
package com.calvitro.commons.dto.xml.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.Test;

public class XmlAdaptersTest {

    /**
     * FIELD access binds the package-private fields directly, without getters.
     */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Product {
        @XmlJavaTypeAdapter(MapStringAdapter.class)
        Map<String, Serializable> properties;
        @XmlJavaTypeAdapter(DateAdaptor.class)
        Date created;
        @XmlJavaTypeAdapter(BooleanAdapter.class)
        Boolean active;
    }

    @Test
    public void aProductMakesTheRoundTripThroughXml() throws Exception {
        final Product product = new Product();
        final HashMap<Locale, String> names = new HashMap<>();
        names.put(Locale.US, "chair");
        names.put(Locale.GERMANY, "Stuhl");
        product.properties = new HashMap<>();
        product.properties.put("code", "c1");
        product.properties.put("name", names);
        // The millisecond value ends in 000, so the second-precision XML form keeps the instant
        // exact and the dates compare equal.
        product.created = new Date(1577865909000L);
        product.active = Boolean.TRUE;

        final JAXBContext jaxb = JAXBContext.newInstance(Product.class);
        final StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal(product, xml);
        // Locale.GERMANY is written as the tag "de-DE" after "$$" in the key, next to its value.
        assertTrue(xml.toString(), xml.toString().contains("<key>name$$de-DE</key><value>Stuhl</value>"));
        // created precedes active here, and TRUE is written as 1.
        assertTrue(xml.toString(), xml.toString().contains("<created>2020-01-01T08:05:09Z</created><active>1</active>"));

        final Product read = (Product) jaxb.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        // Map equality covers the nested HashMap from Locale to String as well as the plain "code"
        // entry.
        assertEquals(product.properties, read.properties);
        assertEquals(product.created, read.created);
        assertEquals(Boolean.TRUE, read.active);
    }
}
