// Stand-in for the TV's middleware: the checked exception of its calls.
package com.mstar.android.tvapi.common.exception;

public class TvCommonException extends Exception {
}
