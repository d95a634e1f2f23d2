/*
 * Turns each backend call into one Volley form POST and hands the raw reply body to a single
 * callback. A caller builds an instance with a flag and a listener, then calls one request method,
 * which only picks the AppApiUrl constant and the field map. sendRequest wraps the map in a
 * StringRequest, adds token and deviceid headers from AppPrefs and queues it on VolleySingleton.
 * Success and failure both reach onAPICallCompleteListner with the same flag, so a listener
 * serving several requests tells them apart by flag alone. Arguments are positional Strings, so
 * swapped arguments still compile and go out under the wrong keys.
 */
package com.pelranix.esaypayall.network_calls

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.pelranix.esaypayall.main_controller.VolleySingleton
import com.pelranix.esaypayall.utils.AppPrefs
import org.json.JSONObject

/**
 * One instance per request: each request method posts its arguments as form fields named like the
 * parameters to its AppApiUrl endpoint, and the reply body comes back to the listener, with the
 * flag given here, on the main thread. A failed request comes back as
 * {"status":"false","message":<error>,"result":<error>}.
 */
class AppApiCalls(
    private val context: Context,
    private val flag: String,
    private val listener: OnAPICallCompleteListener
) {

    /**
     * Implemented by screens such as SupportActivity; one implementation can receive replies from
     * many AppApiCalls instances and must branch on flag.
     */
    interface OnAPICallCompleteListener {
        /**
         * item is null on both paths sendRequest uses; result is either the unparsed reply body or
         * the failure JSON built in sendRequest.
         */
        fun onAPICallCompleteListner(item: Any?, flag: String?, result: String)
    }

    /**
     * Shared by every request method below. A null map value is allowed here and becomes an empty
     * field in getParams, and an empty map posts a body with no fields.
     */
    private fun sendRequest(url: String, params: Map<String, String?>) {
        // The success lambda passes the body through unparsed, so checking status and reading
        // result are the listener's job.
        val request = object : StringRequest(Request.Method.POST, url,
            { response -> listener.onAPICallCompleteListner(null, flag, response) },
            { error ->
                val message = error.message ?: error.toString()
                // message falls back to the error's toString when Volley gives no message, so the
                // value is never null. A listener that parses status and message therefore needs
                // no separate error path, as SupportActivity shows.
                val result = JSONObject().put("status", "false").put("message", message).put("result", message)
                // A failure is delivered with the same flag as a success; only the JSON content
                // tells a transport error from a server reply.
                listener.onAPICallCompleteListner(null, flag, result.toString())
            }) {
            // Volley calls this when encoding the form body. mapValues replaces nulls, so
            // mapOf("rto_id" to null) is posted as rto_id with an empty value rather than left
            // out.
            override fun getParams(): MutableMap<String, String> =
                params.mapValues { it.value ?: "" }.toMutableMap()

            // Built each time Volley asks for headers rather than at construction, so it sends
            // whatever token and deviceId AppPrefs holds at that moment.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val token = AppPrefs.getStringPref("token", context)
                val deviceId = AppPrefs.getStringPref("deviceId", context)
                // An empty stored value leaves the header out instead of sending it empty; the
                // header names are lower-case token and deviceid.
                if (token.isNotEmpty()) headers["token"] = token
                if (deviceId.isNotEmpty()) headers["deviceid"] = deviceId
                return headers
            }
        }
        // Requests move money, so a timed-out request is not sent a second time.
        request.retryPolicy = DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The policy above means a 30000 ms timeout with zero retries, so the backoff multiplier
        // never applies. getInstance() must return an already set-up singleton, or !! throws
        // before the request is queued.
        VolleySingleton.getInstance()!!.addToRequestQueue(request)
    }

    /**
     * Posts only otp and ref_id, with no cus_id; aadhaarOtpVerificationApp adds cus_id and uses
     * its own endpoint constant.
     */
    fun aadhaarOtpVerification(otp: String, ref_id: String) {
        sendRequest(AppApiUrl.AADHAAR_OTP_VERIFICATION, mapOf("otp" to otp, "ref_id" to ref_id))
    }

    /**
     * The cus_id-carrying twin of aadhaarOtpVerification: keys cus_id, otp and ref_id, posted to
     * AADHAAR_OTP_VERIFICATION_APP.
     */
    fun aadhaarOtpVerificationApp(cus_id: String, otp: String, ref_id: String) {
        sendRequest(AppApiUrl.AADHAAR_OTP_VERIFICATION_APP, mapOf("cus_id" to cus_id, "otp" to otp, "ref_id" to ref_id))
    }

    /**
     * Eight camelCase keys and no cus_id; the only link to a sender in this request is
     * senderMobileNumber.
     */
    fun addDmtBeneficaryPaysprint(senderMobileNumber: String, beneName: String, bankId: String, accountNumber: String, ifscCode: String, address: String, pincode: String, dob: String) {
        sendRequest(AppApiUrl.ADD_DMT_BENEFICIARY_PAYSPRINT, mapOf("senderMobileNumber" to senderMobileNumber, "beneName" to beneName, "bankId" to bankId, "accountNumber" to accountNumber, "ifscCode" to ifscCode, "address" to address, "pincode" to pincode, "dob" to dob))
    }

    /**
     * Nine fields; cus_id keeps snake_case while the sender fields are camelCase, and otp and
     * stateresp are passed through exactly as the caller holds them.
     */
    fun addDmtSenderPaysprint(cus_id: String, senderMobileNumber: String, firstName: String, lastName: String, address: String, otp: String, pincode: String, dob: String, stateresp: String) {
        sendRequest(AppApiUrl.ADD_DMT_SENDER_PAYSPRINT, mapOf("cus_id" to cus_id, "senderMobileNumber" to senderMobileNumber, "firstName" to firstName, "lastName" to lastName, "address" to address, "otp" to otp, "pincode" to pincode, "dob" to dob, "stateresp" to stateresp))
    }

    /**
     * Posts to UPDATE_WALLET, whose name differs from the method's. transactionId and txnRef go as
     * two separate keys, and the user's pin, pass, cus_mobile and cus_type ride along with the
     * deviceId and deviceName fields.
     */
    fun addFundsApi(cus_id: String, amount: String, bank: String, transactionId: String, txnRef: String, deviceId: String, deviceName: String, pin: String, pass: String, cus_mobile: String, cus_type: String) {
        sendRequest(AppApiUrl.UPDATE_WALLET, mapOf("cus_id" to cus_id, "amount" to amount, "bank" to bank, "transactionId" to transactionId, "txnRef" to txnRef, "deviceId" to deviceId, "deviceName" to deviceName, "pin" to pin, "pass" to pass, "cus_mobile" to cus_mobile, "cus_type" to cus_type))
    }

    /**
     * Six fields: camelCase bank keys (bankId, bankAccountNumber, ifscCode, bankUserName) beside
     * snake_case cus_id; merchantCode is also sent by getPayoutAccountList.
     */
    fun addPayoutAccount(merchantCode: String, cus_id: String, bankId: String, bankAccountNumber: String, ifscCode: String, bankUserName: String) {
        sendRequest(AppApiUrl.ADD_PAYOUT_ACCOUNT, mapOf("merchantCode" to merchantCode, "cus_id" to cus_id, "bankId" to bankId, "bankAccountNumber" to bankAccountNumber, "ifscCode" to ifscCode, "bankUserName" to bankUserName))
    }

    /**
     * visit_image is an ordinary String field in the url-encoded form body, so any image must be
     * turned into text before this call; no multipart upload happens here.
     */
    fun addVisit(cus_id: String, title: String, description: String, contact: String, address: String, remark: String, visit_image: String) {
        sendRequest(AppApiUrl.ADD_VISIT, mapOf("cus_id" to cus_id, "title" to title, "description" to description, "contact" to contact, "address" to address, "remark" to remark, "visit_image" to visit_image))
    }

    /**
     * fromDate and toDate are passed through unformatted, so their format is whatever the caller
     * builds; AepsWeeklyEarningList and AepsMonthlyEarningList take the same three fields.
     */
    fun AepsDailyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.AEPS_DAILY_EARNING_LIST, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * cus_id alone, with no date range; new disputes are posted through submitAepsDispute.
     */
    fun aepsDisputeReport(cus_id: String) {
        sendRequest(AppApiUrl.AEPS_DISPUTE_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * Same cus_id, fromDate and toDate fields as AepsDailyEarningList, posted to
     * AEPS_MONTHLY_EARNING_LIST.
     */
    fun AepsMonthlyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.AEPS_MONTHLY_EARNING_LIST, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Posts cus_id to GET_PAYOUT_DETAILS; the constant's name, not the method's, is what to search
     * for when tracing the endpoint.
     */
    fun aepsPayountAccountDetails(cus_id: String) {
        sendRequest(AppApiUrl.GET_PAYOUT_DETAILS, mapOf("cus_id" to cus_id))
    }

    /**
     * Same three fields as the daily and monthly AEPS lists; only the AEPS_WEEKLY_EARNING_LIST
     * constant differs.
     */
    fun AepsWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.AEPS_WEEKLY_EARNING_LIST, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Thirty-two camelCase fields starting with cusId, not cus_id. imgPhoto, imgDobCert and
     * imgDisabilityCert are plain String form fields, so image data must already be text, and
     * total is sent as given.
     */
    fun applyDivyangPensionApi(cusId: String, district: String, residentType: String, town: String, ward: String, village: String, gramPanchayat: String, block: String, tehsil: String, applicantName: String, gender: String, dateOfBirth: String, guardian: String, category: String, mobileNo: String, whatsappNumber: String, address: String, bankId: String, branchId: String, accountNumber: String, ifsc: String, incomeApplicationNo: String, incomeCertificateNo: String, disabilityType: String, disabilityPercentage: String, disabilityCertificateNo: String, disabilityCertDate: String, udidNo: String, total: String, imgPhoto: String, imgDobCert: String, imgDisabilityCert: String) {
        sendRequest(AppApiUrl.APPLY_DIVYANG_PENSION, mapOf("cusId" to cusId, "district" to district, "residentType" to residentType, "town" to town, "ward" to ward, "village" to village, "gramPanchayat" to gramPanchayat, "block" to block, "tehsil" to tehsil, "applicantName" to applicantName, "gender" to gender, "dateOfBirth" to dateOfBirth, "guardian" to guardian, "category" to category, "mobileNo" to mobileNo, "whatsappNumber" to whatsappNumber, "address" to address, "bankId" to bankId, "branchId" to branchId, "accountNumber" to accountNumber, "ifsc" to ifsc, "incomeApplicationNo" to incomeApplicationNo, "incomeCertificateNo" to incomeCertificateNo, "disabilityType" to disabilityType, "disabilityPercentage" to disabilityPercentage, "disabilityCertificateNo" to disabilityCertificateNo, "disabilityCertDate" to disabilityCertDate, "udidNo" to udidNo, "total" to total, "imgPhoto" to imgPhoto, "imgDobCert" to imgDobCert, "imgDisabilityCert" to imgDisabilityCert))
    }

    /**
     * Thirteen fields; fir_ncr and fir_ncr_report are separate keys, and amount is the caller's
     * string, sent without any check.
     */
    fun applyDuplicateDL(cus_id: String, driving_license: String, adhar_linked_mobile: String, birth_date: String, state: String, pincode: String, rto_name: String, application_type: String, change_address: String, self_certified_adhar: String, fir_ncr_report: String, amount: String, fir_ncr: String) {
        sendRequest(AppApiUrl.DUPLICATE_DRIVING_LICENCE, mapOf("cus_id" to cus_id, "driving_license" to driving_license, "adhar_linked_mobile" to adhar_linked_mobile, "birth_date" to birth_date, "state" to state, "pincode" to pincode, "rto_name" to rto_name, "application_type" to application_type, "change_address" to change_address, "self_certified_adhar" to self_certified_adhar, "fir_ncr_report" to fir_ncr_report, "amount" to amount, "fir_ncr" to fir_ncr))
    }

    /**
     * Sends the application, amount included, to APPLY_FSSAIL_CHARGES; every value, using_whatsapp
     * among them, is whatever string the caller passes.
     */
    fun applyFssaiLicense(cus_id: String, applicant_name: String, applicant_email: String, applicant_phone: String, using_whatsapp: String, license_type: String, about_business: String, amount: String) {
        sendRequest(AppApiUrl.APPLY_FSSAIL_CHARGES, mapOf("cus_id" to cus_id, "applicant_name" to applicant_name, "applicant_email" to applicant_email, "applicant_phone" to applicant_phone, "using_whatsapp" to using_whatsapp, "license_type" to license_type, "about_business" to about_business, "amount" to amount))
    }

    /**
     * Twenty-four snake_case fields. The b_-prefixed keys from b_taluka to b_pincode form a second
     * address next to the unprefixed one, and pan_img travels as text.
     */
    fun applyGstRegistration(cus_id: String, pan_no: String, applied_name: String, enterprise_name: String, enterprise_id: String, email: String, mobile: String, gender: String, whatsapp_no: String, taluka: String, district: String, state: String, business_address: String, landmark: String, pincode: String, b_taluka: String, b_district: String, b_state: String, b_address: String, b_landmark: String, b_pincode: String, business_category: String, pan_img: String, amount: String) {
        sendRequest(AppApiUrl.APPLY_GST_REGISTRATION, mapOf("cus_id" to cus_id, "pan_no" to pan_no, "applied_name" to applied_name, "enterprise_name" to enterprise_name, "enterprise_id" to enterprise_id, "email" to email, "mobile" to mobile, "gender" to gender, "whatsapp_no" to whatsapp_no, "taluka" to taluka, "district" to district, "state" to state, "business_address" to business_address, "landmark" to landmark, "pincode" to pincode, "b_taluka" to b_taluka, "b_district" to b_district, "b_state" to b_state, "b_address" to b_address, "b_landmark" to b_landmark, "b_pincode" to b_pincode, "business_category" to business_category, "pan_img" to pan_img, "amount" to amount))
    }

    /**
     * Thirteen fields; upload_bank_statement and upload_form_16 are String fields like the rest,
     * so any file content must be text-encoded by the caller.
     */
    fun applyItrGst(cus_id: String, category_id: String, applied_name: String, pan_no: String, aadhar_no: String, mediclaim_insurance: String, insurance_policy: String, applied_mob_no: String, whatsapp_no: String, applied_email_add: String, amount: String, upload_bank_statement: String, upload_form_16: String) {
        sendRequest(AppApiUrl.APPLY_ITR_GST, mapOf("cus_id" to cus_id, "category_id" to category_id, "applied_name" to applied_name, "pan_no" to pan_no, "aadhar_no" to aadhar_no, "mediclaim_insurance" to mediclaim_insurance, "insurance_policy" to insurance_policy, "applied_mob_no" to applied_mob_no, "whatsapp_no" to whatsapp_no, "applied_email_add" to applied_email_add, "amount" to amount, "upload_bank_statement" to upload_bank_statement, "upload_form_16" to upload_form_16))
    }

    /**
     * Twenty-six camelCase fields, the widow pension set without imgDeathCert, except that the
     * amount key here is capitalized Total. The key string, not the parameter name, decides what
     * the server receives.
     */
    fun applyOldPensionApi(cusId: String, district: String, residentType: String, town: String, ward: String, village: String, gramPanchayat: String, block: String, tehsil: String, applicantName: String, gender: String, dateOfBirth: String, guardian: String, category: String, mobileNo: String, whatsappNumber: String, address: String, bankId: String, branchId: String, accountNumber: String, ifsc: String, incomeApplicationNo: String, incomeCertificateNo: String, Total: String, imgPhoto: String, imgDobCert: String) {
        sendRequest(AppApiUrl.APPLY_OLD_PENSION, mapOf("cusId" to cusId, "district" to district, "residentType" to residentType, "town" to town, "ward" to ward, "village" to village, "gramPanchayat" to gramPanchayat, "block" to block, "tehsil" to tehsil, "applicantName" to applicantName, "gender" to gender, "dateOfBirth" to dateOfBirth, "guardian" to guardian, "category" to category, "mobileNo" to mobileNo, "whatsappNumber" to whatsappNumber, "address" to address, "bankId" to bankId, "branchId" to branchId, "accountNumber" to accountNumber, "ifsc" to ifsc, "incomeApplicationNo" to incomeApplicationNo, "incomeCertificateNo" to incomeCertificateNo, "Total" to Total, "imgPhoto" to imgPhoto, "imgDobCert" to imgDobCert))
    }

    /**
     * Ten fields, applyDuplicateDL's set without application_type, fir_ncr and fir_ncr_report,
     * posted to RENEW_DRIVING_LICENCE.
     */
    fun applyRenewalDL(cus_id: String, driving_license: String, adhar_linked_mobile: String, birth_date: String, state: String, pincode: String, rto_name: String, amount: String, change_address: String, self_certified_adhar: String) {
        sendRequest(AppApiUrl.RENEW_DRIVING_LICENCE, mapOf("cus_id" to cus_id, "driving_license" to driving_license, "adhar_linked_mobile" to adhar_linked_mobile, "birth_date" to birth_date, "state" to state, "pincode" to pincode, "rto_name" to rto_name, "amount" to amount, "change_address" to change_address, "self_certified_adhar" to self_certified_adhar))
    }

    /**
     * Twenty snake_case fields, with keys spelled as written (investement_in_business,
     * whats_app_no); counts and money such as no_of_emp, turnover and amount go as caller strings.
     */
    fun applyUdyogAadhaarReg(cus_id: String, applicant_aadhar_no: String, applicant_name: String, applicant_pan_no: String, email: String, mobile_no: String, whats_app_no: String, social_category: String, gender: String, gst_no: String, firm_name: String, entity_type: String, business_addr: String, business_nature: String, no_of_emp: String, investement_in_business: String, account_number: String, ifsc_code: String, turnover: String, amount: String) {
        sendRequest(AppApiUrl.APPLY_UDYOG_AADHAR_REG, mapOf("cus_id" to cus_id, "applicant_aadhar_no" to applicant_aadhar_no, "applicant_name" to applicant_name, "applicant_pan_no" to applicant_pan_no, "email" to email, "mobile_no" to mobile_no, "whats_app_no" to whats_app_no, "social_category" to social_category, "gender" to gender, "gst_no" to gst_no, "firm_name" to firm_name, "entity_type" to entity_type, "business_addr" to business_addr, "business_nature" to business_nature, "no_of_emp" to no_of_emp, "investement_in_business" to investement_in_business, "account_number" to account_number, "ifsc_code" to ifsc_code, "turnover" to turnover, "amount" to amount))
    }

    /**
     * Twenty-seven camelCase fields: the applyOldPensionApi set plus imgDeathCert, with the amount
     * key in lower case as total.
     */
    fun applyWidowPensionApi(cusId: String, district: String, residentType: String, town: String, ward: String, village: String, gramPanchayat: String, block: String, tehsil: String, applicantName: String, gender: String, dateOfBirth: String, guardian: String, category: String, mobileNo: String, whatsappNumber: String, address: String, bankId: String, branchId: String, accountNumber: String, ifsc: String, incomeApplicationNo: String, incomeCertificateNo: String, total: String, imgPhoto: String, imgDobCert: String, imgDeathCert: String) {
        sendRequest(AppApiUrl.APPLY_WIDOW_PENSION, mapOf("cusId" to cusId, "district" to district, "residentType" to residentType, "town" to town, "ward" to ward, "village" to village, "gramPanchayat" to gramPanchayat, "block" to block, "tehsil" to tehsil, "applicantName" to applicantName, "gender" to gender, "dateOfBirth" to dateOfBirth, "guardian" to guardian, "category" to category, "mobileNo" to mobileNo, "whatsappNumber" to whatsappNumber, "address" to address, "bankId" to bankId, "branchId" to branchId, "accountNumber" to accountNumber, "ifsc" to ifsc, "incomeApplicationNo" to incomeApplicationNo, "incomeCertificateNo" to incomeCertificateNo, "total" to total, "imgPhoto" to imgPhoto, "imgDobCert" to imgDobCert, "imgDeathCert" to imgDeathCert))
    }

    /**
     * No fields: the body is empty, and only the token and deviceid headers, when stored, go with
     * it.
     */
    fun bankListAeps() {
        sendRequest(AppApiUrl.AEPS_BANK_LIST, mapOf())
    }

    /**
     * Most arguments are nullable, and getParams sends each null as an empty value, so optional1 =
     * null posts optional1 with nothing after it. mobile and mobile_number are distinct keys, and
     * p8 goes through as given.
     */
    fun billPay(cus_id: String?, mobile: String?, amount: String?, operator: String?, cus_type: String?, optional1: String?, mobile_number: String, p8: String, userMobile: String?, userPin: String?, userPassword: String?, appVersion: String, deviceId: String?, deviceName: String?) {
        sendRequest(AppApiUrl.BILLPAY, mapOf("cus_id" to cus_id, "mobile" to mobile, "amount" to amount, "operator" to operator, "cus_type" to cus_type, "optional1" to optional1, "mobile_number" to mobile_number, "p8" to p8, "userMobile" to userMobile, "userPin" to userPin, "userPassword" to userPassword, "appVersion" to appVersion, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * Twenty-two fields, with cus_id placed among the device fields; birth_certificate and
     * file_type are text fields, and charge is posted exactly as the caller passes it.
     */
    fun birthCertificateReg(name: String, gender: String, dateOfBirth: String, dateOfBirthInWords: String, placeOfBirth: String, fatherName: String, fatherAadhaarNo: String, motherName: String, motherAadhaarNo: String, village_town: String, post: String, tahsil: String, district: String, state: String, pincode: String, birth_certificate: String, cus_id: String, deviceName: String, deviceId: String, appVersion: String, charge: String, file_type: String) {
        sendRequest(AppApiUrl.BIRTH_CERTIFICATE_REG, mapOf("name" to name, "gender" to gender, "dateOfBirth" to dateOfBirth, "dateOfBirthInWords" to dateOfBirthInWords, "placeOfBirth" to placeOfBirth, "fatherName" to fatherName, "fatherAadhaarNo" to fatherAadhaarNo, "motherName" to motherName, "motherAadhaarNo" to motherAadhaarNo, "village_town" to village_town, "post" to post, "tahsil" to tahsil, "district" to district, "state" to state, "pincode" to pincode, "birth_certificate" to birth_certificate, "cus_id" to cus_id, "deviceName" to deviceName, "deviceId" to deviceId, "appVersion" to appVersion, "charge" to charge, "file_type" to file_type))
    }

    /**
     * no_of_coupon and amount are independent strings; nothing here ties amount to the coupon
     * count or to the getCouponsPrice reply.
     */
    fun buyCoupons(cus_id: String, no_of_coupon: String, coupon_type: String, amount: String) {
        sendRequest(AppApiUrl.BUY_COUPONS, mapOf("cus_id" to cus_id, "no_of_coupon" to no_of_coupon, "coupon_type" to coupon_type, "amount" to amount))
    }

    /**
     * status is sent as the caller's string; getGoogleAuthenticationStatus reads from its own
     * endpoint, and googleAuthenticator sends the current code.
     */
    fun changeGoogleAuthenticationStatus(cus_id: String, status: String) {
        sendRequest(AppApiUrl.CHANGE_GOOGLE_AUTHENTICATION_STATUS, mapOf("cus_id" to cus_id, "status" to status))
    }

    /**
     * Only mobile is posted; the Paysprint sender calls use the key senderMobileNumber for a
     * mobile number instead.
     */
    fun checkIfDmtUserExistsPaysprint(mobile: String) {
        sendRequest(AppApiUrl.CHECK_IF_DMT_USER_EXISTS_PAYSPRINT, mapOf("mobile" to mobile))
    }

    /**
     * Posts cus_id, mobile, amount and operator_code. rechargeApi sends its number and operator
     * under other keys (rec_mobile and operator), so the two calls do not share a field map.
     */
    fun checkIfSameRecharge(cus_id: String, mobile: String, amount: String, operator_code: String) {
        sendRequest(AppApiUrl.CHECK_IF_SAME_RECHARGE, mapOf("cus_id" to cus_id, "mobile" to mobile, "amount" to amount, "operator_code" to operator_code))
    }

    /**
     * Keyed by dmt_user_id, the only field; no cus_id is sent.
     */
    fun checkStatus(dmt_user_id: String) {
        sendRequest(AppApiUrl.CHECK_STATUS, mapOf("dmt_user_id" to dmt_user_id))
    }

    /**
     * cus_id alone, with no dates; claimCommission is the call that posts a claim with sclink_Id
     * and claim_ref_ss.
     */
    fun claimCommissionReport(cus_id: String) {
        sendRequest(AppApiUrl.CLAIM_COMMISSION_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields; login later carries user_input and captcha_word as its own separate keys.
     */
    fun createCaptcha() {
        sendRequest(AppApiUrl.CREATE_CAPTCHA, mapOf())
    }

    /**
     * Posts to CREATE_GENERATE_URL; payBill sends these same seven fields plus otp, creditid and
     * refid to PAY_BILL.
     */
    fun creditCardPayment(cus_id: String, cus_name: String, mobile: String, card_number: String, amount: String, card_type: String, remarks: String) {
        sendRequest(AppApiUrl.CREATE_GENERATE_URL, mapOf("cus_id" to cus_id, "cus_name" to cus_name, "mobile" to mobile, "card_number" to card_number, "amount" to amount, "card_type" to card_type, "remarks" to remarks))
    }

    /**
     * cus_id alone, without the fromDate and toDate pair that the dated history calls send.
     */
    fun creditCardReport(cus_id: String) {
        sendRequest(AppApiUrl.CREDIT_CARD_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone; the method name and the GET_DASHBOARD constant differ, so trace the endpoint
     * by the constant.
     */
    fun dashboard(cus_id: String) {
        sendRequest(AppApiUrl.GET_DASHBOARD, mapOf("cus_id" to cus_id))
    }

    /**
     * The beneficiary is named by senderMobileNumber plus beneId; no cus_id goes with the request.
     */
    fun deleteDmtBeneficaryPaysprint(senderMobileNumber: String, beneId: String) {
        sendRequest(AppApiUrl.DELETE_DMT_BENEFICIARY_PAYSPRINT, mapOf("senderMobileNumber" to senderMobileNumber, "beneId" to beneId))
    }

    /**
     * Keys are customerId and notificationId, not the cus_id key that getAllNotification posts.
     */
    fun deleteNotification(customerId: String, notificationId: String) {
        sendRequest(AppApiUrl.DELETE_NOTIFICATION, mapOf("customerId" to customerId, "notificationId" to notificationId))
    }

    /**
     * No fields; the list for the Paysprint DMT calls comes back as the raw body.
     */
    fun dmtBankListPaysprint() {
        sendRequest(AppApiUrl.DMT_BANK_LIST_PAYSPRINT, mapOf())
    }

    /**
     * Posts cus_id to DMT_EARNING_REPORTS without dates; the dated daily list goes to
     * DMT_EARNING_REPORTS_DAILY through DmtDailyEarningList.
     */
    fun DmtDailyEarning(cus_id: String) {
        sendRequest(AppApiUrl.DMT_EARNING_REPORTS, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id with fromDate and toDate, unformatted; the weekly and monthly variants differ only in
     * the constant.
     */
    fun DmtDailyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.DMT_EARNING_REPORTS_DAILY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * cus_id alone, with no date range, unlike the DMT earning lists.
     */
    fun dmtHistory(cus_id: String) {
        sendRequest(AppApiUrl.DMT_HISTORY, mapOf("cus_id" to cus_id))
    }

    /**
     * Same three fields as DmtDailyEarningList, to DMT_EARNING_REPORTS_MONTHLY.
     */
    fun DmtMonthlyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.DMT_EARNING_REPORTS_MONTHLY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Fourteen fields; amount and charge are separate strings that nothing here adds up. The
     * deviceId field comes from the argument, apart from the deviceid header taken from prefs, so
     * the two can differ.
     */
    fun dmtTransactionPaysprint(senderMobileNumber: String, beneId: String, txnType: String, amount: String, cus_id: String, bankId: String, deviceId: String, deviceName: String, charge: String, beneName: String, accountNumber: String, ifscCode: String, userMobile: String, bankName: String) {
        sendRequest(AppApiUrl.DMT_TRANSACTION_PAYSPRINT, mapOf("senderMobileNumber" to senderMobileNumber, "beneId" to beneId, "txnType" to txnType, "amount" to amount, "cus_id" to cus_id, "bankId" to bankId, "deviceId" to deviceId, "deviceName" to deviceName, "charge" to charge, "beneName" to beneName, "accountNumber" to accountNumber, "ifscCode" to ifscCode, "userMobile" to userMobile, "bankName" to bankName))
    }

    /**
     * Same three fields as the daily and monthly DMT lists, to DMT_EARNING_REPORTS_WEEKLY.
     */
    fun DmtWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.DMT_EARNING_REPORTS_WEEKLY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Keys are Carnumber, with a capital C, and operator; fastagRecharge uses a lower-case
     * canumber key of its own.
     */
    fun fastagBillFetch(Carnumber: String, operator: String) {
        sendRequest(AppApiUrl.FASTAG_BILL_FETCH, mapOf("Carnumber" to Carnumber, "operator" to operator))
    }

    /**
     * Keys mobile and operator_code; GasInfo posts a similar pair under mobile and operator.
     */
    fun FastagInfo(mobile: String, operator_code: String) {
        sendRequest(AppApiUrl.FASTAG_INFO_API, mapOf("mobile" to mobile, "operator_code" to operator_code))
    }

    /**
     * Thirteen fields; bill_fetch and response are plain strings, so any fetched data must be
     * serialized by the caller before this call.
     */
    fun fastagRecharge(cus_id: String, bill_fetch: String, operator: String, canumber: String, amount: String, response: String, cus_type: String, userMobile: String, userPin: String, userPassword: String, appVersion: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.FASTAG_RECHARGE, mapOf("cus_id" to cus_id, "bill_fetch" to bill_fetch, "operator" to operator, "canumber" to canumber, "amount" to amount, "response" to response, "cus_type" to cus_type, "userMobile" to userMobile, "userPin" to userPin, "userPassword" to userPassword, "appVersion" to appVersion, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * Keys mobile and operator, where FastagInfo uses operator_code.
     */
    fun GasInfo(mobile: String, operator: String) {
        sendRequest(AppApiUrl.GAS_INFO_API, mapOf("mobile" to mobile, "operator" to operator))
    }

    /**
     * The Aadhaar number goes under the key aadharno; generateAadhaarOtpApp adds cus_id and posts
     * to its own constant.
     */
    fun generateAadhaarOtp(aadharno: String) {
        sendRequest(AppApiUrl.GENERATE_AADHAR_OTP, mapOf("aadharno" to aadharno))
    }

    /**
     * cus_id plus aadharno, posted to GENERATE_AADHAR_OTP_APP.
     */
    fun generateAadhaarOtpApp(cus_id: String, aadharno: String) {
        sendRequest(AppApiUrl.GENERATE_AADHAR_OTP_APP, mapOf("cus_id" to cus_id, "aadharno" to aadharno))
    }

    /**
     * No fields; getIdProofNames is the matching call for ID proofs.
     */
    fun getAddressProofNames() {
        sendRequest(AppApiUrl.GET_ADDRESSPROOF, mapOf())
    }

    /**
     * The key is cusid, without the underscore that the cus_id key has elsewhere.
     */
    fun getAepsBalance(cusid: String) {
        sendRequest(AppApiUrl.GET_AEPS_BALANCE, mapOf("cusid" to cusid))
    }

    /**
     * cus_id and amount, with amount as the caller's string, unformatted.
     */
    fun getAepsCharge(cus_id: String, amount: String) {
        sendRequest(AppApiUrl.GET_AEPS_CHARGE, mapOf("cus_id" to cus_id, "amount" to amount))
    }

    /**
     * cus_id alone, to AEPS_EARNING_REPORT; the dated AEPS lists are separate methods.
     */
    fun getAepsEarningReports(cus_id: String) {
        sendRequest(AppApiUrl.AEPS_EARNING_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone; deleting a single notification goes through deleteNotification, which uses
     * other key names.
     */
    fun getAllNotification(cus_id: String) {
        sendRequest(AppApiUrl.GET_ALL_NOTIFICATIONS, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone; no service identifier is part of the request.
     */
    fun getAllServicesStatus(cus_id: String) {
        sendRequest(AppApiUrl.GET_ALL_SERVICES_STATUS, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to GET_B2b_SIGNUP_AMOUNT.
     */
    fun getb2bsignupamount() {
        sendRequest(AppApiUrl.GET_B2b_SIGNUP_AMOUNT, mapOf())
    }

    /**
     * cus_id alone, to GET_BALANCE; getAepsBalance is a separate call keyed cusid.
     */
    fun getBalance(cus_id: String) {
        sendRequest(AppApiUrl.GET_BALANCE, mapOf("cus_id" to cus_id))
    }

    /**
     * Keyed by bank_id, the only field.
     */
    fun getBankBranchDP(bank_id: String) {
        sendRequest(AppApiUrl.GET_BANK_BRANCH_DP, mapOf("bank_id" to bank_id))
    }

    /**
     * No fields; getBankBranchDP is the bank_id-keyed follow-up.
     */
    fun getBanksList_Dp() {
        sendRequest(AppApiUrl.GET_BANK_LIST_DP, mapOf())
    }

    /**
     * cus_id alone; verifBenefAccount is the call that posts a charge field.
     */
    fun getBankVerificationCharge(cus_id: String) {
        sendRequest(AppApiUrl.GET_BANK_VERIFICATION_CHARGE, mapOf("cus_id" to cus_id))
    }

    /**
     * Eight fields; the user's pin, pass, cus_mobile and cus_type travel as form fields together
     * with mobile and operator.
     */
    fun getBillDetails(mobile: String, operator: String, deviceId: String, deviceName: String, pin: String, pass: String, cus_mobile: String, cus_type: String) {
        sendRequest(AppApiUrl.GETBILLDETAILS, mapOf("mobile" to mobile, "operator" to operator, "deviceId" to deviceId, "deviceName" to deviceName, "pin" to pin, "pass" to pass, "cus_mobile" to cus_mobile, "cus_type" to cus_type))
    }

    /**
     * cus_id alone, with no dates; birthCertificateReg is the call that submits the form data.
     */
    fun getBirthCertReport(cus_id: String) {
        sendRequest(AppApiUrl.BIRTH_CERT_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * Keyed by grampanchayatId; getGramPanchayat_DP is keyed by village_id, and getWard_DP by
     * townId.
     */
    fun getBlockDP(grampanchayatId: String) {
        sendRequest(AppApiUrl.GET_BLOCK_DP, mapOf("grampanchayatId" to grampanchayatId))
    }

    /**
     * Posts cus_id to GET_GST_BUSINESS_CATEGORY, a constant whose name differs from the method's.
     */
    fun getBusinessCategory(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_BUSINESS_CATEGORY, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to GET_CATEGORY_DP.
     */
    fun getCategory_DP() {
        sendRequest(AppApiUrl.GET_CATEGORY_DP, mapOf())
    }

    /**
     * amount only, no cus_id; getToken also sends amount alone, while getTxnToken adds cus_id.
     */
    fun getCFToken(amount: String) {
        sendRequest(AppApiUrl.GET_CF_TOKEN, mapOf("amount" to amount))
    }

    /**
     * Arguments run amount then cus_id; the keys name the fields, but a caller passing them the
     * other way round still compiles.
     */
    fun getCharge(amount: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_CHARGE, mapOf("amount" to amount, "cus_id" to cus_id))
    }

    /**
     * All three arguments are nullable; a null two_wheeler or four_wheeler is posted as an empty
     * field, never dropped from the body.
     */
    fun getChargeDl(two_wheeler: String?, four_wheeler: String?, rto_id: String?) {
        sendRequest(AppApiUrl.GET_DRIVING_LINCESE_CHARGES, mapOf("two_wheeler" to two_wheeler, "four_wheeler" to four_wheeler, "rto_id" to rto_id))
    }

    /**
     * No fields, to CIRCLE_API_CALL; rofferStateWise later sends a circle value.
     */
    fun getCircle() {
        sendRequest(AppApiUrl.CIRCLE_API_CALL, mapOf())
    }

    /**
     * No fields, to GET_COUPONS_PRICE.
     */
    fun getCouponsPrice() {
        sendRequest(AppApiUrl.GET_COUPONS_PRICE, mapOf())
    }

    /**
     * No fields, to GET_DIABILITIES.
     */
    fun getDisablityType() {
        sendRequest(AppApiUrl.GET_DIABILITIES, mapOf())
    }

    /**
     * No fields, to GET_DISTRICT; getDistrict_DP uses a separate constant.
     */
    fun getDistrict() {
        sendRequest(AppApiUrl.GET_DISTRICT, mapOf())
    }

    /**
     * No fields, to GET_DISTRICT_DP.
     */
    fun getDistrict_DP() {
        sendRequest(AppApiUrl.GET_DISTRICT_DP, mapOf())
    }

    /**
     * No fields, to GET_DIVYANT_PENSION_CHARGES_DP.
     */
    fun getDivyantFees() {
        sendRequest(AppApiUrl.GET_DIVYANT_PENSION_CHARGES_DP, mapOf())
    }

    /**
     * Same nullable arguments as getChargeDl, posted to GET_DRIVING_LINCESE_FEES instead of the
     * charges constant.
     */
    fun getDlFees(two_wheeler: String?, four_wheeler: String?, rto_id: String?) {
        sendRequest(AppApiUrl.GET_DRIVING_LINCESE_FEES, mapOf("two_wheeler" to two_wheeler, "four_wheeler" to four_wheeler, "rto_id" to rto_id))
    }

    /**
     * Arguments run amount before cus_id; the NEFT, Paysprint and RTGS calls take the same pair in
     * the same order.
     */
    fun getDmtChargeImps(amount: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_DMT_CHARGE_IMPS, mapOf("amount" to amount, "cus_id" to cus_id))
    }

    /**
     * Same amount and cus_id pair as getDmtChargeImps, to GET_DMT_CHARGE_NEFT.
     */
    fun getDmtChargeNeft(amount: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_DMT_CHARGE_NEFT, mapOf("amount" to amount, "cus_id" to cus_id))
    }

    /**
     * Same amount and cus_id pair, to GET_DMT_CHARGE_PAYSPRINT.
     */
    fun getDmtChargePaysprint(amount: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_DMT_CHARGE_PAYSPRINT, mapOf("amount" to amount, "cus_id" to cus_id))
    }

    /**
     * Same amount and cus_id pair, to GET_DMT_CHARGE_RTGS.
     */
    fun getDmtChargeRtgs(amount: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_DMT_CHARGE_RTGS, mapOf("amount" to amount, "cus_id" to cus_id))
    }

    /**
     * cus_id alone, where each DMT charge call also sends an amount.
     */
    fun getDmtMode(cus_id: String) {
        sendRequest(AppApiUrl.GET_DMT_MODE, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to GET_DOWNLOAD_LICENSE_STEPS.
     */
    fun getDownloadLicenseSteps(cus_id: String) {
        sendRequest(AppApiUrl.GET_DOWNLOAD_LICENSE_STEPS, mapOf("cus_id" to cus_id))
    }

    /**
     * Dated history: cus_id with fromDate and toDate, posted to GET_LICENSE_HISTORY.
     */
    fun getDrivingApplicationHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_LICENSE_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Keys are camelCase cusMobile and cusName beside snake_case cus_id.
     */
    fun getDynamicQrCode(cusMobile: String, cusName: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_DYNAMIC_QR_CODE, mapOf("cusMobile" to cusMobile, "cusName" to cusName, "cus_id" to cus_id))
    }

    /**
     * No fields, to GET_ENTITY_UAR.
     */
    fun getEntityUAR() {
        sendRequest(AppApiUrl.GET_ENTITY_UAR, mapOf())
    }

    /**
     * No fields, to EXTERNAL_LINK.
     */
    fun getExternalLink() {
        sendRequest(AppApiUrl.EXTERNAL_LINK, mapOf())
    }

    /**
     * No fields, to GET_FSSAI_CHARGES.
     */
    fun getFssaiCharges() {
        sendRequest(AppApiUrl.GET_FSSAI_CHARGES, mapOf())
    }

    /**
     * cus_id with fromDate and toDate, to GET_FSSAI_HISTORY.
     */
    fun getFssaiRegistrationHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_FSSAI_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * cus_id alone, to GET_GOOGLE_AUTHENTICATION_STATUS.
     */
    fun getGoogleAuthenticationStatus(cus_id: String) {
        sendRequest(AppApiUrl.GET_GOOGLE_AUTHENTICATION_STATUS, mapOf("cus_id" to cus_id))
    }

    /**
     * Keyed by village_id; getVillage_DP sends no fields.
     */
    fun getGramPanchayat_DP(village_id: String) {
        sendRequest(AppApiUrl.GET_GRAMPANCHAYAT_DP, mapOf("village_id" to village_id))
    }

    /**
     * cus_id alone, to GET_GST_ORAGANIZATION_TYPE.
     */
    fun getGSTOrganisationtype(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_ORAGANIZATION_TYPE, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id with fromDate and toDate, to GET_GST_REGCHANGES_HISTORY.
     */
    fun getGstRegChangesHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_GST_REGCHANGES_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Same three fields, to GET_GST_REG_HISTORY.
     */
    fun getGstRegHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_GST_REG_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Posts cus_id to the GET_GST_REGISTRATION_CHANGES_CHARGE constant.
     */
    fun getGstRegistrationChanges(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_REGISTRATION_CHANGES_CHARGE, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to GET_GST_REGISTRATION_CHARGES.
     */
    fun getGstRegistrationCharges(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_REGISTRATION_CHARGES, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to GET_GST_RETURN_CHARGES.
     */
    fun getGstReturnChargst(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_RETURN_CHARGES, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id with fromDate and toDate, to GET_GST_RETURN_HISTORY.
     */
    fun getGstReturnHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_GST_RETURN_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * cus_id alone, to GET_GST_SUPPORT, a separate constant from the GET_SUPPORT used by
     * getSupport.
     */
    fun getGstSupport(cus_id: String) {
        sendRequest(AppApiUrl.GET_GST_SUPPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to GET_IDPROOF.
     */
    fun getIdProofNames() {
        sendRequest(AppApiUrl.GET_IDPROOF, mapOf())
    }

    /**
     * cus_id alone, to GET_ITR_CATEGORIES; applyItrGst is the call that sends a category_id field.
     */
    fun getItrCategory(cus_id: String) {
        sendRequest(AppApiUrl.GET_ITR_CATEGORIES, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to GET_ITR_CHARGES.
     */
    fun getItrCharges(cus_id: String) {
        sendRequest(AppApiUrl.GET_ITR_CHARGES, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id with fromDate and toDate, to GET_ITR_HISTORY.
     */
    fun getItrHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_ITR_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * No fields, to LEADER_BOARD.
     */
    fun getLeaderBoard() {
        sendRequest(AppApiUrl.LEADER_BOARD, mapOf())
    }

    /**
     * No fields, to GET_DRIVING_LINCESE_LL_CHARGES.
     */
    fun getLearningLicneseCharges() {
        sendRequest(AppApiUrl.GET_DRIVING_LINCESE_LL_CHARGES, mapOf())
    }

    /**
     * No fields, to GET_OLD_PENSION_CHARGES_DP.
     */
    fun getOldPensionFees() {
        sendRequest(AppApiUrl.GET_OLD_PENSION_CHARGES_DP, mapOf())
    }

    /**
     * Looks up by mobile alone, to GET_SINGLE_OPERATOR; getOperators lists by operator_type
     * instead.
     */
    fun getOperator(mobile: String) {
        sendRequest(AppApiUrl.GET_SINGLE_OPERATOR, mapOf("mobile" to mobile))
    }

    /**
     * Keyed by operator_type, the only field.
     */
    fun getOperators(operator_type: String) {
        sendRequest(AppApiUrl.GET_OPERATORS, mapOf("operator_type" to operator_type))
    }

    /**
     * cus_id with fromDate and toDate, to GET_PASSPORT_HISTORY.
     */
    fun getPassportApplicationHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.GET_PASSPORT_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Sends category and pages; submitPassport posts the same two kinds of value as
     * passport_category and pages.
     */
    fun getPassportCharges(category: String, pages: String) {
        sendRequest(AppApiUrl.GET_PASSPORT_CHARGES, mapOf("category" to category, "pages" to pages))
    }

    /**
     * merchantCode and cus_id, the same pair that addPayoutAccount leads with.
     */
    fun getPayoutAccountList(merchantCode: String, cus_id: String) {
        sendRequest(AppApiUrl.GET_PAYOUT_ACCOUNT_LIST, mapOf("merchantCode" to merchantCode, "cus_id" to cus_id))
    }

    /**
     * No fields, to GET_PAYOUT_BANK_LIST.
     */
    fun getPayoutBankList() {
        sendRequest(AppApiUrl.GET_PAYOUT_BANK_LIST, mapOf())
    }

    /**
     * No fields, to GET_PROCESS_FLOW; getProcessFlowFssai uses its own constant.
     */
    fun getProcessFlow() {
        sendRequest(AppApiUrl.GET_PROCESS_FLOW, mapOf())
    }

    /**
     * No fields, to GET_PROCESS_FLOW_FSSAI.
     */
    fun getProcessFlowFssai() {
        sendRequest(AppApiUrl.GET_PROCESS_FLOW_FSSAI, mapOf())
    }

    /**
     * cus_id alone, to GET_REFERRAL_MESSAGE.
     */
    fun getReferralMessage(cus_id: String) {
        sendRequest(AppApiUrl.GET_REFERRAL_MESSAGE, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields; register is the call that sends an amount of its own.
     */
    fun getRegistrationAmount() {
        sendRequest(AppApiUrl.GET_REGISTRATION_AMOUNT, mapOf())
    }

    /**
     * cus_id alone, to GET_REWARD_PROGRAM.
     */
    fun getRewardProgram(cus_id: String) {
        sendRequest(AppApiUrl.GET_REWARD_PROGRAM, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to GET_RTO_NAME.
     */
    fun getRtoName() {
        sendRequest(AppApiUrl.GET_RTO_NAME, mapOf())
    }

    /**
     * No fields, to GET_SMAJKLYAN_STATUS.
     */
    fun getSmajKalyanStatus() {
        sendRequest(AppApiUrl.GET_SMAJKLYAN_STATUS, mapOf())
    }

    /**
     * No fields, to GET_SOCIAL_CATEGORY_UAR.
     */
    fun getSocialCategoryUAR() {
        sendRequest(AppApiUrl.GET_SOCIAL_CATEGORY_UAR, mapOf())
    }

    /**
     * No fields; getSponsoredCategoryLinks is the follow-up call, keyed by sponsor_categories_id.
     */
    fun getSponsoredCategories() {
        sendRequest(AppApiUrl.GET_SPONSORED_CATEGORIES, mapOf())
    }

    /**
     * Keyed by sponsor_categories_id, the only field.
     */
    fun getSponsoredCategoryLinks(sponsor_categories_id: String) {
        sendRequest(AppApiUrl.GET_SPONSOR_CATEGORY_LINK, mapOf("sponsor_categories_id" to sponsor_categories_id))
    }

    /**
     * Keyed by districtId in camelCase, not the snake_case district_id of DistrictModel.
     */
    fun getTahsilName(districtId: String) {
        sendRequest(AppApiUrl.GET_TAHSIL_NAME, mapOf("districtId" to districtId))
    }

    /**
     * amount alone, to GET_TOKEN, with no cus_id.
     */
    fun getToken(amount: String) {
        sendRequest(AppApiUrl.GET_TOKEN, mapOf("amount" to amount))
    }

    /**
     * No fields, to GET_TOWN_DP; getWard_DP is keyed by townId.
     */
    fun getTownDP() {
        sendRequest(AppApiUrl.GET_TOWN_DP, mapOf())
    }

    /**
     * Arguments run cus_id then amount, the reverse of getCharge's order.
     */
    fun getTxnToken(cus_id: String, amount: String) {
        sendRequest(AppApiUrl.GET_TXN_TOKEN, mapOf("cus_id" to cus_id, "amount" to amount))
    }

    /**
     * No fields, to GET_UAR_DETAILS.
     */
    fun getUARDetails() {
        sendRequest(AppApiUrl.GET_UAR_DETAILS, mapOf())
    }

    /**
     * Dates go as from_date and to_date here, not the fromDate and toDate keys of the other
     * history calls.
     */
    fun getUdyogAadhaarHistory(cus_id: String, from_date: String, to_date: String) {
        sendRequest(AppApiUrl.GET_UAR_HISTORY, mapOf("cus_id" to cus_id, "from_date" to from_date, "to_date" to to_date))
    }

    /**
     * No fields, to GET_UDYOG_REG_CHARGES.
     */
    fun getUdyogRegCharges() {
        sendRequest(AppApiUrl.GET_UDYOG_REG_CHARGES, mapOf())
    }

    /**
     * Seven fields, to GET_UPIDETAILS; pin, pass, cus_mobile and cus_type go as form fields.
     */
    fun getUpi(cus_id: String, deviceId: String, deviceName: String, pin: String, pass: String, cus_mobile: String, cus_type: String) {
        sendRequest(AppApiUrl.GET_UPIDETAILS, mapOf("cus_id" to cus_id, "deviceId" to deviceId, "deviceName" to deviceName, "pin" to pin, "pass" to pass, "cus_mobile" to cus_mobile, "cus_type" to cus_type))
    }

    /**
     * No fields, to GET_VILLAGE_DP.
     */
    fun getVillage_DP() {
        sendRequest(AppApiUrl.GET_VILLAGE_DP, mapOf())
    }

    /**
     * Keyed by townId, to GET_WARD_ID.
     */
    fun getWard_DP(townId: String) {
        sendRequest(AppApiUrl.GET_WARD_ID, mapOf("townId" to townId))
    }

    /**
     * No fields, to GET_WIDOW_PENSION.
     */
    fun getWidowPensionFees() {
        sendRequest(AppApiUrl.GET_WIDOW_PENSION, mapOf())
    }

    /**
     * No fields, to GET_YOUTUBE_LINK.
     */
    fun getYoutubeLink() {
        sendRequest(AppApiUrl.GET_YOUTUBE_LINK, mapOf())
    }

    /**
     * cus_id and currentCode; the code is sent as the caller's string, unchecked here.
     */
    fun googleAuthenticator(cus_id: String, currentCode: String) {
        sendRequest(AppApiUrl.GOOGLE_AUTHENTICATOR, mapOf("cus_id" to cus_id, "currentCode" to currentCode))
    }

    /**
     * Eight fields, to APPLY_GST_RETURN; type_of_return and type_of_return_msg are separate keys.
     */
    fun gstReturnApply(cus_id: String, applied_name: String, applied_email_add: String, applied_mob_no: String, whatsapp_no: String, type_of_return: String, type_of_return_msg: String, amount: String) {
        sendRequest(AppApiUrl.APPLY_GST_RETURN, mapOf("cus_id" to cus_id, "applied_name" to applied_name, "applied_email_add" to applied_email_add, "applied_mob_no" to applied_mob_no, "whatsapp_no" to whatsapp_no, "type_of_return" to type_of_return, "type_of_return_msg" to type_of_return_msg, "amount" to amount))
    }

    /**
     * Seven fields, to LOGIN_BY_PASSWORD; the otp, user_input and captcha_word keys are always in
     * the body, empty when the caller passes empty strings.
     */
    fun login(mobile: String, password: String, deviceId: String, deviceNameDet: String, otp: String, user_input: String, captcha_word: String) {
        sendRequest(AppApiUrl.LOGIN_BY_PASSWORD, mapOf("mobile" to mobile, "password" to password, "deviceId" to deviceId, "deviceNameDet" to deviceNameDet, "otp" to otp, "user_input" to user_input, "captcha_word" to captcha_word))
    }

    /**
     * Posts to BROWSE_PLANS with the same eight keys as getBillDetails; rofferStateWise uses
     * BROWSE_PLANS_API with circle and operator.
     */
    fun mobileOffers(mobile: String, operator: String, deviceId: String, deviceName: String, pin: String, pass: String, cus_mobile: String, cus_type: String) {
        sendRequest(AppApiUrl.BROWSE_PLANS, mapOf("mobile" to mobile, "operator" to operator, "deviceId" to deviceId, "deviceName" to deviceName, "pin" to pin, "pass" to pass, "cus_mobile" to cus_mobile, "cus_type" to cus_type))
    }

    /**
     * Ten fields; mobile and sender_mobile are separate keys, and amount and charge are separate
     * strings.
     */
    fun moneyTransfer(amount: String, transaction_type: String, cus_id: String, acct_number: String, ifsc: String, bene_name: String, bank_name: String, charge: String, mobile: String, sender_mobile: String) {
        sendRequest(AppApiUrl.MONEY_TRANSFER, mapOf("amount" to amount, "transaction_type" to transaction_type, "cus_id" to cus_id, "acct_number" to acct_number, "ifsc" to ifsc, "bene_name" to bene_name, "bank_name" to bank_name, "charge" to charge, "mobile" to mobile, "sender_mobile" to sender_mobile))
    }

    /**
     * cus_id is nullable and is posted empty when null; the other seven fields are non-null
     * strings.
     */
    fun newPanApplication(cus_id: String?, user_title: String, firstname: String, middlename: String, lastname: String, pan_mode: String, user_gender: String, email: String) {
        sendRequest(AppApiUrl.NEW_PAN_APPLICATION, mapOf("cus_id" to cus_id, "user_title" to user_title, "firstname" to firstname, "middlename" to middlename, "lastname" to lastname, "pan_mode" to pan_mode, "user_gender" to user_gender, "email" to email))
    }

    /**
     * cus_id with fromDate and toDate, to OLD_PENSION_HISTORY.
     */
    fun OldPensionHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.OLD_PENSION_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * The PAN goes under pan with the device fields; pancardVerificationApp uses pancard plus
     * cus_id.
     */
    fun pancardVerification(pan: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.PANCARD_VERIFICATION, mapOf("pan" to pan, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * cus_id and pancard, to PANCARD_VERIFICATION_APP.
     */
    fun pancardVerificationApp(cus_id: String, pancard: String) {
        sendRequest(AppApiUrl.PANCARD_VERIFICATION_APP, mapOf("cus_id" to cus_id, "pancard" to pancard))
    }

    /**
     * Keys cus_id, deviceId and deviceModel; the model goes under deviceModel, not the deviceName
     * key that other calls use.
     */
    fun panCouponsPurchaseHistory(cus_id: String, deviceId: String, deviceModel: String) {
        sendRequest(AppApiUrl.PAN_COUPONS_PURCHASE_HISTORY, mapOf("cus_id" to cus_id, "deviceId" to deviceId, "deviceModel" to deviceModel))
    }

    /**
     * creditCardPayment's seven fields plus otp, creditid and refid, posted to PAY_BILL.
     */
    fun payBill(cus_id: String, cus_name: String, mobile: String, card_number: String, amount: String, card_type: String, remarks: String, otp: String, creditid: String, refid: String) {
        sendRequest(AppApiUrl.PAY_BILL, mapOf("cus_id" to cus_id, "cus_name" to cus_name, "mobile" to mobile, "card_number" to card_number, "amount" to amount, "card_type" to card_type, "remarks" to remarks, "otp" to otp, "creditid" to creditid, "refid" to refid))
    }

    /**
     * Posts to CHECK_PROXY with mixed key styles: device_id and device_name in snake_case, cusId,
     * cusName and cusMobile in camelCase, plus uuid.
     */
    fun ProxyServerAttempt(device_id: String, device_name: String, cusId: String, cusName: String, cusMobile: String, uuid: String) {
        sendRequest(AppApiUrl.CHECK_PROXY, mapOf("device_id" to device_id, "device_name" to device_name, "cusId" to cusId, "cusName" to cusName, "cusMobile" to cusMobile, "uuid" to uuid))
    }

    /**
     * Eleven fields; the target number goes under rec_mobile and the user's own under userMobile,
     * with userPin and userPassword as form fields.
     */
    fun rechargeApi(cus_id: String, rec_mobile: String, amount: String, operator: String, cus_type: String, userMobile: String, userPin: String, userPassword: String, appVersion: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.RECHARGE, mapOf("cus_id" to cus_id, "rec_mobile" to rec_mobile, "amount" to amount, "operator" to operator, "cus_type" to cus_type, "userMobile" to userMobile, "userPin" to userPin, "userPassword" to userPassword, "appVersion" to appVersion, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * cus_id alone, to RECHARGE_EARNING_REPORTS without dates.
     */
    fun RechargeDailyEarning(cus_id: String) {
        sendRequest(AppApiUrl.RECHARGE_EARNING_REPORTS, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id with fromDate and toDate, to RECHARGE_EARNING_REPORTS_DAILY.
     */
    fun RechargeDailyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.RECHARGE_EARNING_REPORTS_DAILY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Posts cus_id, fromDate and toDate to DIVYANG_PENSION_HISTORY, a constant whose name differs
     * from the method's.
     */
    fun rechargeDpHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.DIVYANG_PENSION_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Same three fields, to RECHARGE_EARNING_REPORTS_MONTHLY.
     */
    fun RechargeMonthlyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.RECHARGE_EARNING_REPORTS_MONTHLY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Same three fields, to RECHARGE_EARNING_REPORTS_WEEKLY.
     */
    fun RechargeWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.RECHARGE_EARNING_REPORTS_WEEKLY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * Thirteen fields; the last six are nullable, so a registration without Aadhaar or PAN data
     * posts those keys empty rather than omitting them.
     */
    fun register(username: String, mobile: String, email: String, address: String, customer_type: String, amount: String, referral_code: String, aadhaarResponse: String?, panResponse: String?, aadharStatus: String?, panStatus: String?, aadhaar_number: String?, pan_number: String?) {
        sendRequest(AppApiUrl.REGISTER_USER, mapOf("username" to username, "mobile" to mobile, "email" to email, "address" to address, "customer_type" to customer_type, "amount" to amount, "referral_code" to referral_code, "aadhaarResponse" to aadhaarResponse, "panResponse" to panResponse, "aadharStatus" to aadharStatus, "panStatus" to panStatus, "aadhaar_number" to aadhaar_number, "pan_number" to pan_number))
    }

    /**
     * Seven fields, to REGISTER_VLEID; vleStatus posts cus_id alone.
     */
    fun registerVLEID(cus_id: String, shop_name: String, cus_city: String, cus_state: String, cus_pincode: String, cus_adharno: String, cus_panno: String) {
        sendRequest(AppApiUrl.REGISTER_VLEID, mapOf("cus_id" to cus_id, "shop_name" to shop_name, "cus_city" to cus_city, "cus_state" to cus_state, "cus_pincode" to cus_pincode, "cus_adharno" to cus_adharno, "cus_panno" to cus_panno))
    }

    /**
     * Seven fields, to APPLY_REG_CHANGES; change_requirement is the caller's string.
     */
    fun registrationChanges(cus_id: String, applied_name: String, applied_email_add: String, applied_mob_no: String, whatsapp_no: String, change_requirement: String, amount: String) {
        sendRequest(AppApiUrl.APPLY_REG_CHANGES, mapOf("cus_id" to cus_id, "applied_name" to applied_name, "applied_email_add" to applied_email_add, "applied_mob_no" to applied_mob_no, "whatsapp_no" to whatsapp_no, "change_requirement" to change_requirement, "amount" to amount))
    }

    /**
     * circle and operator, to BROWSE_PLANS_API; getCircle fetches circles with no fields.
     */
    fun rofferStateWise(circle: String, operator: String) {
        sendRequest(AppApiUrl.BROWSE_PLANS_API, mapOf("circle" to circle, "operator" to operator))
    }

    /**
     * cus_id alone, to SECRET_KEY.
     */
    fun secretKey(cus_id: String) {
        sendRequest(AppApiUrl.SECRET_KEY, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to SHOW_WEEKLY_TRANSACTION_REPORT.
     */
    fun showWeeklyTransactionReport(cus_id: String) {
        sendRequest(AppApiUrl.SHOW_WEEKLY_TRANSACTION_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT.
     */
    fun showWeeklyWiseDailyTransactionReport(cus_id: String) {
        sendRequest(AppApiUrl.SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to SIGNUP_STATUS; the constant's name differs from the method's.
     */
    fun signup() {
        sendRequest(AppApiUrl.SIGNUP_STATUS, mapOf())
    }

    /**
     * No fields, to STATE_LIST.
     */
    fun stateList() {
        sendRequest(AppApiUrl.STATE_LIST, mapOf())
    }

    /**
     * The keys aeps_id, issue and subject match DisputeHistoryModel's field names;
     * aepsDisputeReport lists disputes by cus_id.
     */
    fun submitAepsDispute(cus_id: String, aeps_id: String, issue: String, subject: String) {
        sendRequest(AppApiUrl.SUBMIT_AEPS_DISPUTE, mapOf("cus_id" to cus_id, "aeps_id" to aeps_id, "issue" to issue, "subject" to subject))
    }

    /**
     * Same shape as submitAepsDispute, with dmt_trnx_id in place of aeps_id.
     */
    fun submitDmtDispute(cus_id: String, dmt_trnx_id: String, issue: String, subject: String) {
        sendRequest(AppApiUrl.SUBMIT_DMT_DISPUTE, mapOf("cus_id" to cus_id, "dmt_trnx_id" to dmt_trnx_id, "issue" to issue, "subject" to subject))
    }

    /**
     * Eighteen nullable fields, each null sent empty; the user goes under userID and the district
     * under districtId, unlike the cus_id keys elsewhere.
     */
    fun submitDrivingLicense(userID: String?, near_rto_name: String?, applied_name: String?, applied_father_name: String?, birth_date: String?, state: String?, city: String?, pincode: String?, street_address: String?, id_proof_no: String?, upload_id_proof: String?, two_wheeler: String?, four_wheeler: String?, applied_mob_no: String?, applied_email_add: String?, total_fees: String?, tehsilName: String?, districtId: String?) {
        sendRequest(AppApiUrl.SUBMIT_DRIVING_LICENSE, mapOf("userID" to userID, "near_rto_name" to near_rto_name, "applied_name" to applied_name, "applied_father_name" to applied_father_name, "birth_date" to birth_date, "state" to state, "city" to city, "pincode" to pincode, "street_address" to street_address, "id_proof_no" to id_proof_no, "upload_id_proof" to upload_id_proof, "two_wheeler" to two_wheeler, "four_wheeler" to four_wheeler, "applied_mob_no" to applied_mob_no, "applied_email_add" to applied_email_add, "total_fees" to total_fees, "tehsilName" to tehsilName, "districtId" to districtId))
    }

    /**
     * Thirteen fields posted to GET_PASSPORT; the four image fields are text, and
     * passport_category and pages correspond to getPassportCharges' arguments.
     */
    fun submitPassport(cus_id: String, passport_category: String, applicant_name: String, applicant_email: String, applicant_phone: String, applicant_aadhar_no: String, applicant_aadhar_img: String, applicant_pancard_img: String, applicant_voter_id_img: String, applicant_birthcer_or_10th: String, applicant_driving_license: String, pages: String, amount: String) {
        sendRequest(AppApiUrl.GET_PASSPORT, mapOf("cus_id" to cus_id, "passport_category" to passport_category, "applicant_name" to applicant_name, "applicant_email" to applicant_email, "applicant_phone" to applicant_phone, "applicant_aadhar_no" to applicant_aadhar_no, "applicant_aadhar_img" to applicant_aadhar_img, "applicant_pancard_img" to applicant_pancard_img, "applicant_voter_id_img" to applicant_voter_id_img, "applicant_birthcer_or_10th" to applicant_birthcer_or_10th, "applicant_driving_license" to applicant_driving_license, "pages" to pages, "amount" to amount))
    }

    /**
     * Twelve fields; amount and charge are separate strings, and p10 goes as given.
     */
    fun submitPayout(cus_id: String, bank_name: String, account_number: String, ifsc_code: String, account_holder_name: String, amount: String, charge: String, type: String, bene_id: String, p10: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.SUBMIT_PAYOUT, mapOf("cus_id" to cus_id, "bank_name" to bank_name, "account_number" to account_number, "ifsc_code" to ifsc_code, "account_holder_name" to account_holder_name, "amount" to amount, "charge" to charge, "type" to type, "bene_id" to bene_id, "p10" to p10, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * learner_license and learning_license are two distinct keys, and both are sent.
     */
    fun submitPermanentDrivingLicense(cus_id: String, learner_license: String, mobile_number: String, amount: String, self_certified_adhar: String, learning_license: String) {
        sendRequest(AppApiUrl.SUBMIT_DL_PERMANENT_LICENSE, mapOf("cus_id" to cus_id, "learner_license" to learner_license, "mobile_number" to mobile_number, "amount" to amount, "self_certified_adhar" to self_certified_adhar, "learning_license" to learning_license))
    }

    /**
     * Five fields: camelCase bank keys, then cus_id.
     */
    fun updateAepsBank(bankName: String, bankIfscCode: String, bankAccountNumber: String, bankAccountHolderName: String, cus_id: String) {
        sendRequest(AppApiUrl.UPDATE_AEPS_BANK, mapOf("bankName" to bankName, "bankIfscCode" to bankIfscCode, "bankAccountNumber" to bankAccountNumber, "bankAccountHolderName" to bankAccountHolderName, "cus_id" to cus_id))
    }

    /**
     * Posts to FIREBASE_TOKEN_API; this token is a form field from the argument, separate from the
     * token header read from prefs.
     */
    fun updatefcmtoken(cusId: String, token: String) {
        sendRequest(AppApiUrl.FIREBASE_TOKEN_API, mapOf("cusId" to cusId, "token" to token))
    }

    /**
     * Six fields, to UPI_GATEWAY; p_info is the caller's string.
     */
    fun upiGatewayApi(amount: String, p_info: String, customer_name: String, customer_email: String, customer_mobile: String, cus_id: String) {
        sendRequest(AppApiUrl.UPI_GATEWAY, mapOf("amount" to amount, "p_info" to p_info, "customer_name" to customer_name, "customer_email" to customer_email, "customer_mobile" to customer_mobile, "cus_id" to cus_id))
    }

    /**
     * Logout keys use cusid and deviceNameDet, unlike cus_id and deviceName elsewhere; pin and
     * pass go as form fields.
     */
    fun userLogout(cusid: String, deviceId: String, deviceNameDet: String, pin: String, pass: String, cus_mobile: String, cus_type: String) {
        sendRequest(AppApiUrl.LOGOUT_USER, mapOf("cusid" to cusid, "deviceId" to deviceId, "deviceNameDet" to deviceNameDet, "pin" to pin, "pass" to pass, "cus_mobile" to cus_mobile, "cus_type" to cus_type))
    }

    /**
     * Posts to VERIFY_BANK with a charge field; getBankVerificationCharge is the cus_id-only call
     * named for that charge.
     */
    fun verifBenefAccount(ifsc_code: String, account_number: String, bank_name: String, mobile: String, cus_id: String, charge: String) {
        sendRequest(AppApiUrl.VERIFY_BANK, mapOf("ifsc_code" to ifsc_code, "account_number" to account_number, "bank_name" to bank_name, "mobile" to mobile, "cus_id" to cus_id, "charge" to charge))
    }

    /**
     * mobile and email, to VERIFY_MOBILE, with no cus_id.
     */
    fun verifyMobile(mobile: String, email: String) {
        sendRequest(AppApiUrl.VERIFY_MOBILE, mapOf("mobile" to mobile, "email" to email))
    }

    /**
     * mobile and pin, to VERIFY_PIN, with no cus_id.
     */
    fun verifyPin(mobile: String, pin: String) {
        sendRequest(AppApiUrl.VERIFY_PIN, mapOf("mobile" to mobile, "pin" to pin))
    }

    /**
     * Arguments run fromDate, toDate, cus_id, the reverse of the other history calls; swapping
     * them compiles and posts the values under the wrong keys.
     */
    fun visitHistory(fromDate: String, toDate: String, cus_id: String) {
        sendRequest(AppApiUrl.VISIT_HISTORY, mapOf("fromDate" to fromDate, "toDate" to toDate, "cus_id" to cus_id))
    }

    /**
     * cus_id alone, to VLE_STATUS.
     */
    fun vleStatus(cus_id: String) {
        sendRequest(AppApiUrl.VLE_STATUS, mapOf("cus_id" to cus_id))
    }

    /**
     * No fields, to WHATSAPPBOT_API.
     */
    fun whatsappno() {
        sendRequest(AppApiUrl.WHATSAPPBOT_API, mapOf())
    }

    /**
     * cus_id with fromDate and toDate, to WIDOW_PENSION_HISTORY.
     */
    fun widowPensionHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.WIDOW_PENSION_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * mobile alone, to GETFORGOTOTP; forgotPassword sends mobile again, with otp and the new
     * password.
     */
    fun getForgotOtp(mobile: String) {
        sendRequest(AppApiUrl.GETFORGOTOTP, mapOf("mobile" to mobile))
    }

    /**
     * mobile, otp and password, to FORGOT_PASS, with no cus_id.
     */
    fun forgotPassword(mobile: String, otp: String, password: String) {
        sendRequest(AppApiUrl.FORGOT_PASS, mapOf("mobile" to mobile, "otp" to otp, "password" to password))
    }

    /**
     * cus_id alone, to GET_PROFILE.
     */
    fun getProfile(cus_id: String) {
        sendRequest(AppApiUrl.GET_PROFILE, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id, old_pin and new_pin; forgetPin sends otp in place of old_pin.
     */
    fun changePin(cus_id: String, old_pin: String, new_pin: String) {
        sendRequest(AppApiUrl.CHANGE_PIN, mapOf("cus_id" to cus_id, "old_pin" to old_pin, "new_pin" to new_pin))
    }

    /**
     * cus_id alone, to GETPINOTP.
     */
    fun getPinOtp(cus_id: String) {
        sendRequest(AppApiUrl.GETPINOTP, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id, otp and new_pin, to FORGETPIN.
     */
    fun forgetPin(cus_id: String, otp: String, new_pin: String) {
        sendRequest(AppApiUrl.FORGETPIN, mapOf("cus_id" to cus_id, "otp" to otp, "new_pin" to new_pin))
    }

    /**
     * cus_id, old_password and new_password, to CHANGE_PASWORD.
     */
    fun changePassword(cus_id: String, old_password: String, new_password: String) {
        sendRequest(AppApiUrl.CHANGE_PASWORD, mapOf("cus_id" to cus_id, "old_password" to old_password, "new_password" to new_password))
    }

    /**
     * cus_id alone, to GET_SUPPORT; SupportActivity calls it with the flag GET_SUPPORT.
     */
    fun getSupport(cus_id: String) {
        sendRequest(AppApiUrl.GET_SUPPORT, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id alone, to USER_LIST; userSearch adds a search string.
     */
    fun getUserList(cus_id: String) {
        sendRequest(AppApiUrl.USER_LIST, mapOf("cus_id" to cus_id))
    }

    /**
     * cus_id and search, to USER_SEARCH.
     */
    fun userSearch(cus_id: String, search: String) {
        sendRequest(AppApiUrl.USER_SEARCH, mapOf("cus_id" to cus_id, "search" to search))
    }

    /**
     * cus_id, sclink_Id and claim_ref_ss, to CLAIM_COMMISSION; claim_ref_ss is a caller string.
     */
    fun claimCommission(cus_id: String, sclink_Id: String, claim_ref_ss: String) {
        sendRequest(AppApiUrl.CLAIM_COMMISSION, mapOf("cus_id" to cus_id, "sclink_Id" to sclink_Id, "claim_ref_ss" to claim_ref_ss))
    }

    /**
     * Four fields, to FUND_REQUEST_URL; reference_no is sent as given.
     */
    fun fundRequest(cus_id: String, amount: String, bank_name: String, reference_no: String) {
        sendRequest(AppApiUrl.FUND_REQUEST_URL, mapOf("cus_id" to cus_id, "amount" to amount, "bank_name" to bank_name, "reference_no" to reference_no))
    }

    /**
     * Same cus_id, receiver_id and amount keys as fundTransfer, to CHECKSAME_FUNDTRANSFER, without
     * the device fields.
     */
    fun checkSameFundTransfer(cus_id: String, receiver_id: String, amount: String) {
        sendRequest(AppApiUrl.CHECKSAME_FUNDTRANSFER, mapOf("cus_id" to cus_id, "receiver_id" to receiver_id, "amount" to amount))
    }

    /**
     * Five fields: the checkSameFundTransfer set plus deviceId and deviceName.
     */
    fun fundTransfer(cus_id: String, receiver_id: String, amount: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.FUND_TRANSFER, mapOf("cus_id" to cus_id, "receiver_id" to receiver_id, "amount" to amount, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * Five fields, to AEPS_PAYOUT; type is the caller's string.
     */
    fun aepsPayout(cus_id: String, amount: String, type: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.AEPS_PAYOUT, mapOf("cus_id" to cus_id, "amount" to amount, "type" to type, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * passbook and panimage are text fields, so images must be encoded before the call.
     */
    fun uploadPayoutBankDocs(cus_id: String, bene_id: String, passbook: String, panimage: String) {
        sendRequest(AppApiUrl.UPLOAD_PAYOUT_BANK_DOCS, mapOf("cus_id" to cus_id, "bene_id" to bene_id, "passbook" to passbook, "panimage" to panimage))
    }

    /**
     * cus_id alone, to AEPSPAYOUT_HISTORY.
     */
    fun aepsPayoutHistory(cus_id: String) {
        sendRequest(AppApiUrl.AEPSPAYOUT_HISTORY, mapOf("cus_id" to cus_id))
    }

    /**
     * senderMobileNumber alone, with no cus_id.
     */
    fun getBeneficiaryPaysprint(senderMobileNumber: String) {
        sendRequest(AppApiUrl.GET_BENEFICIARY_PAYSPRINT, mapOf("senderMobileNumber" to senderMobileNumber))
    }

    /**
     * Five fields; pid_data is posted as one string.
     */
    fun aepsKycRegistration(cus_id: String, aadhar_no: String, mobile: String, bank: String, pid_data: String) {
        sendRequest(AppApiUrl.AEPS_KYC_REGISTRATION, mapOf("cus_id" to cus_id, "aadhar_no" to aadhar_no, "mobile" to mobile, "bank" to bank, "pid_data" to pid_data))
    }

    /**
     * Same five fields as aepsKycRegistration, to AEPS_KYC_AUTHENTICATION.
     */
    fun aepsKycAuthentication(cus_id: String, aadhar_no: String, mobile: String, bank: String, pid_data: String) {
        sendRequest(AppApiUrl.AEPS_KYC_AUTHENTICATION, mapOf("cus_id" to cus_id, "aadhar_no" to aadhar_no, "mobile" to mobile, "bank" to bank, "pid_data" to pid_data))
    }

    /**
     * aepsKycRegistration's fields without bank, posted to EKYC.
     */
    fun ekycSubmit(cus_id: String, aadhar_no: String, mobile: String, pid_data: String) {
        sendRequest(AppApiUrl.EKYC, mapOf("cus_id" to cus_id, "aadhar_no" to aadhar_no, "mobile" to mobile, "pid_data" to pid_data))
    }

    /**
     * Same four fields as ekycSubmit, to AEPS_MERCHANT_AUTH.
     */
    fun aepsMerchantAuth(cus_id: String, aadhar_no: String, mobile: String, pid_data: String) {
        sendRequest(AppApiUrl.AEPS_MERCHANT_AUTH, mapOf("cus_id" to cus_id, "aadhar_no" to aadhar_no, "mobile" to mobile, "pid_data" to pid_data))
    }

    /**
     * Ten fields; bank and bank_iin are separate keys, and amount goes as given together with the
     * device fields.
     */
    fun aepsTransaction(cus_id: String, aadhar_no: String, mobile: String, bank: String, bank_iin: String, transaction_type: String, amount: String, pid_data: String, deviceId: String, deviceName: String) {
        sendRequest(AppApiUrl.AEPS_TRANSACTION, mapOf("cus_id" to cus_id, "aadhar_no" to aadhar_no, "mobile" to mobile, "bank" to bank, "bank_iin" to bank_iin, "transaction_type" to transaction_type, "amount" to amount, "pid_data" to pid_data, "deviceId" to deviceId, "deviceName" to deviceName))
    }

    /**
     * Posts only cus_id to VERIFY_KYC, a constant whose name differs from the method's.
     */
    fun aepsOnboarding(cus_id: String) {
        sendRequest(AppApiUrl.VERIFY_KYC, mapOf("cus_id" to cus_id))
    }

    /**
     * Five fields; merchantLoginId is camelCase among snake_case keys.
     */
    fun microAtmTransaction(cus_id: String, merchantLoginId: String, transaction_type: String, amount: String, mobile: String) {
        sendRequest(AppApiUrl.MICRO_ATM_TRANSACTION, mapOf("cus_id" to cus_id, "merchantLoginId" to merchantLoginId, "transaction_type" to transaction_type, "amount" to amount, "mobile" to mobile))
    }

    /**
     * cus_id with fromDate and toDate, to RECHARGE_HISTORY.
     */
    fun rechargeHistory(cus_id: String, fromDate: String, toDate: String) {
        sendRequest(AppApiUrl.RECHARGE_HISTORY, mapOf("cus_id" to cus_id, "fromDate" to fromDate, "toDate" to toDate))
    }

    /**
     * cus_id and mobile, to RECHARGE_HISTORY_BY_MOBILE, with no dates.
     */
    fun rechargeHistoryByMobile(cus_id: String, mobile: String) {
        sendRequest(AppApiUrl.RECHARGE_HISTORY_BY_MOBILE, mapOf("cus_id" to cus_id, "mobile" to mobile))
    }

    /**
     * cus_id and a single date, to USER_DAYBOOK, rather than a fromDate and toDate range.
     */
    fun userDayBook(cus_id: String, date: String) {
        sendRequest(AppApiUrl.USER_DAYBOOK, mapOf("cus_id" to cus_id, "date" to date))
    }

    // Requests of the screens written later
}
