// Stand-in for the TV's middleware: keeps the EPG timer list in memory.
package com.mstar.tvsettingservice;

import android.text.format.Time;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EpgEventTimerInfo;
import com.mstar.android.tvapi.dtv.vo.EnumEpgTimerCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EpgDesk {
    private final List<EpgEventTimerInfo> timers = new ArrayList<EpgEventTimerInfo>();

    public int getEpgTimerEventCount() throws TvCommonException {
        return timers.size();
    }

    /**
     * Stores the timer, or stores nothing and answers E_OVERLAP when its time span overlaps one
     * already held.
     */
    public EnumEpgTimerCheck addEpgEvent(EpgEventTimerInfo timer) throws TvCommonException {
        for (EpgEventTimerInfo held : timers) {
            if (timer.startTime < held.startTime + held.durationTime
                    && held.startTime < timer.startTime + timer.durationTime) {
                return EnumEpgTimerCheck.E_OVERLAP;
            }
        }
        timers.add(timer);
        return EnumEpgTimerCheck.E_SUCCESS;
    }

    /**
     * Offset in seconds of the machine's time zone at the given time.
     */
    public int getEpgEventOffsetTime(Time time, boolean ignoreDst) throws TvCommonException {
        return TimeZone.getDefault().getOffset(time.toMillis(ignoreDst)) / 1000;
    }
}
