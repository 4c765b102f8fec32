package com.zaldelia.lib.ui.view.fabutton

import java.lang.ref.WeakReference

/** The buttons of one context, held weakly. */
internal class ButtonHolder {
    private val buttons = ArrayList<WeakReference<FaButton>>()

    fun addButton(button: FaButton) {
        buttons.removeAll { it.get() == null }
        buttons.add(WeakReference(button))
    }
}
