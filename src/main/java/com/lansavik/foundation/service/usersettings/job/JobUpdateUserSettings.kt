/*
 * Sends a settings update for one user and returns the settings the server reports back. The
 * params pair carries the email first and the update request second. The request is serialized to
 * JSON here and sent as a ready-made body.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.Json

/**
 * Job to update user settings on the server
 */
class JobUpdateUserSettings(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Pair<String, UserSettingsUpdateRequest>, UserSettings>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Pair<String, UserSettingsUpdateRequest>
    ): UserSettings {
        val (email, request) = params

        val userSettingsService = createService(credential)

        // Encoding with the request's serializer and tagging the content as application/json gives
        // the service call a finished body, not an object it would have to convert.
        val jsonBody = TextContent(
            Json.encodeToString(UserSettingsUpdateRequest.serializer(), request),
            ContentType.Application.Json
        )

        val response = userSettingsService.updateUserSettings(email, jsonBody)
        // As in the get job, a successful reply without settings raises an IOException with the
        // response text, and any other status goes to throwError.
        return if (response.isSuccessful) {
            response.body()?.settings
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        } else {
            response.throwError()
        }
    }
}
