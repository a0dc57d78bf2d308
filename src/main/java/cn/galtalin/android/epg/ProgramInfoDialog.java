/*
 * Only declares the reminder callback that EPGActivity implements; the class has no fields or
 * methods of its own.
 */
package cn.galtalin.android.epg;

import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;

public class ProgramInfoDialog {

    /**
     * told when a reminder has been set for a programme
     */
    public interface OnReminderListener {
        void onSetRemind(EpgEventInfo epgInfo, ProgramInfo programInfo);
    }
}
