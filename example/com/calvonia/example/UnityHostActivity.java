/*
 * Hosts the plug-in the way a Unity game would. onCreate passes the activity, the Unity call type
 * and each key to AdPlugIn.setMainActivity. It then installs a proxy listener that writes each
 * callback to standard output. The lifecycle overrides pass start, resume, stop, activity results
 * and the back key on to AdPlugIn, so the plug-in sees the same activity events it would see in a
 * game.
 */
package com.calvonia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calvonia.adplugin.AdPlugIn;
import com.calvonia.adplugin.CallBackInterfaceForUnity;
import com.calvonia.adplugin.CallType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's activity: it starts the plug-in as a Unity game does, prints every callback as
 * "<- name(arg, ...)", and forwards the activity events the plug-in needs. The game's keys come
 * from system properties; the IAP licence key has no default.
 */
public class UnityHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        AdPlugIn.setIsUseGameSparks(true);
        // Each setting is read with System.getProperty, so a -D option given to the JVM overrides
        // the built-in default; push.senderId, like the licence key, defaults to an empty string.
        AdPlugIn.setMainActivity(this, CallType.CALLTYPE_CALLBYUNITY,
                System.getProperty("iap.licenseKey", ""),
                System.getProperty("ga.gameKey", "example-game-key"),
                System.getProperty("ga.gameSecret", "example-game-secret"),
                System.getProperty("ga.build", "1.0"),
                System.getProperty("mixpanel.token", "example-mixpanel-token"),
                System.getProperty("push.senderId", ""),
                System.getProperty("gs.apiKey", "example-gs-key"),
                System.getProperty("gs.apiSecret", "example-gs-secret"));
        AdPlugIn.setUnityListener(printingListener());
    }

    /** A listener that prints each callback on one line. */
    static CallBackInterfaceForUnity printingListener() {
        // A dynamic proxy answers every method of CallBackInterfaceForUnity through this one
        // handler, so the printer needs no change when methods are added to the interface.
        return (CallBackInterfaceForUnity) Proxy.newProxyInstance(
                CallBackInterfaceForUnity.class.getClassLoader(),
                new Class<?>[] {CallBackInterfaceForUnity.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // equals, hashCode and toString also reach invoke. They are answered here
                        // by identity and a fixed name, since returning null for equals or
                        // hashCode would throw a NullPointerException when unboxed.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                    : "printingListener";
                        }
                        List<String> shown = new ArrayList<String>();
                        // args is null for a method without parameters, which then prints as
                        // name().
                        if (args != null) {
                            for (Object arg : args) {
                                shown.add(String.valueOf(arg));
                            }
                        }
                        // For example, a call x("win", 3) prints "<- x(win, 3)"; a null argument
                        // prints as null.
                        System.out.println("<- " + method.getName() + "(" + String.join(", ", shown) + ")");
                        return null;
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdPlugIn.onGameCenterStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdPlugIn.onAdpluginResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdPlugIn.onGameCenterStop();
        AdPlugIn.onAdpluginStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same result goes to all three handlers in turn.
        AdPlugIn.onAdpluginActivityResult(requestCode, resultCode, data);
        AdPlugIn.onIAPActivityResult(requestCode, resultCode, data);
        AdPlugIn.onGameCenterActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the activity; only
        // the plug-in handles it.
        AdPlugIn.onBackPressed();
    }
}
