/*
 * Declares the two customer contact lookups: a paged browse filtered by query text and a lookup by
 * address, both answering a code with a list.
 */
package com.lansavik.foundation.service.pubcontact.api

import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.pubcontact.model.ApiResponse

import de.jensklingenberg.ktorfit.Response

/**
 * The customer contacts API of the mail service, under "api/v1/contacts/customers".
 */
interface CustomerContactsApi {
    suspend fun browseUsers(skip: Int, take: Int, expand: Boolean, query: String): Response<ApiResponse<List<CustomerContactListUser>>>
    suspend fun findUserByEmail(email: String): Response<ApiResponse<List<CustomerContactListUser>>>
}
