// Part of the stand-in for the app's API server: PAN (NSDL, UTI Panmitra), credit-card bills, sponsor links and commission claims.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.gson
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Pan : Area {
    private val PAN = Regex("[A-Z]{5}\\d{4}[A-Z]")
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    override val routes = mapOf<String, Handler>(
        "/appapi/newPanApplication" to { p, _ -> newPan(p) },
        "/aeps/getstate" to { _, _ -> ok(state.states) },
        "/appapi/registerVLEID" to { p, _ -> registerVle(p) },
        "/appapi/vlestatus" to { p, _ ->
            val vle = state.records("pan_vle").firstOrNull { it["cus_id"] == p["cus_id"] }
            if (vle == null) ok(mapOf("status" to "failed", "message" to "VLE is not registered"))
            else ok(mapOf("status" to vle["vle_status"], "message" to "VLE id " + vle["vle_id"], "vle_id" to vle["vle_id"]))
        },
        "/appapi/getCouponsPrice" to { _, _ -> ok(state.records("pan_coupon_prices")) },
        "/appapi/buyCoupons" to { p, _ -> buyCoupons(p) },
        "/appapi/panCouponsPurchaseHistory" to { p, _ ->
            ok(state.records("pan_coupon_purchases").filter { it["cus_id"] == p["cus_id"] }.reversed())
        },
        "/appapi/CreateGenerateUrl" to { p, _ -> creditCardStart(p) },
        "/appapi/PayBill" to { p, _ -> payBill(p) },
        "/appapi/showCreditCardPayments" to { p, _ ->
            val list = state.records("credit_card_payments").filter { it["cus_id"] == p["cus_id"] }.reversed()
            if (list.isEmpty()) fail("No credit card payments found") else ok(list)
        },
        "/appapi/getSponsorCategoryLinks" to { p, _ ->
            ok(state.records("sponsor_links").filter { it["sponsor_categories_id"] == p["sponsor_categories_id"] }.map { l ->
                LinkedHashMap(l).also { m ->
                    for (k in listOf("sclink_image", "image_to_share", "sc_youtube_banner_image", "sc_booklet_pdf")) m[k] = absolute(l[k] ?: "")
                }
            })
        },
        "/appapi/claimCommission" to { p, _ -> claim(p) },
        "/appapi/claimCommissionReport" to { p, _ ->
            ok(state.records("commission_claims").filter { it["cus_id"] == p["cus_id"] }.reversed())
        },
    )

    /** The failure shape PancardActivity reads on both branches: result is an object with a message. */
    private fun panFail(msg: String) =
        gson.toJson(mapOf("status" to "false", "message" to msg, "result" to mapOf("status" to "FAILED", "message" to msg)))

    private fun newPan(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return panFail("Invalid customer")
        val problem = when {
            p["lastname"].isEmpty() -> "Last name is required"
            !EMAIL.matches(p["email"]) -> "Invalid email"
            p["user_title"] !in listOf("1", "2") -> "Invalid title"
            p["pan_mode"] !in listOf("P", "E") -> "Invalid PAN mode"
            else -> null
        }
        if (problem != null) return ok(mapOf("status" to "FAILED", "message" to problem))
        val id = state.newId()
        val encdata = Backend.hex(24)
        val app = linkedMapOf("id" to id, "cus_id" to acc.cus_id, "encdata" to encdata, "status" to "Pending", "datetime" to now())
        for (k in listOf("user_title", "firstname", "middlename", "lastname", "pan_mode", "user_gender", "email")) app[k] = p[k]
        state.records("pan_applications").add(app)
        return ok(mapOf("status" to "SUCCESS", "message" to "Application created", "url" to "https://portal.example/nsdl/ekyc/$id", "encdate" to encdata))
    }

    private fun registerVle(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val problem = when {
            p["shop_name"].isEmpty() || p["cus_city"].isEmpty() -> "Shop name and city are required"
            state.states.none { it["stateId"] == p["cus_state"] } -> "Invalid state"
            !Regex("\\d{6}").matches(p["cus_pincode"]) -> "Invalid pincode"
            !Regex("[2-9]\\d{11}").matches(p["cus_adharno"]) -> "Invalid Aadhaar number"
            !PAN.matches(p["cus_panno"].uppercase()) -> "Invalid PAN number"
            state.records("pan_vle").any { it["cus_id"] == acc.cus_id } -> "VLE already registered"
            else -> null
        }
        if (problem != null) return fail(problem)
        val vleId = "easypay" + acc.cus_id
        state.records("pan_vle").add(linkedMapOf("cus_id" to acc.cus_id, "vle_id" to vleId, "vle_status" to "success",
            "shop_name" to p["shop_name"], "city" to p["cus_city"], "state" to p["cus_state"], "pincode" to p["cus_pincode"],
            "aadhaar" to p["cus_adharno"], "pan" to p["cus_panno"].uppercase(), "datetime" to now()))
        return ok(mapOf("message" to "VLE registered successfully. Your VLE id is $vleId"))
    }

    private fun buyCoupons(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        if (state.records("pan_vle").none { it["cus_id"] == acc.cus_id }) return fail("Please register as a VLE first")
        val count = p["no_of_coupon"].toIntOrNull() ?: 0
        val price = state.records("pan_coupon_prices").firstOrNull { it["coupon_type"] == p["coupon_type"] }
        if (count <= 0 || price == null) return fail("Invalid coupon request")
        val total = price["coupon_price"]!!.toDouble() * count
        if (p["amount"].toDoubleOrNull() != total) return fail("Amount does not match the coupon price")
        Backend.debitWallet(acc, total, "PAN Coupon", "Success", mapOf("coupon_type" to p["coupon_type"], "qty" to count.toString()))
            ?: return fail("Insufficient wallet balance")
        state.records("pan_coupon_purchases").add(linkedMapOf("cus_id" to acc.cus_id, "coupon_type" to p["coupon_type"],
            "amount" to money(total), "qty" to count.toString(), "date" to now()))
        return ok(mapOf("message" to "$count ${price["coupon_name"]} purchased for Rs ${money(total)}"))
    }

    private fun creditCardStart(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val amount = p["amount"].toDoubleOrNull() ?: 0.0
        val problem = when {
            p["cus_name"].isEmpty() -> "Name is required"
            !Regex("[6-9]\\d{9}").matches(p["mobile"]) -> "Invalid mobile number"
            !Regex("\\d{12,19}").matches(p["card_number"]) -> "Invalid card number"
            amount <= 0 -> "Invalid amount"
            else -> null
        }
        if (problem != null) return fail(problem)
        val id = state.newId()
        val refid = "CC" + Backend.digits(10)
        val otp = Backend.digits(6)
        state.otps["cc:$refid"] = otp
        state.records("credit_card_payments").add(linkedMapOf("id" to id, "refid" to refid, "cus_id" to acc.cus_id,
            "credit_datetime" to now(), "cus_name" to p["cus_name"], "cus_mob" to p["mobile"], "card_no" to p["card_number"],
            "amount" to money(amount), "card_type" to p["card_type"], "remarks" to p["remarks"], "tvStatus" to "",
            "generate_url_request" to refid, "status" to "Pending"))
        Backend.sendSms(p["mobile"], "$otp is your OTP to pay Rs ${money(amount)} to card ending ${p["card_number"].takeLast(4)}")
        return ok(mapOf("data" to mapOf("id" to id, "refid" to refid)), "OTP sent")
    }

    private fun payBill(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val rec = state.records("credit_card_payments").firstOrNull {
            it["id"] == p["creditid"] && it["refid"] == p["refid"] && it["cus_id"] == acc.cus_id && it["status"] == "Pending"
        } ?: return fail("Invalid payment request")
        if (state.otps["cc:" + p["refid"]] != p["otp"]) return fail("Invalid OTP")
        val amount = rec["amount"]!!.toDouble()
        Backend.debitWallet(acc, amount, "Credit Card", "Success", mapOf("refid" to rec["refid"]!!, "card_no" to rec["card_no"]!!))
            ?: return fail("Insufficient wallet balance")
        state.otps.remove("cc:" + p["refid"])
        rec["status"] = "Success"
        return ok(mapOf("message" to "Credit card bill of Rs ${rec["amount"]} paid successfully"))
    }

    private fun claim(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val link = state.records("sponsor_links").firstOrNull { it["sponseredCategoriesLinks_id"] == p["sclink_Id"] }
            ?: return fail("Invalid sponsor link")
        if (runCatching { java.util.Base64.getMimeDecoder().decode(p["claim_ref_ss"]) }.getOrNull()?.isNotEmpty() != true)
            return fail("Please upload the screenshot")
        val id = state.newId()
        state.records("commission_claims").add(linkedMapOf("claim_commission_id" to id, "cus_id" to acc.cus_id,
            "sclink_Id" to p["sclink_Id"], "claim_ref_ss" to absolute("uploads/claims/$id.jpg"), "datetime" to now(),
            "status" to "Pending", "remarks" to "", "commission" to (link["commission"] ?: ""), "comm_type" to (link["comm_type"] ?: ""),
            "sclink_name" to (link["sclink_name"] ?: ""), "screenshot_size" to p["claim_ref_ss"].length.toString()))
        return ok(null, "Commission claim submitted")
    }
}
