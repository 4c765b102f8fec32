/*
 * Holds one load request's source, decode options, size, key and callbacks, filled by Pixel's
 * builder.
 */
package com.ixtafen.color.crystal.tinting.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class PixelResBean {

    var mWidth: Int? = null
    var mHeight: Int? = null

    var mLoadResult : ((Any, Bitmap) -> Unit)? = null
    /**
     * An asset name, a resource Int, or a file path String.
     */
    var mImagePath: Any? = null
    var mGetKey: ((Any) -> String)? = null
    var mOpt: BitmapFactory.Options? = null
    var mTransform: ((Any, Bitmap) -> Bitmap)? = null
    var isAsset: Boolean = false
}
