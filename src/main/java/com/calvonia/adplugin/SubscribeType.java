/*
 * Gives each callback in CallBackInterfaceForUnity a fixed integer code and turns codes back into
 * constants. Each constant stores its code through the constructor, and getValue reads it. The
 * static valueOf(int) switch does the reverse lookup and yields SUBSCRIBETYPE_not_Defined for any
 * code it does not list. Codes are explicit rather than taken from ordinal(), so they stay fixed
 * even though declaration order and code order differ at one place. Adding a callback means adding
 * both a constant and a matching switch case, or valueOf(int) will map its code to the undefined
 * constant.
 */
package com.calvonia.adplugin;

/**
 * Codes are unique and cover 0 to 64 with no gaps, and 0 is held by the undefined constant alone.
 */
public enum SubscribeType {
    /**
     * valueOf(int) returns this for 0 and for every unlisted code, so callers test for it instead
     * of catching an exception as they would with Enum.valueOf(String).
     */
    SUBSCRIBETYPE_not_Defined(0),
    SUBSCRIBETYPE_onGetProductPriceListener(1),
    SUBSCRIBETYPE_onPurchaseIDListener(2),
    SUBSCRIBETYPE_onStartAudioListener(3),
    SUBSCRIBETYPE_onFinishAudioListener(4),
    SUBSCRIBETYPE_onnativeTestFuncListener(5),
    SUBSCRIBETYPE_onShowAdListener(6),
    SUBSCRIBETYPE_onHideAdListener(7),
    SUBSCRIBETYPE_onPushAdCloseListener(8),
    SUBSCRIBETYPE_onPushAdStartListener(9),
    SUBSCRIBETYPE_onFinishRewardListener(10),
    SUBSCRIBETYPE_onNotFinishRewardListener(11),
    SUBSCRIBETYPE_onPushAdClickListener(12),
    SUBSCRIBETYPE_onAppWallClickListener(13),
    SUBSCRIBETYPE_onAppWallCloseListener(14),
    SUBSCRIBETYPE_onAppWallExitApplicationListener(15),
    /**
     * This is declared before the video start constant although its code is higher, so ordinal()
     * gives 16 here while getValue() gives 17. The start constant has ordinal 17 but code 16,
     * which is why ordinal() must never stand in for the code.
     */
    SUBSCRIBETYPE_onPushAdVideoCloseListener(17),
    SUBSCRIBETYPE_onPushAdVideoStartListener(16),
    SUBSCRIBETYPE_onPushAdVideoClickListener(18),
    /**
     * The four Name constants, 19 to 22, pair with the String-taking overloads, and they stay
     * separate from codes 9, 12, 16 and 18 of the parameterless versions.
     */
    SUBSCRIBETYPE_onPushAdStartNameListener(19),
    SUBSCRIBETYPE_onPushAdClickNameListener(20),
    SUBSCRIBETYPE_onPushAdVideoStartNameListener(21),
    SUBSCRIBETYPE_onPushAdVideoClickNameListener(22),
    SUBSCRIBETYPE_onFacebookLoginSuccessListener(23),
    SUBSCRIBETYPE_onFacebookLoginFailedListener(24),
    SUBSCRIBETYPE_onFacebookShareSuccessListener(25),
    SUBSCRIBETYPE_onFacebookShareFailedListener(26),
    SUBSCRIBETYPE_onFacebookInviteSuccessListener(27),
    SUBSCRIBETYPE_onFacebookInviteFailedListener(28),
    SUBSCRIBETYPE_onLocalVideoCloseListener(29),
    SUBSCRIBETYPE_onFacebookReqPublishPermissionSuccessListener(30),
    SUBSCRIBETYPE_onFacebookReqPublishPermissionFailedListener(31),
    SUBSCRIBETYPE_onFacebookSubmitScoreSuccessListener(32),
    SUBSCRIBETYPE_onFacebookSubmitScoreFailedListener(33),
    SUBSCRIBETYPE_onFacebookGetFriendsScoreSuccessListener(34),
    SUBSCRIBETYPE_onFacebookGetFriendsScoreFailedListener(35),
    SUBSCRIBETYPE_onGSLoginSuccessListener(36),
    SUBSCRIBETYPE_onGSLoginFailedListener(37),
    SUBSCRIBETYPE_onGSSubmitScoreSuccessListener(38),
    SUBSCRIBETYPE_onGSSubmitScoreFailedListener(39),
    SUBSCRIBETYPE_onGSGetArroundMeScoreSuccessListener(40),
    SUBSCRIBETYPE_onGSGetArroundMeScoreFailedListener(41),
    SUBSCRIBETYPE_onGSChangeNameSuccessListener(42),
    SUBSCRIBETYPE_onGSChangeNameFailedListener(43),
    SUBSCRIBETYPE_onGSSubmitGameDataSuccessListener(44),
    SUBSCRIBETYPE_onGSSubmitGameDataFailedListener(45),
    SUBSCRIBETYPE_onGSGetGameDataSuccessListener(46),
    SUBSCRIBETYPE_onGSGetGameDataFailedListener(47),
    SUBSCRIBETYPE_onFacebookGetFriendsImageSuccessListener(48),
    SUBSCRIBETYPE_onFacebookGetFriendsImageFailedListener(49),
    SUBSCRIBETYPE_onClickAdListener(50),
    SUBSCRIBETYPE_onBackPressedListener(51),
    /**
     * The name is spelled with a double d, so Enum.valueOf(String) needs that exact spelling,
     * while valueOf(52) reaches it by number.
     */
    SUBSCRIBETYPE_onNetworkStateChangeddListener(52),
    SUBSCRIBETYPE_onFetchFailedAdListener(53),
    SUBSCRIBETYPE_onFetchSuccessAdListener(54),
    SUBSCRIBETYPE_onFirebaseGetScoresSuccessListener(55),
    SUBSCRIBETYPE_onFirebaseGetScoresFailedListener(56),
    SUBSCRIBETYPE_onFirebaseDownloadFileSuccessListener(57),
    SUBSCRIBETYPE_onFirebaseDownloadFileFailedListener(58),
    SUBSCRIBETYPE_onFirebaseGetMetaDataSuccessListener(59),
    SUBSCRIBETYPE_onFirebaseGetMetaDataFailedListener(60),
    SUBSCRIBETYPE_onFirebaseIsNeedDownloadFileListener(61),
    SUBSCRIBETYPE_onFirebaseInfoboxIsNeedUpdateListener(62),
    SUBSCRIBETYPE_onFirebaseInfoboxGetUpdateSuccessListener(63),
    /**
     * 64 is the highest code, so valueOf(65) falls to the default branch and returns the undefined
     * constant.
     */
    SUBSCRIBETYPE_onFirebaseInfoboxGetUpdateFailedListener(64),
    /**
     * The semicolon closes the constant list, which Java requires before the field and method
     * declarations that follow.
     */
    ;

