/*
 * Gson type token for ArrayList<String>, used by ProfileCache.getTextList to parse the cached JSON
 * array.
 */
package com.zendarel.ta.common.helper;

import java.util.ArrayList;

class TextListToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {
              TextListToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
