package com.pelranix.esaypayall.activities_aeps.aepshistory

import java.io.Serializable

/** An AEPS transaction, handed to the dispute screen under the extra "aepsHistory". */
class AepsHistoryModel(val aeps_id: String) : Serializable
