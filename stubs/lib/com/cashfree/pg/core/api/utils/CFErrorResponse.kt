// Stand-in for Cashfree PG's CFErrorResponse (why a payment failed).
package com.cashfree.pg.core.api.utils

class CFErrorResponse(val status: String, val message: String)
