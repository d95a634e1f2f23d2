package com.pelranix.esaypayall.payout

import com.pelranix.esaypayall.model.BankDPModel

/** A bank of the payout bank list: the same (bank_id, bank_name) pair as BankDPModel. */
typealias PayoutBankModel = BankDPModel
