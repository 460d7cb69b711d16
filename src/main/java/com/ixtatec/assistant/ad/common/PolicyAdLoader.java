package com.ixtatec.assistant.ad.common;

import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.config.PolicyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Loads the ads of one slot as its policy says: the policy's sources are tried in a random order
 * weighted by their probability until one fills.
 */
public class PolicyAdLoader {
    private final PolicyModel policy;
    private final Random random = new Random();

    public PolicyAdLoader(PolicyModel policy) {
        this.policy = policy;
    }

    /**
     * The first source that fills gives up to limitAdCount ads (at least one), each carrying the
     * policy and its source's pid. Empty when no source fills.
     */
    public List<IAd> load() {
        List<PolicyModel.AdsBean> sources = policy.getAds() == null
                ? new ArrayList<PolicyModel.AdsBean>() : new ArrayList<>(policy.getAds());
        while (!sources.isEmpty()) {
            PolicyModel.AdsBean source = sources.remove(pick(sources));
            AdManager.AdFromType from = fromType(source.getAdSource());
            if (from == null) {
                continue;
            }
            List<IAd> ads = AdManager.loadAds(from, source.getAdPid(), Math.max(1, policy.getLimitAdCount()),
                    policy.getAdPullTimeout());
            if (ads != null && !ads.isEmpty()) {
                for (IAd ad : ads) {
                    ad.setAdPolicy(policy);
                    ad.setPid(source.getAdPid());
                }
                return ads;
            }
        }
        return new ArrayList<>();
    }

    /** Index of a source drawn by probability; the first one when no probability is set. */
    private int pick(List<PolicyModel.AdsBean> sources) {
        int total = 0;
        for (PolicyModel.AdsBean source : sources) {
            total += Math.max(0, source.getProbability());
        }
        if (total == 0) {
            return 0;
        }
        int draw = random.nextInt(total);
        for (int i = 0; i < sources.size(); i++) {
            draw -= Math.max(0, sources.get(i).getProbability());
            if (draw < 0) {
                return i;
            }
        }
        return 0;
    }

    private static AdManager.AdFromType fromType(int adSource) {
        for (AdManager.AdFromType type : AdManager.AdFromType.values()) {
            if (type.getFrom() == adSource) {
                return type;
            }
        }
        return null;
    }
}
