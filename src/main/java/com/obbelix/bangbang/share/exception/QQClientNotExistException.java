/*
 * Unchecked exception with no members of its own; only its type carries meaning.
 */
package com.obbelix.bangbang.share.exception;

public class QQClientNotExistException extends RuntimeException {

}
