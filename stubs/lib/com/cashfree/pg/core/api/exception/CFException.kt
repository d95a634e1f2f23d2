// Stand-in for Cashfree PG's CFException (thrown for an unusable session or payment).
package com.cashfree.pg.core.api.exception

class CFException(message: String) : Exception(message)
