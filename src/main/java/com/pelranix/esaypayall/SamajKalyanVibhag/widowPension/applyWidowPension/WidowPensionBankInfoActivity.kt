package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.applyWidowPension

import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension.BankDetailsOldPensionActivity

/**
 * The widow-pension bank step: the old-age pension bank screen, leading to the widow-pension
 * document upload.
 */
class WidowPensionBankInfoActivity : BankDetailsOldPensionActivity() {
    override val nextScreen: Class<*> = UploadDocumentWPActivity::class.java
}
