package com.BriteTor.tommsframework.data;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;

/**
 * One pending call request: the request ID it came with and one of the CALL_ type values.
 */
public class CallPermissionItem {

    /**
     * 호출 VA
     */
    public static final int CALL_VA = 0;
    /**
     * 호출 진행자 화면 이동
     */
    public static final int CALL_MODERATOR = 1;
    /**
     * 호출 화면 공유
     */
    public static final int CALL_SHARE = 2;
    /**
     * 호출 그리기
     */
    public static final int CALL_DRAW = 4;

    /**
     * 호출 Request ID
     */
    public long mlRequestID;
    /**
     * 호출 Type
     */
    public long mlType;

    /**
     * 호출 리스트
     * @param lRequestID : 호출 Request ID
     * @param lType : 호출 타입
     */
    public CallPermissionItem(long lRequestID, long lType) {
        mlRequestID = lRequestID;
        mlType = lType;
    }

    /**
     * 호출 타입 별 명칭 반환
     * @return : 명칭, 알 수 없는 타입이면 빈 문자열
     */
    public String getTypeToString() {
        // Compared by exact equality, so a type with more than one bit set falls through to the
        // empty string.
        if (mlType == CALL_VA)
            return Main.getInstance().getString(R.string.ids_permission_0001);
        else if (mlType == CALL_MODERATOR)
            return Main.getInstance().getString(R.string.ids_permission_0002);
        else if (mlType == CALL_SHARE)
            return Main.getInstance().getString(R.string.ids_permission_0003);
        else if (mlType == CALL_DRAW)
            return Main.getInstance().getString(R.string.ids_permission_0004);

        // Unknown types give an empty string, not null, so callers can show it directly.
        return "";
    }
}
