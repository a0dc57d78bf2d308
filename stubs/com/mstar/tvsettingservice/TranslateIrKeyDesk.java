// Stand-in for the TV's middleware: off the TV no remote-control mapping exists, so key codes
// pass unchanged.
package com.mstar.tvsettingservice;

public class TranslateIrKeyDesk {
    private static final TranslateIrKeyDesk INSTANCE = new TranslateIrKeyDesk();

    public static TranslateIrKeyDesk getInstance() {
        return INSTANCE;
    }

    public int translateIRKey(int keyCode) {
        return keyCode;
    }
}
