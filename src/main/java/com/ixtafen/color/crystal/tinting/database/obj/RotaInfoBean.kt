/*
 * Holds one record's mutable fields, each defaulting to null, zero or false, so an instance can be
 * created empty and filled field by field.
 */
package com.ixtafen.color.crystal.tinting.database.obj

class RotaInfoBean {
    var code: String? = null
    var type: Int = 0
    var state = 0
    var position: Int = 0
    var isPlay: Boolean = false
    var svgPath: String? = null
    var preImgPath: String? = null
    var version: Int = 0
    var showAt: Long = 0
    var maxDoneTime: Long = 0
    var isUseClue: Boolean = false
    var mixDoneTime: Long = 0
    var changeTime: Long = 0
}