    /**
     * The constructor overwrites this 0 for every constant, including the undefined one, which
     * passes 0 explicitly.
     */
    private int value = 0;

    /**
     * Returns the explicit code rather than the ordinal, and this is the number to hand to
     * valueOf(int). For example, SUBSCRIBETYPE_onPushAdVideoStartListener.getValue() is 16, and
     * valueOf(16) gives that constant back.
     */
    public int getValue() {
        return value;
    }

    /**
     * Enum constructors can only run during class initialisation, once per constant, so each code
     * is set exactly once.
     */
    private SubscribeType(int value) {
        this.value = value;
    }

    /**
     * This overloads the compiler-generated valueOf(String), and Java chooses between them by
     * argument type. For every constant x, the cases make valueOf(x.getValue()) return x,
     * including 0, which reaches the default branch.
     */
    public static SubscribeType valueOf(int value) {
        // There is no case for 0; the default branch covers it.
        switch (value) {
            case 1:
                return SUBSCRIBETYPE_onGetProductPriceListener;

            case 2:
                return SUBSCRIBETYPE_onPurchaseIDListener;

            case 3:
                return SUBSCRIBETYPE_onStartAudioListener;

            case 4:
                return SUBSCRIBETYPE_onFinishAudioListener;

            case 5:
                return SUBSCRIBETYPE_onnativeTestFuncListener;

            case 6:
                return SUBSCRIBETYPE_onShowAdListener;

            case 7:
                return SUBSCRIBETYPE_onHideAdListener;

            case 8:
                return SUBSCRIBETYPE_onPushAdCloseListener;

            case 9:
                return SUBSCRIBETYPE_onPushAdStartListener;

            case 10:
                return SUBSCRIBETYPE_onFinishRewardListener;

            case 11:
                return SUBSCRIBETYPE_onNotFinishRewardListener;

            case 12:
                return SUBSCRIBETYPE_onPushAdClickListener;

            case 13:
                return SUBSCRIBETYPE_onAppWallClickListener;

            case 14:
                return SUBSCRIBETYPE_onAppWallCloseListener;

            case 15:
                return SUBSCRIBETYPE_onAppWallExitApplicationListener;

            // Cases follow numeric order, so 16 returns the start constant and 17 the close
            // constant, matching their codes even though the declarations are swapped.
            case 16:
                return SUBSCRIBETYPE_onPushAdVideoStartListener;

            case 17:
                return SUBSCRIBETYPE_onPushAdVideoCloseListener;

            case 18:
                return SUBSCRIBETYPE_onPushAdVideoClickListener;

            case 19:
                return SUBSCRIBETYPE_onPushAdStartNameListener;

            case 20:
                return SUBSCRIBETYPE_onPushAdClickNameListener;

            case 21:
                return SUBSCRIBETYPE_onPushAdVideoStartNameListener;

            case 22:
                return SUBSCRIBETYPE_onPushAdVideoClickNameListener;

            case 23:
                return SUBSCRIBETYPE_onFacebookLoginSuccessListener;

            case 24:
                return SUBSCRIBETYPE_onFacebookLoginFailedListener;

            case 25:
                return SUBSCRIBETYPE_onFacebookShareSuccessListener;

            case 26:
                return SUBSCRIBETYPE_onFacebookShareFailedListener;

            case 27:
                return SUBSCRIBETYPE_onFacebookInviteSuccessListener;

            case 28:
                return SUBSCRIBETYPE_onFacebookInviteFailedListener;

            case 29:
                return SUBSCRIBETYPE_onLocalVideoCloseListener;

            case 30:
                return SUBSCRIBETYPE_onFacebookReqPublishPermissionSuccessListener;

            case 31:
                return SUBSCRIBETYPE_onFacebookReqPublishPermissionFailedListener;

            case 32:
                return SUBSCRIBETYPE_onFacebookSubmitScoreSuccessListener;

            case 33:
                return SUBSCRIBETYPE_onFacebookSubmitScoreFailedListener;

            case 34:
                return SUBSCRIBETYPE_onFacebookGetFriendsScoreSuccessListener;

            case 35:
                return SUBSCRIBETYPE_onFacebookGetFriendsScoreFailedListener;

            case 36:
                return SUBSCRIBETYPE_onGSLoginSuccessListener;

            case 37:
                return SUBSCRIBETYPE_onGSLoginFailedListener;

            case 38:
                return SUBSCRIBETYPE_onGSSubmitScoreSuccessListener;

            case 39:
                return SUBSCRIBETYPE_onGSSubmitScoreFailedListener;

            case 40:
                return SUBSCRIBETYPE_onGSGetArroundMeScoreSuccessListener;

            case 41:
                return SUBSCRIBETYPE_onGSGetArroundMeScoreFailedListener;

            case 42:
                return SUBSCRIBETYPE_onGSChangeNameSuccessListener;

            case 43:
                return SUBSCRIBETYPE_onGSChangeNameFailedListener;

            case 44:
                return SUBSCRIBETYPE_onGSSubmitGameDataSuccessListener;

            case 45:
                return SUBSCRIBETYPE_onGSSubmitGameDataFailedListener;

            case 46:
                return SUBSCRIBETYPE_onGSGetGameDataSuccessListener;

            case 47:
                return SUBSCRIBETYPE_onGSGetGameDataFailedListener;

            case 48:
                return SUBSCRIBETYPE_onFacebookGetFriendsImageSuccessListener;

            case 49:
                return SUBSCRIBETYPE_onFacebookGetFriendsImageFailedListener;

            case 50:
                return SUBSCRIBETYPE_onClickAdListener;

            case 51:
                return SUBSCRIBETYPE_onBackPressedListener;

            case 52:
                return SUBSCRIBETYPE_onNetworkStateChangeddListener;

            case 53:
                return SUBSCRIBETYPE_onFetchFailedAdListener;

            case 54:
                return SUBSCRIBETYPE_onFetchSuccessAdListener;

            case 55:
                return SUBSCRIBETYPE_onFirebaseGetScoresSuccessListener;

            case 56:
                return SUBSCRIBETYPE_onFirebaseGetScoresFailedListener;

            case 57:
                return SUBSCRIBETYPE_onFirebaseDownloadFileSuccessListener;

            case 58:
                return SUBSCRIBETYPE_onFirebaseDownloadFileFailedListener;

            case 59:
                return SUBSCRIBETYPE_onFirebaseGetMetaDataSuccessListener;

            case 60:
                return SUBSCRIBETYPE_onFirebaseGetMetaDataFailedListener;

            case 61:
                return SUBSCRIBETYPE_onFirebaseIsNeedDownloadFileListener;

            case 62:
                return SUBSCRIBETYPE_onFirebaseInfoboxIsNeedUpdateListener;

            case 63:
                return SUBSCRIBETYPE_onFirebaseInfoboxGetUpdateSuccessListener;

            case 64:
                return SUBSCRIBETYPE_onFirebaseInfoboxGetUpdateFailedListener;

            // Negative numbers, 0 and anything above 64 all land here, so this method never
            // returns null.
            default:
                return SUBSCRIBETYPE_not_Defined;
        }
    }
}
