// Part of the stand-in for the app's API server: add money (UPI details, gateway orders), fund requests and transfers, rewards, the UPI collection QR picture.
package com.pelranix.esaypayall.backend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.awt.image.BufferedImage
import java.net.URLEncoder

object Wallet : Area {
    override val routes = mapOf<String, Handler>(
        "/appapi/getupidetailsUpdt" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val s = state.settings
            when {
                acc == null -> fail("Invalid customer")
                !Backend.credentialsMatch(acc, p["pin"], p["pass"]) -> fail("Invalid credentials")
                else -> ok(listOf(mapOf("upi_id" to s["add_money_upi_id"], "minimun_amount" to s["add_money_min_amount"])), "Success",
                    "cashfree_status" to s["cashfree_status"], "upi_gateway_status" to s["upi_gateway_status"])
            }
        },
        "/appapi/getToken" to { p, h ->
            order(Backend.sessionOf(h)?.cusId ?: "", p["amount"], "Cashfree") { o ->
                ok(mapOf("msg" to "Token generated", "token" to o["token"], "orderid" to o["order_id"]))
            }
        },
        "/appapi/getTxnToken" to { p, _ ->
            order(p["cus_id"], p["amount"], "Paytm") { o ->
                ok(null, "Success", "token" to o["token"], "orderId" to o["order_id"],
                    "call_back_url" to "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + o["order_id"])
            }
        },
        "/appapi/upigateway" to { p, _ ->
            order(p["cus_id"], p["amount"], p["p_info"]) { o ->
                ok(mapOf("data" to mapOf("order_id" to o["order_id"], "payment_url" to "https://upigateway.example/pay/" + o["order_id"])))
            }
        },
        "/appapi/add_wallet_balance" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                acc == null -> fail("Invalid customer")
                !Backend.credentialsMatch(acc, p["pin"], p["pass"]) -> fail("Invalid credentials")
                amount <= 0 -> fail("Invalid amount")
                p["transactionId"].isEmpty() || state.transactions.any { it.type == "Add Money" && it.details["transactionId"] == p["transactionId"] } ->
                    fail("Invalid or already used transaction id")
                else -> {
                    Backend.debitWallet(acc, -amount, "Add Money", "Success",
                        mapOf("bank" to p["bank"], "transactionId" to p["transactionId"], "txnRef" to p["txnRef"]))
                    ok(null, "₹${money(amount)} added to your wallet", "walletBalance" to money(acc.wallet))
                }
            }
        },
        "/appapi/fundreq" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            val requests = state.records("fund_requests")
            when {
                acc == null -> fail("Invalid customer")
                amount <= 0 -> fail("Invalid amount")
                p["bank_name"].isEmpty() || p["reference_no"].isEmpty() -> fail("Bank and reference number are required")
                requests.any { it["reference_no"] == p["reference_no"] } -> fail("This reference number has already been submitted")
                else -> {
                    requests.add(linkedMapOf("id" to state.newId(), "cus_id" to acc.cus_id, "parent_id" to acc.parent_id,
                        "amount" to money(amount), "bank_name" to p["bank_name"], "reference_no" to p["reference_no"],
                        "status" to "Pending", "datetime" to Backend.now()))
                    ok(null, "Fund request of ₹${money(amount)} sent successfully")
                }
            }
        },
        "/appapi/checkifsamefundtransfer" to { p, _ ->
            val since = System.currentTimeMillis() - 5 * 60 * 1000
            val same = state.transactions.any {
                it.type == "Fund Transfer" && it.cus_id == p["cus_id"] && it.details["receiver_id"] == p["receiver_id"] &&
                    money(it.amount) == money(p["amount"].toDoubleOrNull() ?: 0.0) && (it.details["at"]?.toLong() ?: 0) > since
            }
            if (same) fail("Same amount was transferred to this user in the last 5 minutes. Please try later.") else ok(null, "No duplicate")
        },
        "/appapi/direct_credit" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val to = state.accounts.firstOrNull { it.cus_id == p["receiver_id"] }
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                acc == null -> fail("Invalid customer")
                to == null || to.parent_id != acc.cus_id -> fail("You can transfer only to your own users")
                amount <= 0 -> fail("Invalid amount")
                else -> {
                    val details = mapOf("receiver_id" to to.cus_id, "at" to System.currentTimeMillis().toString())
                    val t = Backend.debitWallet(acc, amount, "Fund Transfer", "Success", details)
                    if (t == null) fail("Insufficient wallet balance")
                    else {
                        Backend.debitWallet(to, -amount, "Fund Received", "Success", mapOf("sender_id" to acc.cus_id))
                        ok(null, "₹${money(amount)} transferred to ${to.cus_name} successfully", "walletBalance" to money(acc.wallet))
                    }
                }
            }
        },
        "/appapi/getRewardProgram" to { p, _ ->
            val s = state.settings
            if (state.account(p["cus_id"]) == null) fail("Invalid customer")
            else ok(listOf(mapOf("recharge_cashback" to s["reward_recharge_cashback"], "recharge_target" to s["reward_recharge_target"],
                "aeps_cashback" to s["reward_aeps_cashback"], "aeps_target" to s["reward_aeps_target"])))
        },
    )

    /** Records a pending gateway order of at least the minimum amount for [cusId] and answers [reply] of it. */
    private fun order(cusId: String, amount: String, method: String, reply: (Map<String, String>) -> String): String {
        val acc = state.account(cusId) ?: return fail("Invalid customer")
        val min = state.settings["add_money_min_amount"]?.toDoubleOrNull() ?: 0.0
        val value = amount.toDoubleOrNull() ?: 0.0
        if (value <= 0 || value < min) return fail("Amount should be at least ₹${money(min)}")
        val o = linkedMapOf("order_id" to "ORD" + state.newId(), "token" to Backend.hex(16), "cus_id" to acc.cus_id,
            "amount" to money(value), "method" to method, "status" to "PENDING", "datetime" to Backend.now())
        state.records("add_money_orders").add(o)
        return reply(o)
    }

    /** The UPI payment string that the collection QR of [acc] encodes. */
    fun upiString(acc: Account): String =
        "upi://pay?pa=EPA${acc.cus_mobile}@yesbank&pn=" + URLEncoder.encode(acc.shop_name, "UTF-8").replace("+", "%20") + "&cu=INR"

    /** The collection QR picture of the account [cusId], or null for an unknown account. */
    fun qrImage(cusId: String): BufferedImage? {
        val acc = state.accounts.firstOrNull { it.cus_id == cusId } ?: return null
        val m = QRCodeWriter().encode(upiString(acc), BarcodeFormat.QR_CODE, 320, 320)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        return img
    }
}
