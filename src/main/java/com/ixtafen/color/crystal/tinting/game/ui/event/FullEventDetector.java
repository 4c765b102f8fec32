/*
 * Listener for FullDispatchEvent whose two callbacks ignore the scale and offset and return false;
 * FullDispatchEvent discards the returned value.
 */
package com.ixtafen.color.crystal.tinting.game.ui.event;

public class FullEventDetector implements FullDispatchEvent.OnFullEventListener {
    @Override
    public boolean onSingleMove(float scale, float offsetX, float offsetY) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float scale, float offsetX, float offsetY) {
        return false;
    }
}
