// Stand-in for the uni-app runtime's UTSAndroid (io.dcloud.uts), which the host app provides:
// only the members that this code calls. The host hands it its activity with setUniActivity.
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
	private var uniActivity: Activity? = null

	@JvmStatic
	fun setUniActivity(activity: Activity?) {
		uniActivity = activity
	}

	@JvmStatic
	fun getUniActivity(): Activity? {
		return uniActivity
	}
}
