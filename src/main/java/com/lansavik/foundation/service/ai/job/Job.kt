/*
 * Gives each AI job an AiIntelligenceApi bound to the job's credential, and passes outputLanguage
 * on to ServiceJob so that every AI request carries it as Accept-Language.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.ai.api._AiIntelligenceApiImpl
import com.lansavik.foundation.service.base.job.ServiceJob

/**
 * Base of the AI jobs; the service answers in outputLanguage.
 */
abstract class Job<P, R>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : ServiceJob<P, R>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * Each call opens a new client, which stays open until the current execute returns.
     */
    protected fun createService(credential: ServiceCredential): AiIntelligenceApi =
        _AiIntelligenceApiImpl(createKtorfit(credential))
}
