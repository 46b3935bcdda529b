package com.velvovik.internal.consent

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog at the bottom of the screen, like a bottom sheet; expanded, it takes the whole height.
 */
class ConsentDialog(context: Context) : Dialog(context) {

    var expanded = false

    val behavior = Behavior()

    override fun onStart() {
        super.onStart()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (expanded) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    inner class Behavior {
        /**
         * This dialog is never dragged, so only false is meaningful.
         */
        @Suppress("UNUSED_PARAMETER")
        fun setDraggable(draggable: Boolean) {
        }

        /**
         * 3 expands the dialog, any other state collapses it.
         */
        fun setState(state: Int) {
            expanded = state == 3
        }
    }
}
