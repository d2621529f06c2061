/*
 * Unchecked exception that WechatShareAction passes to listeners when WeChat cannot take the
 * share.
 */
package com.obbelix.bangbang.share.exception;

public class WechatClientNotExistException extends RuntimeException{
}
