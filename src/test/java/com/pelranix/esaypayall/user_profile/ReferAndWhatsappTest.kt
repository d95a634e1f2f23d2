/*
 * Robolectric tests for the refer-and-earn screen and the WhatsApp bot screen, each opened by
 * clicking an item after login and closePopup. The referral test puts account 1000 under account
 * 1001 before logging in, so the referred count should read 1. It then checks the clipboard copy
 * and the chooser intents for WhatsApp and Telegram sharing. The bot tests check that the chat
 * link opens only after a package named com.whatsapp is installed through Robolectric's package
 * manager shadow, and they check the messages shown when the bot number setting is empty.
 */
package com.pelranix.esaypayall.user_profile

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferAndWhatsappTest {
    private val ui = Ui()

    @Test fun referScreenShowsCodeAndCountAndSharesToWhatsapp() {
        // This must run before login, because linking account 1000 to parent 1001 is what the
        // later count of 1 is checked against.
        Backend.state.account("1000")!!.parent_id = "1001"
        ui.login().closePopup().click("rl_inviteFriend")
        assertTrue(ui.top is ReferAndEarnActivity)
        assertEquals("(Your Code: 9876543210)", ui.text("tvReferralCode"))
        assertTrue(ui.waitFor { text("tvTotalReferredFriends") == "1" })
        ui.click("btnCopy")
        val clip = ui.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("9876543210", clip.primaryClip!!.getItemAt(0).text)

        ui.click("ivWhatsapp")
        val chooser = ui.outside!!.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The actual share intent is carried inside the chooser as EXTRA_INTENT, so it is
        // unwrapped before its action and text are checked.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Hey, Asha Patil has invited you"))
        assertTrue(text.endsWith("Referral Code : - 9876543210"))
        assertTrue(Ui.Gallery.pictures.first().length() > 0)
        ui.click("ivTelegram")
        // The Telegram share is told apart only by the package set on the inner intent.
        assertEquals("org.telegram.messenger", ui.outside!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
    }

    @Test fun whatsappBotOpensTheChatOnlyWhenWhatsappIsInstalled() {
        ui.login().closePopup().click("rl_whatsappboat")
        assertTrue(ui.top is WhatsappActivity)
        assertTrue(ui.waitFor { view("progress_bar").visibility == android.view.View.GONE })
        ui.click("tvContinue")
        // The toast is read without waitFor because no WhatsApp package is installed yet. After
        // installPackage, the same click must produce an ACTION_VIEW intent carrying the bot link.
        assertEquals("Whatsapp app not installed in your phone", ui.toast())
        shadowOf(ui.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        ui.click("tvContinue")
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        assertEquals("https://api.whatsapp.com/send?phone=+91 9822012345", ui.outside!!.intent.dataString)
    }

    @Test fun whatsappBotWithoutANumberSaysSo() {
        // whatsapp_bot_no is blanked before login, so both loading the screen and pressing
        // tvContinue report that no bot number is available.
        Backend.state.settings["whatsapp_bot_no"] = ""
        ui.login().closePopup().click("rl_whatsappboat")
        assertTrue(ui.waitFor { toast() == "WhatsApp bot is not available at the moment" })
        ui.click("tvContinue")
        assertEquals("Whatsapp app bot not be Activity in your phone", ui.toast())
    }
}
