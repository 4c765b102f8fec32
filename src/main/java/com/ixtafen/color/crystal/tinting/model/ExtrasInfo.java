package com.ixtafen.color.crystal.tinting.model;

/**
 * One picture of a resource config. name is the svg file name, img the bundled preview, theme the
 * theme name; createdAt 1526313600000 marks a default picture.
 */
public class ExtrasInfo {
    public String code;
    public String name;
    public String img;
    public String theme;
    public int version;
    public long createdAt;
    public boolean isFree;
    public boolean isCanVideo;
}
