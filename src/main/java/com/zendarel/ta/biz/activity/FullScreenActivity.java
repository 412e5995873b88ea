/*
 * Declares an empty subclass of SubActivity that adds nothing to it.
 */
package com.zendarel.ta.biz.activity;

public class FullScreenActivity extends SubActivity {
}
