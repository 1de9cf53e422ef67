/*
 * Callback interface with one argument-free onClick method for implementers to supply.
 */
package uts.sdk.modules.androidKeeplive

interface OnNotificationClickListener {
	fun onClick()

}
