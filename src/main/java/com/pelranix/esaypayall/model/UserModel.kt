package com.pelranix.esaypayall.model

/**
 * The logged-in user, filled by Gson from an element of the login reply's result array, so the
 * field names are the reply's keys. The getCus_...() functions serve callers written in getter
 * style and return the same fields.
 */
class UserModel {
    var cus_id: String = ""
    var cus_name: String = ""
    var cus_mobile: String = ""
    var cus_email: String = ""
    var cus_type: String = ""
    var cus_pin: String = ""
    var cus_pass: String = ""
    var customer_signup_as: String? = null

    @JvmName("cusId") fun getCus_id(): String = cus_id
    @JvmName("cusMobile") fun getCus_mobile(): String = cus_mobile
    @JvmName("cusType") fun getCus_type(): String = cus_type
    @JvmName("cusPin") fun getCus_pin(): String = cus_pin
    @JvmName("cusPass") fun getCus_pass(): String = cus_pass
}
