// Part of the stand-in for the app's API server: a signed-in user's Aadhaar (OTP) and PAN verification (KYC).
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Kyc : Area {
    override val routes = mapOf<String, Handler>(
        "/appapi/generate_aadhar_otp" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val aadhaar = p["aadharno"]
            when {
                acc == null -> fail("Invalid customer")
                !Regex("[2-9]\\d{11}").matches(aadhaar) -> ok(mapOf("status" to "Failed", "message" to "Invalid Aadhaar number"))
                state.accounts.any { it !== acc && it.aadhaar_number == aadhaar } ->
                    ok(mapOf("status" to "Failed", "message" to "Aadhaar number already registered"))
                else -> {
                    val refId = Backend.digits(8)
                    val otp = Backend.digits(6)
                    state.otps["kyc:$refId"] = "${acc.cus_id}:$aadhaar:$otp"
                    Backend.sendSms("Aadhaar $aadhaar", "$otp is your Aadhaar verification OTP")
                    ok(mapOf("status" to "Success", "message" to "OTP sent to the mobile number linked with Aadhaar", "ref_id" to refId))
                }
            }
        },
        "/appapi/aadhar_otp_verification" to { p, _ ->
            val entry = state.otps["kyc:" + p["ref_id"]]?.split(":")
            val acc = state.account(p["cus_id"])
            when {
                acc == null -> fail("Invalid customer")
                entry == null || entry[0] != acc.cus_id -> ok(mapOf("status" to "Failed", "message" to "Invalid reference id"))
                entry[2] != p["otp"] -> ok(mapOf("status" to "Failed", "message" to "Invalid OTP"))
                else -> {
                    state.otps.remove("kyc:" + p["ref_id"])
                    acc.aadhaar_number = entry[1]
                    acc.aadhar_kyc_status = "valid"
                    ok(mapOf("status" to "VALID", "message" to "Aadhaar verified successfully"))
                }
            }
        },
        "/appapi/pancard_verification" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val pan = p["pancard"].uppercase()
            when {
                acc == null -> fail("Invalid customer")
                !Regex("[A-Z]{5}\\d{4}[A-Z]").matches(pan) -> ok(mapOf("pan_status" to "INVALID", "message" to "Invalid PAN number"))
                state.accounts.any { it !== acc && it.pan_number == pan } ->
                    ok(mapOf("pan_status" to "INVALID", "message" to "PAN number already registered"))
                else -> {
                    acc.pan_number = pan
                    acc.pan_kyc_status = "valid"
                    ok(mapOf("pan_status" to "VALID", "message" to "PAN verified successfully"))
                }
            }
        },
    )
}
