/*
 * Handles clicks on the neutral download button. It disables all three dialog buttons, then starts
 * the download on the IO dispatcher in GlobalScope. One ok flag is shared along the chain.
 */
package com.github.shadowsocks.preference

import android.view.View
import android.widget.Button
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RuleUrlClickListener internal constructor(
        private val button: Button, private val fragment: ActionEditTextPreferenceDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val ok = Ref.BooleanRef()
        // The flag starts true, and only a caught failure clears it.
        ok.element = true
        // keep the dialog buttons disabled while the rules are being fetched
        with(fragment) {
            positiveButton.isEnabled = false
            negativeButton.isEnabled = false
            neutralButton.isEnabled = false
        }
        GlobalScope.launch(Dispatchers.IO) {
            ResetButtonsCoroutine(button, fragment, ok).run()
        }
    }
}
