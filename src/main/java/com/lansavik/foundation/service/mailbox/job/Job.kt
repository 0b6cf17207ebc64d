/*
 * Gives each mailbox member job a MailboxApi bound to the job's credential; no output language
 * reaches ServiceJob, so these requests carry no Accept-Language header.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.api._MailboxApiImpl

/**
 * Base of the mailbox member jobs.
 */
abstract class Job<P, R>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : ServiceJob<P, R>(serviceUrl, logger, appInfo) {

    /**
     * Each call opens a new client, closed when execute returns.
     */
    protected fun createService(credential: ServiceCredential): MailboxApi =
        _MailboxApiImpl(createKtorfit(credential))
}
