/*
 * Stand-in for the maker's native-ad SDK configuration (com.ixtafen.nativead), which no registry serves.
 * Only the type that the in-tree AdImageView names: a promoted app. No ad configuration is loaded offline.
 */
package com.ixtafen.nativead;

public class Configs {
    public static class App {
    }
}
