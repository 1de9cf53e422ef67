// Stand-in for the uni-app runtime's console (io.dcloud.uts): only console.error, written to the
// Android log.
package io.dcloud.uts

import android.util.Log

object console {
	@JvmStatic
	fun error(vararg messages: Any?) {
		Log.e("console", messages.joinToString(" "))
	}
}
