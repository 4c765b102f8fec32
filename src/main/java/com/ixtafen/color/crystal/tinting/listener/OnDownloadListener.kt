/*
 * Two keyed callbacks with empty default bodies, so implementers override only the ones they need.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnDownloadListener {

    // 当Svg下载成功
    fun onDownloadSvgUp(key: String) {

    }

    // 当Svg预览图下载成功
    fun onDownLoadImgUp(key: String) {

    }
}
