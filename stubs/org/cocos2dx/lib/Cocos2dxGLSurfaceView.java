// Stand-in for the engine's GL view: queued events run in order on one thread of its own (the GL thread).
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized Cocos2dxGLSurfaceView getInstance() {
        if (sInstance == null) {
            sInstance = new Cocos2dxGLSurfaceView();
        }
        return sInstance;
    }

    public void queueEvent(final Runnable runnable) {
        glThread.execute(() -> {
            try {
                runnable.run();
            } catch (UnsatisfiedLinkError e) {
                // No native game library is loaded here.
                System.out.println("[cocos2dx] native method not linked: " + e.getMessage());
            }
        });
    }
}
