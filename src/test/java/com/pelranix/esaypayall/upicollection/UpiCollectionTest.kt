/*
 * Checks the UPI collection screen reached from the dashboard's wallet card: its QR picture,
 * saving and sharing that picture, and the refusal when collection is off. open() waits for the
 * dashboard's qrcode_status before clicking, then waits for a bitmap on ivQRCode. The picture is
 * decoded with ZXing and compared with the account's UPI string.
 */
package com.pelranix.esaypayall.upicollection

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.backend.Wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpiCollectionTest {
    private val ui = Ui()

    /**
     * Stays null until the screen sets a bitmap drawable.
     */
    private fun qrBitmap(): Bitmap? = ((ui.view("ivQRCode") as ImageView).drawable as? BitmapDrawable)?.bitmap

    /** Opens the collection screen from the dashboard's wallet card and waits for the QR picture. */
    private fun open() {
        ui.login()
        assertTrue(ui.waitFor { (top as DashboardActivity).qrcode_status == "1" })
        ui.click("ll_PPBalanceNewDash")
        // Allows 10000, longer than the default wait, because the QR picture must be built first.
        assertTrue(ui.waitFor(10000) { top is UpiCollectionActivity && qrBitmap() != null })
    }

    @Test fun walletCardShowsTheUpiQrOfTheShop() {
        open()
        assertEquals("Asha Patil", ui.text("tvName"))
        val bmp = qrBitmap()!!
        // getPixels fills one ARGB int per pixel, row by row, the layout RGBLuminanceSource reads.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        assertEquals(Wallet.upiString(Backend.state.account("1001")!!), decoded)
        assertTrue(decoded.startsWith("upi://pay?pa=EPA9876543210@yesbank&pn=Asha%20Mobile%20Point"))
    }

    @Test fun qrIsSavedToTheGalleryAndShared() {
        open()
        ui.click("ll_downloadQr")
        assertEquals("Drawing saved to the gallery!", ui.toast())
        // Exactly one file is saved under SmallAds on external storage.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "SmallAds").listFiles()!!.size)
        // The media store numbers the first stored picture 1
        val picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        ui.click("ll_shareQr")
        // Sharing opens a chooser that wraps the actual ACTION_SEND intent.
        val chooser = ui.outside!!.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/jpeg", share.type)
        assertEquals(picture, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Ui.Gallery holds a single picture, and it is not empty.
        assertTrue(Ui.Gallery.pictures.single().length() > 0)
    }

    @Test fun walletCardWaitsWhenCollectionIsOff() {
        // Set before sign-in so the dashboard loads status "0".
        Backend.state.account("1001")!!.upi_collection = "0"
        ui.login()
        assertTrue(ui.waitFor { (top as DashboardActivity).qrcode_status == "0" })
        ui.click("ll_PPBalanceNewDash")
        // The card only shows a toast, and the dashboard stays on top.
        assertEquals("Please try after some time...", ui.toast())
        assertTrue(ui.top is DashboardActivity)
    }
}
