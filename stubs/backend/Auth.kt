// Stand-in for the app's API server: login, captcha, signup, forgot password, 2FA, logout, proxy report.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.awt.image.BufferedImage
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Auth : Area {
    override val routes = mapOf<String, Handler>(
        "/applogin/create_captcha" to { _, _ -> createCaptcha() },
        "/applogin/userLoginWithCaptcha" to { p, _ -> login(p) },
        "/applogin/signup_status" to { _, _ ->
            if (state.settings["signup_status"] == "1") ok(null, "Signup is open")
            else fail("Registration is closed at the moment")
        },
        "/applogin/verify_mobile" to { p, _ -> verifyMobile(p) },
        "/applogin/generate_aadhar_otp" to { p, _ -> generateAadhaarOtp(p) },
        "/applogin/aadhar_otp_verification" to { p, _ -> aadhaarOtpVerification(p) },
        "/applogin/pancard_verification" to { p, _ -> panVerification(p) },
        "/applogin/getb2bsignupamount" to { _, _ ->
            val s = state.settings
            ok(listOf(mapOf(
                "b_2_b_signup_amt" to s["b_2_b_signup_amt"],
                "b_2_b_Prime_signup_amt" to s["b_2_b_Prime_signup_amt"],
                "b_2_b_signup_fee_status" to s["b_2_b_signup_fee_status"],
                "b_2_b_signup_prime_status" to s["b_2_b_signup_prime_status"])))
        },
        "/applogin/getRegistrationAmt" to { _, _ ->
            val s = state.settings
            ok(null, "Success", "b2b" to s["b_2_b_signup_amt"], "b2bp" to s["b_2_b_Prime_signup_amt"], "b2c" to s["b_2_c_signup_amt"])
        },
        "/applogin/getToken" to { p, _ -> signupOrder(p) },
        "/applogin/registerUser" to { p, _ -> register(p) },
        "/applogin/getpassotp" to { p, _ -> forgotOtp(p) },
        "/applogin/verifyUser" to { p, _ -> verifyUser(p) },
        "/applogin/forgetPass" to { p, _ -> forgetPass(p) },
        "/applogin/proxyServerAttempt" to { p, _ ->
            state.records("proxy_attempts").add(linkedMapOf("device_id" to p["device_id"], "device_name" to p["device_name"],
                "cus_id" to p["cusId"], "cus_name" to p["cusName"], "cus_mobile" to p["cusMobile"], "uuid" to p["uuid"], "datetime" to Backend.now()))
            ok(null, "Proxy attempt recorded")
        },
        "/appapi/updatefcmtoken" to { p, _ ->
            val acc = state.account(p["cusId"])
            if (acc == null) fail("Invalid customer") else { acc.fcm_token = p["token"]; ok(null, "Token updated successfully") }
        },
        "/appapi/userlogout" to { p, h -> logout(p, h) },
        "/appapi/secretkey" to { p, _ ->
            val acc = state.account(p["cus_id"])
            if (acc == null) fail("Invalid customer") else {
                if (acc.google_secret.isEmpty()) acc.google_secret = base32(ByteArray(20).also { Backend.random.nextBytes(it) })
                ok(null, "Success", "SecretKey" to acc.google_secret)
            }
        },
        "/appapi/googleAuthenticator" to { p, h -> verifyTotp(p, h) },
        "/appapi/changeGoogleAuthenticationStatus" to { p, _ ->
            val acc = state.account(p["cus_id"])
            when {
                acc == null -> fail("Invalid customer")
                p["status"] !in listOf("0", "1") -> fail("Invalid status")
                p["status"] == "1" && acc.google_secret.isEmpty() -> fail("Set up Google Authenticator first")
                else -> { acc.google_authentication_status = p["status"]; ok(null, "Status changed successfully") }
            }
        },
    )

    // ---- login ----

    private fun createCaptcha(): String {
        val id = Backend.hex(8)
        val word = Backend.digits(6)
        state.captchas[id] = word
        return ok(null, "Captcha created", "image" to Backend.imageUrl + "captcha/$id.png", "word" to word)
    }

    /** A one-use captcha: the word must be one this server issued, and the typed text must match it. */
    private fun takeCaptcha(word: String, typed: String): Boolean {
        val id = state.captchas.entries.firstOrNull { it.value == word && word.isNotEmpty() }?.key ?: return false
        state.captchas.remove(id)
        return typed == word
    }

    fun userJson(acc: Account) = linkedMapOf(
        "cus_id" to acc.cus_id, "cus_name" to acc.cus_name, "cus_mobile" to acc.cus_mobile, "cus_email" to acc.cus_email,
        "cus_type" to acc.cus_type, "customer_signup_as" to acc.customer_signup_as, "shop_name" to acc.shop_name,
        "cus_pin" to Backend.pinToken(acc), "cus_pass" to Backend.passToken(acc))

    private fun login(p: Params): String {
        if (!takeCaptcha(p["captcha_word"], p["user_input"])) return fail("Invalid Captcha")
        val acc = state.accounts.firstOrNull { it.cus_mobile == p["mobile"] }
        if (acc == null || acc.password != p["password"]) return fail("Invalid mobile number or password")
        if (acc.status != "active") return fail("Your account is inactive. Contact Admin")
        val twoFactor = acc.google_authentication_status == "1"
        val token = Backend.openSession(acc, p["deviceId"], !twoFactor)
        acc.login_status = "loggedin"
        return ok(listOf(userJson(acc)), "Login Successful", "token" to token,
            "0" to listOf(mapOf("google_authentication_status" to acc.google_authentication_status)))
    }

    private fun logout(p: Params, h: Map<String, String>): String {
        val acc = state.account(p["cusid"]) ?: return fail("Invalid customer")
        if (!Backend.credentialsMatch(acc, p["pin"], p["pass"])) return fail("Invalid credentials")
        val token = h["token"] ?: ""
        if (state.sessions[token]?.cusId == acc.cus_id) state.sessions.remove(token)
        return ok(null, "Logged out successfully")
    }

    private fun verifyTotp(p: Params, h: Map<String, String>): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        if (acc.google_secret.isEmpty()) return fail("Google Authenticator is not set up")
        val step = Instant.now().epochSecond / 30
        if ((-1..1).none { totp(acc.google_secret, step + it) == p["currentCode"] }) return fail("Invalid code")
        val session = Backend.sessionOf(h)
        if (session?.cusId == acc.cus_id) session.verified = true
        return ok(null, "Code verified")
    }

    /** Real time (java.time), not the test clock. RFC 6238 code (HMAC-SHA1, 6 digits) for a base32 secret at a 30-second step. */
    fun totp(secret: String, step: Long = Instant.now().epochSecond / 30): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(unbase32(secret), "HmacSHA1"))
        val h = mac.doFinal(ByteArray(8) { i -> (step shr (56 - 8 * i)).toByte() })
        val o = h[19].toInt() and 0xf
        val v = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return String.format("%06d", v % 1000000)
    }

    private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun base32(bytes: ByteArray): String {
        val sb = StringBuilder()
        var buf = 0
        var bits = 0
        for (b in bytes) {
            buf = (buf shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) { sb.append(B32[(buf shr (bits - 5)) and 31]); bits -= 5 }
        }
        if (bits > 0) sb.append(B32[(buf shl (5 - bits)) and 31])
        return sb.toString()
    }

    fun unbase32(s: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buf = 0
        var bits = 0
        for (c in s.uppercase()) {
            val v = B32.indexOf(c)
            if (v < 0) continue
            buf = (buf shl 5) or v
            bits += 5
            if (bits >= 8) { out.write((buf shr (bits - 8)) and 0xff); bits -= 8 }
        }
        return out.toByteArray()
    }

    private val FONT = mapOf(
        '0' to "01110100011001110101110011000101110", '1' to "00100011000010000100001000010001110",
        '2' to "01110100010000100010001000100011111", '3' to "11111000100010000010000011000101110",
        '4' to "00010001100101010010111110001000010", '5' to "11111100001111000001000011000101110",
        '6' to "00110010001000011110100011000101110", '7' to "11111000010001000100010000100001000",
        '8' to "01110100011000101110100011000101110", '9' to "01110100011000101111000010001001100")

    /** The captcha picture: the word's digits in a 5x7 pixel font, scaled up, each shifted a little. */
    fun captchaImage(word: String): BufferedImage {
        val scale = 5
        val img = BufferedImage(word.length * 7 * scale + 2 * scale, 11 * scale, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until img.width) for (y in 0 until img.height) img.setRGB(x, y, 0xf2f2f2)
        word.forEachIndexed { i, c ->
            val glyph = FONT[c] ?: return@forEachIndexed
            val dy = Backend.random.nextInt(3)
            for (gy in 0 until 7) for (gx in 0 until 5) if (glyph[gy * 5 + gx] == '1')
                for (sx in 0 until scale) for (sy in 0 until scale)
                    img.setRGB(scale + (i * 7 + gx) * scale + sx, (1 + dy + gy) * scale + sy, 0x1a237e)
        }
        return img
    }

    // ---- registration ----

    private fun verifyMobile(p: Params): String {
        val mobile = p.any("mobile", "Mobile")
        return when {
            !Regex("[6-9]\\d{9}").matches(mobile) -> fail("Invalid mobile number")
            state.accounts.any { it.cus_mobile == mobile } -> fail("Mobile number already registered")
            p["email"].isNotEmpty() && state.accounts.any { it.cus_email.equals(p["email"], true) } -> fail("Email already registered")
            else -> ok(null, "Mobile number is available", "dynamic_vpa" to state.settings["signup_vpa"])
        }
    }

    private fun generateAadhaarOtp(p: Params): String {
        val aadhaar = p["aadharno"]
        val problem = when {
            !Regex("[2-9]\\d{11}").matches(aadhaar) -> "Invalid Aadhaar number"
            state.accounts.any { it.aadhaar_number == aadhaar } -> "Aadhaar number already registered"
            else -> null
        }
        if (problem != null) return ok(mapOf("status" to "Failed", "message" to problem))
        val refId = Backend.digits(8)
        val otp = Backend.digits(6)
        state.otps["aadhaar:$refId"] = "$aadhaar:$otp"
        // No SMS leaves the process: sendSms only stores the OTP text in state.sms and prints it,
        // so tests read the code from there.
        Backend.sendSms("Aadhaar $aadhaar", "$otp is your Aadhaar verification OTP")
        return ok(mapOf("status" to "Success", "message" to "OTP sent to the mobile number linked with Aadhaar", "ref_id" to refId))
    }

    private fun aadhaarOtpVerification(p: Params): String {
        val entry = state.otps["aadhaar:" + p["ref_id"]]
            ?: return ok(mapOf("status" to "Failed", "message" to "Invalid reference id"))
        val (aadhaar, otp) = entry.split(":")
        if (p["otp"] != otp) return ok(mapOf("status" to "Failed", "message" to "Invalid OTP"))
        state.otps.remove("aadhaar:" + p["ref_id"])
        state.records("verified_aadhaar").add(linkedMapOf("aadhaar_number" to aadhaar, "datetime" to Backend.now()))
        return ok(mapOf("status" to "VALID", "message" to "Aadhaar verified successfully", "aadhaar_number" to aadhaar, "ref_id" to p["ref_id"]))
    }

    private fun panVerification(p: Params): String {
        val pan = p["pan"].uppercase()
        val result = when {
            !Regex("[A-Z]{5}\\d{4}[A-Z]").matches(pan) -> mapOf("pan_status" to "INVALID", "message" to "Invalid PAN number")
            state.accounts.any { it.pan_number == pan } -> mapOf("pan_status" to "INVALID", "message" to "PAN number already registered")
            else -> {
                state.records("verified_pan").add(linkedMapOf("pan_number" to pan, "datetime" to Backend.now()))
                mapOf("pan_status" to "VALID", "message" to "PAN verified successfully", "pan" to pan)
            }
        }
        return ok(result)
    }

    private fun packageFee(type: String): String? {
        val s = state.settings
        return when (type) {
            "b_2_b" -> if (s["b_2_b_signup_fee_status"] == "0") null else s["b_2_b_signup_amt"]
            "b_2_b_Prime" -> if (s["b_2_b_signup_prime_status"] == "0") null else s["b_2_b_Prime_signup_amt"]
            else -> null
        }
    }

    private fun signupOrder(p: Params): String {
        val amount = p["amount"].toDoubleOrNull()
        if (amount == null || amount <= 0) return ok(mapOf("msg" to "Invalid amount"))
        val order = linkedMapOf("orderid" to "ORD" + state.newId(), "token" to Backend.hex(16),
            "amount" to Backend.money(amount), "status" to "CREATED", "datetime" to Backend.now())
        state.records("signup_orders").add(order)
        return ok(mapOf("msg" to "Token generated", "token" to order["token"], "orderid" to order["orderid"]))
    }

    private fun register(p: Params): String {
        val mobile = p["mobile"]
        val type = p["customer_type"]
        val fee = packageFee(type)
        return when {
            state.settings["signup_status"] != "1" -> fail("Registration is closed at the moment")
            p["username"].isEmpty() || p["address"].isEmpty() -> fail("Please fill all the details")
            !Regex("[6-9]\\d{9}").matches(mobile) -> fail("Invalid mobile number")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(p["email"]) -> fail("Invalid email")
            state.accounts.any { it.cus_mobile == mobile } -> fail("Mobile number already registered")
            type !in listOf("b_2_b", "b_2_c", "b_2_b_Prime") -> fail("Invalid member type")
            p["aadharStatus"] != "VALID" || state.records("verified_aadhaar").none { it["aadhaar_number"] == p["aadhaar_number"] } ->
                fail("Aadhaar is not verified")
            p["panStatus"] != "VALID" || state.records("verified_pan").none { it["pan_number"] == p["pan_number"].uppercase() } ->
                fail("PAN is not verified")
            state.accounts.any { it.aadhaar_number == p["aadhaar_number"] || it.pan_number == p["pan_number"].uppercase() } ->
                fail("Aadhaar or PAN already registered")
            p["referral_code"].isNotEmpty() && state.account(p["referral_code"]) == null -> fail("Invalid referral number")
            fee != null && state.records("signup_orders").none { it["status"] == "PAID" && it["amount"] == Backend.money(fee.toDouble()) } ->
                fail("Please pay the signup fee first")
            else -> {
                val acc = Account()
                acc.cus_id = state.newId()
                acc.cus_name = p["username"]
                acc.cus_mobile = mobile
                acc.cus_email = p["email"]
                acc.address = p["address"]
                acc.shop_name = p["username"]
                acc.customer_signup_as = type.lowercase()
                acc.parent_id = state.account(p["referral_code"])?.cus_id ?: ""
                acc.aadhaar_number = p["aadhaar_number"]
                acc.pan_number = p["pan_number"].uppercase()
                acc.aadhar_kyc_status = "valid"
                acc.pan_kyc_status = "valid"
                acc.password = Backend.hex(4)
                acc.pin = Backend.digits(4)
                acc.services.putAll(state.new_account_services)
                state.accounts.add(acc)
                // The welcome message with the generated password and PIN is only recorded in
                // state.sms and printed, not delivered to the mobile number.
                Backend.sendSms(mobile, "Welcome ${acc.cus_name}. Login password: ${acc.password}, transaction PIN: ${acc.pin}")
                ok("Registration successful. Your login details have been sent to $mobile", "Registration successful")
            }
        }
    }

    // ---- forgot password: getpassotp -> (verifyUser) -> forgetPass ----

    private fun forgotOtp(p: Params): String {
        val acc = state.accounts.firstOrNull { it.cus_mobile == p.any("mobile", "cus_mobile", "mobile_number") }
            ?: return fail("Mobile number is not registered")
        val otp = Backend.digits(6)
        state.otps["forgot:" + acc.cus_mobile] = otp
        state.otps.remove("forgot-verified:" + acc.cus_mobile)
        Backend.sendSms(acc.cus_mobile, "$otp is your OTP to reset your password")
        return ok(null, "OTP sent to your registered mobile number")
    }

    private fun verifyUser(p: Params): String {
        val acc = state.accounts.firstOrNull { it.cus_mobile == p.any("mobile", "cus_mobile", "mobile_number") }
            ?: return fail("Mobile number is not registered")
        val otp = p["otp"]
        if (otp.isEmpty()) return ok(null, "User verified")
        if (state.otps["forgot:" + acc.cus_mobile] != otp) return fail("Invalid OTP")
        state.otps["forgot-verified:" + acc.cus_mobile] = otp
        return ok(null, "OTP verified")
    }

    private fun forgetPass(p: Params): String {
        val acc = state.accounts.firstOrNull { it.cus_mobile == p.any("mobile", "cus_mobile", "mobile_number") }
            ?: return fail("Mobile number is not registered")
        val sent = state.otps["forgot:" + acc.cus_mobile] ?: return fail("Please request an OTP first")
        val otp = p["otp"]
        val password = p.any("password", "new_password", "newPassword", "pass", "new_pass")
        return when {
            otp.isNotEmpty() && otp != sent -> fail("Invalid OTP")
            otp.isEmpty() && state.otps["forgot-verified:" + acc.cus_mobile] == null -> fail("Please verify the OTP first")
            password.isEmpty() -> fail("Please enter a new password")
            else -> {
                acc.password = password
                state.otps.remove("forgot:" + acc.cus_mobile)
                state.otps.remove("forgot-verified:" + acc.cus_mobile)
                state.sessions.values.removeAll { it.cusId == acc.cus_id }
                ok(null, "Password changed successfully")
            }
        }
    }
}
