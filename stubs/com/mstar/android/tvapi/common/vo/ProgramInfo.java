// Stand-in for the TV's middleware: a channel.
package com.mstar.android.tvapi.common.vo;

public class ProgramInfo {
    public int number;
    public String serviceName;
    public short serviceType;
}
