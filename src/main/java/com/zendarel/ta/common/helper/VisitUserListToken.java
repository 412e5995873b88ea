/*
 * Gson type token for ArrayList<UserSimpleProfile>, used by ProfileCache.getVisitUsers so cached
 * JSON elements become UserSimpleProfile objects, not maps.
 */
package com.zendarel.ta.common.helper;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

class VisitUserListToken extends com.google.gson.reflect.TypeToken<ArrayList<UserSimpleProfile>> {
              VisitUserListToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
