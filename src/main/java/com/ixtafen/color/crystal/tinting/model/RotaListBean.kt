/*
 * One list row: type is one of the constants below, and obj holds that row's payload.
 */
package com.ixtafen.color.crystal.tinting.model

class RotaListBean(val type: Int, val needLockCount: Int, var obj: Any?) {
    companion object {
        const val TYPE_ROTA = 1
        const val TYPE_TITLE = 2
        const val TYPE_AD = 3
    }
}
