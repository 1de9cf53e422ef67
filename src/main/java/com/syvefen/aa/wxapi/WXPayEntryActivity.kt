/*
 * Declares an activity inheriting all behavior from AbsWXPayCallbackActivity, adding no members.
 */
package com.syvefen.aa.wxapi

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity

class WXPayEntryActivity: AbsWXPayCallbackActivity() {  
}
