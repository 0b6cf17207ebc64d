/*
 * Turns each AI call into one HTTP request against the Ktorfit's base URL. Every method follows
 * the same path: a lambda that sets the method, the URL and, for the batch call, the body; a
 * TypeData naming the declared return type; and one suspendRequest on the converter, which runs
 * the lambda on the Ktorfit's client and converts the reply. The three feedback calls share
 * getFeedback and differ only in the type segment.
 */
package com.lansavik.foundation.service.ai.api

import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.pubcontact.model.ApiData
import com.lansavik.foundation.service.pubcontact.model.ApiResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implements AiIntelligenceApi on top of a Ktorfit instance, in the form of _MailboxApiImpl: each
 * method builds one request under "api/v1/ai" and hands it to the converter helper.
 */
class _AiIntelligenceApiImpl(
  private val _ktorfit: Ktorfit,
) : AiIntelligenceApi {
  /**
   * Built once per instance from _ktorfit, so every call goes through that Ktorfit's client and
   * converters.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getSummary(messageId: String): Response<ApiResponse<AiEmailSummary>> {
    // Only configures the request; nothing is sent until the converter applies it.
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // messageId is percent-encoded before it joins the path, so a space in an id is sent as
        // %20.
        this.takeFrom(_ktorfit.baseUrl + "api/v1/ai/summary/${messageId.encodeURLPath()}")
      }
    }
    // The type string must name exactly the declared return type; the converter uses it together
    // with the TypeInfo to choose how to decode.
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiResponse<com.lansavik.foundation.model.ai.AiEmailSummary>>",
      typeInfo<Response<ApiResponse<AiEmailSummary>>>())
    // The !! turns a null from the converter into a NullPointerException, so callers never receive
    // a null Response.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The message ids travel in the body as one space-separated string.
   */
  override suspend fun getBatchSummary(content: String): Response<ApiBase> {
    // POST with the caller's string as the whole body; no content type is set here.
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/ai/summary/batch")
      }
      this.setBody(content)
    }
    // The body decodes as ApiBase, whose results stay a JsonArray.
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase>",
      typeInfo<Response<ApiBase>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * For example, getSummaryFeedback("m1") requests api/v1/ai/feedback/summary/m1 under the base
   * URL.
   */
  override suspend fun getSummaryFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>> =
    getFeedback("summary", messageId)

  override suspend fun getExtractionFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>> =
    getFeedback("extraction", messageId)

  override suspend fun getSignatureFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>> =
    getFeedback("signature", messageId)

  /**
   * type joins the path unencoded; the three callers pass only the fixed words summary, extraction
   * and signature.
   */
  private suspend fun getFeedback(type: String, messageId: String): Response<ApiResponse<AiEmailFeedback>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/ai/feedback/$type/${messageId.encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiResponse<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
      typeInfo<Response<ApiResponse<AiEmailFeedback>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The prompt list arrives inside ApiData and can then be bound to models through
   * AiPromptModelInfo.createModel.
   */
  override suspend fun getPromptModels(): Response<ApiData<AiPromptModelInfo>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/ai/prompts")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiData<com.lansavik.foundation.model.ai.AiPromptModelInfo>>",
      typeInfo<Response<ApiData<AiPromptModelInfo>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * data is null when the body has no data key, since ApiData defaults it.
   */
  override suspend fun getSupportedModels(): Response<ApiData<List<AiModelInfo>>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/ai/models")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiData<kotlin.collections.List<com.lansavik.foundation.model.ai.AiModelInfo>>>",
      typeInfo<Response<ApiData<List<AiModelInfo>>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }
}
