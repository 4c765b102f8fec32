/*
 * Callback contract that receives the Ad being shown.
 */
package com.ixtafen.color.crystal.tinting.utils

import com.ixtafen.sdkx.Ad

interface ADShowListener {
    fun onAdShow(adBase: Ad)
}
