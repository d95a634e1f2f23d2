package com.pelranix.esaypayall.activities_upi

/** The fields of a UPI app's payment response. */
class TransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val approvalRefNo: String?,
    val status: String?,
    val transactionRefId: String?
)
