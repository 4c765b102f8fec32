/*
 * Declares an empty abstract class with no fields, constructors or methods of its own.
 */
package com.ixtafen.color.crystal.tinting.utils;

public abstract class AbstractHolderA {
}
