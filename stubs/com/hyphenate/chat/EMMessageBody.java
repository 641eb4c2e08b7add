// Stand-in for the Hyphenate SDK's EMMessageBody: the base of the message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
