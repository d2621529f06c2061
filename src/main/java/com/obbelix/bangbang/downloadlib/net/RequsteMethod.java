package com.obbelix.bangbang.downloadlib.net;

/**
 * 网络请求方法定义
 */
public enum RequsteMethod {
    /**
     * GET请求
     */
    GET,
    /**
     * POST请求
     */
    POST;

}
