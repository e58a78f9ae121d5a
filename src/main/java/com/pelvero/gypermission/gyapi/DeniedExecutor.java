package com.pelvero.gypermission.gyapi;

/** The two answers of the denied dialog: ask again, or give up. */
public interface DeniedExecutor {
    void resume();

    void cancel();
}
