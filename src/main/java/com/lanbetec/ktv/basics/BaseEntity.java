/*
 * Empty marker interface for entity types; it declares no methods.
 */
package com.lanbetec.ktv.basics;

public interface BaseEntity {

}
