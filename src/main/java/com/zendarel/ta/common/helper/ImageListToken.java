/*
 * Gson type token for ArrayList<String>, used by ProfileCache.getImageList to parse the cached
 * JSON array.
 */
package com.zendarel.ta.common.helper;

import java.util.ArrayList;

class ImageListToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {
              ImageListToken(ProfileCache owner) {
                  this.owner = owner;
              }


              final ProfileCache owner;
          }
