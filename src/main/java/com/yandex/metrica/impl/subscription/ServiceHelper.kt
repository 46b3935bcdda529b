package com.yandex.metrica.impl.subscription

import android.content.Context
import android.os.Build
import android.util.Log

internal object ServiceHelper {

    /** Runs [block] on the named system service; null when there is none or the call throws. */
    @Suppress("UNCHECKED_CAST")
    fun <S, T> callSystemService(
        block: (S) -> T?,
        context: Context,
        serviceName: String,
        whatFor: String,
        className: String
    ): T? = try {
        (context.getSystemService(serviceName) as S?)?.let(block)
    } catch (e: Throwable) {
        Log.w(className, "Exception while $whatFor", e)
        null
    }

    fun isApiAtLeast(api: Int): Boolean = Build.VERSION.SDK_INT >= api
}
