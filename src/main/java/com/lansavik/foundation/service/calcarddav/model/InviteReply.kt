/*
 * Maps a CalendarServer invite-reply XML element to and from a Kotlin value through xmlutil
 * serialization. Each property becomes a child element in the namespace and prefix its annotation
 * gives, so href goes in DAV: and every other field in the CalendarServer namespace.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * href, hostUrl and inReplyTo have no default, so decoding fails when any of them is absent. The
 * nullable fields default to null and may be left out.
 */
@Serializable
@XmlSerialName("invite-reply", namespace = "http://calendarserver.org/ns/", prefix = "CS")
data class InviteReply(
    @XmlSerialName("href", namespace = "DAV:", prefix = "D")
    @XmlElement(true)
    val href: String,
    @XmlSerialName("invite-accepted", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val inviteAccepted: String? = null,
    @XmlSerialName("invite-declined", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val inviteDeclined: String? = null,
    @XmlSerialName("hosturl", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val hostUrl: HostUrl,
    @XmlSerialName("in-reply-to", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val inReplyTo: String,
    @XmlSerialName("summary", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val summary: String? = null,
    @XmlSerialName("common-name", namespace = "http://calendarserver.org/ns/", prefix = "CS")
    @XmlElement(true)
    val commonName: String? = null
)
