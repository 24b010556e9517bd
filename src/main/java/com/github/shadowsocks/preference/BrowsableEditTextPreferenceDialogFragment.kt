/*
 * Shows an edit-text preference dialog whose positive button opens the system file picker rather
 * than saving the text. The picked file's result goes to the target fragment, not to this dialog.
 * If no picker exists, or launching one is refused, a snackbar on the host MainActivity says so.
 */
package com.github.shadowsocks.preference

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.R

class BrowsableEditTextPreferenceDialogFragment : EditTextPreferenceDialogFragmentCompat() {
    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.choose_file) { _, _ ->
            val activity = activity as MainActivity
            try {
                // Requires a target fragment. A null one throws NullPointerException, which
                // neither catch handles.
                // The picker's result goes to the target fragment under targetRequestCode.
                targetFragment!!.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }, targetRequestCode)
            } catch (_: ActivityNotFoundException) {
                activity.snackbar(activity.getString(R.string.file_manager_missing)).show()
            } catch (_: SecurityException) {
                activity.snackbar(activity.getString(R.string.file_manager_missing)).show()
            }
        }
    }
}
