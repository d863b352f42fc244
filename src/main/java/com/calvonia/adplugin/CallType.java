package com.calvonia.adplugin;

/**
 * Which engine calls the plug-in, and so where callbacks go: native methods for Cocos2d-x, the
 * CallBackInterfaceForUnity listener for Unity.
 */
public enum CallType {
    /**
     * getValue returns these fixed numbers, independent of declaration order or ordinal().
     */
    CALLTYPE_NOT_DEFINED(0),
    CALLTYPE_CALLBYCOCOS2DX(1),
    CALLTYPE_CALLBYUNITY(2),
    ;

    private int value = 0;

    public int getValue() {
        return value;
    }

    private CallType(int value) {
        this.value = value;
    }
}
