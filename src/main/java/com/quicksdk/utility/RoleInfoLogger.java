/*
 * Writes a role's server, name, ID, balance, VIP level, role level and party to the debug log
 * under the BaseLib tag. A null role logs a short note instead.
 */
package com.quicksdk.utility;

import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 打印角色信息
 */
public class RoleInfoLogger {

    public static void log(GameRoleInfo roleInfo) {
        if (roleInfo == null) {
            Log.d("BaseLib", "roleInfo null");
            return;
        }
        Log.d("BaseLib", "roleInfo serverID=" + roleInfo.getServerID() + " serverName=" + roleInfo.getServerName()
                + " gameRoleName=" + roleInfo.getGameRoleName() + " gameRoleID=" + roleInfo.getGameRoleID()
                + " gameBalance=" + roleInfo.getGameBalance() + " vipLevel=" + roleInfo.getVipLevel()
                + " gameRoleLevel=" + roleInfo.getGameRoleLevel() + " partyName=" + roleInfo.getPartyName());
    }
}
