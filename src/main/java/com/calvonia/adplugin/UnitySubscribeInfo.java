/*
 * Holds a subscription type and two strings, starting not defined and empty.
 */
package com.calvonia.adplugin;

public class UnitySubscribeInfo {

    public SubscribeType subscribe_type = SubscribeType.SUBSCRIBETYPE_not_Defined;
    public String gameobject_name = "";
    public String mothold_name = "";
}
