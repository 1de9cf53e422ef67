// Stand-in for the uni-app runtime's Date (io.dcloud.uts): only Date.now(), the current time in ms.
package io.dcloud.uts

class Date {
	companion object {
		@JvmStatic
		fun now(): Number {
			return System.currentTimeMillis()
		}
	}
}
