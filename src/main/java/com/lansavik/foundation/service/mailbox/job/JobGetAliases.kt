/*
 * Fetches the list of mail aliases for a credential as one Job that takes no parameters.
 * executeInternal builds a MailboxApi from the credential and makes a single getAliases call. It
 * then maps the reply: a successful body is returned, a 422 or a missing body becomes a
 * ServiceErrorException, and every other status goes to the shared throwError helper.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

internal class JobGetAliases(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, List<OfficeMailAlias>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): List<OfficeMailAlias> {
        val service: MailboxApi = createService(credential)
        val response = service.getAliases()

        return when {
            // A success with no body is raised as IOException, not returned as an empty list, so
            // callers never get a null alias list.
            response.isSuccessful -> response.body()
                ?: throw ServiceErrorException(
                    error = ServiceError.IOException,
                    message = response.toString(),
                )

            response.code == 422 -> throw ServiceErrorException(
                error = ServiceError.ValidateFailed,
                message = response.toString(),
            )

            else -> throwError(response)
        }
    }
}
