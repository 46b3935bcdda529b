package com.velvovik.mediation

/**
 * An app-open ad of a network; no adapter here offers one.
 */
interface AppOpenAdAdapter
