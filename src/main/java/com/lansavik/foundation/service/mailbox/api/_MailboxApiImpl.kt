/*
 * Implements MailboxApi by turning each call into one HTTP request against paths under
 * api/v1/member, resolved against the Ktorfit base URL. Every method follows the same path: it
 * builds a request lambda that sets the verb, the URL and any query parameter or body, pairs it
 * with a TypeData describing the declared return type, and hands both to the shared
 * KtorfitConverterHelper, which sends the request and converts the reply. The only shared state is
 * the Ktorfit instance and the converter built from it at construction. No method relies on
 * another having been called first.
 */
package com.lansavik.foundation.service.mailbox.api

import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Holds no per-call state, so each method call builds its own request from its arguments.
 */
class _MailboxApiImpl(
  private val _ktorfit: Ktorfit,
) : MailboxApi {
  /**
   * Created once from the same Ktorfit instance whose baseUrl the methods read, so requests and
   * conversion use one configuration.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getMailboxInfo(): Response<OfficeMailMailbox> {
    // The lambda only describes the request; it runs when the converter builds the request it
    // sends. HttpMethod.parse maps a standard name such as "GET" to the matching Ktor method.
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member")
      }
    }
    // The qualified type name and the reified typeInfo together tell the converter which result
    // type to produce, here a Response wrapping the mailbox record.
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailMailbox>",
      typeInfo<Response<OfficeMailMailbox>>())
    // A null result from the converter is not passed on; the !! turns it into a
    // NullPointerException at this call site, and every method below ends the same way.
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun searchMember(filter: String): Response<List<OfficeMailRecipient>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/recipients")
        val _value = filter
        // The filter goes into the query string as "str". With filter "ann" the URL ends in
        // "recipients?str=ann", and an empty filter still sends the key with an empty value.
        parameter("str", _value.toString())
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailRecipient>>",
      typeInfo<Response<List<OfficeMailRecipient>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * Asks for the raw HttpResponse type, so no body conversion is requested and the caller reads
   * the status and body itself.
   */
  override suspend fun checkIpAllowed(): HttpResponse {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/ipcheck")
      }
    }
    val _typeData = TypeData.createTypeData("io.ktor.client.statement.HttpResponse",
      typeInfo<HttpResponse>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun getAliases(): Response<List<OfficeMailAlias>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/aliases")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAlias>>",
      typeInfo<Response<List<OfficeMailAlias>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The body is an already built OutgoingContent sent as is, so the caller decides its
   * serialization and content type.
   */
  override suspend fun createAlias(body: OutgoingContent): Response<OfficeMailAlias> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/aliases")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>",
      typeInfo<Response<OfficeMailAlias>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun updateAlias(id: Long, body: OutgoingContent): Response<OfficeMailAlias> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        // The numeric id becomes one path segment. For id 42 the URL is
        // "api/v1/member/aliases/42"; encodeURLPath leaves the digits and a leading minus sign
        // unchanged.
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/aliases/${id.toString().encodeURLPath()}")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>",
      typeInfo<Response<OfficeMailAlias>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * Same URL as updateAlias but with DELETE and no body; the reply is still converted into a
   * single alias.
   */
  override suspend fun deleteAlias(id: Long): Response<OfficeMailAlias> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/aliases/${id.toString().encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>",
      typeInfo<Response<OfficeMailAlias>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The forward rule has no id in its path, so get, create, update and delete below all use the
   * same "forward" URL and differ only in verb and body.
   */
  override suspend fun getForwardRules(): Response<OfficeMailForwardInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/forward")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>",
      typeInfo<Response<OfficeMailForwardInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * POST on the forward URL with the caller's content; compare updateForwardRule, which sends PUT
   * to the same address.
   */
  override suspend fun createForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/forward")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>",
      typeInfo<Response<OfficeMailForwardInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun updateForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/forward")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>",
      typeInfo<Response<OfficeMailForwardInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * DELETE on the fixed forward URL with no body, so there is nothing to choose which rule is
   * removed beyond the URL itself.
   */
  override suspend fun deleteForwardRule(): Response<OfficeMailForwardInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/forward")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>",
      typeInfo<Response<OfficeMailForwardInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * Lists every filter rule the server returns as one Response of a List, unlike the single-item
   * Response of the create, update and delete calls.
   */
  override suspend fun getFilterRules(): Response<List<OfficeMailFilterInternal>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/filter")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>>",
      typeInfo<Response<List<OfficeMailFilterInternal>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun createFilterRule(body: OutgoingContent): Response<OfficeMailFilterInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/filter")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>",
      typeInfo<Response<OfficeMailFilterInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The "reorder" segment sits where updateFilterRule puts a numeric id, and the reply is the raw
   * HttpResponse rather than a converted filter.
   */
  override suspend fun reorderFilterRule(body: OutgoingContent): HttpResponse {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/filter/reorder")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("io.ktor.client.statement.HttpResponse",
      typeInfo<HttpResponse>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun updateFilterRule(id: Long, body: OutgoingContent): Response<OfficeMailFilterInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        // Same id encoding as the alias paths: id 7 gives "api/v1/member/filter/7".
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/filter/${id.toString().encodeURLPath()}")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>",
      typeInfo<Response<OfficeMailFilterInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * DELETE by id with no body; the reply is converted into one filter object.
   */
  override suspend fun deleteFilterRule(id: Long): Response<OfficeMailFilterInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/filter/${id.toString().encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>",
      typeInfo<Response<OfficeMailFilterInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * PUT to "passwd" with the caller's content. The raw HttpResponse is returned, so success has to
   * be judged from its status.
   */
  override suspend fun changeAppPassword(body: OutgoingContent): HttpResponse {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/passwd")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("io.ktor.client.statement.HttpResponse",
      typeInfo<HttpResponse>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * POST to the "acl" collection URL; getAccessControlList reads the same URL with GET.
   */
  override suspend fun createAccessControlList(body: OutgoingContent): Response<OfficeMailAclInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>",
      typeInfo<Response<OfficeMailAclInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * DELETE by numeric id under "acl", which is the same URL the id overload of
   * findAccessControlList reads with GET.
   */
  override suspend fun deleteAccessControlList(id: Long): Response<OfficeMailAclInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl/${id.toString().encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>",
      typeInfo<Response<OfficeMailAclInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * This overload queries "acl/find" with the name as a query parameter. Name "bob" gives
   * "acl/find?name=bob", and the reply is a single entry.
   */
  override suspend fun findAccessControlList(name: String): Response<OfficeMailAclInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl/find")
        val _value = name
        parameter("name", _value.toString())
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>",
      typeInfo<Response<OfficeMailAclInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The Long overload puts the id in the path instead and expects a List in reply. Overload
   * resolution on the argument type decides which of the two URLs is hit.
   */
  override suspend fun findAccessControlList(id: Long): Response<List<OfficeMailAclInternal>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl/${id.toString().encodeURLPath()}")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>>",
      typeInfo<Response<List<OfficeMailAclInternal>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  override suspend fun getAccessControlList(type: Int?): Response<List<OfficeMailAclInternal>> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl")
        // A null type leaves the query string empty, giving plain "api/v1/member/acl"; type 2
        // gives "api/v1/member/acl?type=2".
        if (type != null) {
          val _value = type
          parameter("type", _value.toString())
        }
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>>",
      typeInfo<Response<List<OfficeMailAclInternal>>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * PUT by id with a body, the same path shape as deleteAccessControlList and the id overload of
   * findAccessControlList.
   */
  override suspend fun updateAccessControlList(id: Long, body: OutgoingContent): Response<OfficeMailAclInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/acl/${id.toString().encodeURLPath()}")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>",
      typeInfo<Response<OfficeMailAclInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * The vacation setting, like the forward rule, lives at one fixed URL with no id, so the four
   * vacation methods differ only in verb and body.
   */
  override suspend fun getVacation(): Response<OfficeMailVacationInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/vacation")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>",
      typeInfo<Response<OfficeMailVacationInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * POST with the caller's content to the vacation URL; the reply is converted into a single
   * vacation object.
   */
  override suspend fun createVacation(body: OutgoingContent): Response<OfficeMailVacationInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/vacation")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>",
      typeInfo<Response<OfficeMailVacationInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * PUT with the caller's content to the same vacation URL that createVacation posts to.
   */
  override suspend fun updateVacation(body: OutgoingContent): Response<OfficeMailVacationInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/vacation")
      }
      this.setBody(body)
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>",
      typeInfo<Response<OfficeMailVacationInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }

  /**
   * DELETE with no body; the reply is still converted into a single vacation object through the
   * same TypeData shape as the other vacation calls.
   */
  override suspend fun deleteVacation(): Response<OfficeMailVacationInternal> {
    val _emptyRequest: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        this.takeFrom(_ktorfit.baseUrl + "api/v1/member/vacation")
      }
    }
    val _typeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>",
      typeInfo<Response<OfficeMailVacationInternal>>())
    return _converter.suspendRequest<_, Any>(_typeData, _emptyRequest)!!
  }
}
