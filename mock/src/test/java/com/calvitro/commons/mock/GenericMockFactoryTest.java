/*
 * Loads a Spring context from mock-test-context.xml and checks three Catalog beans. The generic
 * mock answers every method with a dummy chosen by its return type, the custom mock answers its
 * own name, and with mock mode off the real object answers. Catalog's return types span
 * primitives, collections, a sorted set, a deque and a bean, so the test can show which of these
 * kinds get a dummy.
 */
package com.calvitro.commons.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class GenericMockFactoryTest {

    /**
     * Each method returns a different kind of type, so each assertion on the generic mock covers
     * one way of building a dummy.
     */
    public interface Catalog {
        String name();

        int count();

        boolean open();

        List<String> items();

        Map<String, Integer> stock();

        TreeSet<String> tags();

        Deque<String> waiting();

        Item first();
    }

    /**
     * A bean with one String property, used to show that the dummy returned for it has that
     * property filled in.
     */
    public static class Item {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(final String title) {
            this.title = title;
        }
    }

    /**
     * Plain implementation that answers the name given to its constructor, 1 and true, and null
     * for everything else.
     */
    public static class FixedCatalog implements Catalog {
        private final String name;

        public FixedCatalog(final String name) {
            this.name = name;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public int count() {
            return 1;
        }

        @Override
        public boolean open() {
            return true;
        }

        @Override
        public List<String> items() {
            return null;
        }

        @Override
        public Map<String, Integer> stock() {
            return null;
        }

        @Override
        public TreeSet<String> tags() {
            return null;
        }

        @Override
        public Deque<String> waiting() {
            return null;
        }

        @Override
        public Item first() {
            return null;
        }
    }

    @Test
    public void mockModeAnswersDummiesAndCustomMocksAndOffModeTheRealObject() {
        try (ClassPathXmlApplicationContext spring = new ClassPathXmlApplicationContext("mock-test-context.xml")) {
            final Catalog mock = spring.getBean("genericMock", Catalog.class);
            // Primitive results come back as zero and false.
            assertEquals(0, mock.count());
            assertFalse(mock.open());
            // List and Map results are empty collections, not null.
            assertTrue(mock.items().isEmpty());
            assertTrue(mock.stock().isEmpty());
            assertNotNull(mock.tags());
            // no dummy for an interface the creator has no binding for
            assertNull(mock.waiting());
            assertNotNull(mock.name());
            // The Item dummy is not null and its String property is set, so dummies are also
            // filled into the properties of returned beans.
            assertNotNull(mock.first().getTitle());

            // The custom mock and the bean with mock mode off each answer their own name, not a
            // dummy.
            assertEquals("custom", spring.getBean("customMock", Catalog.class).name());
            assertEquals("real", spring.getBean("offMode", Catalog.class).name());
        }
    }
}
