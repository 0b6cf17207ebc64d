/*
 * Fetches one page of customer contact users and wraps it in a BrowseResult. executeInternal
 * builds the API client from the credential and skips the request for a blank query in Query mode.
 * Otherwise it asks for the page at the range's next position and turns the response into a result
 * or an error.
 */
package com.lansavik.foundation.service.pubcontact.job.find

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.browse.BrowseResult
import com.lansavik.foundation.model.browse.BrowserMode
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.job.Job

/**
 *
 * Find customer user.
 *
 */
class JobBrowseFindPublicUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobBrowseFindPublicUser.Param, BrowseResult<CustomerContactListUser>>(
    serviceUrl, logger, appInfo

) {

    /**
     * Job parameter.
     */
    data class Param(
        val queryParam: BrowseQueryParams,
    )


    /**
     * send request.
     */
    public override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): BrowseResult<CustomerContactListUser> {
        val service: CustomerContactsApi = createService(credential)

        /**
         * Only Query mode stops on a blank argument, returning an empty list with the second flag
         * false and sending no request; other modes are sent even with a blank query.
         */
        if ( params.queryParam.targetField == BrowserMode.Query && params.queryParam.argumentQuery.isBlank()) {
            return BrowseResult(emptyList(), false, 0)
        }

        logger.v { "browser type=${params.queryParam.targetField}, skip=${params.queryParam.range.nextPosition} query=${params.queryParam.argumentQuery}" }

        val result = service.browseUsers(
            skip = params.queryParam.range.nextPosition,
            take = params.queryParam.limit,
            expand = true,
            query = params.queryParam.argumentQuery)

        if ( result.isSuccessful) {
            // A successful response without a body raises IOException, and a body without
            // responseData raises NoDataError.
            val responseBase = result.body() ?: throw ServiceErrorException(ServiceError.IOException, result.toString())
            val responseData = responseBase.responseData ?: throw ServiceErrorException(ServiceError.NoDataError, result.toString())

            // The second argument is true only for a full page: with limit 20, a page of 20 users
            // gives true and 19 gives false, so a last page that is exactly full leads to one more
            // request.
            return BrowseResult(responseData, responseData.size == params.queryParam.limit, 0)
        } else {
            // Non-success responses are handed to throwError.
            throwError(result)
        }
    }
}
