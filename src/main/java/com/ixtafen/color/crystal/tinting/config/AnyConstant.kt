/*
 * Holds fixed string constants: two web page links, plus the asset path and the file name used for
 * the course puzzle SVG.
 */
package com.ixtafen.color.crystal.tinting.config

object AnyConstant {
    const val URL_POLICY = "https://www.app-studio.example/en/privacy"
    const val URL_SERVICE = "https://www.app-studio.example/en/terms"

    const val COURSE_PUZZLE_ASSET_SVG = "data/timage.svg"
    const val COURSE_PUZZLE_SVG_NAME = "course_timage.svg"
}
