/*
 * Implements the two settings calls on the same path built from the email address, GET to read and
 * PUT to write. Each builds a request lambda and a TypeData for UserSettingsResponse, then lets
 * the converter built from the Ktorfit send it and decode the reply.
 */
package com.lansavik.foundation.service.usersettings.api

import com.lansavik.foundation.model.usersettings.UserSettingsResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implements UserSettingsApi on top of a Ktorfit instance, in the form of _MailboxApiImpl.
 */
class _UserSettingsApiImpl(
  private val _ktorfit: Ktorfit,
) : UserSettingsApi {
  /**
   * Built once per instance, so both calls use the Ktorfit's client.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getUserSettings(email: String): Response<UserSettingsResponse> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // The address is percent-encoded before it joins the path as one segment.
        this.takeFrom(_ktorfit.baseUrl + "api/v1/settings/${email.encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.usersettings.UserSettingsResponse>",
      typeInfo<Response<UserSettingsResponse>>())
    // !! makes a null from the converter a NullPointerException rather than a null Response.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The body goes as given, so the caller sets its encoding and content type.
   */
  override suspend fun updateUserSettings(email: String, body: OutgoingContent): Response<UserSettingsResponse> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        // Same path as the read; only the method and the body differ.
        this.takeFrom(_ktorfit.baseUrl + "api/v1/settings/${email.encodeURLPath()}")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.usersettings.UserSettingsResponse>",
      typeInfo<Response<UserSettingsResponse>>())
    // Same null handling as getUserSettings.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }
}
