// Stand-in for the mini-game SDK's coin policy bean (host program, not served): award tiers by
// the user's coin count.
package com.mgc.leto.game.base.mgc.bean;

import java.util.List;

public class CoinPolicy {
    public static class LocalLimit {
        public int limit;       // tier applies while the user's coins are <= limit
        public int min_award;
        public int max_award;
        public int video_ratio;
    }

    private List<LocalLimit> local_limits;

    public List<LocalLimit> getLocal_limits() { return local_limits; }
    public void setLocal_limits(List<LocalLimit> local_limits) { this.local_limits = local_limits; }
}
