/*
 * Drives MainActivity under Robolectric the way a user would, with each test getting a freshly
 * set-up activity. The helpers click a preference, idle the main looper and then fetch its dialog
 * by tag. The download tests serve "rules" from a local HTTP server, press the neutral button and
 * poll until the positive button is enabled again. They then check the saved file and the four
 * button states. The file tests press the browse dialog's positive button and feed back a picker
 * result, or leave no activity able to handle the request.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.github.shadowsocks.preference.ActionEditTextPreferenceDialogFragment
import com.github.shadowsocks.preference.BrowsableEditTextPreferenceDialogFragment
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val settings = activity.supportFragmentManager.fragments[0] as SettingsFragment
    /**
     * A successful download is expected to write here, and failedDownload asserts that the file
     * stays absent.
     */
    private val rules = File(activity.noBackupFilesDir, "custom-rules.acl")

    @Test
    fun start() {
        // The list shows exactly the two preferences looked up on the next line.
        assertEquals(2, settings.listView.childCount)
        for (key in listOf("rulesUrl", "file")) settings.findPreference<EditTextPreference>(key)!!
    }

    @Test
    fun download() = assertEquals(listOf("Updated", false, true, true), serve({}))

    // Turning the device recreates the dialog; the old one's download still ends without a crash.
    @Test
    fun rotateWhileDownloading() {
        val rotated = CountDownLatch(1)
        // The handler blocks on the latch until recreate() has run, so the rotation happens while
        // the request is still in flight.
        assertEquals(listOf("Updated", false, true, true), serve({ rotated.await() }) { controller.recreate(); rotated.countDown() })
    }

    private fun serve(wait: () -> Unit, during: () -> Unit = {}): List<Any> {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The declared length 5 matches the five bytes of "rules".
        server.createContext("/") { wait(); it.sendResponseHeaders(200, 5); it.responseBody.use { out -> out.write("rules".toByteArray()) } }
        server.start()
        val dialog = download("http://127.0.0.1:${server.address.port}/acl", during)
        server.stop(0)
        assertEquals("rules", rules.readText())
        return buttons(dialog)
    }

    @Test
    fun failedDownload() {
        // An empty URL fails, so the neutral button keeps its "Download" label and stays enabled.
        assertEquals(listOf("Download", true, true, true), buttons(download("")))
        assertFalse(rules.exists())
    }

    @Test
    fun pickFile() {
        fun pick(result: Int): String? {
            chooseFile()
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // The cancelled pick also carries a URI, which shows that the result code alone keeps
            // the preference null.
            shadowOf(activity).receiveResult(started.intent, result, Intent().setData(Uri.parse("content://files/rules.acl")))
            return settings.findPreference<EditTextPreference>("file")!!.text
        }
        assertEquals(null, pick(Activity.RESULT_CANCELED))
        assertEquals("content://files/rules.acl", pick(Activity.RESULT_OK))
    }

    @Test
    fun noFilePicker() {
        // With activity checking on, an intent that no activity can handle fails, which should
        // lead to the snackbar.
        shadowOf(activity.application).checkActivities(true)
        chooseFile()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text
        assertEquals("No file manager found", text.toString())
    }

    private fun chooseFile() {
        val dialog = open<BrowsableEditTextPreferenceDialogFragment>("file").dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> open(key: String): T {
        settings.findPreference<Preference>(key)!!.performClick()
        idle()
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(key) as T
    }

    private fun download(url: String, during: () -> Unit = {}) = open<ActionEditTextPreferenceDialogFragment>("rulesUrl").apply {
        assertEquals(true, neutralButton.isShown)
        editText.setText(url)
        neutralButton.performClick()
        during()
        // Up to 500 rounds of 30 ms (about 15 s), idling the looper so main-thread callbacks run.
        // Once the button is enabled, the remaining rounds do nothing.
        for (i in 1..500) if (!positiveButton.isEnabled) Thread.sleep(30).also { idle() }
    }

    private fun buttons(dialog: ActionEditTextPreferenceDialogFragment) = with(dialog) {
        // The order here (neutral label, neutral enabled, positive enabled, negative enabled) is
        // the order the tests' expected lists use.
        listOf(neutralButton.text.toString(), neutralButton.isEnabled, positiveButton.isEnabled, negativeButton.isEnabled)
    }
}
