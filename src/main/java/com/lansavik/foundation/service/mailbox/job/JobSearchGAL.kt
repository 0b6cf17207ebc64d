/*
 * Searches for recipients that match a query string. The string arrives as the job's parameter and
 * is passed unchanged to searchMember. The reply is mapped as in the other mailbox jobs, except
 * that a 404 gives an empty list instead of an error. A missing recipient search result therefore
 * reaches callers as no matches rather than as a failure.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

internal class JobSearchGAL(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<String, List<OfficeMailRecipient>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: String): List<OfficeMailRecipient> {
        val service: MailboxApi = createService(credential)
        val response = service.searchMember(params)

        // The branches are checked in order: success, then 422, then 404. For example, a 404
        // yields emptyList(), while a 500 falls through to throwError.
        return when {
            // A successful reply with no body is still an IOException, even though a 404 maps to
            // an empty list.
            response.isSuccessful -> response.body()
                ?: throw ServiceErrorException(
                    error = ServiceError.IOException,
                    message = response.toString(),
                )

            response.code == 422 -> throw ServiceErrorException(
                error = ServiceError.ValidateFailed,
                message = response.toString(),
            )

            // Not found is treated as no matching recipients
            response.code == 404 -> emptyList()

            else -> throwError(response)
        }
    }
}
