package unnamed

import android.content.Context
import android.util.Log
import java.net.HttpURLConnection

object Core {
    // The app's context, set when MainActivity starts.
    lateinit var context: Context
}

// Runs the block with the connection and disconnects after it, returning the block's value.
inline fun <T> HttpURLConnection.useConnection(block: (HttpURLConnection) -> T): T =
        try {
            block(this)
        } finally {
            disconnect()
        }

fun printLog(t: Throwable) {
    Log.w("unnamed", t)
}
