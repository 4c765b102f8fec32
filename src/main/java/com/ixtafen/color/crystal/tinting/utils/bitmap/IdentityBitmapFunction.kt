/*
 * Returns its input bitmap unchanged, as a pass-through map step.
 */
package com.ixtafen.color.crystal.tinting.utils.bitmap

import android.graphics.Bitmap

internal object IdentityBitmapFunction : (Bitmap) -> Bitmap {
    override fun invoke(input: Bitmap): Bitmap {
        return input
    }
}
