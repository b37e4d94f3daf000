package com.evvilio.uniplugin.maple_annexpicker;

public final class R {
    private R() {
    }
}
