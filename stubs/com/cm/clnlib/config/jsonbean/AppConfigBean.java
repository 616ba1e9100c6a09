package com.cm.clnlib.config.jsonbean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cleaning library's app config bean, which its config server filled: read from
 * JSON with Gson; the field values here are the local defaults for what the JSON leaves out.
 */
public class AppConfigBean {

    private List<String> avlWhiteList = new ArrayList<String>();
    // Seconds.
    private long junkScanInterval = 300;
    private boolean usageOpen = true;
    private Consts consts = new Consts();
    private DangerCard dangerCard = new DangerCard();

    public static class Consts {
        // Milliseconds: one day.
        private int usageInterval = 86400000;

        public int getUsageInterval() {
            return usageInterval;
        }
    }

    public static class DangerCard {
        private boolean needShow = true;

        public boolean isNeedShow() {
            return needShow;
        }
    }

    public List<String> getAvlWhiteList() {
        return avlWhiteList;
    }

    public long getJunkScanInterval() {
        return junkScanInterval;
    }

    public boolean isUsageOpen() {
        return usageOpen;
    }

    public Consts getConsts() {
        return consts;
    }

    public DangerCard getDangerCard() {
        return dangerCard;
    }
}
