/*
 * Builds consent UI objects. The dialog is a Material bottom sheet created through reflection when
 * that works, otherwise a ConsentDialog with the same setup, and the platform is always the
 * UMP-backed one.
 */
package com.velvovik.internal.consent

import android.app.Dialog
import android.content.Context
import com.velvovik.internal.NotInlineFunction
import com.velvovik.sdk.android.R

object ConsentUiFactory {

    /**
     * Any Throwable from the reflective path, such as a missing class or method, falls back to
     * ConsentDialog set up the same way: not cancelable, not draggable, expanded.
     */
    fun createConsentDialog(context: Context): Dialog {
        return try {
            createBottomSheetDialog(context)
        } catch (withoutLibrary: Throwable) {
            ConsentDialog(context).apply {
                setCancelable(false)
                expanded = true
                setContentView(R.layout.cas_consent_layout)
                behavior.setDraggable(false)
                behavior.setState(3)
            }
        }
    }

    /**
     * Reflection avoids a compile-time reference to the Material classes, so their absence only
     * shows up as an exception here.
     */
    private fun createBottomSheetDialog(context: Context): Dialog {
        val sheetClass = Class.forName("com.google.android.material.bottomsheet.BottomSheetDialog")
        val dialog = sheetClass.getConstructor(Context::class.java)
            .newInstance(context) as Dialog

        sheetClass.getMethod("setCancelable", Boolean::class.javaPrimitiveType)
            .invoke(dialog, false)
        sheetClass.getMethod("setDismissWithAnimation", Boolean::class.javaPrimitiveType)
            .invoke(dialog, true)
        sheetClass.getMethod("setContentView", Int::class.javaPrimitiveType)
            .invoke(dialog, R.layout.cas_consent_layout)

        val behavior = sheetClass.getMethod("getBehavior").invoke(dialog)
        val behaviorClass = behavior.javaClass
        behaviorClass.getMethod("setDraggable", Boolean::class.javaPrimitiveType)
            .invoke(behavior, false)
        // 3 is the expanded state of the bottom sheet behavior
        behaviorClass.getMethod("setState", Int::class.javaPrimitiveType)
            .invoke(behavior, 3)

        return dialog
    }

    /**
     * showFlow calls this inside a try, so a failure while constructing the UMP platform falls
     * back to SimpleGdprPlatform.
     */
    @NotInlineFunction
    fun createConsentPlatform(context: Context): ConsentPlatform {
        return UmpConsentPlatform(context)
    }
}
