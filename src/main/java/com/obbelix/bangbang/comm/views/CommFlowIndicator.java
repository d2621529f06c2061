/*
 * Contract an indicator implements: setViewFlow gives the page count, onSwitched the active page.
 */
package com.obbelix.bangbang.comm.views;

public abstract interface CommFlowIndicator
{
  public abstract void onSwitched(int position);

  public abstract void setViewFlow(int count);
}
