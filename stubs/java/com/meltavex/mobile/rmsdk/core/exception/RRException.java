// Stand-in for the social network SDK's request exception (the SDK core can't be had): a failed
// request to the friends server.
package com.meltavex.mobile.rmsdk.core.exception;

public class RRException extends Exception
{
  public RRException(String message)
  {
    super(message);
  }

  public RRException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
