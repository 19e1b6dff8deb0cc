package com.my.file.free;

/**
 * Base of the screens that carry a banner ad; the banner itself is laid out and loaded by the
 * screen.
 */
public class BaseBannerAdActivity extends BaseActivity {
}
