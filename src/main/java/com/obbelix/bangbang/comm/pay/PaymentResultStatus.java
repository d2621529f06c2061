/*
 * The three outcomes a finished payment can report.
 */
package com.obbelix.bangbang.comm.pay;

public enum PaymentResultStatus {
  SUCCESS, FAILED, CANCELLED
}
