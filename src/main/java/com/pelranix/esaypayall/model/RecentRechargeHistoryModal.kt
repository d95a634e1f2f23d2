package com.pelranix.esaypayall.model

/** Type of the receipt screens' rechargeHistoryModal field; they read no member of it. */
class RecentRechargeHistoryModal
