/*
 * Receives flash progress from AttachStateHelper; the default ignores it.
 */
package com.zaldelia.lib.ui.view.fabutton

interface FlashAnimatable {
    fun updateFlashProgress(progress: Float) {}
}
