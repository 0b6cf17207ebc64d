package com.lansavik.foundation.model.calcarddav

/**
 * Basic-auth credential of a CalDAV account; the caller's HttpClient carries it.
 */
data class DavCredential(
    val username: String,
    val password: String,
)
