/*
 * Declares an abstract class with no members, so subclasses inherit nothing beyond Object.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

public abstract class AbstractUiHelperA {
}
