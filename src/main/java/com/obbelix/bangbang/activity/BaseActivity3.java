package com.obbelix.bangbang.activity;

/**
 * The base that most activities name: BaseActivity with nothing added.
 */
public class BaseActivity3 extends BaseActivity {
}
