package com.pelranix.esaypayall.birth_certificate

/**
 * Shows the birth certificate whose address BirthCertAllDetails passes under "url": the
 * BirtCertWebview screen, which loads that extra in a WebView.
 */
class InvoiceActivityTwo : BirtCertWebview()
