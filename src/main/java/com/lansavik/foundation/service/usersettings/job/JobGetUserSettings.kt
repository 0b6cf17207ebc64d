/*
 * Fetches one user's settings from the server. executeInternal builds the settings service from
 * the credential, passes the params string straight to getUserSettings, and unwraps the settings
 * field of the reply.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.service.base.job.throwError

/**
 * Job to get user settings from the server
 */
class JobGetUserSettings(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<String, UserSettings>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: String): UserSettings {
        val userSettingsService = createService(credential)

        val response = userSettingsService.getUserSettings(params)
        // A successful reply with no body or no settings becomes an IOException carrying the
        // response text; any other status is handed to throwError.
        return if (response.isSuccessful) {
            response.body()?.settings
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        } else {
            response.throwError()
        }
    }
}
