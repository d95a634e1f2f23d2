/*
 * Builds the HTTP endpoint addresses the app calls, as one singleton of string properties grouped
 * by feature. A root address comes from a JVM system property, with a built-in fallback. Every
 * endpoint property except IMAGE_URL is that root joined with a controller segment and a route.
 * The segments are applogin, appapi or Appapi, dmt, aeps or Aeps, and Rechargeapiappespy. All
 * joined values are computed once, in declaration order, when the object is first initialised. Any
 * system property must therefore be set before a member is first read. Callers only read these
 * strings, and no request is made here.
 */
package com.pelranix.esaypayall.network_calls

import com.pelranix.esaypayall.utils.AppConstants

/**
 * As a Kotlin object it has a single instance, and all its property initialisers run together the
 * first time any member is accessed.
 */
object AppApiUrl : AppConstants {


    /**
     * Read through System.getProperty, so the value comes from the running JVM; when the property
     * is absent the Elvis fallback is used. The fallback has no trailing slash because every path
     * below starts with one: a root B yields B/appapi/profile, while a property value ending in a
     * slash would yield a doubled slash. Being a var it can be reassigned, but that changes none
     * of the vals below, which already captured the old value during initialisation.
     */
    var BASE_URL = System.getProperty("esaypayall.base_url") ?: "https://paysvc.example/index.php"

    /**
     * Copies the root at initialisation, so it must stay declared after BASE_URL or it would pick
     * up a value that is not yet set. BROWSE_PLANS, BROWSE_PLANS_DTH and GETBILLDETAILS are built
     * from it. Reassigning OFFERS_URL afterwards does not alter those three strings.
     */
    var OFFERS_URL = BASE_URL
    /**
     * Read from its own system property and independent of BASE_URL. Unlike the root, its fallback
     * ends with a slash, so a relative image path joined to it needs no leading slash to form a
     * single separator.
     */
    var IMAGE_URL = System.getProperty("esaypayall.image_url") ?: "https://paysvc.example/"


    /// *********** Login Module **************//
    val LOGIN_BY_PASSWORD = BASE_URL + "/applogin/userLoginWithCaptcha"
    val SIGNUP_STATUS = BASE_URL + "/applogin/signup_status"

    /**
     * Login-stage routes here sit under applogin, while the groups from the dashboard onward
     * mostly sit under appapi. Moving a constant between groups in this file changes nothing, but
     * editing the segment text changes the server route.
     */
    val CREATE_CAPTCHA = BASE_URL + "/applogin/create_captcha"
    val REGISTER_USER = BASE_URL + "/applogin/registerUser"
    val GETFORGOTOTP = BASE_URL + "/applogin/getpassotp"
    val FORGOT_PASS = BASE_URL + "/applogin/forgetPass"
    val VERIFY_MOBILE = BASE_URL + "/applogin/verify_mobile"
    val VERIFY_USER= BASE_URL + "/applogin/verifyUser"
    val GET_B2b_SIGNUP_AMOUNT=BASE_URL+"/applogin/getb2bsignupamount"
    //Check Proxy
    val CHECK_PROXY = BASE_URL + "/applogin/proxyServerAttempt"




    val BIRTH_CERTIFICATE_REG = BASE_URL + "/appapi/birthCertificateApplication"
    val BIRTH_CERT_REPORT = BASE_URL + "/appapi/birthCertificateReport"

