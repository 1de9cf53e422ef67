/*
 * Callback interface whose onBack method receives one boolean flag from its caller.
 */
package uts.sdk.modules.androidKeeplive

interface OnBackgroundListener {
	fun onBack(on: Boolean)
}
