/*
 * Opens a connection to the URL typed in the dialog's field and hands it to WriteRulesCoroutine to
 * save the rules.
 */
package com.github.shadowsocks.preference

import java.net.HttpURLConnection
import java.net.URL
import unnamed.useConnection

class DownloadRulesCoroutine internal constructor(
        private val fragment: ActionEditTextPreferenceDialogFragment) {
    suspend fun run() {
        with(URL(fragment.editText.text.toString()).openConnection() as HttpURLConnection) {
            useConnection {
                WriteRulesCoroutine(it).run()
            }
        }
    }
}
