/*
 * A callback pair for work that either yields a value or fails.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnResultListener<T> {
    fun onSuccess(t: T)

    fun onError(err: Throwable)
}
