package com.garveto.jinyong.activity;

/**
 * Base of the main screen. It is BaseActivity (title bar, content layout, injection, observer)
 * and adds nothing: MainActivity declares static getToken/checkLogin, so no instance methods of
 * those names may live here.
 */
public abstract class BaseV2Activity extends BaseActivity {
}
