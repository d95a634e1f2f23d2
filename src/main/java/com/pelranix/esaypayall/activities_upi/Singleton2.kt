package com.pelranix.esaypayall.activities_upi

/**
 * Holds the one listener told how a UPI payment ended. Callers read it both as the field
 * listener and through getListener().
 */
class Singleton2 {
    @JvmField
    var listener: TransactionListener? = null

    fun getListener(): TransactionListener? = listener

    fun isListenerRegistered(): Boolean = listener != null

    interface TransactionListener {
        fun onAppNotFound()
        fun onTransactionSuccess()
        fun onTransactionSubmitted()
        fun onTransactionFailed()
        fun onTransactionCancelled()
    }

    companion object {
        private var instance: Singleton2? = null

        @Synchronized
        fun getInstance(): Singleton2? {
            if (instance == null) {
                instance = Singleton2()
            }
            return instance
        }
    }
}
