/*
 * Supplies a fixed palette of 37 ColorStateBean entries with ids "1" to "37" in list order. Entry
 * 1 is solid white, entries 2 to 12 are two-color LinearColor gradients, and entries 13 to 37 are
 * single colors given to BaseGradient as hex strings. The second constructor value is 0 for ids 1
 * to 3, 2 for ids 4 to 6 and 1 for all the rest, and the third value is 0 throughout. What these
 * two values mean is defined by ColorStateBean, not here.
 */
package com.ixtafen.color.crystal.tinting.config

import android.graphics.Color
import android.graphics.PointF
import com.ixtafen.color.crystal.tinting.model.ColorStateBean
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.gradient.LinearColor

/**
 * Holds no state; the palette exists only as the value that getColorGradient returns.
 */
object ObjectConstant {
    /**
     * Builds a new list and new beans on every call, so changes one caller makes to a bean never
     * reach another caller's list. Each LinearColor runs from point (0,0) to (1,1) with two colors
     * that Color.parseColor parses at call time, so a malformed hex string there would throw
     * IllegalArgumentException on every call. The BaseGradient colors stay strings and are not
     * parsed here. Nothing checks ids for duplicates, so a new entry needs an id not yet used. Ids
     * are strings, so sorting them as text puts "10" before "2".
     */
    fun getColorGradient() = listOf(
        ColorStateBean("1", 0, 0, BaseGradient(
            color = "#FFFFFF"
        )),
        ColorStateBean("2", 0, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#FAD0C4"),
                Color.parseColor("#FF9A9E")
            )
        )),
        ColorStateBean("3", 0, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#FEE140"),
                Color.parseColor("#FA709A")
            )
        )),
        ColorStateBean("4", 2, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#FB93F3"),
                Color.parseColor("#F5576C")
            )
        )),
        ColorStateBean("5", 2, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#E0C3FC"),
                Color.parseColor("#8EC5FC")
            )
        )),
        ColorStateBean("6", 2, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#00F2FE"),
                Color.parseColor("#4FACFE")
            )
        )),
        ColorStateBean("7", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#38F9D7"),
                Color.parseColor("#43E97B")
            )
        )),
        ColorStateBean("8", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#30CFD0"),
                Color.parseColor("#330867")
            )
        )),
        ColorStateBean("9", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#667EEA"),
                Color.parseColor("#764BA2")
            )
        )),
        ColorStateBean("10", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#2575FC"),
                Color.parseColor("#6A11CB")
            )
        )),
        ColorStateBean("11", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#FFE29F"),
                Color.parseColor("#FF719A")
            )
        )),
        ColorStateBean("12", 1, 0, LinearColor(
            PointF(0F,0F),
            PointF(1F,1F),
            intArrayOf(
                Color.parseColor("#84FF4F"),
                Color.parseColor("#06B16C")
            )
        )),

        ColorStateBean("13", 1, 0, BaseGradient(
            color = "#000000",
        )),
        ColorStateBean("14", 1, 0, BaseGradient(
            color = "#430A05",
        )),
        ColorStateBean("15", 1, 0, BaseGradient(
            color = "#A30B0B",
        )),
        ColorStateBean("16", 1, 0, BaseGradient(
            color = "#EB4E48",
        )),
        ColorStateBean("17", 1, 0, BaseGradient(
            color = "#FF8D8D",
        )),
        ColorStateBean("18", 1, 0, BaseGradient(
            color = "#763703",
        )),
        ColorStateBean("19", 1, 0, BaseGradient(
            color = "#D68500",
        )),
        ColorStateBean("20", 1, 0, BaseGradient(
            color = "#FFB000",
        )),
        ColorStateBean("21", 1, 0, BaseGradient(
            color = "#FFDD90",
        )),
        ColorStateBean("22", 1, 0, BaseGradient(
            color = "#4A5102",
        )),
        ColorStateBean("23", 1, 0, BaseGradient(
            color = "#859200",
        )),
        ColorStateBean("24", 1, 0, BaseGradient(
            color = "#D3E053",
        )),
        ColorStateBean("25", 1, 0, BaseGradient(
            color = "#F6FF9F",
        )),
        ColorStateBean("26", 1, 0, BaseGradient(
            color = "#011524",
        )),
        ColorStateBean("27", 1, 0, BaseGradient(
            color = "#0D5289",
        )),
        ColorStateBean("28", 1, 0, BaseGradient(
            color = "#1CA8E7",
        )),
        ColorStateBean("29", 1, 0, BaseGradient(
            color = "#9DE0FF",
        )),
        ColorStateBean("30", 1, 0, BaseGradient(
            color = "#012729",
        )),
        ColorStateBean("31", 1, 0, BaseGradient(
            color = "#0C6F68",
        )),
        ColorStateBean("32", 1, 0, BaseGradient(
            color = "#09C4B8",
        )),
        ColorStateBean("33", 1, 0, BaseGradient(
            color = "#85FFF7",
        )),
        ColorStateBean("34", 1, 0, BaseGradient(
            color = "#6C025C",
        )),
        ColorStateBean("35", 1, 0, BaseGradient(
            color = "#860C9B",
        )),
        ColorStateBean("36", 1, 0, BaseGradient(
            color = "#B800FA",
        )),
        ColorStateBean("37", 1, 0, BaseGradient(
            color = "#DD9AF8",
        )),
    )
}
