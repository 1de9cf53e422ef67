/*
 * Single-method callback interface whose screenState method takes one boolean state flag.
 */
package uts.sdk.modules.androidKeeplive

/**
 * 点亮、息灭屏幕监听
 */
interface OnScreenListener {
	fun screenState(on: Boolean)

}
