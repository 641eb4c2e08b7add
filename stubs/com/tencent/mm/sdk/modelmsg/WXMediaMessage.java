// Stand-in for the WeChat SDK's WXMediaMessage: holds the media object being shared.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
