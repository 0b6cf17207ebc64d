/*
 * Base for the user settings jobs; it hands its service URL, logger and app info straight to
 * ServiceJob.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.usersettings.api.UserSettingsApi
import com.lansavik.foundation.service.usersettings.api._UserSettingsApiImpl

/**
 * Base of the user settings jobs.
 */
abstract class Job<P, R>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : ServiceJob<P, R>(serviceUrl, logger, appInfo) {

    /**
     * Wraps createKtorfit's result for this credential in _UserSettingsApiImpl, giving a new
     * instance on every call.
     */
    protected fun createService(credential: ServiceCredential): UserSettingsApi =
        _UserSettingsApiImpl(createKtorfit(credential))
}