    /** Dashboard URL**/
    val AEPS_EARNING_REPORT = BASE_URL + "/Appapi/aeps_earning_report"
    /**
     * AEPS_EARNING_REPORT just above uses Appapi with a capital letter while these use appapi.
     * Each string keeps its case exactly as written, so altering the case alters the requested
     * path.
     */
    val GET_ALL_NOTIFICATIONS = BASE_URL + "/appapi/notificationHistory"
    val DELETE_NOTIFICATION = BASE_URL + "/appapi/deleteNotificationHistory"
    val GET_AEPS_BALANCE = BASE_URL + "/appapi/aepsBalance"
    val GET_DASHBOARD = BASE_URL + "/appapi/dashboard"
    val GET_BALANCE = BASE_URL + "/appapi/walletBalance"
    val UPI_GATEWAY = BASE_URL + "/appapi/upigateway"
    val GET_DYNAMIC_QR_CODE = BASE_URL + "/appapi/getDynamicQrCode"
    val GET_QR_CODE = BASE_URL + "/appapi/getQrCode"
    val GET_ALL_SERVICES_STATUS = BASE_URL + "/appapi/getAllServicesStatus"
    val GET_PROFILE = BASE_URL + "/appapi/profile"
    val GET_OPERATORS = BASE_URL + "/appapi/getOperators"
    val CHECK_IF_SAME_RECHARGE = BASE_URL + "/appapi/checkIfSameRecharge"
    val VERIFY_PIN = BASE_URL + "/appapi/verifyPin"
    val RECHARGE_HISTORY = BASE_URL + "/appapi/rechargeHistoryFromTo"
    val FIREBASE_TOKEN_API = BASE_URL + "/appapi/updatefcmtoken"

    val LEADER_BOARD = BASE_URL + "/appapi/leaderBoard"


    /**
     * Holds only the address of the appapi/secretkey route, not a key value.
     */
    val SECRET_KEY = BASE_URL + "/appapi/secretkey"
    val GOOGLE_AUTHENTICATOR = BASE_URL + "/appapi/googleAuthenticator"


    /// *********** Profile Module ** ************ //
    val CHANGE_PIN = BASE_URL + "/appapi/changepin"


    /// *********** Ledger Module ** ************ //
    val FUND_CREDIT = BASE_URL + "/appapi/viewcreditwallet"
    val FUND_DEBIT = BASE_URL + "/appapi/viewdebitwallet"
    val CHECKSAME_FUNDTRANSFER = BASE_URL + "/appapi/checkifsamefundtransfer"

    val LEDGER_REPORT = BASE_URL + "/appapi/ledgerfromto"
    val COMMISION_REPORT_URL = BASE_URL + "/appapi/getCommissionSlab"


    //*** Packages Browsing *********//
    val BROWSE_PLANS = OFFERS_URL + "/appapi/roffer"
    /**
     * Built from OFFERS_URL like BROWSE_PLANS, whereas DISSPUTE_HISTORY below uses BASE_URL. Both
     * roots hold the same string once initialisation has finished, so the two families share a
     * host and prefix.
     */
    val BROWSE_PLANS_DTH = OFFERS_URL + "/appapi/Dthinfo"
    val GETBILLDETAILS = OFFERS_URL + "/appapi/ElectricityInfo"
    val DISSPUTE_HISTORY = BASE_URL + "/appapi/disputehistory"


    //**** MANAGE USER ****//
    val NEWUSER_URL = BASE_URL + "/appapi/create_retailer_api"
    val NEW_DISTRIBUTOR_URL = BASE_URL + "/appapi/create_distributor_api"
    val USER_LIST = BASE_URL + "/appapi/user_list"
    val GET_USER_ID = BASE_URL + "/appapi/getcusid"
    val FUND_TRANSFER = BASE_URL + "/appapi/direct_credit"


    //**** Support Module ****//
    val RAISE_DISPUTE = BASE_URL + "/appapi/submitdispute"
    val FUND_REQUEST_URL = BASE_URL + "/appapi/fundreq"

    val GET_SUPPORT = BASE_URL + "/appapi/support"


    //**** Daybook Module ****//
    val USER_DAYBOOK = BASE_URL + "/appapi/userdaybook"

    // **** Other Wallet ****//
    val UPDATE_WALLET = BASE_URL + "/appapi/add_wallet_balance"
    val GET_UPIDETAILS = BASE_URL + "/appapi/getupidetailsUpdt"
    val LOGOUT_USER = BASE_URL + "/appapi/userlogout"
    val GETPINOTP = BASE_URL + "/appapi/getpinotp"


