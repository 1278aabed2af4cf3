package com.calvitro.commons.dto;

import java.io.Serializable;

/**
 * A dto is used in business logic scenario to expose internal data to a client system. It
 * is usually an object holding multiple fixed field of different types.
 * <p>
 * To avoid any incompatible change an dto interface should follow some restrictions:
 * <ul>
 * <li>Only fields are allowed
 * <li>No default methods are allowed
 * <li>No other interface may be derived, except from {@link Dto}.
 * </ul>
 * 
 * For Rest Services, the implementing class needs to be defined as an @XMLRootElement for XML
 * ore as a @JsonObject for JSON Serialization.
 */
public interface Dto extends Serializable {
}
