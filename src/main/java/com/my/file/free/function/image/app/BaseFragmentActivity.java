package com.my.file.free.function.image.app;

import com.my.file.free.BaseActivity;

/**
 * Base of the screens that host BaseFragments; a BaseFragment keeps a reference to such a host.
 */
public class BaseFragmentActivity extends BaseActivity {
}
