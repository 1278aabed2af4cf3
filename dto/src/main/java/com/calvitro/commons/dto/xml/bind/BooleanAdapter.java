/*
 * Maps Boolean values to the XML integers 1 and 0 and back, keeping null as null.
 */
package com.calvitro.commons.dto.xml.bind;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter mapping true/false to the integers 1/0
 */
public class BooleanAdapter extends XmlAdapter<Integer, Boolean> {

    @Override
    public Boolean unmarshal(Integer v) {
        // Any value but 1 reads as false.
        return (v == null ? null : v == 1);
    }

    @Override
    public Integer marshal(Boolean v) {
        return (v == null ? null : (v ? 1 : 0));
    }

}
