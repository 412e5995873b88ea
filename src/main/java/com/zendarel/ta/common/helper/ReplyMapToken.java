/*
 * Gson type token for HashMap<Integer, EntitySimpleProfile>; getReplies uses it so JSON member
 * names come back as Integer map keys.
 */
package com.zendarel.ta.common.helper;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.HashMap;

class ReplyMapToken extends com.google.gson.reflect.TypeToken<HashMap<Integer, EntitySimpleProfile>> {
              ReplyMapToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
