/*
 * Holds the parsed version file: svg is the server config version, and a stop value of 1 pauses
 * SVG updates.
 */
package com.ixtafen.color.crystal.tinting.model;

public class ConfigVersion {
    public int err;
    public int stop;
    public int svg;
}
