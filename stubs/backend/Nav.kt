// Part of the stand-in for the app's API server: visits, external links, settings, PIN/password changes, referral, WhatsApp bot, support, users, PDF documents.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.io.ByteArrayOutputStream
import java.util.Base64

object Nav : Area {
    override val routes = mapOf<String, Handler>(
        "/appapi/add_visit" to { p, _ -> addVisit(p) },
        "/appapi/visit_history" to { p, _ -> visitHistory(p) },
        "/appapi/external_link" to { _, _ -> ok(state.records("external_links").filter { it["external_status"] == "1" }
            .map { l -> LinkedHashMap(l).also { it["external_image"] = absolute(l["external_image"] ?: "") } }) },
        "/appapi/getGoogleAuthenticationStatus" to { p, _ ->
            state.account(p["cus_id"])?.let { ok(null, "Success", "google_authentication_status" to it.google_authentication_status) }
                ?: fail("Invalid customer")
        },
        "/appapi/getReferralMessage" to { p, _ ->
            state.account(p["cus_id"])?.let { acc ->
                val s = state.settings
                ok(listOf(mapOf("refferal_image" to absolute(s["refferal_image"] ?: ""), "refferal_msg" to s["refferal_msg"])), "Success",
                    "Total Count" to state.accounts.count { it.parent_id == acc.cus_id }.toString())
            } ?: fail("Invalid customer")
        },
        "/Aeps/whatsappno" to { _, _ ->
            val no = state.settings["whatsapp_bot_no"] ?: ""
            if (no.isEmpty()) fail("WhatsApp bot is not available at the moment") else ok(no)
        },
        "/appapi/changepin" to { p, _ -> changePin(p) },
        "/appapi/getpinotp" to { p, _ ->
            state.account(p["cus_id"])?.let { acc ->
                val otp = Backend.digits(6)
                state.otps["pin:" + acc.cus_id] = otp
                Backend.sendSms(acc.cus_mobile, "$otp is your OTP to reset your transaction PIN")
                ok(null, "OTP sent to your registered mobile number")
            } ?: fail("Invalid customer")
        },
        "/appapi/forgetpin" to { p, _ -> forgetPin(p) },
        "/appapi/changepassword" to { p, _ -> changePassword(p) },
        "/appapi/support" to { p, _ ->
            val s = state.settings
            if (state.account(p["cus_id"]) == null) fail("Invalid customer")
            else ok(mapOf("support_image" to absolute(s["support_image"] ?: ""), "Support_description" to s["support_description"]))
        },
        "/appapi/user_list" to { p, _ -> users(p["cus_id"], "") },
        "/appapi/user_list_byname_or_mobile" to { p, _ -> users(p["cus_id"], p["search"]) },
    )

    private fun addVisit(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        when {
            p["title"].isEmpty() -> return fail("Please enter the visit title")
            p["contact"].isNotEmpty() && !Regex("[6-9]\\d{9}").matches(p["contact"]) -> return fail("Please enter a valid contact number")
        }
        val id = state.newId()
        val photo = p["visit_image"].replace(Regex("\\s"), "")
        val visit = linkedMapOf(
            "visit_id" to id, "cus_id" to acc.cus_id, "title" to p["title"], "description" to p["description"],
            "mobile_number" to p["contact"], "address" to p["address"], "remark" to p["remark"],
            "image" to if (photo.isEmpty()) "" else absolute("uploads/visit_$id.jpg"),
            "visit_datetime" to Backend.now(), "photo" to photo)
        state.records("visits").add(visit)
        return ok(null, "Visit added successfully")
    }

    private fun visitHistory(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val from = day(p["fromDate"]) ?: return fail("Invalid from date")
        val to = day(p["toDate"]) ?: return fail("Invalid to date")
        if (from > to) return fail("From date is after to date")
        return ok(state.records("visits").filter { it["cus_id"] == acc.cus_id && it["visit_datetime"]!!.take(10) in from..to }
            .reversed().map { v -> v.filterKeys { it != "photo" } })
    }

    /** "2024/5/6", "2024/05/06" or "2024-05-06" as yyyy-MM-dd. */
    private fun day(s: String): String? {
        val parts = s.split('/', '-').mapNotNull { it.toIntOrNull() }
        return if (parts.size == 3) String.format("%04d-%02d-%02d", parts[0], parts[1], parts[2]) else null
    }

    private fun changePin(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        return when {
            p["old_pin"] != acc.pin -> fail("Current PIN is incorrect")
            else -> setPin(acc, p["new_pin"])
        }
    }

    private fun forgetPin(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val sent = state.otps["pin:" + acc.cus_id] ?: return fail("Please request an OTP first")
        if (p["otp"] != sent) return fail("Invalid OTP")
        val reply = setPin(acc, p["new_pin"])
        if (reply.contains("\"true\"")) state.otps.remove("pin:" + acc.cus_id)
        return reply
    }

    private fun setPin(acc: Account, pin: String): String = when {
        !Regex("\\d{4}").matches(pin) -> fail("PIN must be 4 digits")
        pin == acc.pin -> fail("New PIN must differ from the current PIN")
        else -> { acc.pin = pin; ok(null, "PIN changed successfully") }
    }

    private fun changePassword(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val pass = p["new_password"]
        return when {
            p["old_password"] != acc.password -> fail("Current password is incorrect")
            pass.length < 8 -> fail("Password must be at least 8 characters")
            pass == acc.password -> fail("New password must differ from the current password")
            else -> { acc.password = pass; ok(null, "Password changed successfully") }
        }
    }

    private fun users(cusId: String, search: String): String {
        val acc = state.account(cusId) ?: return fail("Invalid customer")
        val list = state.accounts.filter { it.parent_id == acc.cus_id }
            .filter { search.isEmpty() || it.cus_name.contains(search, true) || it.cus_mobile.contains(search) }
        if (list.isEmpty()) return fail(if (search.isEmpty()) "No users found" else "No user matches \"$search\"")
        return ok(list.map { mapOf("cus_id" to it.cus_id, "cus_name" to it.cus_name, "cus_mobile" to it.cus_mobile, "clbal" to money(it.wallet)) })
    }

    /** Files on the image host: uploaded visit photos and PDF documents (content type to bytes), or null. */
    fun file(path: String): Pair<String, ByteArray>? {
        Regex("/uploads/visit_(\\w+)\\.jpg").matchEntire(path)?.let { m ->
            val photo = synchronized(Backend) { state.records("visits").firstOrNull { it["visit_id"] == m.groupValues[1] }?.get("photo") }
            return if (photo.isNullOrEmpty()) null else "image/jpeg" to Base64.getMimeDecoder().decode(photo)
        }
        if (!path.endsWith(".pdf", true)) return null
        return "application/pdf" to pdf(path.substringAfterLast('/').removeSuffix(".pdf").replace('_', ' '))
    }

    /** A one-page PDF showing [title]. */
    fun pdf(title: String): ByteArray {
        val text = title.replace(Regex("[()\\\\]"), "")
        val content = "BT /F1 24 Tf 72 760 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        out.write("%PDF-1.4\n".toByteArray())
        objects.forEachIndexed { i, o -> offsets += out.size(); out.write("${i + 1} 0 obj\n$o\nendobj\n".toByteArray()) }
        val xref = out.size()
        val sb = StringBuilder("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray())
        return out.toByteArray()
    }
}
