package com.pelranix.esaypayall.dmt.dmt_paysprint

import com.pelranix.esaypayall.model.BankDPModel

/** A bank of the DMT bank list: the same (bank_id, bank_name) pair as BankDPModel. */
typealias DmtBankListPaysprintModel = BankDPModel
