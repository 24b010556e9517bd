/*
 * Runs the download under a ten-second limit and turns any failure into ok = false. It then
 * switches to the main thread, where the button views are updated.
 */
package com.github.shadowsocks.preference

import android.widget.Button
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import unnamed.printLog

class ResetButtonsCoroutine internal constructor(private val button: Button,
                                                 private val fragment: ActionEditTextPreferenceDialogFragment,
                                                 private val ok: Ref.BooleanRef) {
    suspend fun run() {
        try {
            // When the 10000 ms limit is reached, TimeoutCancellationException is thrown; it is an
            // Exception, so the catch below handles it too.
            withTimeout(10000) {
                DownloadRulesCoroutine(fragment).run()
            }
        } catch (e: Exception) {
            printLog(e)
            ok.element = false
        }
        withContext(Dispatchers.Main) {
            EnableButtonsCoroutine(button, fragment, ok).run()
        }
    }
}
