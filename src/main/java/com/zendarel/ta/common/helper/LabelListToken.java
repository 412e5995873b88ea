/*
 * Gson type token for ArrayList<EntityLabelProfile>; ProfileCache.getLabels uses its getType() to
 * rebuild cached label JSON as those objects.
 */
package com.zendarel.ta.common.helper;

import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;

import java.util.ArrayList;

class LabelListToken extends com.google.gson.reflect.TypeToken<ArrayList<EntityLabelProfile>> {
              LabelListToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