    //*** FORGET PIN ****//
    val FORGETPIN = BASE_URL + "/appapi/forgetpin"
    val FUND_MYREQUEST = BASE_URL + "/appapi/viewmyfundreq"


    //*** USER SEARCH ****//
    val USER_SEARCH = BASE_URL + "/appapi/user_list_byname_or_mobile"
    //*** CHANGE PASSWORD ****//
    val CHANGE_PASWORD = BASE_URL + "/appapi/changepassword"

    /**
     * These two routes are separate from RECHARGE_HISTORY above, which points at
     * rechargeHistoryFromTo. Each constant reaches its own path even though all three share the
     * appapi segment.
     */
    val RECHARGE_HISTORY_BY_MOBILE = BASE_URL + "/appapi/rechargehistorybymobile"
    val RECHARGE_HISTORY_BY_DATE = BASE_URL + "/appapi/rechargehistorybydate"

    val CHANGE_MEMBER_TYPE = BASE_URL + "/appapi/changeMemberType"

    val EXTERNAL_LINK = BASE_URL + "/appapi/external_link"

    val CHANGE_GOOGLE_AUTHENTICATION_STATUS = BASE_URL + "/appapi/changeGoogleAuthenticationStatus"
    val GET_GOOGLE_AUTHENTICATION_STATUS = BASE_URL + "/appapi/getGoogleAuthenticationStatus"
    val GET_REFERRAL_MESSAGE = BASE_URL + "/appapi/getReferralMessage"

    /**
     * These Paysprint-named routes share the dmt segment with the unsuffixed DMT routes below. The
     * path text, such as deleteDmtBeneficaryPaysprint, is sent exactly as spelled. Renaming the
     * Kotlin constant leaves the request unchanged, while editing the string changes the route.
     */
    val DELETE_DMT_BENEFICIARY_PAYSPRINT = BASE_URL + "/dmt/deleteDmtBeneficaryPaysprint"
    val GET_DMT_CHARGE_PAYSPRINT = BASE_URL + "/dmt/getDmtChargePaysprint"
    val UPDATE_UPI_DETAILS = BASE_URL + "/dmt/updateUpiDetails"
    val ADD_DMT_SENDER_PAYSPRINT = BASE_URL + "/dmt/addDmtSenderPaysprint"
    val GET_BENEFICIARY_PAYSPRINT = BASE_URL + "/dmt/getBeneficaryPaysprint"
    val CHECK_IF_DMT_USER_EXISTS_PAYSPRINT = BASE_URL + "/dmt/checkIfDmtUserExistsPaysprint"



    ///**** Money Transfer Module ****//
    val DMT_LOGIN = BASE_URL + "/dmt/verifySender"
    val DMT_SENDOTP = BASE_URL + "/dmt/verifySenderOtp"
    val DMT_REGISTER = BASE_URL + "/dmt/registerSender"
    val DMT_ADD_BENFICIARY = BASE_URL + "/dmt/addBeneficiary"
    val DMT_VIEW_BENIFICIARY = BASE_URL + "/dmt/getBeneficiary"
    val DELETE_RECIPIENT = BASE_URL + "/dmt/deleteBeneficiary"

    val GET_CHARGE = BASE_URL + "/dmt/getDmtCharge"

    /**
     * These four charge lookups use the aeps segment although they sit among money transfer
     * entries. The GET_DMT_CHARGE_IMPS to GET_DMT_CHARGE_UPI group below covers the same four
     * modes under dmt, so picking the wrong constant reaches a different controller.
     */
    val GET_CHARGE_IMPS = BASE_URL + "/aeps/getChargeImps"
    val GET_CHARGE_NEFT = BASE_URL + "/aeps/getChargeNeft"
    val GET_CHARGE_RTGS = BASE_URL + "/aeps/getChargeRtgs"
    val GET_CHARGE_UPI = BASE_URL + "/aeps/getChargeUpi"

