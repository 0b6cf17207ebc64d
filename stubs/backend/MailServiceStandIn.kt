// Stand-in for the mail service backend (member, AI, customer contacts and user settings APIs)
// and its CalDAV server, which cannot be had here: an in-process server on 127.0.0.1 with a free
// port and in-memory state, for the tests and the example. The AI summary is a plain first-sentence stand-in for the
// language model.
package backend

import com.lansavik.foundation.model.ai.AiBatches
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailIpCheck
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsResponse
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.pubcontact.model.ApiData
import com.lansavik.foundation.service.calcarddav.model.InviteReply
import com.lansavik.foundation.service.pubcontact.model.ApiResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.origin
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import nl.adaptivity.xmlutil.serialization.XML
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KMutableProperty0

class MailServiceStandIn : AutoCloseable {
    /** Signed-in mailbox per bearer token; any other token is answered 401. */
    val accounts = mutableMapOf<String, OfficeMailMailbox>()
    val directory = mutableListOf<OfficeMailRecipient>()
    val allowedIps = mutableSetOf<String>()
    val aliases = mutableMapOf<Long, OfficeMailAlias>()
    val filters = mutableMapOf<Long, OfficeMailFilterInternal>()
    val acl = mutableMapOf<Long, OfficeMailAclInternal>()
    var forward: OfficeMailForwardInternal? = null
    var vacation: OfficeMailVacationInternal? = null
    var appPassword: String? = null

    /** Message texts by message id, which the AI summaries are computed from. */
    val messages = mutableMapOf<String, String>()

    /** Feedback by (type, message id), type being "summary", "extraction" or "signature". */
    val feedback = mutableMapOf<Pair<String, String>, AiEmailFeedback>()
    val models = mutableListOf<AiModelInfo>()
    var prompts = AiPromptModelInfo()
    val contacts = mutableListOf<CustomerContactListUser>()
    val settings = mutableMapOf<String, UserSettings>()

    /** CalDAV basic-auth passwords by username; CalDAV requests without one are answered 401. */
    val davUsers = mutableMapOf<String, String>()

    /** Pending shared-calendar invitations by notification name, at notificationUrl(name). */
    val notifications = mutableMapOf<String, Invitation>()

    /** Display names of the shared calendars accepted, by their path. */
    val calendars = mutableMapOf<String, String>()

    data class Invitation(val uid: String, val calendarName: String)

    private val ids = AtomicLong()
    private val json = Json { ignoreUnknownKeys = true }
    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") { routes() }.start()

    /** The base URL the jobs take as serviceUrl, ending with "/". */
    val baseUrl = "http://127.0.0.1:${runBlocking { server.resolvedConnectors().first().port }}/"

    fun notificationUrl(name: String) = "${baseUrl}dav/notifications/$name"

    override fun close() = server.stop(0, 0)

    private fun Application.routes() {
        intercept(ApplicationCallPipeline.Plugins) {
            val authorization = call.request.headers[HttpHeaders.Authorization]
            val allowed = when {
                call.request.path().startsWith("/api/") -> authorization?.removePrefix("Bearer ") in accounts
                call.request.path().startsWith("/dav/") -> davUsers.any { (user, password) ->
                    authorization == "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
                }
                else -> true
            }
            if (!allowed) {
                call.respond(HttpStatusCode.Unauthorized)
                finish()
            }
        }
        routing {
            route("/api/v1/member") { memberRoutes() }
            route("/api/v1/ai") { aiRoutes() }
            get("/api/v1/contacts/customers") {
                val query = call.parameters["query"].orEmpty()
                val found = contacts.filter { contact ->
                    query.isBlank() || contact.person.orEmpty().contains(query, true) ||
                        contact.emails.orEmpty().any { it.email.orEmpty().contains(query, true) }
                }
                val page = found.drop(call.parameters["skip"]!!.toInt()).take(call.parameters["take"]!!.toInt())
                call.json(ApiResponse(200, page))
            }
            get("/api/v1/contacts/customers/find") {
                val email = call.parameters["email"]
                call.json(ApiResponse(200, contacts.filter { c -> c.emails.orEmpty().any { it.email.equals(email, true) } }))
            }
            route("/dav/notifications/{name}") {
                post {
                    val invitation = notifications[call.parameters["name"]] ?: return@post call.respond(HttpStatusCode.NotFound)
                    val reply = XML.decodeFromString(InviteReply.serializer(), call.receiveText())
                    if (reply.inReplyTo != invitation.uid) return@post call.respond(HttpStatusCode.NotFound)
                    if (reply.inviteAccepted == null) return@post call.respond(HttpStatusCode.NoContent)
                    val path = "dav/calendars/${invitation.uid}/"
                    calendars[path] = invitation.calendarName
                    call.response.header(HttpHeaders.Location, baseUrl + path)
                    call.respond(HttpStatusCode.Created)
                }
                delete {
                    val removed = notifications.remove(call.parameters["name"])
                    call.respond(if (removed == null) HttpStatusCode.NotFound else HttpStatusCode.NoContent)
                }
            }
            route("/api/v1/settings/{email}") {
                get {
                    val found = settings[call.parameters["email"]] ?: return@get call.respond(HttpStatusCode.NotFound)
                    call.json(UserSettingsResponse(found))
                }
                put {
                    val email = call.parameters["email"]!!
                    val request = call.body<UserSettingsUpdateRequest>()
                    val current = settings[email] ?: UserSettings()
                    val updated = UserSettings(
                        request.language ?: current.language,
                        request.timeZone ?: current.timeZone,
                        request.signature ?: current.signature,
                    )
                    settings[email] = updated
                    call.json(UserSettingsResponse(updated))
                }
            }
        }
    }

