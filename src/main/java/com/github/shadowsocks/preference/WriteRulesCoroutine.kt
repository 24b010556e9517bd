package com.github.shadowsocks.preference

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import unnamed.Core

class WriteRulesCoroutine internal constructor(
        private val connection: HttpURLConnection) {
    fun run(): Long {
        // Throws IOException for HTTP error statuses, so nothing is written.
        val inputStream = connection.inputStream
        val save = File(Core.context.noBackupFilesDir, "custom-rules.acl")
        // Each whole download replaces custom-rules.acl; a broken one leaves the old rules. Returns
        // the number of bytes copied.
        val part = File(save.path + ".part")
        return FileOutputStream(part).use { inputStream.copyTo(it) }.also { part.renameTo(save) }
    }
}
