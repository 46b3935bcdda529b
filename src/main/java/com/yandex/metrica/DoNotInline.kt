package com.yandex.metrica

/** Marks a class that holds calls to newer APIs and must stay a class of its own. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class DoNotInline
