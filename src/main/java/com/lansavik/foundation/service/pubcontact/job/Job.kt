/*
 * Gives each customer contact job a CustomerContactsApi bound to the job's credential; like the
 * mailbox jobs, it passes no output language to ServiceJob.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.api._CustomerContactsApiImpl

/**
 * Base of the customer contact jobs.
 */
abstract class Job<P, R>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : ServiceJob<P, R>(serviceUrl, logger, appInfo) {

    /**
     * A new client per call, closed when execute returns.
     */
    protected fun createService(credential: ServiceCredential): CustomerContactsApi =
        _CustomerContactsApiImpl(createKtorfit(credential))
}
