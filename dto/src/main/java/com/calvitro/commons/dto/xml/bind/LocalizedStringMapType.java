package com.calvitro.commons.dto.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LocalizedStringMapType {

    /**
     * Starts as an empty list so that getEntry never returns null and marshalling can add entries
     * without a check.
     */
    private List<LocalizedStringEntryType> entry = new ArrayList<>();

    /**
     * Gets the value of the entry property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getEntry().add(newItem);
     * </pre>
     * 
     */
    @XmlElement(required = true, name = "entry")
    public List<LocalizedStringEntryType> getEntry() {
        return entry;
    }

    /**
     * Stores the given list itself, so later changes through getEntry act on the caller's list; a
     * null argument makes getEntry return null.
     */
    public final void setEntry(List<LocalizedStringEntryType> entry) {
        this.entry = entry;
    }

}
