/*
 * Looks up customer contacts by email and keeps only those holding that address. executeInternal
 * builds the API client from the credential, sends params as the email, and maps each returned
 * user to a CustomerContactSimpleUser, dropping users without a match.
 */
package com.lansavik.foundation.service.pubcontact.job.find

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactSimpleUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.job.Job

/**
 *
 * Find customer user by email
 *
 */
class JobFindByEmailCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<String, List<CustomerContactSimpleUser>>(
    serviceUrl, logger, appInfo
) {

    /**
     * send request.
     */
    public override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): List<CustomerContactSimpleUser> {
        val service: CustomerContactsApi = createService(credential)
        logger.v { "search email :${params}"  }
        val result = service.findUserByEmail(email = params)
        if( result.isSuccessful ) {
            // An empty body raises IOException; a body without responseData raises NoDataError.
            val body = result.body() ?: throw ServiceErrorException(ServiceError.IOException, result.toString())
            val data = body.responseData ?: throw ServiceErrorException(ServiceError.NoDataError, result.toString())
            return data.mapNotNull { item ->
                // keep only users having an email that matches, ignoring case
                item.emails?.firstOrNull { e -> e.email?.equals(params, true) ?: false }?.let {
                    CustomerContactSimpleUser(
                        it.email ?: "",
                        item.person,
                        item.photo
                    )
                }
            }
        } else {
            // Failed responses are handed to throwError.
            throwError(result)
        }
    }
}
