/*
 * Keeps one TvDeskProvider per application, so the activity and the tests reach the same EPG desk.
 */
package cn.galtalin.android.epg;

import android.app.Application;

import com.mstar.tvsettingservice.TvDeskProvider;

public class EPGApplication extends Application {

    private TvDeskProvider tvDeskProvider = new TvDeskProvider();

    public TvDeskProvider getTvDeskProvider() {
        return tvDeskProvider;
    }
}
