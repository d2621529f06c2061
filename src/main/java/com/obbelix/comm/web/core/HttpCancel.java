package com.obbelix.comm.web.core;

/**
 * 标示请求类的Tag
 */
public class HttpCancel {
}
