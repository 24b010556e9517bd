package com.github.shadowsocks

import androidx.preference.EditTextPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val settings = activity.supportFragmentManager.fragments[0] as SettingsFragment

    @Test
    fun start() {
        assertEquals(2, settings.listView.childCount)
        for (key in listOf("rulesUrl", "file")) settings.findPreference<EditTextPreference>(key)!!
    }
}
