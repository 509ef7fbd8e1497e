// Stand-in for the game's exit-query callback interface (not rebuilt).
package org.cocos2dx.lib;

public interface IQdSDKQueryExitCallback {
}
