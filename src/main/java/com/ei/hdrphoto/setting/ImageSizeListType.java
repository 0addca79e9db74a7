/*
 * Gson type token for List<ImageSize>, so JSON arrays deserialize with their element type.
 */
package com.ei.hdrphoto.setting;

import com.ei.engine.util.ImageUtil.ImageSize;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ImageSizeListType
  extends TypeToken<List<ImageSize>>
{
}