    val GET_DMT_CHARGE_IMPS = BASE_URL + "/dmt/getDmtChargeImps"
    val GET_DMT_CHARGE_NEFT = BASE_URL + "/dmt/getDmtChargeNeft"
    val GET_DMT_CHARGE_RTGS = BASE_URL + "/dmt/getDmtChargeRtgs"
    val GET_DMT_CHARGE_UPI = BASE_URL + "/dmt/getDmtChargeUpi"


    /**
     * DMT_TRANSACTION and MONEY_TRANSFER resolve to the identical string, so either constant
     * reaches the same route.
     */
    val DMT_TRANSACTION = BASE_URL + "/dmt/moneyTransfer"
    val MONEY_TRANSFER = BASE_URL + "/dmt/moneyTransfer"
    val DMT_HISTORY = BASE_URL + "/dmt/getDmtHistory"
    val CHECK_STATUS = BASE_URL + "/dmt/checkStatus"
    val DMT_BANK_LIST = BASE_URL + "/dmt/getBankNames"
    val VERIFY_BANK = BASE_URL + "/dmt/accountValidation"
    val DMT_COMMISIONSLAB_URL = BASE_URL + "/dmt/dmt_commission_slab"
    /**
     * Built under aeps even though it is grouped with the dmt entries around it.
     */
    val GET_BANK_VERIFICATION_CHARGE = BASE_URL + "/aeps/getBankVerificationCharge"
    val GET_DMT_MODE = BASE_URL + "/dmt/getDmtMode"

    val ADD_DMT_BENEFICIARY_PAYSPRINT = BASE_URL + "/dmt/addDmtBeneficaryPaysprint"
    val DMT_BANK_LIST_PAYSPRINT = BASE_URL + "/dmt/dmtBankListPaysprint"
    val DMT_TRANSACTION_PAYSPRINT = BASE_URL + "/dmt/dmtTransactionPaysprint"














    ///**** AEPS MODULE ****///
    val GET_AEPS_CHARGE = BASE_URL + "/aeps/getCharge"
    /**
     * AEPS_HISTORY and AEPSCOMMISSION_HISTORY below both end in aeps/aeps_history and so produce
     * the same URL.
     */
    val AEPS_HISTORY = BASE_URL + "/aeps/aeps_history"
    val AEPS_COMMISIONSLAB_URL = BASE_URL + "/aeps/aeps_commission_slab"
    val AEPS_BANK_LIST = BASE_URL + "/aeps/getbank"
    val DUMMY_PID = BASE_URL+"/aeps/getPidData"
    val AEPS_TRANSACTION = BASE_URL + "/aeps/aepsapi_with_bank"
    val AEPS_PAYOUT = BASE_URL + "/aeps/submitPayout"
    val GET_PAYOUT_DETAILS = BASE_URL + "/aeps/getPayoutDetails"
    val AEPSPAYOUT_HISTORY = BASE_URL + "/aeps/payoutHistory"
    val AEPSCOMMISSION_HISTORY = BASE_URL + "/aeps/aeps_history"
    val AEPS_LEDGER_HISTORY = BASE_URL + "/aeps/aeps_ledger"
    val STATE_LIST = BASE_URL + "/aeps/getstate"


    /**
     * The e-KYC routes here share the aeps segment. EKYC_SEND_OTP_API, declared further down, also
     * points into aeps alongside VALIDATE_EKYC_OTP and RESEND_EKYC_OTP.
     */
    val VERIFY_KYC = BASE_URL + "/aeps/onboarding"
    val EKYC = BASE_URL + "/aeps/ekycsubmit"
    val VALIDATE_EKYC_OTP = BASE_URL + "/aeps/validateekycotp"
    val RESEND_EKYC_OTP = BASE_URL + "/aeps/resendekycotp"
    val UPDATE_AEPS_BANK = BASE_URL + "/aeps/updateAepsBank"
    val GET_PAYOUT_ACCOUNT_LIST = BASE_URL + "/aeps/getPayoutAccountList"
    val ADD_PAYOUT_ACCOUNT = BASE_URL + "/aeps/addPayoutAccount"
    val GET_PAYOUT_BANK_LIST = BASE_URL + "/aeps/getPayoutBankList"
    val UPLOAD_PAYOUT_BANK_DOCS = BASE_URL + "/aeps/uploadPayoutBankDocs"
    val SUBMIT_PAYOUT = BASE_URL + "/aeps/submitPayoutPaysprint"

