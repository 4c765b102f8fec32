package com.ixtafen.color.crystal.tinting.model;

/**
 * One theme of a resource config; img is name + ".png", entries with isIOS are skipped.
 */
public class TopicsInfo {
    public String name;
    public String img;
    public String nameLanguage;
    public String title;
    public String bgColor;
    public String btColor;
    public long createdAt;
    public long updatedAt;
    public boolean isIOS;
}
