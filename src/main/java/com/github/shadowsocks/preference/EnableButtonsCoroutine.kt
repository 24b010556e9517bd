package com.github.shadowsocks.preference

import android.widget.Button
import com.github.shadowsocks.R
import kotlin.jvm.internal.Ref

class EnableButtonsCoroutine internal constructor(
        private val button: Button,
        private val fragment: ActionEditTextPreferenceDialogFragment,
        private val ok: Ref.BooleanRef) {
    fun run() {
        // Close and cancel come back in both outcomes.
        fragment.positiveButton.isEnabled = true
        fragment.negativeButton.isEnabled = true
        // On success the neutral button stays disabled and shows the updated label. Otherwise it is
        // enabled again and its label goes back to the download text. The button's own context still
        // holds the strings when a rotation has detached the fragment.
        button.text = button.context.getString(
                if (ok.element) {
                    button.isEnabled = false
                    R.string.action_updated
                } else {
                    button.isEnabled = true
                    R.string.action_download_acl
                })
    }
}
