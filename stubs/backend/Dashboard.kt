// Stand-in for the app's API server: dashboard, balances, service switches, notifications, profile, leaderboard.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Dashboard : Area {
    override val routes = mapOf<String, Handler>(
        "/appapi/dashboard" to { p, _ -> state.account(p["cus_id"])?.let { dashboard(it) } ?: fail("Invalid customer") },
        "/appapi/walletBalance" to { p, _ ->
            state.account(p["cus_id"])?.let { ok(null, "Success", "walletBalance" to money(it.wallet)) } ?: fail("Invalid customer")
        },
        "/appapi/aepsBalance" to { p, _ ->
            state.account(p["cusid"])?.let { ok(null, "Success", "AEPSBalance" to money(it.aeps_balance)) } ?: fail("Invalid customer")
        },
        "/appapi/getAllServicesStatus" to { p, _ -> state.account(p["cus_id"])?.let { services(it) } ?: fail("Invalid customer") },
        "/appapi/notificationHistory" to { p, _ ->
            state.account(p["cus_id"])?.let { acc ->
                ok(state.notifications.filter { it["cus_id"] == acc.cus_id }.reversed()
                    .map { n -> LinkedHashMap(n).also { it["imageurl"] = absolute(n["imageurl"] ?: "") } })
            } ?: fail("Invalid customer")
        },
        "/appapi/deleteNotificationHistory" to { p, _ ->
            val n = state.notifications.firstOrNull { it["id"] == p["notificationId"] && it["cus_id"] == p["customerId"] }
            if (n == null) fail("Notification not found") else { state.notifications.remove(n); ok(null, "Notification deleted") }
        },
        "/appapi/getSponsoredCategories" to { _, _ ->
            ok(state.sponsor_categories.filter { it["status"] == "1" }
                .map { c -> LinkedHashMap(c).also { it["sc_image"] = absolute(c["sc_image"] ?: "") } })
        },
        "/appapi/getDynamicQrCode" to { p, _ ->
            val acc = state.account(p["cus_id"])
            when {
                acc == null -> fail("Invalid customer")
                acc.upi_collection != "1" -> fail("UPI collection is not enabled for your account")
                else -> ok(absolute("qr/${acc.cus_id}.png"), "Success", "shop_name" to acc.shop_name)
            }
        },
        "/appapi/profile" to { p, _ -> state.account(p["cus_id"])?.let { ok(profile(it)) } ?: fail("Invalid customer") },
        "/appapi/leaderBoard" to { _, _ -> ok(leaderBoard()) },
    )

    private fun dashboard(acc: Account): String {
        val s = state.settings
        return ok(null, "Success",
            "aadhar_kyc_status" to acc.aadhar_kyc_status,
            "pan_kyc_status" to acc.pan_kyc_status,
            "upi_collection" to acc.upi_collection,
            "birthcer_charge" to s["birthcer_charge"],
            "news" to s["news"],
            "youtubelink" to s["youtubelink"],
            "banner" to state.banners.map { linkedMapOf("bid" to it["bid"], "image" to absolute(it["image"] ?: ""), "banner_link" to it["banner_link"]) },
            "banner2" to state.banners2.map { linkedMapOf("bid" to it["bid"], "image" to absolute(it["image"] ?: "")) },
            "consultancy_services_status" to listOf(mapOf("birth_certificate_status" to (state.service_status["birth_certificate"] ?: "inactive"))),
            "cusData" to (if (acc.status != "active") listOf() else listOf(linkedMapOf(
                "cus_id" to acc.cus_id,
                "newaepskyc_status" to acc.newaepskyc_status,
                "aeps_kyc_status" to acc.aeps_kyc_status,
                "paysprint_aeps_kyc_registration_bank2" to acc.paysprint_aeps_kyc_registration_bank2,
                "paysprint_aeps_kyc_authentication_bank2" to acc.paysprint_aeps_kyc_authentication_bank2,
                "paysprint_aeps_kyc_registration_bank3" to acc.paysprint_aeps_kyc_registration_bank3,
                "paysprint_aeps_kyc_authentication_bank3" to acc.paysprint_aeps_kyc_authentication_bank3,
                "login_status" to acc.login_status))),
            "login_notification" to state.login_notifications.map { n ->
                linkedMapOf("notification" to n["notification"], "notification_image" to absolute(n["notification_image"] ?: ""), "show_status" to n["show_status"])
            })
    }

    /** `service_status` lists the global switches in order, one object per switch keyed by its name. */
    private fun services(acc: Account): String =
        ok(null, "Success",
            "service_status" to state.service_status.entries.map { mapOf("service" to it.key, it.key to it.value) },
            "user_wise_service_status" to listOf(acc.services))

    fun profile(acc: Account) = linkedMapOf(
        "cus_id" to acc.cus_id, "cus_name" to acc.cus_name, "cus_mobile" to acc.cus_mobile, "cus_email" to acc.cus_email,
        "cus_type" to acc.cus_type, "customer_signup_as" to acc.customer_signup_as, "shop_name" to acc.shop_name,
        "address" to acc.address, "aadhaar_number" to acc.aadhaar_number, "pan_number" to acc.pan_number,
        "aadhar_kyc_status" to acc.aadhar_kyc_status, "pan_kyc_status" to acc.pan_kyc_status,
        "walletBalance" to money(acc.wallet), "AEPSBalance" to money(acc.aeps_balance),
        "cus_pin" to Backend.pinToken(acc), "cus_pass" to Backend.passToken(acc))

    /** Customers ranked by the total of their successful transactions this month. */
    private fun leaderBoard(): List<Map<String, String>> {
        val month = Backend.now().substring(0, 7)
        return state.transactions.filter { it.status.equals("Success", true) && it.datetime.startsWith(month) }
            .groupBy { it.cus_id }
            .map { (id, txns) -> id to txns.sumOf { it.amount } }
            .sortedByDescending { it.second }
            .mapIndexed { i, (id, total) ->
                linkedMapOf("apiclid" to id, "rank" to (i + 1).toString(), "cus_name" to (state.account(id)?.cus_name ?: ""), "amt" to money(total))
            }
    }
}
