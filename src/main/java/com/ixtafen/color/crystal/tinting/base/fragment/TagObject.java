/*
 * Holds a value with a changeable string tag; the one-argument constructor leaves the tag null, to
 * be set later through setTag.
 */
package com.ixtafen.color.crystal.tinting.base.fragment;

public class TagObject<T> {
    private String tag;
    private T object;


    public TagObject(T object) {
        this(null, object);
    }

    public TagObject(String tag, T object) {
        this.tag = tag;
        this.object = object;
    }

    public String getFragmentTag() {
        return tag;
    }

    public T getObject() {
        return object;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }
}
