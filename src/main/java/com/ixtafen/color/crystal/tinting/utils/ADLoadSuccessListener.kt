/*
 * Callback that AdUtils invokes with each Ad reported loaded by its ad listener.
 */
package com.ixtafen.color.crystal.tinting.utils

import com.ixtafen.sdkx.Ad

interface ADLoadSuccessListener {
    fun onAdLoadSuccess(adBase: Ad)
}