    private fun Route.memberRoutes() {
        get { call.json(accounts.getValue(call.bearerToken())) }
        get("recipients") {
            val filter = call.parameters["str"].orEmpty()
            val found = directory.filter { it.email.contains(filter, true) || it.displayName.orEmpty().contains(filter, true) }
            if (found.isEmpty()) call.respond(HttpStatusCode.NotFound) else call.json(found)
        }
        get("ipcheck") {
            val ip = call.request.origin.remoteAddress
            val allowed = ip in allowedIps
            call.json(OfficeMailIpCheck(ip, allowed, if (allowed) "in allow-list" else "not in allow-list"))
        }
        get("aliases") { call.json(aliases.values.toList()) }
        records("aliases", aliases) { alias, id -> alias.copy(id = id) }
        single("forward", ::forward)
        get("filter") { call.json(filters.values.sortedBy { it.sortOrder }) }
        put("filter/reorder") {
            val order = call.body<List<Long>>()
            if (order.toSet() != filters.keys) return@put call.respond(HttpStatusCode.UnprocessableEntity)
            order.forEachIndexed { index, id -> filters[id] = filters.getValue(id).copy(sortOrder = index) }
            call.respond(HttpStatusCode.NoContent)
        }
        records("filter", filters) { filter, id -> filter.copy(id = id, sortOrder = filters[id]?.sortOrder ?: filters.size) }
        put("passwd") {
            appPassword = json.parseToJsonElement(call.receiveText()).jsonObject["password"]!!.jsonPrimitive.content
            call.respond(HttpStatusCode.NoContent)
        }
        get("acl") {
            val type = call.parameters["type"]?.toInt()
            call.json(acl.values.filter { type == null || it.type == type })
        }
        get("acl/find") {
            val found = acl.values.firstOrNull { it.name == call.parameters["name"] }
            if (found == null) call.respond(HttpStatusCode.NotFound) else call.json(found)
        }
        get("acl/{id}") { call.json(acl.values.filter { it.id == call.parameters["id"]!!.toLong() }) }
        records("acl", acl) { entry, id -> entry.copy(id = id) }
        single("vacation", ::vacation)
    }

    private fun Route.aiRoutes() {
        get("summary/{id}") {
            val text = messages[call.parameters["id"]] ?: return@get call.json(ApiResponse<AiEmailSummary>(404))
            call.json(ApiResponse(200, AiEmailSummary(firstSentence(text))))
        }
        post("summary/batch") {
            val results = call.receiveText().split(" ").filter { it.isNotBlank() }.map { id ->
                buildJsonObject {
                    put("message_id", id)
                    val text = messages[id]
                    if (text != null) {
                        put("status", "success")
                        putJsonObject("data") { put("summary", firstSentence(text)) }
                    } else {
                        put("status", "error")
                        putJsonObject("error") {
                            put("type", "not_found")
                            put("message", "no message $id")
                        }
                    }
                }
            }
            call.json(ApiBase(200, AiBatches(JsonArray(results))))
        }
        get("feedback/{type}/{id}") {
            val found = feedback[call.parameters["type"]!! to call.parameters["id"]!!]
            call.json(if (found == null) ApiResponse(404) else ApiResponse(200, found))
        }
        get("models") { call.json(ApiData(models.toList())) }
        get("prompts") { call.json(ApiData(prompts)) }
    }

    /** Create under path, and update or delete under path/{id}, with ids this server assigns. */
    private inline fun <reified T : Any> Route.records(path: String, store: MutableMap<Long, T>, crossinline withId: (T, Long) -> T) {
        post(path) {
            val id = ids.incrementAndGet()
            val created = withId(call.body<T>(), id)
            store[id] = created
            call.json(created)
        }
        put("$path/{id}") {
            val id = call.parameters["id"]!!.toLong()
            if (id !in store) return@put call.respond(HttpStatusCode.NotFound)
            val updated = withId(call.body<T>(), id)
            store[id] = updated
            call.json(updated)
        }
        delete("$path/{id}") {
            val removed = store.remove(call.parameters["id"]!!.toLong())
            if (removed == null) call.respond(HttpStatusCode.NotFound) else call.json(removed)
        }
    }

    /** One record at path: read, create, update and delete, 404 when there is none. */
    private inline fun <reified T : Any> Route.single(path: String, record: KMutableProperty0<T?>) {
        get(path) { record.get()?.let { call.json(it) } ?: call.respond(HttpStatusCode.NotFound) }
        post(path) {
            if (record.get() != null) return@post call.respond(HttpStatusCode.Conflict)
            record.set(call.body<T>())
            call.json(record.get())
        }
        put(path) {
            if (record.get() == null) return@put call.respond(HttpStatusCode.NotFound)
            record.set(call.body<T>())
            call.json(record.get())
        }
        delete(path) { record.get()?.let { record.set(null); call.json(it) } ?: call.respond(HttpStatusCode.NotFound) }
    }

    private fun firstSentence(text: String) = text.trim().split(Regex("(?<=[.!?])\\s+")).first()

    private fun ApplicationCall.bearerToken() = request.headers[HttpHeaders.Authorization]!!.removePrefix("Bearer ")

    private suspend inline fun <reified T> ApplicationCall.body(): T = json.decodeFromString(receiveText())

    private suspend inline fun <reified T> ApplicationCall.json(value: T) =
        respondText(json.encodeToString(value), ContentType.Application.Json)
}