    /**
     * Fastag bill fetch and recharge go through the Rechargeapiappespy segment, as do RECHARGE and
     * BILLPAY further down. FASTAG_INFO_API and GAS_INFO_API use appapi instead.
     */
    val FASTAG_BILL_FETCH = BASE_URL + "/Rechargeapiappespy/fastagbillfetch"
    val FASTAG_RECHARGE = BASE_URL + "/Rechargeapiappespy/fastag_rechargeFromApp"

    val MICRO_ATM_TRANSACTION = BASE_URL + "/aeps/submitMicroAtmResponse"
    val MICRO_ATM_LOGIN = BASE_URL + "/aeps/microAtmDetails"

    val GET_TOKEN = BASE_URL + "/appapi/getToken"
    /**
     * Same getToken route name as GET_TOKEN above, but under applogin instead of appapi. The two
     * constants therefore point at different controllers despite the matching final segment.
     */
    val GET_CF_TOKEN = BASE_URL + "/applogin/getToken"
    val GET_TXN_TOKEN = BASE_URL + "/appapi/getTxnToken"

    val EKYC_SEND_OTP_API = BASE_URL + "/aeps/ekycsendotp"

    val CIRCLE_API_CALL = BASE_URL + "/appapi/getCircle"

    val BROWSE_PLANS_API = BASE_URL + "/appapi/rofferStateWise"
    val GET_SINGLE_OPERATOR = BASE_URL + "/Appapi/getoperator"
    val  GET_REGISTRATION_AMOUNT=BASE_URL+"/applogin/getRegistrationAmt"

    /**
     * Uses Aeps with a capital letter, unlike the lower-case aeps routes elsewhere. The case is
     * kept verbatim in the URL.
     */
    val  WHATSAPPBOT_API=BASE_URL+"/Aeps/whatsappno"
    /**
     * The same three verification routes appear under applogin here and under appapi in the _APP
     * variants below. The suffix on the constant name selects the segment, not a different route
     * name.
     */
    val GENERATE_AADHAR_OTP = BASE_URL + "/applogin/generate_aadhar_otp"
    val AADHAAR_OTP_VERIFICATION = BASE_URL + "/applogin/aadhar_otp_verification"
    val PANCARD_VERIFICATION = BASE_URL + "/applogin/pancard_verification"

    val GENERATE_AADHAR_OTP_APP = BASE_URL + "/appapi/generate_aadhar_otp"
    val AADHAAR_OTP_VERIFICATION_APP = BASE_URL + "/appapi/aadhar_otp_verification"
    val PANCARD_VERIFICATION_APP = BASE_URL + "/appapi/pancard_verification"


    val NEW_PAN_APPLICATION = BASE_URL+"/appapi/newPanApplication"

    val CREATE_GENERATE_URL = BASE_URL+"/appapi/CreateGenerateUrl"

    val PAY_BILL = BASE_URL+"/appapi/PayBill"
    val CREDIT_CARD_REPORT = BASE_URL+"/appapi/showCreditCardPayments"


    val SHOW_WEEKLY_TRANSACTION_REPORT = BASE_URL+"/appapi/showWeeklyTransactionReport"

    val SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT = BASE_URL+"/appapi/showWeekwiseDailyTransactionReport"

    val GET_REWARD_PROGRAM = BASE_URL+"/appapi/getRewardProgram"
    val REGISTER_VLEID = BASE_URL+"/appapi/registerVLEID"
    val VLE_STATUS = BASE_URL+"/appapi/vlestatus"

