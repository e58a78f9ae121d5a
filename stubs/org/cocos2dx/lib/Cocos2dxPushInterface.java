// Stand-in for the engine's push interface: the engine calls it when the game goes to the background.
package org.cocos2dx.lib;

public interface Cocos2dxPushInterface {
    void switchToBackstage();
}
