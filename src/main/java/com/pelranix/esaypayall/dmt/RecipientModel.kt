package com.pelranix.esaypayall.dmt

/** Type of DmtTransferFundsActivity's recipientPaytmModel field; it reads no member of it. */
class RecipientModel