    val GET_COUPONS_PRICE = BASE_URL+"/appapi/getCouponsPrice"
    val BUY_COUPONS = BASE_URL+"/appapi/buyCoupons"
    val PAN_COUPONS_PURCHASE_HISTORY = BASE_URL+"/appapi/panCouponsPurchaseHistory"

    val GET_SPONSORED_CATEGORIES = BASE_URL+"/appapi/getSponsoredCategories"
    val GET_SPONSOR_CATEGORY_LINK = BASE_URL+"/appapi/getSponsorCategoryLinks"

    val CLAIM_COMMISSION =BASE_URL+"/appapi/claimCommission"
    val CLAIM_COMMISSION_REPORT =BASE_URL+"/appapi/claimCommissionReport"

    val SUBMIT_AEPS_DISPUTE =BASE_URL+"/appapi/submitAepsDispute"
    val SUBMIT_DMT_DISPUTE =BASE_URL+"/appapi/submitDmtDispute"
    val DMT_DISPUTE_REPORT =BASE_URL+"/appapi/dmtDisputeReport"
    val AEPS_DISPUTE_REPORT =BASE_URL+"/appapi/aepsDisputeReport"


    /**
     * RECHARGE and BILLPAY share the Rechargeapiappespy segment with the fastag entries above
     * rather than using appapi.
     */
    val RECHARGE=BASE_URL+"/Rechargeapiappespy/rechargeFromApp"
    val BILLPAY=BASE_URL+"/Rechargeapiappespy/billpayFromApp"
    val FASTAG_INFO_API = BASE_URL+"/appapi/FastagInfo"
    val GAS_INFO_API = BASE_URL + "/appapi/GasInfo"





    val AEPS_KYC_REGISTRATION = BASE_URL + "/aeps/aeps_kyc_registration_with_bank"
    val AEPS_KYC_AUTHENTICATION = BASE_URL + "/aeps/aeps_kyc_authentication_with_bank"
    val AEPS_MERCHANT_AUTH = BASE_URL + "/aeps/aeps_authenticate_merchant"


    /**
     * Earning report searches come in daily, weekly and monthly forms for AEPS, DMT and recharge,
     * all under Appapi with a capital A. The base reports AEPS_EARNING_REPORT, DMT_EARNING_REPORTS
     * and RECHARGE_EARNING_REPORTS use paths without a period word.
     */
    val AEPS_DAILY_EARNING_LIST = BASE_URL + "/Appapi/search_daily_aeps_earning_report"
    val AEPS_WEEKLY_EARNING_LIST = BASE_URL + "/Appapi/search_aeps_weekly_earning_report"
    val AEPS_MONTHLY_EARNING_LIST = BASE_URL + "/Appapi/search_aeps_monthly_earning_report"
    val DMT_EARNING_REPORTS_DAILY = BASE_URL + "/Appapi/search_daily_dmt_earning_report"
    val DMT_EARNING_REPORTS = BASE_URL + "/Appapi/dmt_earning_report"
    val DMT_EARNING_REPORTS_WEEKLY = BASE_URL + "/Appapi/search_dmt_weekly_earning_report"
    val DMT_EARNING_REPORTS_MONTHLY = BASE_URL + "/Appapi/search_dmt_monthly_earning_report"
    val RECHARGE_EARNING_REPORTS = BASE_URL + "/Appapi/recharge_earning_report"
    val RECHARGE_EARNING_REPORTS_DAILY = BASE_URL + "/Appapi/search_daily_rec_earning_report"
    val RECHARGE_EARNING_REPORTS_WEEKLY = BASE_URL + "/Appapi/search_rec_weekly_earning_report"
    val RECHARGE_EARNING_REPORTS_MONTHLY = BASE_URL + "/Appapi/search_rec_monthly_earning_report"


