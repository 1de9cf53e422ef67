/*
 * Declares an activity whose behavior comes entirely from AbsWXCallbackActivity, adding no
 * members.
 */
package com.syvefen.aa.wxapi

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity

class WXEntryActivity: AbsWXCallbackActivity() { 
}
