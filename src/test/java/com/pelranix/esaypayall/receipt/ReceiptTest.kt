/*
 * Checks the receipt screens' outcome cards and their share and print actions. The pending test
 * runs a DTH recharge through to its receipt with the TTP operator set to pending. The other two
 * launch receipt activities directly with the extras a recharge screen sends. saved() counts the
 * files in the SmallAds folder of external storage, which the print test uses to see each save.
 */
package com.pelranix.esaypayall.receipt

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.recharge_services.DthRechargeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReceiptTest {
    private val ui = Ui()

    /**
     * Returns 0 when the folder does not exist yet, since listFiles() then gives null.
     */
    private fun saved() = File(Environment.getExternalStorageDirectory(), "SmallAds").listFiles()?.size ?: 0

    @Test fun pendingReplyShowsThePendingCardKeepsTheMoneyAndSharesIt() {
        // Marking the operator pending makes the recharge end in the pending state.
        Backend.state.operators.first { it["opcodenew"] == "TTP" }["op_status"] = "pending"
        ui.login().launch<DthRechargeActivity>()
        assertTrue(ui.waitFor { top.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE })
        ui.click("tvOperatorNameRec").pick("rvspinner", 0)
        ui.type("etNumber", "1122334455").type("etAmount", "350").click("btnRecharge")
        // Presses the confirm dialog's positive button, then settles so the PIN dialog is up
        // before typing.
        ui.dialog!!.findViewById<View>(android.R.id.button1).performClick()
        ui.settle()
        ui.type("etPin", "1234").click("tvConfirmPin")
        assertTrue(ui.waitFor { top is CableTvReceiptActivity })
        assertEquals(View.VISIBLE, ui.view("cvPending").visibility)
        assertEquals(listOf("1122334455", "Name: Asha Patil"), listOf(ui.text("tvPendingNumber"), ui.text("tvPendingRetailerName")))
        assertEquals("PENDING", Backend.state.transactions.last().status)
        // A pending recharge still takes the money: 5000 less 350 leaves 4650.
        assertEquals(4650.0, Backend.state.account("1001")!!.wallet, 0.001)
        // The gallery keeps the picture: the first image inserted into the media store gets id 1.
        val stored = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        ui.click("ivShare")
        val chooser = ui.outside!!.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share goes out as a chooser wrapping an ACTION_SEND of image/jpeg that points at the
        // stored media-store image.
        assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", stored), listOf(share.action, share.type, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
        assertTrue(Ui.Gallery.pictures.single().length() > 0)
    }

    @Test fun shareSaysSoWhenTheGalleryRefusesThePicture() {
        // Registering Ui.Picked under the MediaStore authority makes it the provider the share
        // path reaches, and the test expects the save to fail with it.
        Robolectric.setupContentProvider(Ui.Picked::class.java, MediaStore.AUTHORITY)
        ui.login().launch<CableTvReceiptActivity> {
            putExtra("status", "SUCCESS"); putExtra("service", "DTH"); putExtra("number", "1122334455")
            putExtra("operator", "Tata Play"); putExtra("datetime", "2026-12-17 10:00:00")
            putExtra("transactionId", "TXN1001"); putExtra("amount", "350")
        }
        // Cleared first, so the null check below shows this click started no chooser.
        ui.outside = null
        ui.click("ivShare")
        assertEquals("Oops! Image could not be saved.", ui.toast())
        assertNull(ui.outside)
    }

    @Test fun printSavesTheCardThatShowsOnSuccessAndOnFailure() {
        ui.login()
        // The same activity is launched once with a success status and once with a failed status,
        // and each print must add exactly one saved file.
        for (status in listOf("SUCCESS", "FAILED")) {
            ui.launch<WaterReceiptActivity> {
                putExtra("status", status); putExtra("service", "Water"); putExtra("number", "WTR100200")
                putExtra("operator", "Pune Municipal Corporation Water"); putExtra("datetime", "2026-12-17 10:00:00")
                putExtra("transactionId", "TXN1005"); putExtra("amount", "420")
            }
            val before = saved()
            ui.click("tvPrintReceipt")
            assertEquals("Drawing saved to the gallery!", ui.toast())
            assertEquals(before + 1, saved())
        }
        // Checked after the loop, so this is the FAILED screen.
        assertEquals(View.VISIBLE, ui.view("cvFail").visibility)
        assertEquals("WTR100200", ui.text("tvFailedNumber"))
    }
}
