// Stand-in for the mini-game SDK's benefit settings (host program, not served): the super-reward
// rules MGCSharedModel.benefitSettings carries.
package com.mgc.leto.game.base.mgc.bean;

public class BenefitSettings {
    public static class SuperReward {
        public int is_allow;
        public String show_according_to_liveday; // digit mask of allowed live days
        public int user_max;
        public int user_today_max;
        public int probability;                  // percent

        public int getIs_allow() { return is_allow; }
        public String getShow_according_to_liveday() { return show_according_to_liveday; }
        public int getUser_max() { return user_max; }
        public int getUser_today_max() { return user_today_max; }
        public int getProbability() { return probability; }
    }

    public SuperReward superReward;

    public SuperReward getSuperReward() { return superReward; }
}
