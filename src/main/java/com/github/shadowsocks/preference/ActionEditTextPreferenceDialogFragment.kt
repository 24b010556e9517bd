/*
 * Shows an edit-text preference dialog with a Close button and a neutral button that downloads
 * rules from the typed URL. onBindDialogView stores the text field, and onStart, which runs later,
 * stores the three buttons and hooks the neutral one to RuleUrlClickListener. That listener and
 * the coroutines it starts read these lateinit fields, so they must be set before the first click.
 */
package com.github.shadowsocks.preference

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import com.github.shadowsocks.R

class ActionEditTextPreferenceDialogFragment : EditTextPreferenceDialogFragmentCompat() {
    lateinit var editText: EditText
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button
    lateinit var neutralButton: Button

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps can't close the dialog.
        isCancelable = false
        val alertDialog = requireDialog() as AlertDialog
        neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        neutralButton.setOnClickListener(RuleUrlClickListener(neutralButton, this))
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        editText = view.findViewById(android.R.id.edit)
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.close, null)
        // Shown only with a label; onStart replaces the null listener so a click doesn't dismiss.
        builder.setNeutralButton(R.string.action_download_acl, null)
    }
}
