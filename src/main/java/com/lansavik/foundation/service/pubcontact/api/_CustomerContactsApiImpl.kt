/*
 * Implements the customer contact calls as GET requests whose inputs travel as query parameters,
 * not path segments. Each method builds a request lambda and a TypeData for its declared return
 * type, then hands both to the converter built from the Ktorfit, which sends the request and
 * decodes the reply.
 */
package com.lansavik.foundation.service.pubcontact.api

import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.service.pubcontact.model.ApiResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implements CustomerContactsApi on top of a Ktorfit instance, in the form of _MailboxApiImpl.
 */
class _CustomerContactsApiImpl(
  private val _ktorfit: Ktorfit,
) : CustomerContactsApi {
  /**
   * Built once per instance, so both calls share the Ktorfit's client.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun browseUsers(skip: Int, take: Int, expand: Boolean, query: String): Response<ApiResponse<List<CustomerContactListUser>>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/contacts/customers")
        // Every value is sent as text, for example skip=40, take=20, expand=true.
        parameter("skip", skip.toString())
        parameter("take", take.toString())
        parameter("expand", expand.toString())
        // query is sent even when empty, as query= with no value.
        parameter("query", query)
      }
    }
    // Must match the declared return type exactly, since the converter decodes by it.
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiResponse<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
      typeInfo<Response<ApiResponse<List<CustomerContactListUser>>>>())
    // !! turns a null from the converter into a NullPointerException instead of a null Response.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun findUserByEmail(email: String): Response<ApiResponse<List<CustomerContactListUser>>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/contacts/customers/find")
        // The address is encoded by Ktor as a query value, unlike the settings calls, which put it
        // in the path.
        parameter("email", email)
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiResponse<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
      typeInfo<Response<ApiResponse<List<CustomerContactListUser>>>>())
    // Same null handling as browseUsers.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }
}
