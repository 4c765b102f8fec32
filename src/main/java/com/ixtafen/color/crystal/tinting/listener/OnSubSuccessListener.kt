/*
 * A single callback whose flag tells the implementer whether to show an animation.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnSubSuccessListener {
    /**
     * 订阅成功回调
     */
    fun onSubSuccess(showAnimation: Boolean)
}
