// Stand-in for Unity's Android player: only the callback the plug-in sends. Not in the built jar.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("UnitySendMessage " + object + " " + method + " " + message);
	}
}