    val GET_IDPROOF = BASE_URL + "/Appapi/getDrivingLicenseIdProof"
    val GET_ADDRESSPROOF = BASE_URL + "/Appapi/getDrivingLicenseAddressProof"
    val SUBMIT_DRIVING_LICENSE = BASE_URL + "/Appapi/applyDrivingLicense"
    val GET_LICENSE_HISTORY = BASE_URL + "/Appapi/getDrivingLicenseHistory"
    /**
     * Uses lower-case appapi while the neighbouring driving licence routes use Appapi.
     */
    val GET_DOWNLOAD_LICENSE_STEPS = BASE_URL+"/appapi/getDownloadDrivingLicense"
    val GET_DRIVING_LINCESE_LL_CHARGES = BASE_URL + "/Appapi/getPermanentDLTotalFees"
    val SUBMIT_DL_PERMANENT_LICENSE = BASE_URL + "/Appapi/applyPermanentDrivingLicense"

    val GET_PASSPORT = BASE_URL+"/Appapi/applyPassport"
    val GET_PASSPORT_CHARGES = BASE_URL + "/Appapi/getPassportTotalFees"
    val GET_PASSPORT_HISTORY= BASE_URL + "/Appapi/getPassportHistory"
    val GET_FSSAI_HISTORY= BASE_URL + "/Appapi/getFssaiRegistrationHistory"
    val GET_UAR_HISTORY= BASE_URL + "/Appapi/getUdyogRegistrationHistory"
    val GET_PROCESS_FLOW= BASE_URL+"/Appapi/getProcessFlow"
    val GET_FSSAI_CHARGES= BASE_URL + "/Appapi/getFssaiFees"
    val GET_UDYOG_REG_CHARGES= BASE_URL + "/Appapi/getUdyogRegFees"
    val GET_UAR_DETAILS= BASE_URL + "/Appapi/getUdyogRegistrationDetails"
    val APPLY_FSSAIL_CHARGES=BASE_URL + "/Appapi/applyFssaiRegistration"
    val GET_PROCESS_FLOW_FSSAI= BASE_URL + "/Appapi/getFssaiProcess"
    val GET_SOCIAL_CATEGORY_UAR= BASE_URL + "/Appapi/getSocialCategory"
    val GET_ENTITY_UAR= BASE_URL + "/Appapi/getEntityType"
    val APPLY_UDYOG_AADHAR_REG= BASE_URL + "/Appapi/applyUdyogRegistration"

    val GET_GST_SUPPORT = BASE_URL+"/Appapi/getGstSupportDetails"
    val GET_GST_ORAGANIZATION_TYPE = BASE_URL + "/Appapi/getGSTOrganisationtype"
    val GET_GST_BUSINESS_CATEGORY= BASE_URL + "/Appapi/getGSTBusinessCategory"

    val GET_GST_REGISTRATION_CHARGES= BASE_URL + "/Appapi/getGSTRegistrationFees"
    val GET_GST_RETURN_CHARGES= BASE_URL + "/Appapi/getGSTReturnFilingfees"
    val APPLY_GST_REGISTRATION = BASE_URL + "/Appapi/applyGSTRegistration"
    val APPLY_GST_RETURN= BASE_URL + "/Appapi/applyGSTReturnFiling"

    val GET_GST_REGISTRATION_CHANGES_CHARGE = BASE_URL+"/Appapi/getGSTRegistrationChanges"
    val APPLY_REG_CHANGES = BASE_URL + "/Appapi/applyGSTRegistrationChanges"

    val GET_ITR_CATEGORIES = BASE_URL + "/Appapi/getGSTItrCategory"
    val GET_ITR_CHARGES = BASE_URL + "/Appapi/getGSTItrFees"
    val APPLY_ITR_GST= BASE_URL+"/Appapi/applyGSTItr"


