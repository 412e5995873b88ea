package com.zendarel.ta.biz.provider;

import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the tree view: the user's related entities split by branch (trunks 1 to 4), taken from
 * RelatedEntityProvider each time they are asked for.
 */
public class TreeDataProvider {

    /**
     * The related entities on the given branch, in the provider's order.
     */
    public List<UserRelatedEntityProfile> getTrunkData(int ebranch) {
        List<UserRelatedEntityProfile> trunk = new ArrayList<UserRelatedEntityProfile>();
        for (UserRelatedEntityProfile profile : RelatedEntityProvider.getInstance().getEntities()) {
            if (profile.ebranch == ebranch) {
                trunk.add(profile);
            }
        }
        return trunk;
    }

    /**
     * Whether any entity on the branch has news the user has not seen.
     */
    public boolean hasUpdate(int ebranch) {
        for (UserRelatedEntityProfile profile : getTrunkData(ebranch)) {
            if (profile.has_update) {
                return true;
            }
        }
        return false;
    }
}
