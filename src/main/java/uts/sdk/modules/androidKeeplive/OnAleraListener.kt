/*
 * Single-method callback interface whose onAlera takes no arguments and returns nothing.
 */
package uts.sdk.modules.androidKeeplive

interface OnAleraListener {
	fun onAlera();

}