    val GET_GST_REG_HISTORY= BASE_URL+"/Appapi/getGSTRegistrationHistory"
    val GET_GST_RETURN_HISTORY= BASE_URL+"/Appapi/getGSTReturnFilingHistory"
    val GET_GST_REGCHANGES_HISTORY= BASE_URL+"/Appapi/getGSTRegistrationChangesHistory"
    val GET_ITR_HISTORY= BASE_URL+"/Appapi/getGSTItrHistory"
    val GET_RTO_NAME = BASE_URL+"/Appapi/getDrivingLicenseRtoName"
    val GET_TAHSIL_NAME = BASE_URL+"/Appapi/getDrivingLicenseTehsilName"
    val GET_DISTRICT = BASE_URL+"/Appapi/getDrivingLicenseDistrict"

    /**
     * These _DP lookups use lower-case appapi and are separate routes from GET_DISTRICT above,
     * which points at getDrivingLicenseDistrict.
     */
    val GET_DISTRICT_DP = BASE_URL + "/appapi/getDistrict"
    val GET_VILLAGE_DP = BASE_URL + "/appapi/getVillage"
    val GET_GRAMPANCHAYAT_DP = BASE_URL + "/appapi/getGrampanchayat"
    val GET_BLOCK_DP = BASE_URL + "/appapi/getBlock"
    val GET_TOWN_DP = BASE_URL + "/appapi/getTown"
    val GET_WARD_ID = BASE_URL + "/appapi/getWard"
    val GET_CATEGORY_DP = BASE_URL + "/appapi/getCategory"
    val GET_BANK_LIST_DP = BASE_URL + "/appapi/getBank"
    val GET_BANK_BRANCH_DP = BASE_URL + "/appapi/getBranch"
    val GET_DIVYANT_PENSION_CHARGES_DP=BASE_URL+"/appapi/divyang_pension_fee"
    val GET_OLD_PENSION_CHARGES_DP=BASE_URL+"/appapi/oldage_pension_fee"
    val APPLY_DIVYANG_PENSION=BASE_URL+"/appapi/divyang_pension_application"
    val APPLY_OLD_PENSION=BASE_URL+"/appapi/old_age_pension_application"
    val APPLY_WIDOW_PENSION=BASE_URL+"/appapi/widow_pension_application"
    val GET_DIABILITIES=BASE_URL+"/appapi/getDisability_type"
    val DIVYANG_PENSION_HISTORY=BASE_URL+"/appapi/divyang_pension_application_history"
    val OLD_PENSION_HISTORY=BASE_URL+"/appapi/old_age_pension_application_history"
    /**
     * Widow pension history uses Appapi, while the divyang and old-age history routes above use
     * appapi.
     */
    val WIDOW_PENSION_HISTORY=BASE_URL+"/Appapi/widow_pension_application_history"

    val GET_SMAJKLYAN_STATUS=BASE_URL + "/Appapi/getService"
    val GET_WIDOW_PENSION= BASE_URL + "/Appapi/widow_pension_fee"
    val GET_YOUTUBE_LINK = BASE_URL + "/Appapi/getSocialWelfareDetails"






    /// *****    OLD RTO CODE  ********//
    val RENEW_DRIVING_LICENCE = BASE_URL+"/appapi/RenewDrivingLicense"
    /**
     * These licence fee routes, getDLTotalFees and getDLfees, differ from
     * GET_DRIVING_LINCESE_LL_CHARGES above, which points at getPermanentDLTotalFees.
     */
    val GET_DRIVING_LINCESE_CHARGES = BASE_URL + "/Appapi/getDLTotalFees"
    val GET_DRIVING_LINCESE_FEES = BASE_URL + "/appapi/getDLfees"
    val DUPLICATE_DRIVING_LICENCE = BASE_URL+"/appapi/DuplicateDrivingLicense"



    /// *****    Visit MODULe
    val ADD_VISIT=BASE_URL+"/appapi/add_visit"
    /**
     * Like every val in this object, the string is fixed once initialisation completes, so later
     * changes to BASE_URL never reach it.
     */
    val VISIT_HISTORY=BASE_URL+"/appapi/visit_history"
}
