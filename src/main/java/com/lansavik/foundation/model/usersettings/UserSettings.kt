/*
 * Holds a user's language, time zone and signature as the service returns them, the partial update
 * sent back, and the wrapper that both settings calls answer with.
 */
package com.lansavik.foundation.model.usersettings

import kotlinx.serialization.Serializable

/**
 * A field missing from the response decodes as null.
 */
@Serializable
data class UserSettings(
    val language: String? = null,
    val timeZone: String? = null,
    val signature: String? = null,
)

/**
 * Only the fields given are sent, and only those change.
 */
@Serializable
data class UserSettingsUpdateRequest(
    val language: String? = null,
    val timeZone: String? = null,
    val signature: String? = null,
)

/**
 * Body of the user settings calls.
 */
@Serializable
data class UserSettingsResponse(
    val settings: UserSettings? = null,
)
