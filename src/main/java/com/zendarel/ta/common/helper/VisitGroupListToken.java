/*
 * Gson type token for List<Long>, letting ProfileCache.getVisitGroups restore cached group ids as
 * Long values.
 */
package com.zendarel.ta.common.helper;

import java.util.List;

class VisitGroupListToken extends com.google.gson.reflect.TypeToken<List<Long>> {
              VisitGroupListToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
