/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.ixtafen.color.crystal.tinting.adapter;

public abstract class ThemeAdapterBase {
}
