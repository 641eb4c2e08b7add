// Stand-in for the WeChat SDK's WXImageObject: an image to share, by local file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
