/*
 * Exposes an inherited SDK entry activity, unchanged, under this package's wxapi path.
 */
package com.vn.solvevia.namlun.wxapi;

public class WXEntryActivity extends com.DorvaZo.sdk.wxapi.WXEntryActivity{
}
