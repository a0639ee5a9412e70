/*
 * Two completion hooks: one with a result string alone, one with an extra data string.
 */
package com.lenovo.lsf.download.callback;

public interface Callback
{
  public abstract void onCompleteWithData(String result, String data);

  public abstract void onComplete(String result);
}
