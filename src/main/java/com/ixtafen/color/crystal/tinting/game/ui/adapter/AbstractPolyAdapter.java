/*
 * Declares an abstract class with no members, fields or behavior.
 */
package com.ixtafen.color.crystal.tinting.game.ui.adapter;

public abstract class AbstractPolyAdapter  {
}
