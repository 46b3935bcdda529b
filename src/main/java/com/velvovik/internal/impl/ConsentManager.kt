package com.velvovik.internal.impl

import settings.SdkSettings

/**
 * The consent settings the flow applies once the SDK starts.
 */
class ConsentManager(val settings: SdkSettings)
