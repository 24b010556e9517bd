/*
 * Hosts the settings screen: the activity points Core at the application context and attaches a
 * SettingsFragment built from R.xml.settings. For the "rulesUrl" and "file" keys, the fragment
 * swaps in custom dialogs and hands each the preference key and itself as target fragment, with
 * REQUEST_BROWSE. The file picker's result comes back through onActivityResult, which writes a
 * picked URI into "file" only if the change listener accepts it.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.github.shadowsocks.preference.ActionEditTextPreferenceDialogFragment
import com.github.shadowsocks.preference.BrowsableEditTextPreferenceDialogFragment
import com.google.android.material.snackbar.Snackbar
import unnamed.Core

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Core.context = applicationContext
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing here would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    /**
     * Returns the Snackbar without showing it, so callers must call show().
     */
    fun snackbar(text: CharSequence) = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
}

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Any other key keeps the library's default dialog through the early return.
        val dialog = when (preference.key) {
            "rulesUrl" -> ActionEditTextPreferenceDialogFragment()
            "file" -> BrowsableEditTextPreferenceDialogFragment()
            else -> return super.onDisplayPreferenceDialog(preference)
        }
        // The dialogs' base class reads the preference from "key" through its target fragment.
        dialog.arguments = Bundle().apply { putString("key", preference.key) }
        // The request code must equal REQUEST_BROWSE, because onActivityResult ignores every other
        // code.
        dialog.setTargetFragment(this, REQUEST_BROWSE)
        // The key doubles as the fragment tag, so the dialog can be found again with
        // findFragmentByTag(key).
        dialog.show(parentFragmentManager, preference.key)
    }

    // The file dialog's picker answers here; a picked URI is saved like a typed value.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data?.toString()
        // A cancelled pick leaves the preference as it was.
        if (requestCode != REQUEST_BROWSE || resultCode != Activity.RESULT_OK || uri == null) {
            return super.onActivityResult(requestCode, resultCode, data)
        }
        // The `!!` relies on R.xml.settings defining a "file" preference.
        val preference = findPreference<EditTextPreference>("file")!!
        // A listener that returns false vetoes the URI and leaves the stored text unchanged.
        if (preference.callChangeListener(uri)) preference.text = uri
    }

    companion object {
        const val REQUEST_BROWSE = 1
    }
}
