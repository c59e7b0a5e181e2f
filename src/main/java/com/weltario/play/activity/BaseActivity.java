package com.weltario.play.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens: a FragmentActivity, so that pages are fragments.
 */
public class BaseActivity extends FragmentActivity {
}
