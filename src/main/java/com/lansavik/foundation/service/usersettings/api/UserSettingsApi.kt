/*
 * Declares reading and updating one user's settings, chosen by email address; the update takes an
 * already encoded body, and both answer with UserSettingsResponse.
 */
package com.lansavik.foundation.service.usersettings.api

import com.lansavik.foundation.model.usersettings.UserSettingsResponse

import de.jensklingenberg.ktorfit.Response

import io.ktor.http.content.OutgoingContent

/**
 * The user settings API of the mail service, under "api/v1/settings".
 */
interface UserSettingsApi {
    suspend fun getUserSettings(email: String): Response<UserSettingsResponse>
    suspend fun updateUserSettings(email: String, body: OutgoingContent): Response<UserSettingsResponse>
}
