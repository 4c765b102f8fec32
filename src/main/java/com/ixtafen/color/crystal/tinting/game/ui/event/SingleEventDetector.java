/*
 * Adapter whose four listener callbacks do nothing and return false, which means the event is not
 * consumed, so subclasses override only the gestures they handle.
 */
package com.ixtafen.color.crystal.tinting.game.ui.event;

public class SingleEventDetector implements SingleDispatchEvent.OnSingleEventListener {
    @Override
    public boolean onSingleBegin(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float moveX, float moveY, float scale, float centerX, float centerY) {
        return false;
    }
}
