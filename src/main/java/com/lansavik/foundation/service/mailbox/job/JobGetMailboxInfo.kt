/*
 * Loads the mailbox information for a credential as a parameterless Job that yields an
 * OfficeMailMailbox. executeInternal creates the MailboxApi from the credential, makes one call,
 * and turns the reply status into either a result or a thrown error.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

internal class JobGetMailboxInfo(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, OfficeMailMailbox>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): OfficeMailMailbox {
        val service: MailboxApi = createService(credential)
        val response = service.getMailboxInfo()

        return when {
            // A success without a body cannot yield a mailbox, so it is thrown as IOException with
            // the response text as the message.
            response.isSuccessful -> response.body()
                ?: throw ServiceErrorException(
                    error = ServiceError.IOException,
                    message = response.toString(),
                )

            // A 422 status is raised as ValidateFailed, and every other failure is handed to
            // throwError.
            response.code == 422 -> throw ServiceErrorException(
                error = ServiceError.ValidateFailed,
                message = response.toString(),
            )

            else -> throwError(response)
        }
    }
}
