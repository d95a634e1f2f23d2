/*
 * Holds one PAN purchase as display-ready strings for amount, quantity and date.
 */
package com.pelranix.esaypayall.pan_card

class PanPurchaseModel(val amount: String, val qty: String, val date: String)
