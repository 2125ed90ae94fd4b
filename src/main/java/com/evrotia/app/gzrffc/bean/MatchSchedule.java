/*
 * Describes one scheduled match as parsed data: start time, a status code, both team ids with
 * their Team lists, and the two scores.
 */
package com.evrotia.app.gzrffc.bean;

import java.util.ArrayList;

public class MatchSchedule {
    public int _id;// 赛程ID
    public String StartTime;// 比赛开始时间
    public int Status;// 比赛状态
    public int HostTeamId;// 主队ID
    public int GuestTeamId;// 客队ID
    public ArrayList<Team> HostTeam;// 主队资料
    public ArrayList<Team> GuestTeam;// 客队资料
    public int HostScore;// 主队得分
    public int GuestScore;// 客队得分

    @Override
    public String toString() {
        // Reads the ChineseName of the first Team in each list, so HostTeam and GuestTeam must
        // both be non-null and non-empty before this is called.
        return "StartTime : " + StartTime + "\nStatus : " + Status + "\nHostTeam : "
                + HostTeam.get(0).ChineseName + "\nGuestTeam : " + GuestTeam.get(0).ChineseName;
    }
}
