package com.velvovik.internal

/**
 * Marks a function that must stay a real call, so a class it names loads only when it runs.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class NotInlineFunction
