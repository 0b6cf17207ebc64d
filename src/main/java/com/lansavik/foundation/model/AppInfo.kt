package com.lansavik.foundation.model

/**
 * The calling app, sent to the service as the User-Agent "name/version".
 */
data class AppInfo(
    val name: String,
    val version: String,
)
