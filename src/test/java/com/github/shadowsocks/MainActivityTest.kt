package com.github.shadowsocks

import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.github.shadowsocks.preference.ActionEditTextPreferenceDialogFragment
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val settings = activity.supportFragmentManager.fragments[0] as SettingsFragment
    private val rules = File(activity.noBackupFilesDir, "custom-rules.acl")

    @Test
    fun start() {
        assertEquals(2, settings.listView.childCount)
        for (key in listOf("rulesUrl", "file")) settings.findPreference<EditTextPreference>(key)!!
    }

    @Test
    fun download() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, 5); it.responseBody.use { out -> out.write("rules".toByteArray()) } }
        server.start()
        val dialog = download("http://127.0.0.1:${server.address.port}/acl")
        server.stop(0)
        assertEquals("rules", rules.readText())
        assertEquals(listOf("Updated", false, true, true), buttons(dialog))
    }

    @Test
    fun failedDownload() {
        assertEquals(listOf("Download", true, true, true), buttons(download("")))
        assertFalse(rules.exists())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> open(key: String): T {
        settings.findPreference<Preference>(key)!!.performClick()
        idle()
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(key) as T
    }

    private fun download(url: String) = open<ActionEditTextPreferenceDialogFragment>("rulesUrl").apply {
        assertEquals(true, neutralButton.isShown)
        editText.setText(url)
        neutralButton.performClick()
        for (i in 1..500) if (!positiveButton.isEnabled) Thread.sleep(30).also { idle() }
    }

    private fun buttons(dialog: ActionEditTextPreferenceDialogFragment) = with(dialog) {
        listOf(neutralButton.text.toString(), neutralButton.isEnabled, positiveButton.isEnabled, negativeButton.isEnabled)
    }
}
