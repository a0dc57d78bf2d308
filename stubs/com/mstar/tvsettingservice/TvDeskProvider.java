// Stand-in for the TV's middleware: hands out its desks.
package com.mstar.tvsettingservice;

public class TvDeskProvider {
    private final EpgDesk epgDesk = new EpgDesk();

    public EpgDesk getEpgManagerInstance() {
        return epgDesk;
    }
}
